/*
 * Unpacks a zip file into a folder and recreates its directory layout. Errors are printed rather
 * than thrown, so a failed unpack leaves whatever files were already written.
 */
package com.garrerio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具类
 */
public class ZipUtil {

	/**
	 * 把zip文件解压到目标目录, 保留其中的目录结构
	 */
	public void extract(String zipFile, String destDir) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved against destDir, e.g. "book11/p3.wav" becomes
				// destDir/book11/p3.wav.
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created here because a file entry can come before, or
					// without, its directory entry.
					file.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(file);
					try {
						// copy reads only until the end of the current entry and leaves zis open
						// for getNextEntry.
						FileUtil.copy(zis, os);
					} finally {
						os.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
