/*
 * Drives the shelf through the AppFixture helpers and reads it mostly through slots(). That output
 * shows two rows of four books, ending in the favourites and search tiles, with "-" for an empty
 * slot and "|" between the rows. The tests cover the first start, paging, category tabs, search,
 * favourites, deleting and the options menu, and newProcess checks what survives a restart.
 * confirm is also used by ServerJobsTest to accept a dialog.
 */
package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrerio.control.Manager;
import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.model.BookModel;
import com.garrerio.util.FileUtil;
import com.garrerio.youmi.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-3 and 8-11: start, shelf, tabs, search, favourites, delete, options menu. */
public class ShelfJobsTest extends AppFixture {

    @Test
    public void startUnpacksOnceSavesTheListAndOpensTheShelf() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView text = loading.findViewById(R.id.loadingtext);
        follow(loading, IndexActivity.class);
        // The loading text ends on the fifth and last step.
        assertEquals("（5/5）更新书架...", text.getText().toString());
        String books = BookHelper.getFileBookPath();
        // Book 2 is unpacked from the start, and the list of ten books is saved.
        assertTrue(new File(books + "book2/" + Constant.BOOK_CFG_NAME).isFile());
        assertEquals(10, FileUtil.readBookModelToFile(books + Constant.BOOK_LIST_NAME).size());
        // in the same process a later start goes straight to the shelf
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNotNull(shadowOf(again).getNextStartedActivity());
        // a new process reads the saved list and does not unpack again
        BookHelper.bookList.get(2).setName("saved");
        Manager.getInstance().writeBookToLocal();
        new File(books + "book2/p1.png").delete();
        newProcess();
        startApp();
        assertEquals("saved", BookHelper.bookList.get(2).getName());
        assertFalse(new File(books + "book2/p1.png").exists());
    }

    @Test
    public void shelfShowsEightBooksAPageLocalInColourAndPages() {
        IndexActivity shelf = startApp();
        // Eight books fit on a page. Book 1 is local and shows in full colour, while book 3 is not
        // local and is greyed by a colour filter.
        assertEquals("1 2 3 4 favorites|5 6 7 8 search", slots());
        assertNull(icon(shelf, 0).getColorFilter());
        assertNotNull(icon(shelf, 2).getColorFilter());
        // There is no left arrow on the first page and no right arrow on the last one; page two
        // holds only books 9 and 10.
        assertEquals(View.GONE, shelf.leftButton.getVisibility());
        shelf.rightButton.performClick();
        assertEquals("9 10 - - favorites|- - - - search", slots());
        assertEquals(View.GONE, shelf.rightButton.getVisibility());
        shelf.leftButton.performClick();
        assertEquals("1 2 3 4 favorites|5 6 7 8 search", slots());
    }

    @Test
    public void categoryTabsFilterByType() {
        IndexActivity shelf = startApp();
        int[] tabs = {R.id.my_shelf, R.id.story, R.id.fairy, R.id.science, R.id.fable};
        String[] shown = {"1 2 3 4 favorites|5 6 7 8 search", "1 5 9 - favorites|- - - - search",
                "2 6 10 - favorites|- - - - search", "3 7 - - favorites|- - - - search",
                "4 8 - - favorites|- - - - search"};
        // The loop runs from the last tab down, so every click changes the tab and the loop ends
        // on the whole shelf. Books go round the four types: book n is on tab ((n-1) mod 4)+1, so
        // book 6 is on tab 2, fairy.
        for (int type = 4; type >= 0; type--) {
            ImageButton tab = shelf.findViewById(tabs[type]);
            tab.performClick();
            assertEquals(shown[type], slots());
            // Assumes each tab's selected drawable id is two above the previous tab's, so tab 2
            // shows shelf_tab0_1 + 4.
            assertEquals(R.drawable.shelf_tab0_1 + 2 * type, shadowOf(tab.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void searchFromTheMenuShowsMatchingKeywordsUntilTheBackTab() {
        IndexActivity shelf = startApp();
        // Row 1, slot 4 is the search tile, and it opens the search dialog.
        tap(shelf, 1, 4);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.searchWord));
        // 兔子 matches only books 1 and 4, and the back tab returns to the full shelf.
        IndexActivity results = search(shelf, "兔子");
        assertEquals("1 4 - - favorites|- - - - search", slots());
        assertEquals(View.VISIBLE, results.shelfTabBackButton.getVisibility());
        results.shelfTabBackButton.performClick();
        assertEquals("1 2 3 4 favorites|5 6 7 8 search", slots());
    }

    /** Opens the search dialog from the menu, types the word, confirms and follows to the results. */
    static IndexActivity search(BaseActivity from, String word) {
        shadowOf(from).clickMenuItem(R.id.menu_item_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.searchWord)).setText(word);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The results open in a new shelf activity, which follow returns.
        return follow(from, IndexActivity.class);
    }

    @Test
    public void favouritesShowFromTileAndMenuRemoveByLongPressAndLastAcrossStarts() {
        IndexActivity shelf = startApp();
        // Only book 2 shows afterwards; 12 lies past the ten books on this shelf.
        BookHelper.addCollectBook(shelf, 12);
        BookHelper.addCollectBook(shelf, 2);
        tap(shelf, 0, 4);
        assertEquals("2 - - - favorites|- - - - search", slots());
        // Favourites survive a restart and can also be opened from the menu.
        newProcess();
        shelf = startApp();
        shadowOf(shelf).clickMenuItem(R.id.menu_item_fav);
        IndexActivity favourites = follow(shelf, IndexActivity.class);
        assertEquals("2 - - - favorites|- - - - search", slots());
        longPress(favourites, 0, 0);
        confirm();
        assertEquals("- - - - favorites|- - - - search", slots());
        assertFalse(BookHelper.isCollect(favourites, BookHelper.bookList.get(1)));
        // A long press on an empty slot opens no new dialog, so the last one, already dismissed,
        // is not showing.
        longPress(favourites, 0, 1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deleteRemovesTheFilesGreysTheBookAndSavesTheList() {
        IndexActivity shelf = startApp();
        // Book 2 is local, so the long press offers to delete it.
        longPress(shelf, 0, 1);
        confirm();
        idle(0);
        assertFalse(new File(BookHelper.getFileBookPath() + "book2").exists());
        assertNotNull(icon(shelf, 1).getColorFilter());
        BookModel saved = FileUtil.readBookModelToFile(BookHelper.getFileBookPath() + Constant.BOOK_LIST_NAME).get(1);
        assertFalse(saved.getLocal());
        // Tapping a greyed book starts no activity.
        tap(shelf, 0, 1);
        assertNull(shadowOf(shelf).peekNextStartedActivity());
    }

    @Test
    public void optionsMenuHomeVoiceAndExit() {
        IndexActivity shelf = startApp();
        RoboMenu menu = new RoboMenu(shelf);
        shelf.onCreateOptionsMenu(menu);
        assertEquals(6, menu.size());
        shadowOf(shelf).clickMenuItem(R.id.menu_item_voice);
        // Turning the voice off clears soundModel, and the next menu preparation shows the silent
        // icon.
        assertFalse(BookHelper.soundModel);
        shelf.onPrepareOptionsMenu(menu);
        assertEquals(android.R.drawable.ic_lock_silent_mode,
                shadowOf(menu.findItem(R.id.menu_item_voice).getIcon()).getCreatedFromResId());
        // Home clears the open book and goes back to a shelf.
        BookHelper.toBook(1);
        shadowOf(shelf).clickMenuItem(R.id.menu_item_home);
        assertNull(BookHelper.currentBook);
        follow(shelf, IndexActivity.class);
        assertExits(() -> shadowOf(shelf).clickMenuItem(R.id.menu_item_exit));
        assertTrue(shelf.isFinishing());
    }

    static void confirm() {
        // Clicks the latest alert's positive button, then runs the main looper so that work posted
        // by the click is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }
}
