/*
 * Shows the splash layout for two seconds, then returns RESULT_OK to the activity that started it
 * and closes. The back key is consumed during the wait, so the wait cannot be cut short.
 */
package com.midavel.mobibike;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * 启动画面处理
 */
public class ActivitySplash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so the default close never happens.
		return keyCode == KeyEvent.KEYCODE_BACK ? 
				true : super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		// A Handler created in onCreate posts to the main thread, so postRun runs on the UI thread
		// after 2000 ms.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	postRun();
            }
        }, 2000);
	}
	
	void postRun(){
		setResult(Activity.RESULT_OK);
		finish();
	}
}
