package com.midavel.mobibike.helper;

/**
 * 充值金额选项：显示文字、是否选中和关联参数
 */
public class PayValueItem {

	private String text;
	private boolean selected;
	private Object param;

	public PayValueItem(String text, boolean selected, Object param) {
		this.text = text;
		this.selected = selected;
		this.param = param;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The value handed in at construction, unchanged.
	 */
	public Object getParam() {
		return param;
	}
}
