/*
 * Serializable record of one book's list entry and its download state. FileUtil saves and restores
 * it whole, so every field, including pageList, goes into the saved list. The accessors are plain
 * and do no validation.
 */
package com.garrerio.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图书信息
 */
public class BookModel implements Serializable {

	/**
	 * A fixed version keeps previously saved lists readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A boxed id, set from the XML's numeric "id" attribute; the test helper ids() prints the icon
	 * instead when it is null.
	 */
	private Integer id;
	// 图书分类: 1故事 2童话 3科学 4寓言
	private Integer type;
	private String name;
	// 搜索关键字
	private String keyWord;
	// 图标: 相对应用根目录
	private String icon;
	// 下载地址: 相对服务器地址
	private String path;
	// 本地图书目录
	private String localPath;
	// 封面图片
	private String cover;
	// 是否已下载到本地
	private boolean local;
	/**
	 * Null until parseSdBookPageInfo runs for a downloaded book; it then holds pages in file order
	 * with absolute file paths.
	 */
	private List<PageModel> pageList;
	// 下载进度
	private int process;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * Named getLocal rather than isLocal; callers and tests use this name.
	 */
	public boolean getLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public List<PageModel> getPageList() {
		return pageList;
	}

	public void setPageList(List<PageModel> pageList) {
		this.pageList = pageList;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

}
