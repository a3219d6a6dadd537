package com.midavel.mobibike.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.midavel.mobibike.R;

/**
 * 退款对话框
 *
 * 
 */
public class DialogRefund extends Dialog implements View.OnClickListener{
	private Context context;
	private View.OnClickListener listener;
	private Button cancel, refund;
	
	public DialogRefund(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Only this constructor sets the listener that onClick calls.
	 */
	public DialogRefund(Context context, int theme, View.OnClickListener listener){
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_refund_view);
		
		cancel = (Button)findViewById(R.id.cancel);
		refund = (Button)findViewById(R.id.refund);
		
		cancel.setOnClickListener(this);
		refund.setOnClickListener(this);
	}

	/**
	 * Both buttons go to the same listener, so it must tell them apart by v.getId(), either
	 * R.id.cancel or R.id.refund. Without a listener a click does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
