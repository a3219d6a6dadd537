/*
 * Base activity that adds a content observer on the user URI, a reusable loading dialog and long
 * toasts to the title bar helpers it inherits. The observer is registered in onCreate and
 * unregistered in onDestroy, and on each change it calls onUserChange, which subclasses override
 * to react to user data changes.
 */
package com.midavel.mobibike.utils;

import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

/**
 * 包含了一些基本方法（toast/loading等)
 *
 * 
 */
public class MobibikeBaseActivity extends ToolBarActivity {

    /**
     * Set to this in onCreate; null before onCreate runs.
     */
    protected Activity _this;
    // 监听用户信息内容
    ContentObserver mUserObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The Handler is built when the activity object is constructed, so onChange is
            // delivered on that thread's looper.
            onUserChange();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
        // 注册监听
        getContentResolver().registerContentObserver(
                Uri.parse("content://com.midavel.mobibikeProvider/user"), true,
                mUserObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册监听
        getContentResolver().unregisterContentObserver(mUserObserver);
    }

    /**
     * 在用户信息发生改变时触发（用于子类覆盖）
     */
    protected void onUserChange(){};

    /**
     * Created on the first showLoadingDlg call and reused afterwards.
     */
    Dialog mLoadingDlg = null;

    /** 显示全屏LoadingDialog */
    protected void showLoadingDlg() {
        showLoadingDlg("");
    }

    /** 显示全屏LoadingDialog */
    protected void showLoadingDlg(String msg) {
        // The message is used only when the dialog is first built; later calls with another msg
        // show the first dialog with its original text.
        if (mLoadingDlg == null) {
            mLoadingDlg = DialogUtil.createLoadingDialog(this, msg);
        }
        mLoadingDlg.show();
    }

    /** 隐藏全屏LoadingDialog */
    protected void dismissLoadingDlg() {
        // Does nothing if no dialog has been shown yet.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
    }

    /* 吐司 */
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /* 吐司 */
    protected void showToast(int id) {
        Toast.makeText(this, getString(id), Toast.LENGTH_LONG).show();
    }

}
