package com.midavel.mobibike.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.midavel.mobibike.R;

/**
 * 对话框工具
 */
public class DialogUtil {

	/**
	 * A dialog with a spinning progress bar beside the message; the caller dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView loading_text = (TextView) view.findViewById(R.id.loading_text);
		loading_text.setText(msg);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
