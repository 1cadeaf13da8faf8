/*
 * Holds the reader's global state in static fields: the catalogue, the open book and page, display
 * flags, and the ids being downloaded. toBook opens a book, and nextPage, prePage and toEndPage
 * move currentPage within it. The collect methods filter the catalogue by ids stored through
 * SharedPreferencesHelper. downLoadFinishBook and deleteBook change a book's local flag, save the
 * list through Manager and broadcast "IndexActivity" so the shelf refreshes. The path getters
 * build storage locations on first call and cache them in Constant.
 */
package com.garrerio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garrerio.control.Manager;
import com.garrerio.model.BookModel;
import com.garrerio.model.PageModel;
import com.garrerio.util.AppUtil;
import com.garrerio.util.FileUtil;
import com.garrerio.util.ZipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图书公用辅助类：当前图书 图书列表
 */
public class BookHelper {
	/**
	 * Replaced wholesale by Manager.initSDBookList; entries are marked local or not rather than
	 * removed.
	 */
	public static List<BookModel> bookList = new ArrayList<BookModel>();
	public static BookModel currentBook;
	public static PageModel currentPage;
	public static int readModel;
	// 声音模式 默认是true 只 true为音效 false为静音
	public static boolean soundModel = true;
	//是否是收藏页面
	public static boolean isCollectList = false;
	//是否是第一次加载图标
	public static boolean isFirstLoad=true;
//	存放需要重新显示新书
	public static boolean needRefresh = false;
	//加载中列表
	public static List<Integer> loadingList=Collections.synchronizedList(new ArrayList<Integer>());

	/**
	 * 进入指定书
	 */
	public static Boolean toBook(Integer id) {
		currentPage = null;
		if (bookList != null) {
			for (BookModel book : bookList) {
				// Only books with the local flag set can be opened; otherwise currentBook is left
				// unchanged and false is returned, though currentPage has already been cleared.
				if (book.getLocal() && id.equals(book.getId())) {
					currentBook = book;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 退出当前书
	 */
	public static void exitBook() {
		currentPage = null;
		currentBook = null;
	}

	/**
	 * 进入下一本书
	 */
	public static Boolean nextBook() {
		currentPage = null;
		// Moves to id + 1 while the current id is below the list size: with 10 books, id 4 opens
		// id 5, while id 10 clears currentBook.
		if (currentBook.getId() < bookList.size()) {
			return toBook(currentBook.getId() + 1);
		} else {
			currentBook = null;
		}
		return false;
	}

	/**
	 * 上一页
	 */
	public static void prePage() {
		// currentPage must be non-null; index 1 is the first page, and nothing moves below it.
		if (currentPage.getIndex() > 1) {
			toPage(currentPage.getIndex() - 1);
		}
		if (currentPage.getIndex() == 1) {
			currentPage.setIsFirst(true);
		} else {
			currentPage.setIsFirst(false);
		}
		if (currentPage.getIndex() == currentBook.getPageList().size() - 1) {
			currentPage.setIsLaset(true);
		}else {
			currentPage.setIsLaset(false);
		}
	}

	/**
	 * 下一页
	 */
	public static void nextPage() {
		if (currentPage == null) {
			// A null page means the book was just opened, so the first step lands on index 1.
			toPage(1);
		} else if (currentPage.getIndex() < currentBook.getPageList().size() - 1) {
			toPage(currentPage.getIndex() + 1);
		}
		if (currentPage.getIndex() == 1) {
			currentPage.setIsFirst(true);
		} else {
			currentPage.setIsFirst(false);
		}
		// Pages reached this way run from 1 to size - 1; with six entries in the list, index 5 is
		// flagged last and further calls stay on it.
		if (currentPage.getIndex() >= currentBook.getPageList().size() - 1) {
			currentPage.setIsLaset(true);
		}else {
			currentPage.setIsLaset(false);
		}
	}

	/**
	 * 进入最后一页
	 */
	public static Boolean toEndPage() {
		// The page with index 0 is the one looked up as the end page.
		return toPage(0);
	}

	public static List<BookModel> getBookByType(Integer type) {
		List<BookModel> list = null;
		if (type == Constant.BOOK_TYPE_BTN_SHELF) {
			// The shelf type returns bookList itself, so changing the result changes the
			// catalogue; other types get a new filtered list.
			list = bookList;
		} else {
			list = new ArrayList<BookModel>();
			if (bookList != null) {
				for (BookModel bookModel : bookList) {
					if (bookModel.getType().equals(type)) {
						list.add(bookModel);
					}
				}
			}
		}
		return list;
	}

	public static List<BookModel> getBookByKey(String key) {
		List<BookModel> list = new ArrayList<BookModel>();
		if (bookList != null) {
			for (BookModel bookModel : bookList) {
				if (bookModel.getKeyWord().contains(key)) {
					list.add(bookModel);
				}
			}
		}
		return list;

	}

	// 进入指定页码
	private static Boolean toPage(Integer index) {
		if (currentBook != null && currentBook.getPageList() != null) {
			for (PageModel pageModel : currentBook.getPageList()) {
				if (pageModel.getIndex().equals(index)) {
					currentPage = pageModel;
					return true;
				}
			}
		}
		return false;
	}

	public static List<BookModel> getCollectBook(Activity activity) {
		List<BookModel> list = new ArrayList<BookModel>();
		List<Integer> idList = SharedPreferencesHelper.getCollectList(activity);
		for (BookModel b : bookList) {
			// The result follows catalogue order, not the order in which books were collected.
			if (idList.contains(b.getId())) {
				list.add(b);
			}
		}
		return list;
	}

	public static List<BookModel> addCollectBook(Activity activity,
			Integer bookId) {
		SharedPreferencesHelper.addCollect(activity, bookId);
		return getCollectBook(activity);
	}

	public static List<BookModel> delCollectBook(Activity activity,
			Integer bookId) {
		SharedPreferencesHelper.delCollect(activity, bookId);
		return getCollectBook(activity);
	}

	public static Boolean isCollect(Activity activity, BookModel bookModel) {
		if (bookModel == null || bookModel.getId() == null) {
			return false;
		}
		List<Integer> idList = SharedPreferencesHelper.getCollectList(activity);
		return idList.contains(bookModel.getId());
	}

	/**
	 * 删除书籍
	 * 
	 * @param context
	 * @param bookModel
	 */
	public static void deleteBook(Context context, BookModel bookModel) {
		FileUtil.delAllFile(bookModel.getLocalPath());
		for (int i = 0; i < bookList.size(); i++) {
			if (bookList.get(i).getId().equals(bookModel.getId())) {
				// The book stays in the list marked not local, so the shelf can still offer it for
				// download.
				bookList.get(i).setLocal(false);
			}
		}
		Manager.getInstance().writeBookToLocal();
		Intent mIntent = new Intent("IndexActivity");
		context.sendBroadcast(mIntent);
	}

	/**
	 * 下载后操作
	 * 
	 * @param context
	 * @param bookModel
	 */
	public static void downLoadFinishBook(Context context, BookModel bookModel) {
		// 解压出书本
		ZipUtil zutil = new ZipUtil();
		String filePath = bookModel.getLocalPath() + ".zip";
		zutil.extract(filePath, BookHelper.getFileBookPath());
		// Page info is parsed from the freshly extracted files before the book is marked readable.
		XmlPraseHelper.parseSdBookPageInfo(context, bookModel);
		// 重新设置显示可读
		for (int i = 0; i < bookList.size(); i++) {
			if (bookList.get(i).getId().equals(bookModel.getId())) {
				bookModel.setLocal(true);
				// The passed model replaces the list entry with the same id, so its updated
				// progress and pages become the catalogue's.
				bookList.set(i, bookModel);
			}
		}
		needRefresh=true;
		// 更新bookList
		Manager.getInstance().writeBookToLocal();
		Intent mIntent = new Intent("IndexActivity");
		context.sendBroadcast(mIntent);
	}

	public static String getFileBookPath() {
		if (Constant.FILE_BOOK_PATH == null) {
			// Uses Constant.FILE_BOOK as set by getFileRootPath, which must run first for the
			// folder to include the package name; the result is cached and never rebuilt.
			Constant.FILE_BOOK_PATH = Environment.getExternalStorageDirectory()
					.getPath() + Constant.FILE_BOOK;
		}
		return Constant.FILE_BOOK_PATH;
	}

	public static String getIconBook0Path(String fileName, Context context) {
		return getFileRootPath(context) + "book/book0/" + fileName;
	}

	public static String getFileRootPath(Context context) {
		if (Constant.FILE_ROOT_PATH == null) {
			if ("".equals(Constant.FILE_ROOT)) {
				// The root folder is named after the package, and the book folder is "book/"
				// beneath it.
				Constant.FILE_ROOT = "/" + AppUtil.getPackageName(context)
						+ "/";
				Constant.FILE_BOOK = Constant.FILE_ROOT + "book/";
			}
			Constant.FILE_ROOT_PATH = Environment.getExternalStorageDirectory()
					.getPath() + Constant.FILE_ROOT;
		}
		return Constant.FILE_ROOT_PATH;
	}

}
