/*
 * Edits the user's nickname. The field is prefilled from the locally cached user, and the check
 * mark in the title bar sends the text to ClientApi.changeNicknameAsync; on success the returned
 * user is saved and the screen closes. Failures only hide the loading dialog and show a toast, so
 * the edit stays on screen.
 */
package com.midavel.mobibike;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.MobibikeBaseActivity;

import org.droidparts.widget.ClearableEditText;

public class ActivityModifyNickname extends MobibikeBaseActivity {

    Context context;
    ClearableEditText name_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_modify_nick_name);
        configToolBar(getString(R.string.nickname), R.drawable.up_arrow_style, R.drawable.title_btn_checkmark);

        init();
        updateUI();
    }

    private void init() {
        name_edit = (ClearableEditText) findViewById(R.id.name_edit);
    }

    /**
     * Called for the right-hand title bar image set up in onCreate; the field's text is sent as
     * typed.
     */
    @Override
    public void onClickTitleBarRightImage(View v) {

        showLoadingDlg();
        ClientApi.getInstance(this).changeNicknameAsync(name_edit.getText().toString(), new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                dismissLoadingDlg();
                // 这里保存已经更新过的用户信息
                ClientApi.getInstance(context).saveLocalUser(extras.user);
                finish();
            }

            @Override
            public void onFail(String msg) {
                dismissLoadingDlg();
                showToast(msg);
            }

            @Override
            public void onNetworkFail() {
                // 这里弹出toast
                dismissLoadingDlg();
                showToast(getString(R.string.network_unavailable));
            }
        });

    }

    void updateUI() {
        User cacheUser = ClientApi.getInstance(this).getLocalUser();

        if (null != cacheUser) {
            // A user without a nickname sees the phone number prefilled, so confirming without
            // editing sends that number as the new nickname.
            if(TextUtils.isEmpty(cacheUser.getNickname())) {
                name_edit.setText(cacheUser.getPhone_number());
            } else {
                name_edit.setText(cacheUser.getNickname());
            }
        }

    }




}
