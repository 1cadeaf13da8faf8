/*
 * Downloads one book's zip on a background thread and reports progress by broadcast. startDownload
 * puts the book id in BookHelper.loadingList, streams the response into the local zip path, and
 * stores a percentage in both the model and progress. When the stream ends it closes the streams
 * and lets BookHelper unpack and register the book. Every broadcast carries the book name, id and
 * progress; a failure also marks the book not local and adds a message. The id always leaves
 * loadingList when the thread ends.
 */
package com.garrerio.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.garrerio.helper.BookHelper;
import com.garrerio.helper.Constant;
import com.garrerio.model.BookModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

	public static final String KEY_FILENAME = "filename";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_NOTIFYID = "notifyid";
	private String downloadFileName;// 下载后存放的文件名
	private String urlString; // URL Path
	private String filePath;
	private BookModel bookModel;
	private HttpURLConnection httpConnection;
	private InputStream is;
	private FileOutputStream fos;
	private float fileSize;// 文件大小
	private float bytesSoFar;// 已经下载的字节数
	private Context context;
	private int progress;
	private Handler handler;
	private long lastTime = 0;

	public DownloadTask(Context context, BookModel bookModel) {
		this.downloadFileName = bookModel.getName();
		// The URL is built from the model's path rather than its icon; the zip is written beside
		// the book's local path with ".zip" appended.
		this.urlString = Constant.BOOK_ICON_URL_HEADER + "/" + bookModel.getPath();
		this.filePath = bookModel.getLocalPath() + ".zip";
		this.context = context;
		this.bookModel = bookModel;
	}

	// 开始下载
	public void startDownload() {
		// The id is added before the thread starts, so the shelf can show the bar immediately.
		BookHelper.loadingList.add(bookModel.getId());
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlString);
					httpConnection = (HttpURLConnection) url.openConnection();
					fileSize = httpConnection.getContentLength();
					is = httpConnection.getInputStream();
					File file = new File(filePath);
					if (file.exists()) {
						// Deleting the old file first means the stream's append mode never mixes
						// in an earlier partial download.
						file.delete();
					}
					fos = new FileOutputStream(file, true);
					byte[] buffer = new byte[1024];
					bytesSoFar = 0;
					while (true) {
						int readSize = is.read(buffer);
						if (readSize == -1) {
							break;
						} else {
							fos.write(buffer, 0, readSize);
							bytesSoFar += readSize;
							// Float math: 512000 of 1024000 bytes gives 50.
							int rate = (int) (bytesSoFar / fileSize * 100);
							progress = rate;
							bookModel.setProcess(rate);
							notifyProcess();
						}
					}
					close();
					// notifyFinish runs on this download thread, so extraction and the list write
					// happen off the UI thread.
					notifyFinish();
				} catch (Exception e) {
					e.printStackTrace();
					close();
					// 通知下载取消
					notifyCancel();
				} finally {
					// Removing the id in finally stops the shelf showing a bar once the download
					// has ended, whether it succeeded or failed.
					BookHelper.loadingList.remove(bookModel.getId());
				}
			}
		}.start();
	}

	// 关闭文件和连接, 解压前文件须已写完
	private void close() {
		try {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
	}

	// 通知下载任务取消
	private void notifyCancel() {
		bookModel.setLocal(false);
		Intent intent = new Intent("com.garrerio.download");
		intent.putExtra("msg", bookModel.getName() + "下载失败");
		setIntentValue(intent);
		context.sendBroadcast(intent);
	}

	// 通知下载进度
	private void notifyProcess() {
		if (canUpdate()) {
			Intent intent = new Intent("com.garrerio.download");
			setIntentValue(intent);
			context.sendBroadcast(intent);
		}
	}

	// 通知下载完成
	private void notifyFinish() {
		BookHelper.downLoadFinishBook(context, bookModel);
		// Set after extraction, so the final broadcast reports 100 even though it skips the
		// throttle.
		progress = 100;
		Intent intent = new Intent("com.garrerio.download");
		setIntentValue(intent);
		context.sendBroadcast(intent);
	}

	private void setIntentValue(Intent intent) {
		intent.putExtra(KEY_FILENAME, bookModel.getName());
		intent.putExtra(KEY_NOTIFYID, bookModel.getId());
		intent.putExtra(KEY_PROGRESS, progress);
	}

	// 限制下载进度的更新间隔为2秒
	private boolean canUpdate() {
		long curTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first progress update always passes.
		if (curTime - lastTime > 2000) {
			lastTime = curTime;
			return true;
		}
		return false;
	}

}
