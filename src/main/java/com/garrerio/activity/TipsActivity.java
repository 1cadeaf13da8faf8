/*
 * Shows the end page of the current book and the choices after it: go home, read the book again,
 * go to the next book, add it to favorites, search, or end the session. onCreate first calls
 * BookHelper.toEndPage. If that returns false, it opens CoverActivity and clears
 * BookHelper.currentPage. Otherwise it shows the end page's text and plays its audio through one
 * MediaPlayer when sound mode is on or the read model is not self-reading. In sleep mode the black
 * cover starts shown, and the end of that audio closes the app.
 */
package com.garrerio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.youmi.R;

import java.io.IOException;

public class TipsActivity extends BaseActivity {

    private ImageButton endHomeButton;
    private ImageButton endRepeatButton;
    private ImageButton endNextButton;
    private ImageButton endFavButton;
    private ImageButton endExitButton;
    private ImageButton endSearchButton;
    private MediaPlayer player;
    public LinearLayout blackCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);
        blackCover = (LinearLayout) this.findViewById(R.id.blackCover);
        // Long-pressing hides the sleep-mode black cover.
        blackCover.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                blackCover.setVisibility(View.GONE);
                return false;
            }
        });
        if (BookHelper.readModel == Constant.READ_MODEL_SLEEP) {
            blackCover.setVisibility(View.VISIBLE);
        }
        player = new MediaPlayer();
        TextView tip = (TextView) findViewById(R.id.tip);
        // When toEndPage returns false, the cover opens, currentPage is cleared and onCreate
        // returns, so no buttons or audio are set up.
        if (!BookHelper.toEndPage()) {
            Intent intent = new Intent();
            intent.setClass(TipsActivity.this, CoverActivity.class);
            startActivity(intent);
            finish();
            BookHelper.currentPage = null;
            return;
        }
        // If the end page text can't be read, exitApp is called.
        try {
            tip.setText(BookHelper.currentPage.getWord());
        } catch (Exception e) {
            exitApp();
        }
        try {
            // Audio plays unless sound is off and the read model is self; for example, with sound
            // off in auto mode it still plays.
            if (BookHelper.soundModel || BookHelper.readModel != Constant.READ_MODEL_SELF) {
                playMp3(BookHelper.currentPage.getVedio());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        endHomeButton = (ImageButton) this.findViewById(R.id.end_home);
        endHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TipsActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
                BookHelper.exitBook();
            }
        });
        endRepeatButton = (ImageButton) this.findViewById(R.id.end_repeat);
        endRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TipsActivity.this, ReadActivity.class);
                startActivity(intent);
                finish();
                // Clearing currentPage before ReadActivity starts means ReadActivity's onCreate
                // calls nextPage with no current page set.
                BookHelper.currentPage = null;
            }
        });
        endNextButton = (ImageButton) this.findViewById(R.id.end_next);
        endNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // nextBook's result picks the target: the next book's cover when it returns true,
                // the book list otherwise.
                if (BookHelper.nextBook()) {
                    intent.setClass(TipsActivity.this, CoverActivity.class);
                } else {
                    intent.setClass(TipsActivity.this, IndexActivity.class);
                }
                startActivity(intent);
                finish();

            }
        });
        endFavButton = (ImageButton) this.findViewById(R.id.end_fav);
        // The favorite button is hidden when the current book is already collected.
        if (BookHelper.isCollect(this, BookHelper.currentBook)) {
            endFavButton.setVisibility(View.GONE);
        }
        endFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the dialog's positive button saves the book by its id; the negative
                        // button gets no listener.
                        BookHelper.addCollectBook(TipsActivity.this, BookHelper.currentBook.getId());
                    }
                };
                showFavoriteDialog(TipsActivity.this, "收藏", R.string.favorite_msg, R.drawable.icon_fav, positiveListener, null);

            }
        });
        endExitButton = (ImageButton) this.findViewById(R.id.end_exit);
        endExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndSleepDialog();
            }
        });
        endSearchButton = (ImageButton) this.findViewById(R.id.end_search);
        endSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog(TipsActivity.this);
            }
        });
        if (BookHelper.readModel == Constant.READ_MODEL_SLEEP) {
            // The listener can be set after playMp3 has started, because completion is reported
            // later through the main thread's looper.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    exitApp();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Back opens the cover instead of the previous screen and clears currentPage. False is
        // returned for every key, so no key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(TipsActivity.this, CoverActivity.class);
            startActivity(intent);
            finish();
            BookHelper.currentPage = null;
        }
        return false;
    }

    public void playMp3(String path) throws IOException {
        // reset puts the player back in the idle state that setDataSource needs; every
        // "/mnt/storage" in the path is removed, so "/mnt/storage/sdcard/a.mp3" becomes
        // "/sdcard/a.mp3".
        player.reset();
        player.setDataSource(path.replace("/mnt/storage", ""));
        player.prepare();
        player.seekTo(0);
        player.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the audio and finishes the activity, which also closes it after
        // the home menu item opens IndexActivity.
        player.reset();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; no MediaPlayer call may follow this.
        player.release();
    }

    public void showEndSleepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.end_sleep_title);
        builder.setMessage(R.string.end_sleep_msg);
        builder.setIcon(R.drawable.icon_sleep);
        builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears the book state with exitBook before the app exits; cancel only
                // closes the dialog.
                BookHelper.exitBook();
                exitApp();
            }
        });
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_home:
                Intent intent = new Intent();
                intent.setClass(TipsActivity.this, IndexActivity.class);
                startActivity(intent);
                // This branch does not call finish; onStop closes the screen once IndexActivity
                // covers it.
                BookHelper.exitBook();
                break;
            case R.id.menu_item_search:
                showSearchDialog(this);
                break;
            case R.id.menu_item_fav:
                // Sets the isFavorite flag inherited from BaseActivity before opening
                // IndexActivity.
                isFavorite = true;
                Intent intentFav = new Intent();
                intentFav.setClass(TipsActivity.this, IndexActivity.class);
                startActivity(intentFav);
                finish();
                break;
            case R.id.menu_item_voice:

                changeSoundModel();

                break;
            case R.id.menu_item_new_book:
                // When isCanDownloadSoft passes, a cancelable spinner is shown in the inherited
                // xh_pDialog and the inherited updateThread runs on a new thread; otherwise a
                // toast is shown.
                if (this.isCanDownloadSoft()) {
                    xh_pDialog = new ProgressDialog(this);
                    xh_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    xh_pDialog.setMessage("检查新书中......");
                    xh_pDialog.setIndeterminate(false);
                    xh_pDialog.setCancelable(true);
                    xh_pDialog.show();
                    Thread thread = new Thread(updateThread);
                    thread.start();
                } else {
                    Toast.makeText(this, "小朋友，没有网络不能联网检查新书。", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_item_exit:
                this.exitApp();
                break;
        }
        // Returns false for every item.
        return false;
    }

    private void changeSoundModel() {
        // Flips the shared flag that ReadActivity also reads, so the setting carries into later
        // reading.
        BookHelper.soundModel = !BookHelper.soundModel;
        if (BookHelper.soundModel) {
            try {
                if (BookHelper.soundModel || BookHelper.readModel != Constant.READ_MODEL_SELF) {
                    playMp3(BookHelper.currentPage.getVedio());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Turning sound off stops the end page audio by resetting the player.
            player.reset();
        }
    }


}
