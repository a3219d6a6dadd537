/*
 * Shows the user's avatar and a four-row list: nickname, ID card name, ID verification state and
 * mobile number. updateUI fills these from the local user on create and again whenever the user
 * changes. Tapping the avatar opens the image picker. The picked file is uploaded through
 * ClientApi, and on success the returned user is saved locally. Of the rows, only a tap on the
 * nickname leads to another screen.
 */
package com.midavel.mobibike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.helper.SettingItem;
import com.midavel.mobibike.helper.SettingListAdapter;
import com.midavel.mobibike.utils.CircularImage;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.imagepicker.ActImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息的详细界面
 */
public class ActivityUserInfoDetail extends MobibikeBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    // 头像默认大小
    private static int output_X = 300;
    /**
     * Requested output width and height of the picked avatar, 300 by 300.
     */
    private static int output_Y = 300;
    // 选择文件requestCode
    private static final int FILECHOOSER_RESULTCODE = 1;

    CircularImage avatar_circle;
    ListView list_user_detail_info = null;
    SettingListAdapter adapter;
    SettingItem nickname;
    SettingItem prompt_idcard_name;
    SettingItem register_progress_idcard_verify;
    SettingItem prompt_mobile_number;
    /**
     * Keeps the activity so that the anonymous upload listener can pass it to
     * ClientApi.getInstance.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_user_info_detail);
        configToolBar(getString(R.string.edit_userinfo_title),
                R.drawable.up_arrow_style);

        init();
        updateUI();
    }

    @Override
    protected void onUserChange() {
        updateUI();
    }

    private void init() {
        avatar_circle = (CircularImage) findViewById(R.id.avatar_circle);
        findViewById(R.id.avater_rootview).setOnClickListener(this);
        list_user_detail_info = (ListView) findViewById(R.id.list_user_detail_info);
        List<SettingItem> datas = new ArrayList<SettingItem>();
        // Each row is also kept in a field, so updateUI can change it in place and onItemClick can
        // recognise it by reference.
        datas.add(nickname = new SettingItem(getString(R.string.nickname)));
        datas.add(prompt_idcard_name = new SettingItem(
                getString(R.string.prompt_idcard_name)));
        datas.add(register_progress_idcard_verify = new SettingItem(
                getString(R.string.register_progress_idcard_verify)));
        datas.add(prompt_mobile_number = new SettingItem(
                getString(R.string.prompt_mobile_number)));
        
        adapter = new SettingListAdapter(this, datas);
        list_user_detail_info.setAdapter(adapter);
        list_user_detail_info.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avater_rootview:
                // 更换头像操作。。。
                ActImagePicker.pickImage(this, FILECHOOSER_RESULTCODE,
                        output_X, output_Y, 100);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        SettingItem item = (SettingItem) adapter.getItem(position);
        // Rows are matched by object identity against the fields, so a tap on any other row does
        // nothing.
        if (item == nickname) {
            startActivity(new Intent(this, ActivityModifyNickname.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Activity.RESULT_OK == resultCode) {
                // The picker returns the chosen file's path in the "single_path" extra.
                String path = data
                        .getStringExtra("single_path");
                changeAvatar(path);
            }
        }
    }

    /**
     * 更新页面
     */
    void updateUI() {
        User user = ClientApi.getInstance(this).getLocalUser();
        // With no local user nothing is written, and the rows show only their titles.
        if (user != null) {
            // An empty avatar leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(),
                        avatar_circle);
            }
            // setHasChild is set on every pass, so each call overwrites the flag from the last
            // user state.
            nickname.setHasChild(true);
            if (!TextUtils.isEmpty(user.getNickname()))
                nickname.setContent(user.getNickname());
            else
                nickname.setContent(user.getPhone_number());

            prompt_idcard_name.setHasChild(false);
            // The name is set only when not empty. Otherwise the row keeps its earlier content.
            if (!TextUtils.isEmpty(user.getName()))
                prompt_idcard_name.setContent(user.getName());

            // Verification shows as done only when an ID card number is present. Otherwise it
            // shows the failed text and is flagged as having a child.
            if (!TextUtils.isEmpty(user.getIdcard_number())) {
                register_progress_idcard_verify
                        .setContent(getString(R.string.register_over));
                register_progress_idcard_verify.setHasChild(false);
            } else {
                register_progress_idcard_verify
                        .setContent(getString(R.string.register_failed));
                register_progress_idcard_verify.setHasChild(true);
            }

            prompt_mobile_number.setHasChild(true);
            if (!TextUtils.isEmpty(user.getPhone_number()))
                prompt_mobile_number.setContent(user.getPhone_number());
            // The rows are mutated in place inside the adapter's list, so the list redraws only
            // after this notification.
            adapter.notifyDataSetChanged();
        }
    }

    private void changeAvatar(String avatar) {
        // The path from the picker is wrapped in a File and uploaded.
        ClientApi.getInstance(this).changeAvatarAsync(new File(avatar),
                new ClientApi.ListenerOnUserUpdate() {

                    @Override
                    public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                        // A successful upload saves the returned user but shows no message.
                        ClientApi.getInstance(context).saveLocalUser(
                                extras.user);
                    }

                    @Override
                    public void onFail(String msg) {
                        // The server's failure message is shown as a toast. A network failure
                        // shows a fixed string instead.
                        showToast(msg);
                    }

                    @Override
                    public void onNetworkFail() {
                        showToast(getString(R.string.network_unavailable));
                    }
                });
    }
}
