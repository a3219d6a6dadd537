package com.midavel.mobibike.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Frame animation on an ImageView: shows the frames one after another, each for frameMs.
 * One-shot (the default) stops after the last frame and calls onAnimationFinish; otherwise it
 * starts over until stop.
 */
public abstract class SceneAnimation {
	private ImageView mImageView;
	private int[] mFrames;
	private int mFrameMs;
	private boolean mOneshot = true;
	private int mIndex = 0;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			mIndex++;
			if (mIndex >= mFrames.length) {
				if (mOneshot) {
					onAnimationFinish();
					return;
				}
				mIndex = 0;
			}
			mImageView.setImageResource(mFrames[mIndex]);
			mHandler.postDelayed(this, mFrameMs);
		}
	};

	public SceneAnimation(ImageView imageView, int[] frames, int frameMs) {
		mImageView = imageView;
		mFrames = frames;
		mFrameMs = frameMs;
	}

	/**
	 * Called once the last frame of a one-shot animation has been shown.
	 */
	protected abstract void onAnimationFinish();

	public void setOneshot(boolean oneshot) {
		mOneshot = oneshot;
	}

	/**
	 * Starts from the first frame.
	 */
	public void play() {
		mHandler.removeCallbacks(mNextFrame);
		mIndex = 0;
		mImageView.setImageResource(mFrames[mIndex]);
		mHandler.postDelayed(mNextFrame, mFrameMs);
	}

	/**
	 * Stops on the frame now shown; onAnimationFinish is not called.
	 */
	public void stop() {
		mHandler.removeCallbacks(mNextFrame);
	}
}
