/*
 * Shows one page of the book held in BookHelper: its text, a background image read from storage
 * and, when sound mode is on, its audio through a single MediaPlayer. onCreate advances the page
 * once and renders it. The right and left buttons then step through pages with BookHelper.nextPage
 * and prePage, going to TipsActivity after the last page and to CoverActivity before the first. In
 * auto and sleep read modes, the end of each page's audio turns the page in the same way. Sound
 * mode is a shared BookHelper flag that both the sound button and the menu toggle.
 */
package com.garrerio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.util.FileUtil;
import com.garrerio.youmi.R;

import java.io.IOException;

import net.youmi.android.spot.SpotManager;

public class ReadActivity extends BaseActivity {
    private TextView readContent;
    private LinearLayout readLinearLayout;
    private ImageButton rightImageButton;
    private ImageButton leftImageButton;
    private ImageButton btnSoundButton;
    private ImageButton btnPauseButton;
    private ImageButton btnHomeButton;
    private MediaPlayer player;
    /**
     * True while audio plays and the pause button would pause it; false after a pause, when the
     * button resumes playback.
     */
    private boolean isPause = true;
    public LinearLayout blackCover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read);
        this.initView();
        this.initListener();
        // Any exception while moving to or drawing the first page shows a toast and closes the
        // screen.
        try {
            BookHelper.nextPage();
            this.initBookpage();
        } catch (Exception e) {
            Toast.makeText(this, "小朋友，故事内容损坏，请重新下载。", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    private void initView() {
        blackCover = (LinearLayout) this.findViewById(R.id.blackCover);
        // Sleep mode starts with the black cover shown; a long press on it hides it.
        if (BookHelper.readModel == Constant.READ_MODEL_SLEEP) {
            blackCover.setVisibility(View.VISIBLE);
        }
        player = new MediaPlayer();
        readContent = (TextView) findViewById(R.id.read_content);
        readLinearLayout = (LinearLayout) findViewById(R.id.read_linearlayout);
        rightImageButton = (ImageButton) findViewById(R.id.btn_right_img);
        leftImageButton = (ImageButton) findViewById(R.id.btn_left_img);
        btnSoundButton = (ImageButton) findViewById(R.id.btn_sound);
        btnPauseButton = (ImageButton) findViewById(R.id.btn_pause);
        btnHomeButton = (ImageButton) findViewById(R.id.btn_home);
        if (BookHelper.soundModel) {
            btnSoundButton.setImageResource(R.drawable.btn_sound2);
        } else {
            btnSoundButton.setImageResource(R.drawable.btn_sound);
        }
        if (BookHelper.soundModel) {
            btnPauseButton.setVisibility(View.VISIBLE);
        } else {
            btnPauseButton.setVisibility(View.INVISIBLE);
        }
        this.initDomobAd();
    }


    public void initListener() {
        // Both arrow buttons are hidden while a page turn runs. The finally block shows them again
        // whether the turn succeeds, fails or opens TipsActivity.
        View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    rightImageButton.setVisibility(View.GONE);
                    leftImageButton.setVisibility(View.GONE);
                    if (BookHelper.currentPage.getIsLaset()) {
                        Intent intent = new Intent();
                        intent.setClass(ReadActivity.this, TipsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        BookHelper.nextPage();
                        initBookpage();
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    rightImageButton.setVisibility(View.VISIBLE);
                    leftImageButton.setVisibility(View.VISIBLE);
                }
            }
        };
        rightImageButton.setOnClickListener(rightButtonOnClickListener);

        View.OnClickListener leftButtonOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    rightImageButton.setVisibility(View.GONE);
                    leftImageButton.setVisibility(View.GONE);
                    // On the first page, going back opens the cover instead of calling prePage.
                    if (BookHelper.currentPage.getIsFirst()) {
                        Intent intent = new Intent();
                        intent.setClass(ReadActivity.this, CoverActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        BookHelper.prePage();
                        initBookpage();
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    rightImageButton.setVisibility(View.VISIBLE);
                    leftImageButton.setVisibility(View.VISIBLE);
                }
            }
        };
        leftImageButton.setOnClickListener(leftButtonOnClickListener);

        btnHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReadActivity.this, IndexActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSoundModel((ImageButton) v);
            }
        });

        btnPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also shows an interstitial ad that initDomobAd requested earlier;
                // resuming does not show one.
                if (isPause) {
                    player.pause();
                    btnPauseButton.setImageResource(R.drawable.btn_goon);
                    isPause = false;
                    showDomobAd();
                } else {
                    player.start();
                    btnPauseButton.setImageResource(R.drawable.btn_pause);
                    isPause = true;
                }
            }
        });

        // The completion listener is set only once here, so changing readModel later on this
        // screen neither adds nor removes automatic page turning.
        if (BookHelper.readModel == Constant.READ_MODEL_AUTO || BookHelper.readModel == Constant.READ_MODEL_SLEEP) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (BookHelper.currentPage.getIsLaset()) {
                        Intent intent = new Intent();
                        intent.setClass(ReadActivity.this, TipsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        BookHelper.nextPage();
                        initBookpage();
                    }
                }
            });

        }
        blackCover.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                blackCover.setVisibility(View.GONE);
                return false;
            }
        });

    }

    private void initBookpage() {
        readContent.setText(BookHelper.currentPage.getWord());
        // An alpha of 150 out of 255 keeps the text background partly see-through over the page
        // image.
        readContent.getBackground().setAlpha(150);
        Drawable drawable = FileUtil.getDrawableFromSD(this, BookHelper.currentPage.getImage());
        // If the image can't be loaded, the previous page's background stays.
        if (drawable != null) {
            readLinearLayout.setBackgroundDrawable(drawable);
        }
        try {
            // Audio errors are only logged, so the page still shows without sound.
            if (BookHelper.soundModel) {
                playMp3(BookHelper.currentPage.getVedio());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playMp3(String path) throws IOException {
        // reset returns the player to the idle state that setDataSource needs, even while a
        // previous page is still playing.
        player.reset();
        // Every "/mnt/storage" in the path is removed, so "/mnt/storage/sdcard/a.mp3" is read as
        // "/sdcard/a.mp3".
        player.setDataSource(path.replace("/mnt/storage", ""));
        // prepare is synchronous, and an IOException from it or from setDataSource goes to the
        // caller.
        player.prepare();
        player.seekTo(0);
        player.start();
        // A new sound plays, so the pause button pauses again.
        isPause = true;
        btnPauseButton.setImageResource(R.drawable.btn_pause);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the audio and ends the activity, so the reading screen does not
        // stay in the back stack.
        player.reset();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player; no MediaPlayer call may follow this.
        player.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_home:
                Intent intent = new Intent();
                intent.setClass(ReadActivity.this, IndexActivity.class);
                startActivity(intent);
                // Audio stops before finish, and BookHelper.exitBook runs after finish, which only
                // schedules the close.
                player.reset();
                finish();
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
                intentFav.setClass(ReadActivity.this, IndexActivity.class);
                startActivity(intentFav);
                player.reset();
                finish();
                break;
            case R.id.menu_item_voice:
                changeSoundModel(btnSoundButton);
                break;
            case R.id.menu_item_new_book:
                // When isCanDownloadSoft passes, a cancelable spinner is kept in the inherited
                // xh_pDialog field and the inherited updateThread runs on a new thread; otherwise
                // a toast is shown.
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
                exitApp();
                break;
        }
        // Returns false for every item, including the ones it handles.
        return false;
    }

    private void changeSoundModel(ImageButton view) {
        // This flips the shared flag, so the change also applies to later pages and to
        // TipsActivity.
        BookHelper.soundModel = !BookHelper.soundModel;
        if (BookHelper.soundModel) {
            btnPauseButton.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.btn_sound2);
            try {
                // Turning sound on plays the current page's audio at once, from the start.
                playMp3(BookHelper.currentPage.getVedio());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            btnPauseButton.setVisibility(View.INVISIBLE);
            view.setImageResource(R.drawable.btn_sound);
            // Turning sound off stops the audio by resetting the player; playMp3 sets it up again
            // next time.
            player.reset();
        }
    }


    /**
     * 加载插屏广告
     */
    private void initDomobAd() {
        // Called from initView, so ads are already requested before the pause button can show one.
        SpotManager.getInstance(this).loadSpotAds();
    }

    /**
     * 显示插屏广告
     */
    private void showDomobAd() {
        SpotManager.getInstance(this).showSpotAds(this);
    }
}
