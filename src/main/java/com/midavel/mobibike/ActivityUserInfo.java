/*
 * Shows either the signed-in user's profile or, when there is no local user, five login hint cards
 * and a sign-in button. updateUI picks the mode from ClientApi's local user. It runs on create and
 * again from onUserChange, so the screen follows login and logout without being recreated. The
 * wallet, share, guide, settings and portrait rows each start their own activity, and the credit
 * button leads to registration.
 */
package com.midavel.mobibike;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.helper.HintCardItem;
import com.midavel.mobibike.helper.HintCardListAdapter;
import com.midavel.mobibike.utils.CircularImage;
import com.midavel.mobibike.utils.ListViewForEmbeddingInScrollView;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息界面，或登录提示界面
 */
public class ActivityUserInfo extends MobibikeBaseActivity implements
        View.OnClickListener {

    /**
     * init fills these views, and updateUI writes to them, so init must run first.
     */
    ScrollView userinfo_scrollview;
    FrameLayout user_portrait_img;
    CircularImage avatar_image;
    TextView nickname;
    TextView wallet_content;
    Button btn_credit;
    LinearLayout user_main_info;
    ListViewForEmbeddingInScrollView user_hint_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        configToolBar(getString(R.string.edit_userinfo_title),
                R.drawable.up_arrow_style);
        // Replaces the toolbar color that configToolBar set with this screen's user info color.
        configToolBarColor(getResources().getColor(R.color.user_info_color));

        init();
        updateUI();
        // Scrolls back to the top after the content is filled, since the embedded list may change
        // the scroll position.
        userinfo_scrollview.smoothScrollTo(0, 0);
    }

    @Override
    protected void onUserChange() {
        updateUI();
    }

    private void init() {
        userinfo_scrollview = (ScrollView) findViewById(R.id.userinfo_scrollview);
        nickname = (TextView) findViewById(R.id.nickname);
        avatar_image = (CircularImage) findViewById(R.id.avatar_image);
        user_portrait_img = (FrameLayout) findViewById(R.id.user_portrait_img);
        btn_credit = (Button) findViewById(R.id.btn_credit);
        user_main_info = (LinearLayout) findViewById(R.id.user_main_info);
        user_hint_list = (ListViewForEmbeddingInScrollView) findViewById(R.id.user_hint_list);
        wallet_content = (TextView) findViewById(R.id.wallet_content);

        wallet_content.setOnClickListener(this);
        btn_credit.setOnClickListener(this);
        findViewById(R.id.wallet_rootview).setOnClickListener(this);
        findViewById(R.id.share_rootview).setOnClickListener(this);
        findViewById(R.id.userguide_rootview).setOnClickListener(this);
        findViewById(R.id.setting_rootview).setOnClickListener(this);
        user_portrait_img.setOnClickListener(this);

        // The hint cards are built once. They become visible only in the signed-out branch of
        // updateUI.
        List<HintCardItem> hintcards = new ArrayList<HintCardItem>();
        hintcards.add(new HintCardItem(
                getString(R.string.login_hint1_title),
                getString(R.string.login_hint1_content), R.drawable.hint_card_1));
        hintcards.add(new HintCardItem(
                getString(R.string.login_hint2_title),
                getString(R.string.login_hint2_content), R.drawable.hint_card_2));
        hintcards.add(new HintCardItem(
                getString(R.string.login_hint3_title),
                getString(R.string.login_hint3_content), R.drawable.hint_card_3));
        hintcards.add(new HintCardItem(
                getString(R.string.login_hint4_title),
                getString(R.string.login_hint4_content), R.drawable.hint_card_4));
        hintcards.add(new HintCardItem(
                getString(R.string.login_hint5_title),
                getString(R.string.login_hint5_content), R.drawable.hint_card_5));
        
        
        user_hint_list.setAdapter(new HintCardListAdapter(this, hintcards));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The balance text and the surrounding wallet row lead to different screens: the text
            // opens ActivityPay and the row opens ActivityWallet.
            case R.id.wallet_content:
                startActivity(new Intent(this, ActivityPay.class));
                break;
            //我的钱包
            case R.id.wallet_rootview:
                startActivity(new Intent(this, ActivityWallet.class));
                break;
            //分享好友
            case R.id.share_rootview:
                startActivity(new Intent(this, ActivityShareFriend.class));
                break;
            //用户手册
            case R.id.userguide_rootview:
                startActivity(new Intent(this, ActivityUserManual.class));
                break;
            //系统设置
            case R.id.setting_rootview:
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            //编辑用户信息
            case R.id.user_portrait_img:
                startActivity(new Intent(this, ActivityUserInfoDetail.class));
                break;
            // 提示登录
            case R.id.btn_credit:
                MainActivity.gotoRegistration(this);
                break;
            default:
                break;
        }
    }

    /**
     * 更新页面
     */
    void updateUI() {
        User user = ClientApi.getInstance(this).getLocalUser();
        if (user != null) {
            // The portrait is enabled only when signed in, so the detail screen cannot open
            // without a user.
            user_portrait_img.setEnabled(true);
            // Hidden with alpha rather than visibility, so the button keeps its place in the
            // layout; disabled, so the hidden button takes no taps.
            btn_credit.setAlpha(0);
            btn_credit.setEnabled(false);
            // An empty nickname falls back to the phone number.
            if (!TextUtils.isEmpty(user.getNickname()))
                this.nickname.setText(user.getNickname());
            else
                this.nickname.setText(user.getPhone_number());
            // An empty avatar falls back to a fixed drawable URI.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(),
                        avatar_image);
            } else
                ImageLoader.getInstance().displayImage(
                        "drawable://2130837623", avatar_image);
            // Two decimals, so 12.5 shows as "12.50". String.format uses the default locale, so
            // the separator may be a comma.
            wallet_content.setText(String.format("%.2f", user.getBalance()));
            user_main_info.setVisibility(View.VISIBLE);
            user_hint_list.setVisibility(View.GONE);
        } else {
            // Signed-out state: the portrait is disabled, the credit button is visible and enabled
            // with the hint text, and the nickname is cleared. The main info is swapped for the
            // hint list.
            user_portrait_img.setEnabled(false);
            btn_credit.setText(getString(R.string.logout_hint_text));
            btn_credit.setAlpha(1);
            btn_credit.setEnabled(true);
            this.nickname.setText("");
            ImageLoader.getInstance().displayImage(
                    "drawable://2130837623", avatar_image);
            user_main_info.setVisibility(View.GONE);
            user_hint_list.setVisibility(View.VISIBLE);
        }
    }

}
