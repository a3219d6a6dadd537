/*
 * Stores and reads the user's registration stage as an int in the private "register"
 * SharedPreferences file under the key "state"; the REGISTER_STATE constants name the stages.
 */
package com.midavel.mobibike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地工具类，用于提供本地工具方法
 *
 *
 */
public class CommUtils {
    public static final int REGISTER_STATE_0 = 0; //未注册
    public static final int REGISTER_STATE_1 = 1; //注册过，未完成信息完善
    public static final int REGISTER_STATE_2 = 2; //已完成所有的信息完善 已通过实名认证 未押金
    public static final int REGISTER_STATE_3 = 3; //已完成所有的信息完善 未通过实名认证, 已押金
    public static final int REGISTER_STATE_4 = 4; //已完成所有的信息完善 已实名认证, 已押金


    public static int getRegisterState(Context context) {
        SharedPreferences pref = context.getSharedPreferences("register", context.MODE_PRIVATE);
        // Returns REGISTER_STATE_0 when nothing has been stored yet.
        return pref.getInt("state", REGISTER_STATE_0);
    }

    public static void setRegisterState(Context context, int step) {
        SharedPreferences pref = context.getSharedPreferences("register", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Any int is stored as given; it is not checked against the constants.
        editor.putInt("state", step);
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next read.
        editor.apply();
    }

}
