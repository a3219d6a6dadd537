/*
 * Declares what a scanning host provides: decoded-result handling, viewfinder access and redraw, a
 * Handler, and activity-style navigation and result calls.
 */
package com.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

public interface IQRScanner{
	void handleDecode(Result rawResult, Bitmap barcode);

	ViewfinderView getViewfinderView();

	void drawViewfinder();

	Handler getHandler();

	/**
	 * These three match Activity's own public signatures, so an Activity subclass meets them
	 * through inherited methods.
	 */
	void finish();

	void startActivity(Intent intent);

	void setResult(int resultCode, Intent intent);
}
