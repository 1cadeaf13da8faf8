/*
 * Drives the home bookshelf screen. It shows the current book list eight books at a time across
 * two grids, switches between category tabs, favourites and search results, and starts downloads
 * for books not yet stored locally. Every list change follows the same path: currentBookList and
 * currentShelf are set, setImagesByBookList is called with them, and new ImageAdapters over
 * mBookModels and mBookModels2 are bound to the two grids. Taps open a local book or offer a
 * download, and long presses add or remove favourites or delete a local book, depending on
 * BookHelper.isCollectList. Two broadcast receivers, registered in onStart and removed in onStop,
 * refresh a grid when a download broadcast names one of its books and rebuild the whole view on
 * request.
 */
package com.garrerio.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrerio.adapter.ImageAdapter;
import com.garrerio.control.Manager;
import com.garrerio.download.DownloadTask;
import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.model.BookModel;
import com.garrerio.util.NullUtil;
import com.garrerio.util.PhoneUtil;
import com.garrerio.youmi.R;

import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.banner.AdViewLinstener;

/**
 * Reads and replaces state inherited from BaseActivity, such as btns, gridview, gridview2,
 * currentBookList, mBookModels, mBookModels2, isSearch and isFavorite, from many methods and
 * listeners.
 */
public class IndexActivity extends BaseActivity {
    ProgressDialog m_Dialog;
    /**
     * Action string matched by mBroadcastReceiver; a broadcast carrying it makes the activity
     * rebuild its view.
     */
    private final String ACTION_NAME = "IndexActivity";
    LinearLayout addContainer;
    /**
     * Index into btns of the tab currently drawn as selected; changeImageButtonSrc reads it to
     * unselect that tab before selecting another.
     */
    private int curButIndex = 0;
    private ImageAdapter bookModelAdapter;
    private ImageAdapter bookModelAdapter2;
    private BookModel bookModel;
    /**
     * Static, so it outlives any one instance, which is why onCreate resets it. Each page holds
     * eight books, so page n starts at index n * 8 of currentBookList.
     */
    public static int currentShelf = 0;//current shelf index
    /**
     * Last book handed to startDownloadFile_Point.
     */
    public BookModel buyBook;
    /**
     * Unselected tab images, indexed like btns and ibImageSelect; all three must stay five entries
     * long and in the same order.
     */
    private Integer[] ibImageUnselect = {R.drawable.shelf_tab0, R.drawable.shelf_tab1, R.drawable.shelf_tab2, R.drawable.shelf_tab3
            , R.drawable.shelf_tab4};
    private Integer[] ibImageSelect = {R.drawable.shelf_tab0_1, R.drawable.shelf_tab1_1, R.drawable.shelf_tab2_1, R.drawable.shelf_tab3_1
            , R.drawable.shelf_tab4_1};

    private ImageButton myShelfButton;
    public String searchWordString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialises the ad library before showBanner creates a banner at the end of this method.
        AdManager.getInstance(this).init("YOUR_APP_ID","YOUR_APP_SECRET", false);

        currentShelf = 0;//set current index of book shelf to 0


        manager = Manager.getInstance();

        setContentView(R.layout.main);
        initView();

        // The first-load work runs once per process: the static flag is cleared on this thread
        // right after the worker starts, so a later onCreate won't start it again. The worker
        // fetches new book icons before writing the books locally, in that order.
        if (BookHelper.isFirstLoad && isCanDownloadSoft()) {

            new Thread() {

                public void run() {
                    Manager.getInstance().getNewBookIcon(IndexActivity.this);

                    Manager.getInstance().writeBookToLocal();

                }
            }.start();

            BookHelper.isFirstLoad = false;
        }

        showBanner();
    }

    /**
     * Linear search returning the first book whose id equals id, or null when the list is empty or
     * has no match. The null check on getId must come first, because comparing a null Integer with
     * an int unboxes it and throws NullPointerException.
     */
    private BookModel findBookModelById(List<BookModel> bookModelList, int id) {
        if (!NullUtil.isEmpty(bookModelList)) {
            for (BookModel bookModel : bookModelList) {
                if (bookModel != null && bookModel.getId() != null && bookModel.getId() == id) {
                    return bookModel;
                }
            }
        }
        return null;
    }

    /**
     * init view
     */
    private void initView() {

        // Builds or rebuilds the whole screen; onResume and mBroadcastReceiver also call it, so
        // every listener and adapter is replaced each time. Each button is stored at the index
        // given by its type constant, because changeImageButtonSrc uses the type directly as an
        // index into btns and both image arrays.
        btns = new ImageButton[5];
        myShelfButton = (ImageButton) findViewById(R.id.my_shelf);
        myShelfButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_SHELF));
        btns[0] = myShelfButton;

        ImageButton storyButton = (ImageButton) findViewById(R.id.story);
        storyButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_STORY));
        btns[1] = storyButton;

        ImageButton fairyButton = (ImageButton) findViewById(R.id.fairy);
        fairyButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_FAIRY));
        btns[2] = fairyButton;

        ImageButton scienceButton = (ImageButton) findViewById(R.id.science);
        scienceButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_SCIENCE));
        btns[3] = scienceButton;

        ImageButton fableButton = (ImageButton) findViewById(R.id.fable);
        fableButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_FABLE));
        btns[4] = fableButton;


        // The left and right buttons move one page of eight books, hide themselves, and rebind new
        // adapters over the refreshed mBookModels and mBookModels2.
        leftButton = (ImageButton) findViewById(R.id.btn_left);
        leftButton.setVisibility(View.GONE);
        View.OnClickListener leftButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                leftButton.setVisibility(View.GONE);
                currentShelf -= 1;
                setImagesByBookList(currentBookList, currentShelf);

                bookModelAdapter = new ImageAdapter(IndexActivity.this, mBookModels);
                bookModelAdapter2 = new ImageAdapter(IndexActivity.this, mBookModels2);
                gridview.setAdapter(bookModelAdapter);
                gridview2.setAdapter(bookModelAdapter2);
            }
        };
        leftButton.setOnClickListener(leftButtonListener);

        rightButton = (ImageButton) findViewById(R.id.btn_right);
        View.OnClickListener rightButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                rightButton.setVisibility(View.GONE);
                currentShelf += 1;
                setImagesByBookList(currentBookList, currentShelf);

                bookModelAdapter = new ImageAdapter(IndexActivity.this, mBookModels);
                bookModelAdapter2 = new ImageAdapter(IndexActivity.this, mBookModels2);
                gridview.setAdapter(bookModelAdapter);
                gridview2.setAdapter(bookModelAdapter2);
            }
        };
        rightButton.setOnClickListener(rightButtonListener);

        // The tab-bar back button returns to the full shelf through the shelf listener; it is
        // shown only while favourites or search results take over btns[0].
        shelfTabBackButton = (ImageButton) findViewById(R.id.shelf_tab_back);
        shelfTabBackButton.setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_SHELF));
        shelfTabBackButton.setVisibility(View.GONE);
        changeImageButtonSrc(Constant.BOOK_TYPE_BTN_SHELF);

        currentBookList = BookHelper.bookList;
        // More than eight books means a second page exists; for example 9 books give pages 0 and
        // 1.
        if (currentBookList.size() > 8)
            rightButton.setVisibility(View.VISIBLE);
        else
            rightButton.setVisibility(View.GONE);
        // Search mode takes over the shelf tab: btns[0] shows the search image and loses its
        // listener, so tapping it does nothing until a tab listener restores it. isSearch is
        // cleared so a later rebuild shows the normal list again.
        if (isSearch) {
            currentShelf = 0;
            btns[0].setImageResource(R.drawable.shelf_tab_search);
            btns[0].setOnClickListener(null);
            //if curren is favorite list,set to false
            BookHelper.isCollectList = false;
            shelfTabBackButton.setVisibility(View.VISIBLE);
            currentBookList = searchBookList;

            isSearch = false;
        }
        // Outside search mode currentShelf is not reset, so a rebuild from onResume keeps the page
        // the user was on.
        setImagesByBookList(currentBookList, currentShelf);

        gridview = (GridView) findViewById(R.id.booksGridView1);
        bookModelAdapter = new ImageAdapter(this, mBookModels);
        gridview.setAdapter(bookModelAdapter);
        gridview2 = (GridView) findViewById(R.id.booksGridView2);
        bookModelAdapter2 = new ImageAdapter(this, mBookModels2);
        gridview2.setAdapter(bookModelAdapter2);

        // A transparent selector stops the grids drawing their default highlight over the book
        // cells.
        gridview.setSelector(new ColorDrawable(0));
        gridview2.setSelector(new ColorDrawable(0));
        // Favourites mode is applied only after both grids are found, since showFavResult binds
        // adapters to gridview and gridview2.
        if (isFavorite) {
            showFavResult();
            isFavorite = false;
        }
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Cell 4 of the first grid opens favourites instead of a book; cells 0 to 3 map to the
            // first four slots of the page.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //if curren is favorite list,setting some effect,enter into favorite model
                if (position == 4) {
                    clearImageButtonSrc();
                    showFavResult();
                    isFavorite = false;
                } else {
                    showShortClickDialog(position, 0);
                }

            }

        });

        // Returning false leaves the long press unconsumed by this listener.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                showLongClickDialog(position, 0);
                return false;
            }
        });

        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The second grid covers page slots 4 to 7 through initPosition 4; for example, on
            // page 1 cell 2 maps to 1 * 8 + 2 + 4 = 14. Its cell 4 opens the search dialog
            // instead.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //enter into searche model
                if (position == 4) {
                    showSearchDialog(IndexActivity.this);
                } else {
                    showShortClickDialog(position, 4);
                }
            }

        });
        gridview2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                showLongClickDialog(position, 4);
                return false;
            }
        });


    }

    private Object objLock = new Object();

    /**
     * Unselects the previous tab before selecting type, so when type equals curButIndex the second
     * call leaves it selected. type must be 0 to 4.
     */
    private void changeImageButtonSrc(int type) {


        btns[curButIndex].setImageResource(ibImageUnselect[curButIndex]);
        btns[type].setImageResource(ibImageSelect[type]);
        curButIndex = type;
    }

    /**
     * Unselects all five tabs without touching curButIndex, so the next changeImageButtonSrc only
     * redraws that old tab unselected again.
     */
    private void clearImageButtonSrc() {
        for (int i = 0; i < 5; ++i) {
            btns[i].setImageResource(ibImageUnselect[i]);
        }
    }

    protected void onResume() {

        // needRefresh rebuilds the whole view once, then is cleared.
        if (BookHelper.needRefresh) {
            initView();
            BookHelper.needRefresh = false;
        }

        super.onResume();
    }

    /**
     * show favorite list
     */
    public void showFavResult() {

        // Setting isCollectList switches long presses to adding or removing favourites. The shelf
        // tab shows the favourites image and loses its listener until a tab listener restores it.
        // The page resets to 0 because the favourites list may be shorter than the current page.
        BookHelper.isCollectList = true;
        shelfTabBackButton.setVisibility(View.VISIBLE);
        btns[0].setImageResource(R.drawable.shelf_tab_fav);
        btns[0].setOnClickListener(null);
        currentBookList = BookHelper.getCollectBook(this);

        currentShelf = 0;
        setImagesByBookList(currentBookList, currentShelf);

        bookModelAdapter = new ImageAdapter(IndexActivity.this, mBookModels);
        bookModelAdapter2 = new ImageAdapter(IndexActivity.this, mBookModels2);
        gridview.setAdapter(bookModelAdapter);
        gridview2.setAdapter(bookModelAdapter2);
    }

    /**
     * Asks for download confirmation, with the current network type in the title. The positive
     * action reads the bookModel field when pressed, so the field must still hold the tapped book
     * at that moment.
     */
    public void showLoadDialog() {

        DialogInterface.OnClickListener positiveListener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                startDownloadFile_Point(bookModel);
            }
        };
        showFavoriteDialog(IndexActivity.this, "下载(当前联网方式为:" + PhoneUtil.NetworkInfo(IndexActivity.this) + ")", R.string.book_load_msg,
                R.drawable.icon_fav, positiveListener1, null);
    }

    /**
     * A local book opens CoverActivity after BookHelper.toBook; a book already in
     * BookHelper.loadingList gets a wait toast; without network a toast says so; otherwise
     * showLoadDialog asks to download. Any exception is printed and swallowed.
     */
    public void showShortClickDialog(int position, int initPosition) {
        try {

            Intent intent = new Intent();

            // The cell maps to index currentShelf * 8 + position + initPosition; an index at or
            // past the list size is an empty cell, leaving bookModel null so nothing happens.
            bookModel = (currentShelf * 8 + position + initPosition) >= currentBookList.size() ? null : currentBookList.get(currentShelf * 8 + position
                    + initPosition);
            if (bookModel != null) {
                if (bookModel.getLocal()) {

                    BookHelper.toBook(bookModel.getId());
                    intent.setClass(IndexActivity.this, CoverActivity.class);
                    startActivity(intent);
                } else {
                    if (BookHelper.loadingList.contains(bookModel.getId())) {

                        Toast.makeText(IndexActivity.this, "小朋友，" + bookModel.getName() + "已经在下载了，请稍等 。", Toast.LENGTH_SHORT).show();

                    } else {

                        if (!isCanDownloadSoft()) {
                            Toast.makeText(IndexActivity.this, "小朋友，没有网络不能下载。", Toast.LENGTH_SHORT).show();
                        } else {
                            showLoadDialog();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Long-press counterpart of showShortClickDialog, with the same index rule; cell 4 does
     * nothing here. In favourites mode a favourite book offers removal and any other book offers
     * adding; otherwise a local book offers deletion and a remote one follows the same download
     * path as a tap.
     */
    public void showLongClickDialog(final int longPosition, final int initPosition) {
        try {
            bookModel = (currentShelf * 8 + longPosition + initPosition) >= currentBookList.size() ? null : currentBookList.get(currentShelf * 8
                    + longPosition + initPosition);
            // long click search button and curren is in favorite
            // table or not then setting some effect
            if (longPosition != 4 && BookHelper.isCollectList) {
                // An empty cell holds no book, so it offers nothing.
                if (bookModel != null) {

                    if (BookHelper.isCollect(this, bookModel)) {
                        //show dialog
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removal returns the new favourites list, which is redrawn at the
                                // same page.
                                currentBookList = BookHelper.delCollectBook(IndexActivity.this, bookModel.getId());
                                setImagesByBookList(currentBookList, currentShelf);
                                bookModelAdapter = new ImageAdapter(IndexActivity.this, mBookModels);
                                bookModelAdapter2 = new ImageAdapter(IndexActivity.this, mBookModels2);
                                gridview.setAdapter(bookModelAdapter);
                                gridview2.setAdapter(bookModelAdapter2);
                            }
                        };
                        showFavoriteDialog(IndexActivity.this, "收藏", R.string.favorite_del_msg, R.drawable.icon_fav, positiveListener, null);
                    } else {
                        //show dialog
                        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Stores the returned list as currentBookList without redrawing
                                // the grids.
                                currentBookList = BookHelper.addCollectBook(IndexActivity.this, bookModel.getId());
                            }
                        };
                        showFavoriteDialog(IndexActivity.this, "收藏", R.string.favorite_msg, R.drawable.icon_fav, positiveListener,
                                null);
                    }
                }
            } else {
                if (longPosition != 4 && !BookHelper.isCollectList) {

                    bookModel = (currentShelf * 8 + longPosition + initPosition) >= currentBookList.size() ? null : currentBookList.get(currentShelf * 8
                            + longPosition + initPosition);
                    if (bookModel != null) {
                        if (bookModel.getLocal()) {
                            //show dialog
                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Deletion acts on whatever the bookModel field holds when the
                                    // dialog is confirmed.
                                    BookHelper.deleteBook(IndexActivity.this, bookModel);
                                }
                            };
                            showFavoriteDialog(IndexActivity.this, "删除", R.string.book_del_msg, R.drawable.icon_fav, positiveListener,
                                    null);

                        } else {
                            if (BookHelper.loadingList.contains(bookModel.getId())) {
                                Toast.makeText(IndexActivity.this, "小朋友，" + bookModel.getName() + "已经在下载了，请稍等 。", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                if (!isCanDownloadSoft()) {
                                    Toast.makeText(IndexActivity.this, "小朋友，没有网络不能下载。", Toast.LENGTH_SHORT).show();
                                } else {
                                    showLoadDialog();
                                }
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back is reported as handled, so it never closes this screen; every other key returns false
     * without reaching the superclass handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }

        return false;
    }

    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Shared by the five tabs and the back button. It first undoes favourites or search mode:
     * btns[0] goes back to myShelfButton with a new shelf listener, since those modes removed it.
     * Then it resets to page 0, selects the tab, loads BookHelper.getBookByType(type) and rebinds
     * both grids.
     */
    class BookTypeBtnOnClickListener implements View.OnClickListener {
        private int type;

        public BookTypeBtnOnClickListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            //if curren is favorite list,set to false
            BookHelper.isCollectList = false;
            shelfTabBackButton.setVisibility(View.GONE);
            btns[0] = myShelfButton;
            btns[0].setOnClickListener(new BookTypeBtnOnClickListener(Constant.BOOK_TYPE_BTN_SHELF));
            currentShelf = 0;
            changeImageButtonSrc(type);
            currentBookList = BookHelper.getBookByType(type);
            setImagesByBookList(currentBookList, currentShelf);
            bookModelAdapter = new ImageAdapter(IndexActivity.this, mBookModels);
            bookModelAdapter2 = new ImageAdapter(IndexActivity.this, mBookModels2);
            gridview.setAdapter(bookModelAdapter);
            gridview2.setAdapter(bookModelAdapter2);
        }
    }

    /**
     * Handles download broadcasts. An optional msg extra is shown as a toast, and the book id in
     * notifyid (0 when absent) is looked up in the first adapter's list, then the second; only the
     * adapter holding it is refreshed. The lookups use the adapters' own lists, so these fields
     * must hold the adapters currently bound.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // objLock serialises the handling of these broadcasts.
            synchronized (objLock) {

                if (intent.getStringExtra("msg") != null) {
                    Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
                }
                intent.getIntExtra("progress", 0);
                int id = intent.getIntExtra("notifyid", 0);
                if (findBookModelById(bookModelAdapter.getBookList(), id) != null) {

                    bookModelAdapter.notifyDataSetChanged();


                } else {
                    if (findBookModelById(bookModelAdapter2.getBookList(), id) != null) {
                        bookModelAdapter2.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the whole view through initView whenever a broadcast with ACTION_NAME arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("IndexActivity")) {
                initView();
            }

        }
    };

    @Override
    protected void onStart() {

        super.onStart();
        // Receivers are registered here and removed in onStop, so they run only while the activity
        // is visible. The two methods must stay paired, because unregistering a receiver that
        // isn't registered throws IllegalArgumentException.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);

        registerReceiver(mBroadcastReceiver, myIntentFilter);

        IntentFilter filter = new IntentFilter("com.garrerio.download");

        registerReceiver(receiver, filter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        //解绑广播接收器
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(receiver);
    }

    /*
     * 点位开始下载
     *
     * @param bookModel
     */
    public void startDownloadFile_Point(BookModel bookModel) {
        // Connectivity is checked again because it can change between opening the dialog and
        // confirming it; with no network nothing is downloaded.
        buyBook = bookModel;
        if (isCanDownloadSoft()) {

            DownloadTask downloadTask = new DownloadTask(this, buyBook);

            downloadTask.startDownload();
        }

    }

    //显示广告条
    public void showBanner() {

        // Adds a 320x50 banner to adLayout; its listener only logs banner switches, successful
        // loads and failures.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        // 实例化一个广告条
        AdView adView = new AdView(this, AdSize.SIZE_320x50);
        // 将广告条加入到布局中
        adLayout.addView(adView);

        // 设置广告条的监听
        adView.setAdListener(new AdViewLinstener() {

            @Override
            public void onSwitchedAd(AdView arg0) {
                Log.i("YoumiSample", "广告条切换");
            }

            @Override
            public void onReceivedAd(AdView arg0) {
                Log.i("YoumiSample", "请求广告成功");
            }

            @Override
            public void onFailedToReceivedAd(AdView arg0) {
                Log.i("YoumiSample", "请求广告失败");
            }
        });
    }
}
