package com.midavel.mobibike.helper;

/**
 * 支付方式：图标、名称和是否选中
 */
public class PayApproachItem {

	private int iconRes;
	private String name;
	private boolean selected;

	public PayApproachItem(int iconRes, String name, boolean selected) {
		this.iconRes = iconRes;
		this.name = name;
		this.selected = selected;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
