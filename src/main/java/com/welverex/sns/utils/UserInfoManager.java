package com.welverex.sns.utils;

import com.google.gson.Gson;
import com.welverex.sns.bean.UserInfoBean;

/**
 * Stores the logged-in user: the whole profile as JSON, plus userType and isVip on their own keys
 * for the screens that branch on them.
 */
public class UserInfoManager {
    private static UserInfoManager instance;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void saveUserInfo(UserInfoBean userInfo) {
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.putString("user_info", new Gson().toJson(userInfo));
        helper.putString("userType", userInfo.getUser_type());
        helper.putString("isVip", userInfo.getIs_vip());
    }
}
