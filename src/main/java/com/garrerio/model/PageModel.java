/*
 * Serializable record of one page: its index, text, and absolute image and sound paths, plus
 * first/last flags. The XML parser never sets the flags; RulesTest shows BookHelper's page turning
 * reporting them.
 */
package com.garrerio.model;

import java.io.Serializable;

/**
 * 图书页面: 0为结束页, 1..n-1为正文
 */
public class PageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Index 0 is the end page. The parser stores pages in file order, so any ordering by index
	 * happens elsewhere.
	 */
	private Integer index;
	// 文字
	private String word;
	// 图片
	private String image;
	// 声音
	private String vedio;
	/**
	 * Both flags default to false until page turning sets them.
	 */
	private boolean isFirst;
	private boolean isLaset;

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVedio() {
		return vedio;
	}

	public void setVedio(String vedio) {
		this.vedio = vedio;
	}

	public boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean getIsLaset() {
		return isLaset;
	}

	public void setIsLaset(boolean isLaset) {
		this.isLaset = isLaset;
	}

}
