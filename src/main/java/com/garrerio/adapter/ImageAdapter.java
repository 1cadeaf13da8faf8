/*
 * Supplies the shelf grid with one cell per BookModel, reusing recycled RelativeLayout cells and
 * filling each with the book's icon from storage and a download progress bar. getView sizes the
 * icon from the parent's height. It shows the bar only while the book's id is in
 * BookHelper.loadingList, and reads the percentage that DownloadTask writes into the model.
 * setBookList swaps the backing list, and the grid must be told separately to redraw.
 */
package com.garrerio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrerio.helper.BookHelper;
import com.garrerio.model.BookModel;
import com.garrerio.util.FileUtil;
import com.garrerio.youmi.R;

import java.util.List;

/**
 * 首页图标
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<BookModel> bookList;
	private LayoutInflater inflater;

	public ImageAdapter(Context c, List<BookModel> bookList) {
		mContext = c;
		this.bookList = bookList;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return bookList.size();
	}

	public Object getItem(int position) {
		// The item returned is the position, not the BookModel; callers that need the book read
		// getBookList().get(position).
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// 在这里完成对试图视图的构建
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry is allowed and gives a hidden cell rather than an exception.
		BookModel bookModel = bookList.get(position);
		RelativeLayout rLayout;
		if (convertView == null) {
			rLayout = (RelativeLayout) inflater.inflate(R.layout.shelf_item,
					null);
		} else {
			rLayout = (RelativeLayout) convertView;
		}
		if (bookModel == null) {
			rLayout.setVisibility(View.GONE);
		} else {
			rLayout.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) rLayout
					.findViewById(R.id.item_icon);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Height is 85% of the parent's height and width is that times 121/115, evaluated left
			// to right in integer math: a 400-pixel parent gives a cell 340 high and 357 wide.
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(parent
					.getHeight() * 85 / 100 * 121 / 115,
					parent.getHeight() * 85 / 100));
			Drawable drawable=FileUtil.getDrawableFromSD(mContext, BookHelper.getFileRootPath(mContext)
					+ bookModel.getIcon(),bookModel.getLocal());
			// A null drawable leaves the ImageView as it was.
			if (drawable!=null) {
				imageView.setImageDrawable(drawable);
			}
			ProgressBar bar = (ProgressBar) rLayout.findViewById(R.id.item_bar);
			TextView textView = (TextView) rLayout
					.findViewById(R.id.loadProcess);
			// Progress is read from the model only when the cell is redrawn, so the bar moves only
			// when the grid redraws.
			if (BookHelper.loadingList.contains(bookModel.getId())) {
				bar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				bar.setProgress(bookModel.getProcess());
				textView.setText(bookModel.getProcess() + "%");
			} else {
				bar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}
		}
		return rLayout;
	}

	public List<BookModel> getBookList() {
		return bookList;
	}

	public void setBookList(List<BookModel> bookList) {
		this.bookList = bookList;
	}

}
