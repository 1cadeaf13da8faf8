/*
 * Robolectric base for app tests. Before each test it waits for app threads left over from the
 * previous test. It then resets the BookHelper, Constant and BaseActivity statics, which survive
 * between tests in the same JVM, and gives every MediaPlayer source a 300 ms length. The helpers
 * drive the app like a user. startApp launches LoadingActivity and follows it to the shelf. follow
 * pumps the main looper until a screen starts another one, then builds that one from its intent.
 * tap, longPress and cell reach the grids, slots renders the shelf as text, and assertExits traps
 * System.exit.
 */
package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;

import com.garrerio.model.BookModel;
import com.garrerio.youmi.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as the host does and follows the screens it opens; app statics outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {

    @Before
    public void newProcess() {
        // Waiting first keeps a leftover worker from writing to the statics after they have been
        // reset.
        awaitAppThreads();
        BookHelper.bookList = new ArrayList<>();
        BookHelper.exitBook();
        BookHelper.readModel = 0;
        BookHelper.soundModel = true;
        BookHelper.isCollectList = false;
        BookHelper.isFirstLoad = true;
        BookHelper.needRefresh = false;
        BookHelper.loadingList.clear();
        Constant.FILE_ROOT_PATH = null;
        Constant.FILE_BOOK_PATH = null;
        BaseActivity.isSearch = false;
        BaseActivity.isFavorite = false;
        BaseActivity.activityList.clear();
        // Every source reports a 300 ms duration and no preparation delay, so a sound finishes
        // once the looper clock passes 300 ms (ReaderJobsTest advances it 400 ms).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Waits for the app's worker threads (loading, new-book check, downloads) to end. */
    protected static void awaitAppThreads() {
        // A thread counts as an app thread if any frame is in a com.garrerio. class whose name
        // lacks "Test". Each such thread is joined for up to 10 s, and the break stops the frame
        // scan so each thread is joined once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                String name = frame.getClassName();
                if (thread != Thread.currentThread() && name.startsWith("com.garrerio.") && !name.contains("Test")) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
            }
        }
    }

    /** Starts LoadingActivity and returns the shelf it opens. */
    protected IndexActivity startApp() {
        return follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), IndexActivity.class);
    }

    /** Runs the main looper until {@code from} starts a screen, checks its class and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Polls for up to 10 s. Each idle runs queued main-thread work and then sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(20);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names checks that the expected screen was opened, not just any screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the captured intent, so it sees the same extras the app
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks a shelf cell as the grid does: row 0 or 1, position 0..4. */
    protected static void tap(IndexActivity shelf, int row, int position) {
        (row == 0 ? shelf.gridview : shelf.gridview2).performItemClick(null, position, position);
    }

    protected static void longPress(IndexActivity shelf, int row, int position) {
        android.widget.GridView grid = row == 0 ? shelf.gridview : shelf.gridview2;
        // Calls the grid's listener directly with a null view; the id argument is set to the
        // position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    /** A view of the cell that the first row's grid builds for this position. */
    protected static View cell(IndexActivity shelf, int position, int id) {
        // Builds a fresh cell from the adapter rather than reading the one on screen.
        return shelf.gridview.getAdapter().getView(position, null, shelf.gridview).findViewById(id);
    }

    protected static Drawable icon(IndexActivity shelf, int position) {
        return ((ImageView) cell(shelf, position, R.id.item_icon)).getDrawable();
    }

    /** What the shelf shows, e.g. "1 2 3 4 favorites|5 6 7 8 search" ("-" for an empty slot). */
    protected static String slots() {
        // Two rows joined by "|", each an ids() string.
        return ids(BaseActivity.mBookModels) + "|" + ids(BaseActivity.mBookModels2);
    }

    /**
     * An entry with no id is shown by its icon name, with everything through the last "book_" and
     * the ".png" removed; this is how the favourites and search cells appear. A null entry is
     * shown as "-".
     */
    protected static String ids(List<BookModel> books) {
        StringBuilder shown = new StringBuilder();
        for (BookModel book : books) {
            shown.append(shown.length() == 0 ? "" : " ").append(book == null ? "-"
                    : book.getId() == null ? book.getIcon().replaceAll(".*book_|\\.png", "") : book.getId());
        }
        return shown.toString();
    }

    /** Runs the action and checks that it ends the process (System.exit is trapped). */
    protected static void assertExits(Runnable action) {
        // The replacement manager allows every permission, but checkExit throws. A System.exit
        // call therefore becomes the SecurityException caught below. fail throws AssertionError,
        // which that catch does not swallow.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException e) {
            // System.exit was called
        } finally {
            // The previous manager is restored in every case, so later tests can exit normally.
            System.setSecurityManager(previous);
        }
    }

    protected static void idle(long millis) {
        // Runs the main looper's pending tasks, then sleeps in real time so worker threads make
        // progress.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
