/*
 * Opens the earn-money address from the saved configuration in whatever app handles a web link. It
 * shows a toast instead when no address is stored or no app can open it.
 */
package com.welverex.sns.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welverex.sns.refoctbean.SystemConfigurationBean;

/**
 * Opens the earn-money page whose address came with the configuration saved at login.
 */
public class EarnMoneyHelper {
    private final Activity activity;

    public EarnMoneyHelper(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        SystemConfigurationBean config = ConfigManager.getInstance().getConfig();
        String url = config == null ? null : config.getEarn_money_url();
        // A missing configuration and an empty address both end here.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(activity, "暂无赚钱页面");
            return;
        }
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for this address.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "没有可以打开网页的应用");
        }
    }
}
