/*
 * Tests the app's network jobs against a local HttpServer that answers each request path with the
 * file of that name under stubs/server, unless the test has put an override in answers. Each test
 * gets a fresh server on the port taken from the book.server property, and the server is stopped
 * afterwards. Every answer first waits on gate, so a test can set a closed latch to hold the
 * answers while it checks the app mid-job, then count the latch down. Tests switch Wi-Fi on or off
 * through the ConnectivityManager shadow, drive the shelf, call finishWork and then check files,
 * the saved list, toasts, dialogs and broadcasts.
 */
package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.garrerio.download.DownloadTask;
import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.util.FileUtil;
import com.garrerio.util.HttpUtil;
import com.garrerio.youmi.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12-14 against stubs/server, served on this machine at the address the build sets. */
public class ServerJobsTest extends AppFixture {

    /**
     * Must carry an explicit port, because URI.getPort() gives -1 without one. It must also end in
     * a slash, because tests append bare paths such as bookInfo.xml.
     */
    private static final String SERVER = System.getProperty("book.server");
    private HttpServer server;
    /** Extra answers by path; a null body answers 404 even where stubs/server has the file. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * A count of zero lets await return at once. To hold answers, a test sets a count-1 latch
     * before the request reaches the handler's await. The field is volatile so that server threads
     * see the new latch.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Holds the body of the latest request of any kind, so a later GET leaves it empty; the form
     * test reads it right after postData.
     */
    private volatile String posted;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(SERVER).getPort()), 0);
        // Each exchange runs on its own pooled thread, so an answer held at the gate does not
        // stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // Leading slashes are dropped, so "/book/book4.zip" becomes "book/book4.zip", the form
            // used both for answers keys and for the path under stubs/server.
            String path = exchange.getRequestURI().toString().replaceAll("^/+", "");
            posted = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
            File file = new File("stubs/server", path);
            // An answers entry wins even when its value is null, which gives a 404. Otherwise the
            // file under stubs/server is sent, and a missing file also gives a 404.
            byte[] body = answers.containsKey(path) ? (answers.get(path) == null ? null : answers.get(path).getBytes("utf-8"))
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            try {
                // A timeout returns false, which is ignored, so a latch that is never counted down
                // still lets the answer out after ten seconds.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // A length of -1 means no body. A 200 announces the exact byte count ahead of the
            // body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Connects the device to a Wi-Fi network, or to none. */
    private static void network(boolean on) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // getTypeName() returns this field, and the download dialog's title shows it as WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? wifi : null);
    }

    private static String books() {
        return BookHelper.getFileBookPath();
    }

    private static void finishWork() {
        // App threads run first because they may post results to the main looper; draining the
        // looper before they end could leave those updates unrun.
        awaitAppThreads();
        idle(0);
    }

    @Test
    public void downloadFetchesUnpacksAndOpensTheBookAlsoAfterANewStart() {
        // Offline, tapping book 3 gives only the no-network toast.
        network(false);
        IndexActivity shelf = startApp();
        tap(shelf, 0, 2);
        assertEquals("小朋友，没有网络不能下载。", ShadowToast.getTextOfLatestToast());
        network(true);
        // The latch is closed before confirming, so the zip's answer waits at the server while the
        // repeat tap and the progress bar are checked.
        gate = new CountDownLatch(1);
        tap(shelf, 0, 2);
        assertEquals("下载(当前联网方式为:WIFI)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShelfJobsTest.confirm();
        tap(shelf, 0, 2);
        assertEquals("小朋友，月亮为什么会变已经在下载了，请稍等 。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cell(shelf, 2, R.id.item_bar).getVisibility());
        // Releasing the latch lets the download, the unpacking and the list save run to the end
        // inside finishWork.
        gate.countDown();
        finishWork();
        assertTrue(new File(books() + "book3/" + Constant.BOOK_CFG_NAME).isFile());
        assertTrue(progress().get(0) > 0);
        // Checks that no descriptor of this process still points at the zip after unpacking.
        assertFalse(openFiles().contains("book3.zip"));
        assertEquals(View.GONE, cell(shelf, 2, R.id.item_bar).getVisibility());
        assertNull(icon(shelf, 2).getColorFilter());
        assertTrue(FileUtil.readBookModelToFile(books() + Constant.BOOK_LIST_NAME).get(2).getLocal());
        // In a new process with no network, tapping the book goes to the cover, and reading opens
        // page one from disk.
        newProcess();
        network(false);
        shelf = startApp();
        tap(shelf, 0, 2);
        CoverActivity cover = follow(shelf, CoverActivity.class);
        cover.findViewById(R.id.cover_read).performClick();
        ReadActivity reader = follow(cover, ReadActivity.class);
        assertEquals("《月亮为什么会变》第1页。", ((android.widget.TextView) reader.findViewById(R.id.read_content)).getText().toString());
    }

    /** The progress of each download broadcast so far. */
    private static List<Integer> progress() {
        List<Integer> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only download broadcasts count, and a missing progress extra reads as -1.
            if (intent.getAction().equals("com.garrerio.download")) {
                sent.add(intent.getIntExtra(DownloadTask.KEY_PROGRESS, -1));
            }
        }
        return sent;
    }

    /** The files this process holds open. */
    private static String openFiles() {
        StringBuilder open = new StringBuilder();
        // Each entry under /proc/self/fd, which Linux provides, links to an open file; its
        // canonical path is that file's path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.append(fd.getCanonicalPath()).append('\n');
            } catch (java.io.IOException e) {
                // closed while listed
            }
        }
        return open.toString();
    }

    @Test
    public void aZipTheServerLacksFailsAndTheBookStaysGrey() {
        // Only book 4's zip is refused, so its download request gets a 404.
        answers.put("book/book4.zip", null);
        network(false);
        IndexActivity shelf = startApp();
        network(true);
        // Long-pressing book 4, which is not downloaded, brings up the dialog that confirm
        // accepts.
        longPress(shelf, 0, 3);
        ShelfJobsTest.confirm();
        finishWork();
        assertEquals("龟兔赛跑下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(BookHelper.bookList.get(3).getLocal());
        assertFalse(new File(books() + "book4").exists());
    }

    @Test
    public void theFirstShelfStartAddsNewBooksInTheBackground() {
        startApp();
        finishWork();
        // A start with network adds books 11 and 12 from the server, fetches their icons and saves
        // the longer list.
        assertEquals(12, BookHelper.bookList.size());
        assertTrue(new File(BookHelper.getIconBook0Path("book12.png", RuntimeEnvironment.getApplication())).isFile());
        assertEquals(12, FileUtil.readBookModelToFile(books() + Constant.BOOK_LIST_NAME).size());
    }

    /** Checks for new books from the menu and returns the dialog shown after the spinner, if any. */
    private static android.app.Dialog checkFromMenu(IndexActivity shelf) {
        shadowOf(shelf).clickMenuItem(R.id.menu_item_new_book);
        // A progress dialog must be up until finishWork runs and gone after it.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        finishWork();
        assertFalse(spinner.isShowing());
        android.app.Dialog after = ShadowDialog.getLatestDialog();
        // If no dialog opened after the spinner, the latest dialog is still the spinner, and null
        // is returned.
        return after == spinner ? null : after;
    }

    @Test
    public void checkForNewBooksFromTheMenu() {
        network(false);
        IndexActivity shelf = startApp();
        shadowOf(shelf).clickMenuItem(R.id.menu_item_new_book);
        assertEquals("小朋友，没有网络不能联网检查新书。", ShadowToast.getTextOfLatestToast());
        network(true);
        // The first check adds books 11 and 12 with no dialog after the spinner; only their icons
        // are fetched, not the books.
        assertNull(checkFromMenu(shelf));
        assertEquals("11 12", ids(BookHelper.bookList.subList(10, 12)));
        assertFalse(BookHelper.bookList.get(10).getLocal());
        assertTrue(new File(BookHelper.getIconBook0Path("book11.png", shelf)).isFile());
        assertEquals(12, FileUtil.readBookModelToFile(books() + Constant.BOOK_LIST_NAME).size());
        assertEquals(shelf.getString(R.string.no_new_book_msg),
                shadowOf((android.app.AlertDialog) checkFromMenu(shelf)).getMessage().toString());
        // The answer is held, so cancelling the spinner and finishing the shelf both happen while
        // the check still waits.
        gate = new CountDownLatch(1);
        shadowOf(shelf).clickMenuItem(R.id.menu_item_new_book);
        android.app.Dialog spinner = ShadowDialog.getLatestDialog();
        spinner.cancel();
        shelf.finish();
        gate.countDown();
        finishWork();
        // The late answer opens no dialog, so the latest dialog is still the cancelled spinner.
        assertSame(spinner, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheServerDownTheCheckFindsNothing() {
        // With nothing listening, the check gives the same no-new-books alert and the list keeps
        // ten books.
        server.stop(0);
        IndexActivity shelf = startApp();
        assertEquals(shelf.getString(R.string.no_new_book_msg),
                shadowOf((android.app.AlertDialog) checkFromMenu(shelf)).getMessage().toString());
        assertEquals(10, BookHelper.bookList.size());
    }

    @Test
    public void httpUtilReadsTextAndJsonAndPostsForms() throws Exception {
        assertTrue(HttpUtil.getUrlContent(SERVER + "bookInfo.xml").startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><books>"));
        // A 404 yields null, not the text of an error page.
        assertNull(HttpUtil.getUrlContent(SERVER + "none.xml"));
        answers.put("object", "{\"id\":3}");
        answers.put("array", "[1,2]");
        assertEquals(3, HttpUtil.getJsonObjectFromUrl(SERVER + "object").getInt("id"));
        assertEquals(2, HttpUtil.getJSONArrayFromUrl(SERVER + "array").length());
        assertNull(HttpUtil.getJsonObjectFromUrl(SERVER + "none"));
        HttpUtil.postData(SERVER + "post", "word", "小 兔");
        // Form encoding turns the space into + and each character into its UTF-8 bytes as %XX: 小
        // is E5 B0 8F, and 兔 is E5 85 94.
        assertEquals("word=%E5%B0%8F+%E5%85%94", posted);
    }
}
