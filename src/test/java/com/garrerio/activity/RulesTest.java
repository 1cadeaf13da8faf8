/*
 * Checks the rules under the screens: BookHelper's page and book stepping, filters and favourites,
 * shelf paging, the XML parsers, saved-list serialization, zip and file helpers, and damaged-book
 * handling. Most tests set the statics directly instead of clicking through screens. book() and
 * page() build minimal models, and at() renders the current page with its flags so whole step
 * sequences fit in one assertion.
 */
package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.XmlPraseHelper;
import com.garrerio.model.BookModel;
import com.garrerio.model.PageModel;
import com.garrerio.util.FileUtil;
import com.garrerio.util.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on. */
public class RulesTest extends AppFixture {

    /**
     * The book has no icon, path or pages; the name is "book" plus the id.
     */
    private static BookModel book(int id, int type, String keyWord, boolean local) {
        BookModel book = new BookModel();
        book.setId(id);
        book.setType(type);
        book.setName("book" + id);
        book.setKeyWord(keyWord);
        book.setLocal(local);
        return book;
    }

    private static PageModel page(int index) {
        PageModel page = new PageModel();
        page.setIndex(index);
        page.setWord("word" + index);
        return page;
    }

    /**
     * E.g. "1 first", or "3 last" on the final text page.
     */
    private static String at() {
        PageModel page = BookHelper.currentPage;
        return page.getIndex() + (page.getIsFirst() ? " first" : "") + (page.getIsLaset() ? " last" : "");
    }

    @Test
    public void pagesTurnInIndexOrderWithFirstAndLastFlags() {
        BookHelper.currentBook = book(1, 1, "", true);
        // Pages are supplied out of order, and index 0, the end page, is among them.
        BookHelper.currentBook.setPageList(Arrays.asList(page(3), page(0), page(2), page(1)));
        String seen = "";
        for (int i = 0; i < 4; i++) {
            BookHelper.nextPage();
            seen += at() + ",";
        }
        for (int i = 0; i < 3; i++) {
            BookHelper.prePage();
            seen += at() + ",";
        }
        // Turning follows index order over pages 1..3 and stays put past either end; the end page
        // is never stepped onto.
        assertEquals("1 first,2,3 last,3 last,2,1 first,1 first,", seen);
        // toEndPage jumps to index 0 and reports true when that page exists.
        assertTrue(BookHelper.toEndPage());
        assertEquals(0, (int) BookHelper.currentPage.getIndex());
    }

    @Test
    public void nextBookOpensOnlyTheFollowingLocalBookAndEndsAtTheListEnd() {
        // Book 3 is not downloaded.
        BookHelper.bookList = new ArrayList<>(Arrays.asList(book(1, 1, "", true), book(2, 1, "", true), book(3, 1, "", false)));
        BookHelper.currentBook = BookHelper.bookList.get(0);
        assertTrue(BookHelper.nextBook());
        assertEquals(2, (int) BookHelper.currentBook.getId());
        // From book 2 the next book is book 3, which is not downloaded, so nothing opens.
        assertFalse(BookHelper.nextBook());
        BookHelper.currentBook = BookHelper.bookList.get(2);
        assertFalse(BookHelper.nextBook());
        // From the last book there is no next, and the current book is cleared to null.
        assertNull(BookHelper.currentBook);
    }

    @Test
    public void shelfPagesSeventeenBooksEightAPage() {
        BookHelper.isFirstLoad = false;
        List<BookModel> books = new ArrayList<>();
        for (int id = 1; id <= 17; id++) {
            books.add(book(id, 1, "", true));
        }
        IndexActivity shelf = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Eight books fill each shelf page, four per row beside a fixed cell; a page of -1 shows
        // the first page.
        shelf.setImagesByBookList(books, -1);
        assertEquals("1 2 3 4 favorites|5 6 7 8 search", slots());
        assertEquals(View.VISIBLE, shelf.rightButton.getVisibility());
        shelf.setImagesByBookList(books, 2);
        // Page 2 (zero-based) starts at the 17th book, so only id 17 is shown and the other slots
        // are empty.
        assertEquals("17 - - - favorites|- - - - search", slots());
        // The right arrow is hidden on the last page, and the left arrow shows because earlier
        // pages exist.
        assertEquals(View.GONE, shelf.rightButton.getVisibility());
        assertEquals(View.VISIBLE, shelf.leftButton.getVisibility());
        // An empty list leaves every slot blank except the fixed cells.
        shelf.setImagesByBookList(new ArrayList<>(), 0);
        assertEquals("- - - - favorites|- - - - search", slots());
    }

    @Test
    public void typeAndKeywordFilters() {
        BookHelper.bookList = new ArrayList<>(Arrays.asList(book(1, 1, "小兔,故事", true), book(2, 4, "乌龟,兔子", false)));
        // Type 0 returns the same list object, not a filtered copy.
        assertSame(BookHelper.bookList, BookHelper.getBookByType(0));
        assertEquals("2", ids(BookHelper.getBookByType(4)));
        assertEquals("", ids(BookHelper.getBookByType(3)));
        // A key matches when it appears inside a book's keyword text: "兔" is in both "小兔" and
        // "兔子".
        assertEquals("1 2", ids(BookHelper.getBookByKey("兔")));
        assertEquals("2", ids(BookHelper.getBookByKey("乌龟")));
    }

    @Test
    public void favouritesAddAndRemoveWholeIds() {
        IndexActivity shelf = startApp();
        BookHelper.addCollectBook(shelf, 1);
        // Ids 1 and 10 share a digit, so the expected lists check that favourites are matched as
        // whole ids.
        BookHelper.addCollectBook(shelf, 10);
        BookHelper.addCollectBook(shelf, 99);
        // 99 never appears in the returned lists.
        assertEquals("1 10", ids(BookHelper.delCollectBook(shelf, 0)));
        assertEquals("10", ids(BookHelper.delCollectBook(shelf, 1)));
        // A null book is never a favourite.
        assertFalse(BookHelper.isCollect(shelf, null));
    }

    @Test
    public void savedListKeepsBooksWithTheirPagesAndReadsBadFilesAsEmpty() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list");
        BookModel saved = book(7, 3, "种子", true);
        saved.setCover("/c.png");
        saved.setPageList(Arrays.asList(page(0), page(1)));
        // An Arrays.asList input works because the writer copies it into an ArrayList.
        FileUtil.writeBookModelToFile(file.getPath(), Arrays.asList(saved));
        BookModel read = FileUtil.readBookModelToFile(file.getPath()).get(0);
        // The round trip keeps the scalar fields and the nested pages.
        assertEquals("7 3 book7 种子 /c.png true word1",
                read.getId() + " " + read.getType() + " " + read.getName() + " " + read.getKeyWord() + " "
                        + read.getCover() + " " + read.getLocal() + " " + read.getPageList().get(1).getWord());
        // Plain bytes have no serialization header, so reading fails and yields an empty list.
        Files.write(file.toPath(), "not a list".getBytes());
        assertTrue(FileUtil.readBookModelToFile(file.getPath()).isEmpty());
    }

    @Test
    public void parsersReadTheListAndTheBookFolders() throws Exception {
        // startApp runs first so book 1's folder is in place; it then reads as downloaded, with
        // four pages.
        startApp();
        String xml = new String(Files.readAllBytes(new File("stubs/server/bookInfo.xml").toPath()), "utf-8");
        List<BookModel> books = XmlPraseHelper.parseBookListInfo(xml);
        assertEquals(12, books.size());
        BookModel first = books.get(0);
        // Icon and path stay as written in the XML. The four pages are the end page plus three
        // text pages.
        assertEquals("1 1 小兔子乖乖 book/book0/book1.png book/book1.zip true 4",
                first.getId() + " " + first.getType() + " " + first.getName() + " " + first.getIcon() + " "
                        + first.getPath() + " " + first.getLocal() + " " + first.getPageList().size());
        String folder = BookHelper.getFileBookPath() + "book1/";
        assertEquals(folder + "cover.png", first.getCover());
        PageModel end = first.getPageList().get(0);
        // The first page in file order is the index-0 end page, with its image and sound prefixed
        // by the folder.
        assertEquals("0 " + folder + "end.png " + folder + "end.wav", end.getIndex() + " " + end.getImage() + " " + end.getVedio());
        // Book 12's folder path has no trailing slash, and since that folder is absent the book is
        // not local.
        assertEquals(folder.replace("book1/", "book12"), books.get(11).getLocalPath());
        assertFalse(books.get(11).getLocal());
        // The bundled asset list has ten books.
        assertEquals(10, XmlPraseHelper.parseLocalBookListInfo(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void unpackKeepsFoldersAndDeleteRemovesThem() {
        String dest = RuntimeEnvironment.getApplication().getFilesDir() + "/";
        // The zip path is relative to the test's working directory.
        new ZipUtil().extract("stubs/server/book/book11.zip", dest);
        assertTrue(new File(dest + "book11/book_cfm.xml").isFile());
        assertTrue(new File(dest + "book11/p3.wav").isFile());
        assertTrue(FileUtil.isExist(dest + "book11/cover.png"));
        assertTrue(FileUtil.getDrawableFromSD(RuntimeEnvironment.getApplication(), dest + "book11/cover.png") != null);
        FileUtil.delAllFile(dest + "book11");
        assertFalse(FileUtil.isExist(dest + "book11"));
        // After deletion the isFile check makes the image loader return null.
        assertNull(FileUtil.getDrawableFromSD(RuntimeEnvironment.getApplication(), dest + "book11/cover.png"));
        assertEquals("book11.png", FileUtil.getUrlFileName("http://127.0.0.1/book/book0/book11.png"));
    }

    @Test
    public void aDamagedBookShowsTheToastAndOneWithNoEndPageReturnsToTheCover() {
        IndexActivity shelf = startApp();
        // Deleting book 1's cover makes it count as damaged: the tap shows the toast and the cover
        // screen finishes.
        new File(BookHelper.getFileBookPath() + "book1/cover.png").delete();
        tap(shelf, 0, 0);
        CoverActivity cover = follow(shelf, CoverActivity.class);
        assertEquals("小朋友，故事内容损坏，请重新下载。", ShadowToast.getTextOfLatestToast());
        assertTrue(cover.isFinishing());
        BookHelper.toBook(2);
        // The parser builds the page list as an ArrayList, so removeIf can drop the end page here.
        BookHelper.currentBook.getPageList().removeIf(page -> page.getIndex() == 0);
        // With no end page, the end screen goes back to the cover.
        follow(Robolectric.buildActivity(TipsActivity.class).setup().get(), CoverActivity.class);
    }
}
