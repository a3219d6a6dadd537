/*
 * Clips the normal ImageView drawing to a circle that is rebuilt on every draw. For example, a
 * 100×60 view gets a circle of radius 30 centred at (50, 30).
 */
package com.midavel.mobibike.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：ImageView drawn inside the largest circle that fits its bounds.
 */
public class CircularImage extends ImageView {
	private Path mClipPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore keep the circular clip from carrying over to whatever draws on this
		// canvas after this view.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
