/*
 * Drives the reader flow end to end: a shelf tap opens CoverActivity, the listen, read or sleep
 * button opens ReadActivity, and the last page leads to the TipsActivity end page. Every
 * MediaPlayer created is recorded, and player() returns the newest. With the fixture's 300 ms
 * sounds, soundEnds advances the clock 400 ms, so the current sound finishes and the reader turns
 * the page. The book at position 0 has three text pages, so three soundEnds or three right-arrow
 * clicks from page 1 reach the end page.
 */
package com.garrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrerio.helper.BookHelper;
import com.garrerio.youmi.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Jobs 4-7: cover, listen / read / sleep, reader controls, end page. */
public class ReaderJobsTest extends AppFixture {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        // The listener is called for every MediaPlayer the app creates during the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private CoverActivity cover(int position) {
        IndexActivity shelf = startApp();
        tap(shelf, 0, position);
        return follow(shelf, CoverActivity.class);
    }

    private ReadActivity open(CoverActivity cover, int button) {
        cover.findViewById(button).performClick();
        return follow(cover, ReadActivity.class);
    }

    private static String page(ReadActivity reader) {
        return ((TextView) reader.findViewById(R.id.read_content)).getText().toString();
    }

    private ShadowMediaPlayer player() {
        // The most recently created player; this throws if none has been created yet.
        return players.get(players.size() - 1);
    }

    private static DataSource sound(String name) {
        // The expected source for book 1's sound files, e.g. getFileBookPath() + "book1/p1.wav".
        return DataSource.toDataSource(BookHelper.getFileBookPath() + "book1/" + name + ".wav");
    }

    /** Lets the current sound play to its end. */
    private static void soundEnds() {
        // idleFor moves the looper clock 400 ms, past the 300 ms duration, so completion callbacks
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void coverShowsTitleAndImageAndBackReturnsToTheShelf() {
        // Position 1 of the first row is the second book.
        CoverActivity cover = cover(1);
        assertEquals("丑小鸭", ((TextView) cover.findViewById(R.id.title)).getText().toString());
        assertNotNull(cover.findViewById(R.id.coverImage).getBackground());
        cover.findViewById(R.id.cover_more).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.searchWord));
        // Back is delivered through onKeyDown directly rather than through a key dispatch.
        cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(cover, IndexActivity.class);
        // Returning to the shelf clears the current book.
        assertNull(BookHelper.currentBook);
    }

    @Test
    public void listenPlaysEachPageAndTurnsWhenTheSoundEnds() {
        ReadActivity reader = open(cover(0), R.id.cover_listen);
        assertEquals("《小兔子乖乖》第1页。", page(reader));
        // Listen mode starts the sound for page 1 as soon as the reader opens.
        assertEquals(State.STARTED, player().getState());
        assertEquals(sound("p1"), player().getDataSource());
        soundEnds();
        assertEquals("《小兔子乖乖》第2页。", page(reader));
        soundEnds();
        // Page 3's sound ending is what opens the end page.
        soundEnds();
        TipsActivity end = follow(reader, TipsActivity.class);
        assertEquals("《小兔子乖乖》讲完了，小朋友再见！", ((TextView) end.findViewById(R.id.tip)).getText().toString());
        // The end page plays its own "end" sound.
        assertEquals(sound("end"), player().getDataSource());
    }

    @Test
    public void readIsSilentAndTheArrowsTurnToTheCoverAndTheEndPage() {
        CoverActivity cover = cover(0);
        ReadActivity reader = open(cover, R.id.cover_read);
        // Read mode creates a player but never starts it.
        assertEquals(State.IDLE, player().getState());
        reader.findViewById(R.id.btn_right_img).performClick();
        assertEquals("《小兔子乖乖》第2页。", page(reader));
        reader.findViewById(R.id.btn_left_img).performClick();
        // From page 2, the first left click goes to page 1 and the second leaves for the cover.
        reader.findViewById(R.id.btn_left_img).performClick();
        follow(reader, CoverActivity.class);
        // Cleared so the reopened reader starts from page 1, which two right clicks then take to
        // page 3.
        BookHelper.currentPage = null;
        reader = open(cover, R.id.cover_read);
        reader.findViewById(R.id.btn_right_img).performClick();
        reader.findViewById(R.id.btn_right_img).performClick();
        assertEquals("《小兔子乖乖》第3页。", page(reader));
        reader.findViewById(R.id.btn_right_img).performClick();
        // A right click on the last text page opens the end page.
        follow(reader, TipsActivity.class);
    }

    @Test
    public void sleepCoversTheScreenUntilALongPressAndExitsAfterTheEndPage() {
        CoverActivity cover = cover(0);
        cover.findViewById(R.id.cover_sleep).performClick();
        // Sleep opens the reader only after confirm().
        ShelfJobsTest.confirm();
        ReadActivity reader = follow(cover, ReadActivity.class);
        View black = reader.findViewById(R.id.blackCover);
        assertEquals(View.VISIBLE, black.getVisibility());
        // A long press is the only way off the black cover.
        black.performLongClick();
        assertEquals(View.GONE, black.getVisibility());
        soundEnds();
        soundEnds();
        soundEnds();
        TipsActivity end = follow(reader, TipsActivity.class);
        // In sleep mode the end page shows the black cover again.
        assertEquals(View.VISIBLE, end.findViewById(R.id.blackCover).getVisibility());
        // In sleep mode the end sound finishing ends the process; assertExits traps the exit.
        assertExits(ReaderJobsTest::soundEnds);
        // The end page is already finishing when the exit happens.
        assertTrue(end.isFinishing());
    }

    @Test
    public void readerSoundPauseAndHomeButtons() {
        ReadActivity reader = open(cover(0), R.id.cover_listen);
        ImageButton sound = reader.findViewById(R.id.btn_sound);
        ImageButton pause = reader.findViewById(R.id.btn_pause);
        sound.performClick();
        assertFalse(BookHelper.soundModel);
        // With sound off the player is left idle, and pause is hidden because there is nothing to
        // pause.
        assertEquals(State.IDLE, player().getState());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        // The drawable is checked by the resource id it was created from.
        assertEquals(R.drawable.btn_sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(State.STARTED, player().getState());
        pause.performClick();
        // Pause sets the player to PAUSED and swaps the icon to btn_goon; a second click resumes.
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.btn_goon, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(State.STARTED, player().getState());
        reader.findViewById(R.id.btn_home).performClick();
        // Home returns straight to the shelf.
        follow(reader, IndexActivity.class);
    }

    /** Listens to book 1 through to its end page. */
    private TipsActivity endPage() {
        ReadActivity reader = open(cover(0), R.id.cover_listen);
        soundEnds();
        soundEnds();
        soundEnds();
        return follow(reader, TipsActivity.class);
    }

    @Test
    public void endPageRepeatsAndOpensTheNextBookOrTheShelf() {
        TipsActivity end = endPage();
        // The end page's sound is already playing when it opens.
        assertEquals(State.STARTED, player().getState());
        end.findViewById(R.id.end_repeat).performClick();
        ReadActivity again = follow(end, ReadActivity.class);
        // Repeat restarts the same book from page 1.
        assertEquals("《小兔子乖乖》第1页。", page(again));
        soundEnds();
        soundEnds();
        soundEnds();
        end = follow(again, TipsActivity.class);
        end.findViewById(R.id.end_next).performClick();
        CoverActivity next = follow(end, CoverActivity.class);
        // Next opens the cover of the following book, the second on the shelf.
        assertEquals("丑小鸭", ((TextView) next.findViewById(R.id.title)).getText().toString());
        ReadActivity reader = open(next, R.id.cover_read);
        // That book also needs three right clicks from page 1 to reach its end page.
        for (int i = 0; i < 3; i++) {
            reader.findViewById(R.id.btn_right_img).performClick();
        }
        end = follow(reader, TipsActivity.class);
        end.findViewById(R.id.end_next).performClick();
        // Here next falls back to the shelf instead of opening another cover.
        follow(end, IndexActivity.class);
    }

    @Test
    public void endPageFavouriteSearchHomeAndExit() {
        TipsActivity end = endPage();
        end.findViewById(R.id.end_fav).performClick();
        ShelfJobsTest.confirm();
        // The favourite is stored only after the dialog is confirmed.
        assertTrue(BookHelper.isCollect(end, BookHelper.currentBook));
        end.findViewById(R.id.end_search).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.searchWord));
        end.findViewById(R.id.end_home).performClick();
        follow(end, IndexActivity.class);
        // Home clears the current book.
        assertNull(BookHelper.currentBook);
        end.findViewById(R.id.end_exit).performClick();
        // Exit asks for confirmation, and confirming ends the process.
        assertExits(ShelfJobsTest::confirm);
    }
}
