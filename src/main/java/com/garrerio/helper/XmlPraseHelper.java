/*
 * Turns book-list XML and per-book config XML into BookModel and PageModel objects. Both list
 * entry points hand a pull parser to parseBooks, which builds one BookModel per "book" start tag.
 * It sets the book's local folder to BookHelper.getFileBookPath() plus "book" and the id. When
 * that folder exists, it calls parseSdBookPageInfo right away. That method fills the cover and
 * pages from the folder's config file and prefixes every file name with the folder, so callers get
 * absolute paths.
 */
package com.garrerio.helper;

import android.content.Context;
import android.util.Xml;

import com.garrerio.model.BookModel;
import com.garrerio.model.PageModel;
import com.garrerio.util.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析图书列表和图书配置
 */
public class XmlPraseHelper {

	/**
	 * 解析服务器上的图书列表
	 */
	public static List<BookModel> parseBookListInfo(String xml)
			throws XmlPullParserException, IOException {
		// Server text arrives as a string, so there is no stream to close here.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parseBooks(parser);
	}

	/**
	 * 解析assets中的图书列表
	 */
	public static List<BookModel> parseLocalBookListInfo(Context context)
			throws IOException, XmlPullParserException {
		// The asset stream is closed in finally, so it is released even when parsing throws.
		InputStream is = context.getAssets().open("bookInfo.xml");
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			return parseBooks(parser);
		} finally {
			is.close();
		}
	}

	/**
	 * 解析图书目录中的配置: 封面和页面, 文件名换成绝对路径
	 */
	public static void parseSdBookPageInfo(Context context, BookModel bookModel) {
		// The trailing slash makes a bare name such as "cover.png" become e.g.
		// ".../book1/cover.png".
		String dir = bookModel.getLocalPath() + "/";
		List<PageModel> pageList = new ArrayList<PageModel>();
		try {
			InputStream is = new FileInputStream(dir + Constant.BOOK_CFG_NAME);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");
				// Only start tags matter. A "book" tag sets the cover, and each "page" tag appends
				// one page in document order; nothing here sorts by index.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					if ("book".equals(parser.getName())) {
						bookModel.setCover(dir + parser.getAttributeValue(null, "cover"));
					} else if ("page".equals(parser.getName())) {
						PageModel page = new PageModel();
						// A missing or non-numeric index throws NumberFormatException. The catch
						// below swallows it and stops parsing, and the pages read so far are kept.
						page.setIndex(Integer.valueOf(parser.getAttributeValue(null, "index")));
						page.setWord(parser.getAttributeValue(null, "word"));
						page.setImage(dir + parser.getAttributeValue(null, "image"));
						page.setVedio(dir + parser.getAttributeValue(null, "vedio"));
						pageList.add(page);
					}
				}
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a failure, so a missing or broken config leaves an empty page list
		// rather than null.
		bookModel.setPageList(pageList);
	}

	/**
	 * 图书目录存在即为本地图书, 并读取其页面
	 */
	private static List<BookModel> parseBooks(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		List<BookModel> list = new ArrayList<BookModel>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG || !"book".equals(parser.getName())) {
				continue;
			}
			BookModel book = new BookModel();
			// The id and type must be numeric; a parse error propagates to the caller and no list
			// is returned.
			book.setId(Integer.valueOf(parser.getAttributeValue(null, "id")));
			book.setName(parser.getAttributeValue(null, "name"));
			book.setType(Integer.valueOf(parser.getAttributeValue(null, "type")));
			book.setKeyWord(parser.getAttributeValue(null, "keyWord"));
			book.setIcon(parser.getAttributeValue(null, "icon"));
			book.setPath(parser.getAttributeValue(null, "path"));
			// No separator is added, so for id 1 the folder is getFileBookPath() + "book1".
			book.setLocalPath(BookHelper.getFileBookPath() + "book" + book.getId());
			book.setLocal(FileUtil.isExist(book.getLocalPath()));
			// Pages are read only for downloaded books; the others keep a null page list.
			if (book.getLocal()) {
				parseSdBookPageInfo(null, book);
			}
			list.add(book);
		}
		return list;
	}

}
