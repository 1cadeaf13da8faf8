package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;

import java.util.ArrayList;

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
        BookHelper.bookList = new ArrayList<>();
        BookHelper.exitBook();
        BookHelper.readModel = 0;
        BookHelper.soundModel = true;
        BookHelper.isCollectList = false;
        BookHelper.isFirstLoad = true;
        BookHelper.needReresh = false;
        BookHelper.loadingList.clear();
        Constant.FILE_ROOT_PATH = null;
        Constant.FILE_BOOK_PATH = null;
        BaseActivity.isSearch = false;
        BaseActivity.isFavorite = false;
        BaseActivity.activityList.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Starts LoadingActivity and returns the shelf it opens. */
    protected IndexActivity startApp() {
        return follow(Robolectric.buildActivity(LoadingActivity.class).setup().get(), IndexActivity.class);
    }

    /** Runs the main looper until {@code from} starts a screen, checks its class and starts it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(20);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
