/*
 * Shared constants plus mutable path caches. FILE_ROOT, FILE_BOOK and their _PATH forms start
 * unset, BookHelper's path getters fill them once, and every storage path is built from them after
 * that.
 */
package com.garrerio.helper;

/**
 * 静态常量池
 * 
 */
public class Constant {

	// 是否debug: 便于控制打印日志
	public static final boolean IS_DEBUG = true;

	// 起始地址
	public static String FILE_ROOT_PATH = null;
	/**
	 * Filled by getFileRootPath from the package name; FILE_BOOK is derived at the same moment.
	 */
	public static String FILE_ROOT = "";
	public static String FILE_BOOK_PATH = null;
	public static String FILE_BOOK = "";

	// 图标URL头：图书列表中的地址需要拼接本地址 (系统属性 book.server 可改)
	public static final String BOOK_ICON_URL_HEADER = System.getProperty("book.server", "http://cdn6.down.apk.gfan.com/garrerio/");
	// 图书列表信息链接
	public static final String BOOK_LIST_URL = BOOK_ICON_URL_HEADER + "bookInfo.xml";

	/**
	 * The bundled zip keeps the same name when copied to storage, so its assets name and its
	 * storage name match.
	 */
	public static final String BOOK_ZIP_ASSETS_PATH = "book.zip";
	public static final String BOOK_ZIP_SD_PATH_NAME = "book.zip";
	// 图书列表名称
	public static final String BOOK_LIST_NAME = "booklist";
	// 图书配置名称
	public static final String BOOK_CFG_NAME = "book_cfm.xml";

	// 图书范围:收藏
	public static final int BOOK_TYPE_BTN_SHELF = 0;
	// 图书范围:故事
	public static final int BOOK_TYPE_BTN_STORY = 1;
	// 图书范围:连环画
	public static final int BOOK_TYPE_BTN_FAIRY = 2;
	// 图书范围:科学
	public static final int BOOK_TYPE_BTN_SCIENCE = 3;
	// 图书范围:寓言
	public static final int BOOK_TYPE_BTN_FABLE = 4;

	/* 阅读模式：自动，手动，黑屏模式 */
	public static final int READ_MODEL_AUTO = 0;
	public static final int READ_MODEL_SELF = 1;
	public static final int READ_MODEL_SLEEP = 2;

}
