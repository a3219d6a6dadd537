/*
 * Shows the invitation code of the locally stored user and routes five share buttons to one click
 * handler. That handler's switch has only a default branch, so a tap does nothing. init must run
 * before updateUI because updateUI writes into share_code.
 */
package com.midavel.mobibike;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

/**
 * 左侧菜单：分享好友
 */
public class ActivityShareFriend extends MobibikeBaseActivity implements View.OnClickListener {

	TextView share_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friend);
		configToolBar(getString(R.string.share_friend_title),
				R.drawable.up_arrow_style);
		init();
		updateUI();
	}
	
	private void updateUI() {
		User user = ClientApi.getInstance(this).getLocalUser();
		// With no local user, the code view keeps whatever text the layout gives it.
		if(user != null){
			share_code.setText(user.getInvitation_code());
		}
	}

	private void init() {
		share_code = (TextView) findViewById(R.id.share_code);
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.wechat_circle).setOnClickListener(this);
		findViewById(R.id.qq_friend).setOnClickListener(this);
		findViewById(R.id.qzone).setOnClickListener(this);
		findViewById(R.id.sina_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
}
