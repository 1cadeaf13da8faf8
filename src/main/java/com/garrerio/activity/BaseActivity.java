/*
 * Base screen that the app's shelf, cover and reading screens share: it keeps a static list of
 * every live screen so that exitApp can finish them all, builds the options menu, and fills two
 * five-slot lists of books for a paged shelf. Checking for new books shows a spinner, runs
 * updateThread on a background thread, and then handler (on the UI thread) closes the spinner and
 * either reports that nothing is new or saves the new books. Search and favourites do not pass
 * data in the Intent; they set static fields before starting IndexActivity.
 */
package com.garrerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gfan.sdk.statitistics.GFAgent;
import com.garrerio.control.Manager;
import com.garrerio.helper.BookHelper;
import com.garrerio.model.BookModel;
import com.garrerio.util.PhoneUtil;
import com.garrerio.youmi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页的基类
 */
public class BaseActivity extends Activity {
	/**
	 * Top row of the current shelf page: slots 0-3 hold books (null where empty) and slot 4 always
	 * holds the favourites tile.
	 */
	public static List<BookModel> mBookModels ;
	/**
	 * Bottom row of the current shelf page: slots 0-3 hold books and slot 4 always holds the
	 * search tile.
	 */
	public static List<BookModel> mBookModels2 ;
	
	protected  static   Manager  manager;
	protected   static  boolean isSearch =false;
	protected   static  boolean isFavorite = false;
	protected ListView areaCheckListView;
	protected static  List<BookModel>  searchBookList =new  ArrayList<BookModel>();
	// 按钮
	protected ImageButton leftButton; 
	protected ImageButton rightButton; 
	protected ImageButton shelfTabBackButton;
	protected List<BookModel> currentBookList;
	 private EditText searchWord;
	protected ImageButton[] btns;
	 //应用ID
	public  static  final  String YOUMI_APPID="YOUR_YOUMI_APP_ID";
	//密钥
	public  static  final String YOUMI_APPSEC="YOUR_YOUMI_APP_SECRET";
	/**
	 * Every screen registers here in onCreate and leaves in onDestroy, so exitApp can finish all
	 * screens still alive.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();    //管理 activity 用来退出所有的activity


	public GridView   gridview;
	public  GridView   gridview2;
	public   ProgressDialog xh_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GFAgent.setReportUncaughtExceptions(true);
		//管理
		activityList.add(this);  
	}
	/**
	 * Only the confirm button finishes this screen; cancel just closes the dialog.
	 */
	protected  void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(R.string.end_sleep_msg); 
		builder.setTitle(R.string.end_sleep_title);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); 
				finish(); 
			} 
		}); 
		builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {      
				dialog.dismiss(); 
			} 
		}); 
		builder.create().show(); 
		
	}
	
	protected void onDestroy(){
		super.onDestroy();
		activityList.remove(this);
	}
 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(BookHelper.soundModel){
			menu.findItem(R.id.menu_item_voice).setIcon(android.R.drawable.ic_lock_silent_mode_off);
		}else{
			menu.findItem(R.id.menu_item_voice).setIcon(android.R.drawable.ic_lock_silent_mode);
		}
		return true; 
	}
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
    /**
     * Returns false for every item, including handled ones.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_home:
            	Intent intent = new Intent();
            	intent.setClass(this, IndexActivity.class);
            	startActivity(intent);
            	BookHelper.exitBook();
                break;
            case R.id.menu_item_search:
            	this.showSearchDialog(this);
            	break;
            case R.id.menu_item_fav:
                // Static flag set just before starting IndexActivity, in the same way the search
                // dialog sets isSearch.
                isFavorite=true;
            	Intent intentFav=new Intent();
            	intentFav.setClass(this, IndexActivity.class);
            	startActivity(intentFav);
            	break;
            case R.id.menu_item_voice:
            	BookHelper.soundModel = !BookHelper.soundModel;
            	break;
            //检查新书
            case R.id.menu_item_new_book:
            	// The network is checked here so that, when offline, no spinner or thread is
            	// started and only a toast is shown.
            	if (isCanDownloadSoft()) {
            		
            		xh_pDialog=new ProgressDialog(this);
            		xh_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
            		xh_pDialog.setMessage("检查新书中......");  
            		xh_pDialog.setIndeterminate(false);  
            		xh_pDialog.setCancelable(true);  
            		xh_pDialog.show();
            		Thread thread = new Thread(updateThread);
        			thread.start();
				}else {
					Toast.makeText(this,
							"小朋友，没有网络不能联网检查新书。", Toast.LENGTH_SHORT).show();
				}
            	
            	break;
            case R.id.menu_item_exit:
            	exitApp();
            	break;
        }
        return false;
    }
    /**
     * searchWord is an instance field and is reassigned on each call, so the confirm listener
     * reads the box of the latest dialog; an empty box searches with "".
     */
    public void showSearchDialog(Context context){
    	 View dialogView=LayoutInflater.from(this).inflate(R.layout.search_dialog, null);
    	//for inflater view && handler view event, create a view object
		 searchWord=(EditText) dialogView.findViewById(R.id.searchWord);
	 			AlertDialog dlg = new AlertDialog.Builder(this)
	 			.setIcon(R.drawable.icon_search)
	 			.setTitle(R.string.search_title)
	 			.setView(dialogView)
	 			.setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int whichButton) {
	 					String searchWordString="";
	 					if (searchWord!=null) {
	 						searchWordString=searchWord.getText().toString();
						}
	 					// Results go into the static searchBookList and isSearch is set before
	 					// starting IndexActivity.
	 					searchBookList=BookHelper.getBookByKey(searchWordString);
	 					isSearch=true;
	 					Intent intent=new Intent();
	 					intent.setClass(BaseActivity.this,IndexActivity.class);
	 					startActivity(intent);
	 				}
	 			})
	 			.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int whichButton) {

	 				}
	 			}).create();
	 			dlg.show();
    }
    /**
     * 根据传入的书籍列表和当前页，设置按钮状态
     * @param bookList
     */
    protected void setImagesByBookList(List<BookModel> bookList,int page){
    	//初始化
    	mBookModels = this.getEmptyBookModelList();
    	mBookModels2= this.getEmptyBookModelList();
    	//计算总页数，并设置向左向右按钮
    	int totalPage = 0;
    	if(bookList.size() % 8 == 0) {
    		totalPage = bookList.size() / 8;
    	}else{
    		totalPage = bookList.size() / 8 + 1;
    	}
    	totalPage = totalPage -1;
    	if(page<=0) {
    		page = 0;
    	}
    	//设置图片
    		int start1=Math.min(page*8, bookList.size()-1);
    		int end1=Math.min(page*8+3, bookList.size()-1);
    		int start2=Math.min(page*8+4, bookList.size()-1);
    		int end2=Math.min(page*8+7, bookList.size()-1);
    		// The i>=0 test stops the loop for an empty list, where every bound is -1.
    		for(int i = start1; i <= end1 && i>=0 && i < bookList.size(); i++){
        		BookModel bookModel = bookList.get(i);
        		mBookModels.set(i % 4,bookModel);
        	}
    		// The j>end1 test skips the bottom row when the caps make it overlap the top row, as
    		// with the 10-book example where j=9 equals end1.
    		for(int j = start2; j <= end2 && j>end1 && j < bookList.size(); j++){
        		BookModel bookModel = bookList.get(j);
        		// Index j % 8 - 4 maps page positions 4-7 to slots 0-3.
        		mBookModels2.set(j % 8-4,bookModel);
        	}
    	
    	BookModel favorBookModel = new BookModel();
    	BookModel searchBookModel = new BookModel();
    	favorBookModel.setIcon("book/book0/book_favorites.png");
    	favorBookModel.setLocal(true);
    	searchBookModel.setIcon("book/book0/book_search.png");
    	searchBookModel.setLocal(true);
    	mBookModels.set(4, favorBookModel);
    	mBookModels2.set(4, searchBookModel);
    	if(page > 0){
    		leftButton.setVisibility(View.VISIBLE);
    	}else{
    		leftButton.setVisibility(View.GONE);
    	}
    	// Compared with the last page index, so on that page or beyond it the right arrow is
    	// hidden.
    	if(page < totalPage){
    		rightButton.setVisibility(View.VISIBLE);
    	}else{
    		rightButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Pre-filled with five nulls so that set() on indices 0-4 works without growing the list.
     */
    protected List<BookModel> getEmptyBookModelList(){
    	List<BookModel>  emptyBookModelList = new ArrayList<BookModel>();
    	for(int i = 0; i < 5; i++){
    		emptyBookModelList.add(null);
    	}
    	return emptyBookModelList;
    }
    
	public static void showFavoriteDialog(Context context, String title, int msg,
			int icon, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);     
		builder.setTitle(title); 
		builder.setMessage(msg); 
		builder.setIcon(icon); 
		builder.setPositiveButton(R.string.confirm_button, positiveListener); 
		builder.setNegativeButton(R.string.cancel_button,negativeListener); 
		builder.show(); 
	}
    
    //退出程序
	public void exitApp() {    
		// Each screen is finished with its exception ignored, and then the process ends.
		if (activityList.size() > 0) {
    		for (Activity activity : activityList) {   
    			try {
    				activity.finish();
    			} catch (Exception e) {
    				
    			}
    		}
    	}
    	System.exit(0);     
    } 
    public  void addBanner(LinearLayout adViewLayout) {
    }
    
    Handler handler = new Handler() { 
    	@Override 
    	public void handleMessage(Message msg) { 
    		super.handleMessage(msg);
    		// what 1 is the only message, and updateThread sends it after every check, even when
    		// it was offline.
    		if (msg.what == 1) { 
    			// A screen that has been left gets no dialog, but new books are still saved.
    			if (!isFinishing()) {
    				xh_pDialog.cancel();
    			}

    			// Reads the static manager field; a null or empty newBookList means nothing new.
    			if (manager.newBookList == null || manager.newBookList.size() < 1) {
    				//没有最新
    				if (!isFinishing()) {
    					showFavoriteDialog(BaseActivity.this, "检查新书", R.string.no_new_book_msg,
    		    				R.drawable.icon_fav, null, null);
    				}
				}else {
					manager.writeBookToLocal();
				}
    		}
    	} 
    };
    
    private Message msg;
	Runnable updateThread = new Runnable(){

		@Override
		public void run() {
			// The network is checked again on the background thread because it may have dropped
			// since the tap.
			if (isCanDownloadSoft()) {
				Manager.getInstance().getNewBookIcon(BaseActivity.this);
			 }
	        // The message is sent in every case so that the spinner is always closed.
	        msg = handler.obtainMessage();
	        msg.what = 1;
	        //发送消息通知UI更新
	        handler.sendMessage(msg);
		}
	};
	public boolean isCanDownloadSoft(){
		
		return PhoneUtil.NetworkConnected(BaseActivity.this);
	}
	/**
	 * Any message shows the no-network toast on the thread that created this activity, so code off
	 * the UI thread can show it through this handler.
	 */
	Handler toastHandler = new Handler(){
		//重写方法
		public void handleMessage(Message msg) {
			//设置Toast
			showError();
		}   

	};
	
	 private void showError(){
		 Toast.makeText(this,"对不起，小朋友，当前没有网络。", Toast.LENGTH_SHORT).show();

	 }
	public void endDownBook(BookModel bookModel){
			System.out.println("下载完成:"+bookModel.getId());
		}
	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}
	
}
