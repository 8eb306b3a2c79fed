package com.welverex.sns.activity;

import android.content.Intent;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.PreferenceHelper;

/**
 * Launcher: a stored login goes straight to the home screen, otherwise to phone login.
 */
public class LoginNewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    public void initData() {
        super.initData();
        // PhoneLoginActivity stores auto_login after a successful login; logout clears it.
        boolean autoLogin = PreferenceHelper.getInstance().getBoolean("auto_login", false);
        Intent intent;
        if (autoLogin) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, PhoneLoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
