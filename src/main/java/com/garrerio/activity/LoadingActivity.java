/*
 * Shows a splash screen and, on a first load, runs setup steps on a background thread that posts
 * numbered messages to a main-thread Handler. Messages 1 to 5 only change the status text. Message
 * 0 also starts the frame animation, and message 6 opens IndexActivity and closes this screen.
 * When BookHelper.isFirstLoad is false, it skips setup and goes straight to IndexActivity. The
 * worker thread writes each message into the shared msg field.
 */
package com.garrerio.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.gfan.sdk.statitistics.GFAgent;
import com.garrerio.control.Manager;
import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.util.AppUtil;
import com.garrerio.youmi.R;

public class LoadingActivity extends BaseActivity {
    private AnimationDrawable frameAnimation = null;
    Message msg;
    TextView loadingTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // File paths are built from the package name before any setup step runs; if it returns
        // "a.b", FILE_ROOT is "/a.b/" and FILE_BOOK is "/a.b/book/".
        Constant.FILE_ROOT = "/" + AppUtil.getPackageName(this) + "/";
        Constant.FILE_BOOK = Constant.FILE_ROOT + "book/";

        setContentView(R.layout.loading);
        GFAgent.init(this);
        loadingTextView = (TextView) findViewById(R.id.loadingtext);
        if (BookHelper.isFirstLoad) {
            this.loadingProgress();
        } else {
            Intent intent = new Intent();
            intent.setClass(LoadingActivity.this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
        // This runs in both branches, so the layout's image must hold an AnimationDrawable even
        // when the screen finishes at once, or the cast throws.
        ImageView img = (ImageView) findViewById(R.id.loding_image);
        frameAnimation = (AnimationDrawable) img.getDrawable();
    }

    /**
     * Created on the main thread, so its messages are handled on the UI thread only after onCreate
     * returns, by which time frameAnimation is set.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    frameAnimation.start();
                    loadingTextView.setText("启动中...");
                    break;
                case 1:
                    loadingTextView.setText("（1/5）图书目录检测...");
                    break;
                case 2:
                    loadingTextView.setText("（2/5）初始化本地图书...");
                    break;
                case 3:
                    loadingTextView.setText("（3/5）读取图书列表...");
                    break;
                case 4:
                    loadingTextView.setText("（4/5）检查新书...");
                    break;
                case 5:
                    loadingTextView.setText("（5/5）更新书架...");
                    break;
                case 6:
                    Intent intent = new Intent();
                    intent.setClass(LoadingActivity.this, IndexActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Each step sends its message before its Manager call, so the text names the step now running;
     * the one-second sleep comes before message 0.
     */
    private void loadingProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                msg = handler.obtainMessage();
                msg.what = 0;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);

                msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                Manager.getInstance().checkSystemFileDir();

                msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
                Manager.getInstance().initDirStoryToSD(LoadingActivity.this);

                msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
                Manager.getInstance().initSDBookList(LoadingActivity.this);

                // Messages 4 and 5 are queued back to back, so the step-4 text is replaced almost
                // at once by the step-5 text while writeBookToLocal runs.
                msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
                msg = handler.obtainMessage();
                msg.what = 5;
                handler.sendMessage(msg);
                Manager.getInstance().writeBookToLocal();

                // Sent only after writeBookToLocal returns, so IndexActivity opens after every
                // setup call has finished.
                msg = handler.obtainMessage();
                msg.what = 6;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
