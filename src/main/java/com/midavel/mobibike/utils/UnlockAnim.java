/*
 * Drives an unlock waiting screen inside a host activity. unlockWaiting inflates a stub, loops a
 * loading animation, starts a 60-second progress timer, registers a receiver for MQTT topic
 * broadcasts and starts the MQTT service. When a broadcast carries a session with unlocked status,
 * the receiver unregisters itself, stops the timer and the loading animation, fills the bar and
 * plays an end animation whose finish calls onSuccessFull. If the timer expires first, a timeout
 * toast is shown and the activity finishes. The host must call onDestroy to cancel the timer and
 * drop a still-registered receiver.
 */
package com.midavel.mobibike.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midavel.mobibike.HardCodeResource;
import com.midavel.mobibike.MqttService;
import com.midavel.mobibike.R;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;

public class UnlockAnim{
	/**
	 * Total wait in milliseconds (60 s), ticked once per second by the timer below.
	 */
	private static final int UNLOCK_PROGRESS_MAX = 1000 * 60;
	private static final int UNLOCK_PROGRESS_STEP = 1000;	
	ImageView unlock_animation_road = null;
	ImageView unlock_end_animation = null;
	ProgressBar unlock_progressbar_horizontal = null;
	TextView unlock_progressbar_text = null;
	SceneAnimation mUnlockLoadingAnim;
	Activity mActivity;
	ViewStub unlock_animation_stub;
	LockOpSession mSession;
	Gson mGson = new Gson();
	
	public UnlockAnim(Activity activity) {
		mActivity = activity;
	}
	
	public void onDestroy(){
		mUnlockTimer.cancel();
		// mBRTopic is null before unlockWaiting and after a successful unlock, so this skips
		// unregistering a receiver that is no longer registered, which Android rejects with an
		// exception.
		if (mBRTopic!=null) {
			unregisterReceiver(mBRTopic);
		}
	}
	
	public void unlockWaiting(int rLayout) {
		// rLayout is the id of a ViewStub, not a layout resource; the inner views only exist after
		// inflate.
		unlock_animation_stub = (ViewStub)findViewById(rLayout);
		unlock_animation_stub.inflate();
		findViewById(R.id.unlock_lock_waiting_anim).setVisibility(View.VISIBLE);
		unlock_animation_road = (ImageView) findViewById(R.id.unlock_animation_road);
		unlock_progressbar_horizontal = (ProgressBar) findViewById(R.id.unlock_progressbar_horizontal);
		unlock_end_animation = (ImageView) findViewById(R.id.unlock_end_animation);
		assert(unlock_end_animation != null);
		unlock_progressbar_text = (TextView) findViewById(R.id.unlock_progressbar_text);
		
		
		// create a loading animation for waiting server response
		mUnlockLoadingAnim = new SceneAnimation(unlock_animation_road, HardCodeResource.mUnlockLoadingAnimRes, HardCodeResource.mUnlockLoadingAnimDuration) {
			@Override
			protected void onAnimationFinish() {
			}
			
		};
		
		// Loops until stop is called on unlock; a timeout finishes the activity instead.
		mUnlockLoadingAnim.setOneshot(false);
		mUnlockLoadingAnim.play();
		
		mUnlockTimer.start();
		
		mBRTopic = 	new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				// The "data" extra holds a LockOpSession as JSON; any status other than unlocked
				// is ignored and the receiver keeps listening.
				String data = b.getString("data");
				mSession = mGson.fromJson(data, LockOpSession.class);
				
				if (mSession!=null&&LockOpSession.STATUS_UNLOCKED==mSession.getStatus()) {
					unregisterReceiver(this);
					// Cleared so onDestroy does not unregister this receiver a second time.
					mBRTopic = null;
					final SceneAnimation endAnim = new SceneAnimation(unlock_end_animation, HardCodeResource.mUnlockEndAnimRes, HardCodeResource.mUnlockEndAnimDuration) {
						@Override
						protected void onAnimationFinish() {
							onSuccessFull(mSession.getDeviceid());
						}
					};
					
					// Cancelled here so a later onFinish cannot show the timeout and finish the
					// activity after a successful unlock.
					mUnlockTimer.cancel();
					mUnlockLoadingAnim.stop();
					unlock_progressbar_horizontal.setProgress(100);
					unlock_progressbar_text.setText(getString(R.string.unlock_progress_text, 100));

					unlock_animation_road.setVisibility(View.GONE);
					unlock_end_animation.setVisibility(View.VISIBLE);
					endAnim.play();
				}
				
			}
			
		};
		registerReceiver(mBRTopic, new IntentFilter("mqttService.action.topic"));
		//connected and subscribe
		MqttService.actionStart(mActivity, ClientApi.getInstance(mActivity).getLocalPhoneNumber());
		
	}
	

	private CountDownTimer mUnlockTimer = new CountDownTimer(UNLOCK_PROGRESS_MAX, UNLOCK_PROGRESS_STEP) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed share as a percentage, computed in long before the cast; e.g. 45000 ms left
			// gives 100 - 4500000/60000 = 25.
			int progress = (int) (100 - 100 * millisUntilFinished / UNLOCK_PROGRESS_MAX);
			unlock_progressbar_horizontal.setProgress(progress);
			unlock_progressbar_text.setText(getString(R.string.unlock_progress_text, progress));
		}

		@Override
		public void onFinish() {
			showToast(R.string.request_time_out);
			finish();
		}
	};
	
	BroadcastReceiver mBRTopic = null;
	
	/** wrap the activity (proxy pattern) **/
	private void registerReceiver(BroadcastReceiver receiver , IntentFilter filter){
		// Android 13 and later need an explicit export flag; older versions only accept broadcasts
		// from senders holding the MQTT topic permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(receiver , filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(receiver , filter, MqttService.PERMISSION_TOPIC, null);
		}
	}
	
	private void unregisterReceiver(BroadcastReceiver receiver){
		mActivity.unregisterReceiver(receiver);
	}
	
	private View findViewById(int id){
		return mActivity.findViewById(id);
	}
	
	protected void showToast(int id){
		Toast.makeText(mActivity, getString(id), Toast.LENGTH_LONG).show();
	}
	
	protected String getString(int id , Object ... formatArgs){
		return mActivity.getString(id, formatArgs);
	}
	
	protected void finish() {
		mActivity.finish();
	}
	
	/**
	 * No-op hook for subclasses, run once the end animation finishes, with the unlocked session's
	 * device id.
	 */
	protected void onSuccessFull(String DeviceID) {
	};
}
