/*
 * File helpers for the app's book storage. They copy assets out, provide a stream copy that
 * ZipUtil also uses, check existence and delete recursively. They also save and restore the book
 * list with Java serialization and load images as drawables, with a grey variant for books not yet
 * downloaded. Most methods catch IOException and only print it, so callers see no error and must
 * check results instead.
 */
package com.garrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garrerio.model.BookModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 把assets中的文件复制到SD卡
	 */
	public static void copyFromAssetsToSD(Context context, String assetName, String destPath) {
		try {
			InputStream is = context.getAssets().open(assetName);
			OutputStream os = new FileOutputStream(destPath);
			try {
				// Both streams are closed in finally once the copy ends or fails.
				copy(is, os);
			} finally {
				is.close();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads until -1 and writes only count bytes, so the last partial chunk is not padded. It
	 * closes neither stream, which lets ZipUtil go on to the next entry of the same stream.
	 */
	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	public static boolean isExist(String path) {
		return new File(path).exists();
	}

	/**
	 * URL最后一段的文件名, 如 http://a/b/c.png 得到 c.png
	 */
	public static String getUrlFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 保存图书列表(含页面)
	 */
	public static void writeBookModelToFile(String path, List<BookModel> bookList) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			try {
				// Copying into an ArrayList means the stored object is always an ArrayList, even
				// for an Arrays.asList input, and the reader's cast to List holds.
				oos.writeObject(new ArrayList<BookModel>(bookList));
			} finally {
				oos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取保存的图书列表, 读取失败时为空列表
	 */
	@SuppressWarnings("unchecked")
	public static List<BookModel> readBookModelToFile(String path) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
			try {
				// The cast checks only that the object is a List; elements are unchecked. Any
				// exception (a bad header, an unknown class, a wrong type) yields an empty list
				// instead.
				return (List<BookModel>) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<BookModel>();
	}

	/**
	 * 删除文件或目录及其中所有文件
	 */
	public static void delAllFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted before their folder because File.delete fails on a non-empty
		// directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delAllFile(child.getPath());
			}
		}
		file.delete();
	}

	/**
	 * 读取SD卡上的图片, 文件不存在或不能读取时为null
	 */
	public static Drawable getDrawableFromSD(Context context, String path) {
		// isFile rejects directories and missing files before decoding; a file that does not
		// decode also gives null.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 读取SD卡上的图片, 未下载的图书显示为灰色
	 */
	public static Drawable getDrawableFromSD(Context context, String path, boolean local) {
		Drawable drawable = getDrawableFromSD(context, path);
		// The drawable may be null when the image is missing, and it is still passed to the grey
		// conversion.
		return local ? drawable : ImageUtil.greyDrawable(context, drawable);
	}

}
