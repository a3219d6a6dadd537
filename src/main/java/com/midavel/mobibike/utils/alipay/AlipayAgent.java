package com.midavel.mobibike.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：runs the payment off the main thread and hands the outcome to the listener on the
 * main thread.
 */
public class AlipayAgent {

	public interface OnAlipayResultListener {
		void onAlipayResult(PayResult result);
	}

	private Activity mActivity;
	private OnAlipayResultListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AlipayAgent(Activity activity, OnAlipayResultListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * @param preparePay the order string the server prepared for the payment
	 */
	public void pay(final String preparePay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment ends, so it must not run on the main thread.
				PayTask payTask = new PayTask(mActivity);
				final String raw = payTask.pay(preparePay, true);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onAlipayResult(new PayResult(raw));
					}
				});
			}
		}).start();
	}
}
