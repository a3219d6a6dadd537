/*
 * Holds one row of a settings list: a title, a content text, a flag for whether the row shows a
 * child indicator, an optional data string, and a flag marking the row as a bare separator.
 * SettingListAdapter reads these through the getters when it binds each row.
 */
package com.midavel.mobibike.helper;

/**
 * 设置列表里面的项
 * 
 */
public class SettingItem {

	public SettingItem(String title) {
		// A title-only row gets an empty content string and shows the child indicator.
		init(false, title, "", true);
	}
	
	public SettingItem(String title, String content) {
		init(false, title, content, true);
	}
	
	public SettingItem(String title, String content, boolean hasParent) {
		// The third argument is stored as hasChild, so passing false hides the row's indicator in
		// the adapter.
		init(false, title, content, hasParent);
	}
	
	public SettingItem() {
		// The no-argument form builds a separator row with empty texts and no indicator.
		init(true, "", "", false);
	}
	
	private void init(boolean isSeparator, String title, String content, boolean hasChild){
		this.isSeparator = isSeparator;
		this.title = title;
		this.content = content;
		this.hasChild = hasChild;
	}
	
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 内容
	 */
	public String content;
	/**
	 * 是否只是一个分隔符，而不是一个实际的配置项
	 */
	public boolean isSeparator;
	/**
	 * 是否有字配置项
	 */
	public boolean hasChild;
    /**
     * 关联的数据
     */
	public String data;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSeparator() {
		return isSeparator;
	}

	public void setSeparator(boolean isSeparator) {
		this.isSeparator = isSeparator;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getData() {
		return data;
	}

	/**
	 * Returns this so data can be attached in the same expression that builds the item, e.g. new
	 * SettingItem("t").setData("x").
	 */
	public SettingItem setData(String data) {
		this.data = data;
		return this;
	}

}
