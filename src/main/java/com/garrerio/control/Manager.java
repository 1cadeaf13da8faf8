/*
 * Keeps the shared catalogue in BookHelper.bookList in step with storage and the server. On
 * startup, checkSystemFileDir creates the book folder, and initDirStoryToSD unpacks the bundled
 * stories once. initSDBookList then loads the catalogue from the saved booklist file or, when that
 * is absent, from the bundled XML. getNewBookIcon fetches the server list, adds books with unseen
 * ids and saves their icons, and writeBookToLocal persists the result. All work, including network
 * requests, runs on the calling thread.
 */
package com.garrerio.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.helper.XmlPraseHelper;
import com.garrerio.model.BookModel;
import com.garrerio.util.FileUtil;
import com.garrerio.util.HttpUtil;
import com.garrerio.util.ImageUtil;
import com.garrerio.util.NullUtil;
import com.garrerio.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Manager {

	private static Manager manager;
	/**
	 * Holds the books found new by the last getNewBookIcon call; null until that first runs, and
	 * never null afterwards.
	 */
	public List<BookModel> newBookList;

	private Manager() {

	}

	/**
	 * 获取新增的图书图标
	 */
	public void getNewBookIcon(Context context) {
		// A failed fetch gives null, which the diff turns into an empty list, so no icons are
		// loaded.
		List<BookModel> urlBookList = getNetBookXml();
		newBookList = getTwoBookListDiff(BookHelper.bookList, urlBookList);
		if (!NullUtil.isEmpty(newBookList)) {
			for (BookModel bookModel : newBookList) {
				String iconUrl = Constant.BOOK_ICON_URL_HEADER + "/"
						+ bookModel.getIcon();
				// 保存图标
				Bitmap bitmap = ImageUtil.loadImageFromUrl(iconUrl);
				String iconFileName = FileUtil.getUrlFileName(iconUrl);
				String iconFilePath = BookHelper.getIconBook0Path(iconFileName,
						context);
				// Each icon is saved under book/book0 using the file name taken from its URL.
				ImageUtil.saveBitmapPNG(bitmap, iconFilePath);
				// contains relies on BookModel equality, while the diff above matched on id.
				if (!BookHelper.bookList.contains(bookModel)) {
					BookHelper.bookList.add(bookModel);
				}
			}
		}
	}

	/**
	 * 写入书籍信息到booklist文件
	 */
	public void writeBookToLocal() {
		String bookListName = BookHelper.getFileBookPath()
				+ Constant.BOOK_LIST_NAME;
		FileUtil.writeBookModelToFile(bookListName, BookHelper.bookList);
	}

	/**
	 * 获取网络图书列表中本地列表没有的图书
	 */
	private List<BookModel> getTwoBookListDiff(List<BookModel> localBookList,
			List<BookModel> urlBookList) {
		// Keeps the remote books whose id matches no local id: for local ids 1 and 2 and remote
		// ids 2 and 3, only book 3 is returned. localBookList must be non-null.
		List<BookModel> otherList = new ArrayList<BookModel>();
		if (urlBookList == null || urlBookList.size() == 0) {
			return otherList;
		}
		for (BookModel bookModel : urlBookList) {
			boolean exists = false;
			for (BookModel localBookModel : localBookList) {
				if (bookModel.getId().equals(localBookModel.getId())) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				otherList.add(bookModel);
			}
		}
		return otherList;
	}

	/**
	 * 获取网络的图书列表
	 */
	private List<BookModel> getNetBookXml() {
		List<BookModel> list = null;
		try {
			String urlXml = HttpUtil.getUrlContent(Constant.BOOK_LIST_URL);
			list = XmlPraseHelper.parseBookListInfo(urlXml);
		} catch (Exception e) {
			// Any network or parse failure ends here, and null is returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 初始化bookList 从SD卡中
	 */
	public void initSDBookList(Context context) {
		String bookListName = BookHelper.getFileBookPath()
				+ Constant.BOOK_LIST_NAME;
		File file = new File(bookListName);
		if (file.exists()) {
			// Once the saved list exists it takes precedence over the bundled XML, since
			// writeBookToLocal keeps it current.
			BookHelper.bookList = FileUtil.readBookModelToFile(bookListName);
		} else {
			try {
				BookHelper.bookList = XmlPraseHelper
						.parseLocalBookListInfo(context);
			} catch (IOException e) {
				// On a parse failure, bookList keeps its previous contents.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从asset中加载故事，如果图书已经被 加载过 则不需要
	 */
	public void initDirStoryToSD(Context context) {
		String book0Path = BookHelper.getFileBookPath() + "book0";
		String bookPath = BookHelper.getFileBookPath() + Constant.BOOK_ZIP_SD_PATH_NAME ;
		// 如果图书文件不存在就加载
		if (!FileUtil.isExist(book0Path)) {
			File dst = new File(book0Path);
			dst.mkdirs();
			FileUtil.copyFromAssetsToSD(context, Constant.BOOK_ZIP_ASSETS_PATH,
					bookPath);
			ZipUtil zutil = new ZipUtil();
			zutil.extract(bookPath, BookHelper.getFileBookPath());
		}
	}

	/**
	 * 检查系统文件夹
	 */
	public void checkSystemFileDir() {
		File file = new File(BookHelper.getFileBookPath());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static Manager getInstance() {
		// Created lazily on first use and shared afterwards.
		if (manager == null) {
			manager = new Manager();
		}
		return manager;
	}
}
