package com.midavel.mobibike.helper;

/**
 * 登录提示卡片：标题、内容和图片
 */
public class HintCardItem {

	private String title;
	private String content;
	private int imageRes;

	public HintCardItem(String title, String content, int imageRes) {
		this.title = title;
		this.content = content;
		this.imageRes = imageRes;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getImageRes() {
		return imageRes;
	}
}
