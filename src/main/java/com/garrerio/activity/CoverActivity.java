/*
 * Cover screen for the book in BookHelper.currentBook: it shows the title and cover image from
 * storage and then offers four choices. Each way into ReadActivity first sets static BookHelper
 * state (read mode, sound, current page) that the reader depends on. Back returns to IndexActivity
 * and clears the current book.
 */
package com.garrerio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.util.FileUtil;
import com.garrerio.youmi.R;

/**
 * 图书封面
 */
public class CoverActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cover);
		
		// Stops before anything reads currentBook, which would fail when it is null.
		if(BookHelper.currentBook == null){
			Toast.makeText(this, "小朋友，故事内容损坏，请重新下载。", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		//设置标题
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(BookHelper.currentBook.getName());
		
		//设置封面
		ImageView coverImage = (ImageView) findViewById(R.id.coverImage);

		Drawable backDrawable = FileUtil.getDrawableFromSD(this, BookHelper.currentBook.getCover());
		// finish() only marks the screen to close, so the buttons below are still wired.
		if(backDrawable == null){
			Toast.makeText(this, "小朋友，故事内容损坏，请重新下载。", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			coverImage.setBackgroundDrawable(backDrawable);
		}
		
		ImageButton coverListenButton = (ImageButton) this.findViewById(R.id.cover_listen);
		ImageButton coverReadButton = (ImageButton) this.findViewById(R.id.cover_read);
		ImageButton coverSleepButton = (ImageButton) this.findViewById(R.id.cover_sleep);
		ImageButton coverMoreButton = (ImageButton) this.findViewById(R.id.cover_more);
		
		coverListenButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Listening uses auto mode and turns sound on; currentPage is cleared after the
				// start.
				BookHelper.readModel = Constant.READ_MODEL_AUTO; // 设置为听书模式
				BookHelper.soundModel = true;//开启声音
				intent.setClass(CoverActivity.this, ReadActivity.class);
				startActivity(intent);
				BookHelper.currentPage = null;
			}
		});
		
		coverReadButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reading uses self mode with sound off and keeps currentPage as it is.
				BookHelper.readModel = Constant.READ_MODEL_SELF; // 设置为读书模式
				BookHelper.soundModel = false;
				intent.setClass(CoverActivity.this, ReadActivity.class);
				startActivity(intent);
			}
		});
		
		coverSleepButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSleepModelDialog();
			}
		});
		
		coverMoreButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The More button opens the shared search dialog from BaseActivity.
				CoverActivity.this.showSearchDialog(CoverActivity.this);
			}
		});
	
		
	}
	
	/**
	 * Returns false for every key, Back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 这里重写返回键
			Intent intent = new Intent();
			intent.setClass(CoverActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();
			// Both values are cleared after finish, so the next book chosen starts without stale
			// state.
			BookHelper.currentPage = null;
			BookHelper.currentBook = null;
		}
		return false;
	}
	
	//进入睡眠模式
	public void showSleepModelDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(R.string.sleep_model); 
		builder.setMessage(R.string.sleep_model_msg); 
		builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Sleep mode changes only readModel, so soundModel stays at its current value.
				BookHelper.readModel = Constant.READ_MODEL_SLEEP; // 设置为睡眠模式
				Intent intent = new Intent();
				intent.setClass(CoverActivity.this, ReadActivity.class);
				startActivity(intent);
			} 
		}); 
		builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {      
				dialog.dismiss(); 
			} 
		}); 
		builder.show(); 
    }

}
