/*
 * Signs a user in with a phone number and a verification code. Tapping the code button checks the
 * number's length and requests a code; on success the button is locked behind a countdown. A
 * shared text watcher copies both fields into phone and code and enables the login button only
 * while both hold text. Login then chains two requests, login first and config second, with the
 * loading indicator kept up across both. When both answer with code "0", a background task saves
 * the config, the user and the auto-login flag, then opens MainActivity; the userInfo and
 * systemConfig fields carry the data from the two callbacks to that task.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.refoctbean.SystemConfigurationBean;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.UserInfoManager;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PhoneLoginActivity extends BaseActivity {

    /**
     * Login button; inputWatcher turns it on and off as the fields change.
     */
    @BindView(R.id.tv_login)
    TextView tvLogin;
    /**
     * Filled by the config response before LoginFinishTask is created, and read by that task.
     */
    private SystemConfigurationBean systemConfig;
    /**
     * Set from the login response before loadConfig is called; LoginFinishTask saves it.
     */
    private UserInfoBean userInfo;

    /**
     * Stores the results of a successful login off the main thread, then opens MainActivity and
     * finishes this screen.
     */
    private class LoginFinishTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The upgrade part is saved only when the config carries one. The whole config and the
            // user are saved in every case.
            SystemConfigurationBean.UpgradeBean upgrade = systemConfig.getUpgrade();
            if (upgrade != null) {
                ConfigManager.getInstance().saveUpgrade(upgrade);
            }
            ConfigManager.getInstance().saveConfig(systemConfig);
            UserInfoManager.getInstance().saveUserInfo(userInfo);
            // The auto-login flag is written only after the config and the user have both been
            // saved.
            PreferenceHelper.getInstance().putBoolean("auto_login", true);
            Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return null;
        }
    }

    /**
     * Seconds left on the code button. Each countdown resets it to 60, and each tick lowers it by
     * one.
     */
    private int countdownSeconds;

    private LoginFinishTask loginFinishTask;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.ll_code_contain)
    LinearLayout llCodeContain;
    @BindView(R.id.et_telephone)
    EditText etTelephone;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.et_verification_code)
    EditText etVerificationCode;
    @BindView(R.id.tv_get_verification_code)
    TextView tvGetVerificationCode;

    /**
     * Created on the first countdown, reused for later ones, and cancelled and nulled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Latest trimmed inputs, refreshed by inputWatcher on every edit. requestLogin sends these
     * values and does not read the fields again.
     */
    private String phone;
    private String code;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Reads both fields no matter which one changed, because both fields share this one
        // watcher. For example, with the phone filled and the code just cleared, code is empty and
        // login is disabled.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phone = etTelephone.getText().toString().trim();
            code = etVerificationCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                tvLogin.setEnabled(false);
            } else {
                tvLogin.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * CountDownTimer delivers its first tick right after start. With countdownSeconds at 60, the
     * label first shows 59s and then drops by one per tick. onFinish then restores the label and
     * re-enables the button.
     */
    private void startCountdown() {
        // Reset before each start, so every countdown begins from 60 even though the timer object
        // is reused.
        countdownSeconds = 60;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countdownSeconds--;
                    // Disabled on every tick as well as in the success callback, so the button
                    // stays locked for the whole run.
                    tvGetVerificationCode.setEnabled(false);
                    tvGetVerificationCode.setText(countdownSeconds + "s");
                }

                @Override
                public void onFinish() {
                    tvGetVerificationCode.setText("获取验证码");
                    tvGetVerificationCode.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // One watcher serves both fields. Without this wiring, phone and code would never be set.
        etVerificationCode.addTextChangedListener(inputWatcher);
        etTelephone.addTextChangedListener(inputWatcher);
    }

    /**
     * Sends the phone and code last copied by inputWatcher. Only response code "0" counts as
     * success; any other code shows the server's message. Loading stays visible on success because
     * loadConfig follows; every other outcome hides it here.
     */
    public void requestLogin() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object result) {
                hideLoading();
                ToastUtils.show(PhoneLoginActivity.this, "登录失败，请重试！");
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();

                    BaseBean<UserInfoBean> responseGsonBean = gson.fromJson((String) result, type);
                    if ("0".equals(responseGsonBean.getCode())) {
                        userInfo = responseGsonBean.getData();
                        // The token and uid are in preferences before the config request is sent.
                        PreferenceHelper.getInstance().putString("user_token", userInfo.getToken());
                        PreferenceHelper.getInstance().putString("user_uid", userInfo.getUid());
                        loadConfig();
                    } else {
                        hideLoading();
                        ToastUtils.show(PhoneLoginActivity.this, responseGsonBean.getMsg());
                    }
                } else {
                    hideLoading();
                }
            }

        }, "post", params, "api/User.Account/loginByPhone");
    }

    /**
     * Second step of login, sent with no parameters. On code "0" it stores the config and starts
     * the finishing task. Loading is hidden only on failure or another code, so on success it
     * stays up until the task finishes the screen.
     */
    private void loadConfig() {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object result) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<SystemConfigurationBean>>() {
                }.getType();

                BaseBean<SystemConfigurationBean> responseGsonBean = gson.fromJson((String) result, type);

                if ("0".equals(responseGsonBean.getCode())) {
                    systemConfig = responseGsonBean.getData();
                    // The task is created and run once. A second config answer (login tapped
                    // twice) finds it already started.
                    if (loginFinishTask == null) {
                        loginFinishTask = new LoginFinishTask();
                        loginFinishTask.execute();
                    }
                } else {
                    hideLoading();
                    ToastUtils.show(getApplicationContext(), responseGsonBean.getMsg());
                }
            }
        }, "post", params, "api/User.Info/getConfig");
    }

    /**
     * Takes the already checked number as an argument rather than using the phone field. This lets
     * it work before inputWatcher has filled phone.
     */
    private void requestVerificationCode(String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object result) {
                hideLoading();
                ToastUtils.show(PhoneLoginActivity.this, "获取验证码失败，请重试！");
            }

            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                // Loading is hidden before parsing, so both the success path and the error path
                // leave it cleared.
                hideLoading();
                BaseBean responseGsonBean = gson.fromJson((String) result, BaseBean.class);
                if ("0".equals(responseGsonBean.getCode())) {
                    tvGetVerificationCode.setEnabled(false);
                    // Moves focus to the code field so the code can be typed at once.
                    focusCodeInput();
                    startCountdown();
                }else {
                    ToastUtils.show(PhoneLoginActivity.this, responseGsonBean.getMsg());
                }
            }
        }, "post", params, "api/User.Account/getphonecode");
    }

    /**
     * Makes the code field focusable in both modes before asking for focus, because requestFocus
     * does nothing on a view that cannot take focus.
     */
    private void focusCodeInput() {
        etVerificationCode.setFocusable(true);
        etVerificationCode.setFocusableInTouchMode(true);
        etVerificationCode.requestFocus();
        etVerificationCode.findFocus();
    }

    /**
     * Handles the code and login buttons; the close icon has its own handler below.
     */
    @OnClick({R.id.tv_login, R.id.tv_get_verification_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verification_code:
                String phone = etTelephone.getText().toString().trim();
                // Rejects empty input and any trimmed length other than 11 before sending
                // anything. For example, a 10-digit entry shows the toast and no request goes out.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ToastUtils.show(PhoneLoginActivity.this, "手机号错误");
                    return;
                }
                requestVerificationCode(phone);
                break;
            case R.id.tv_login:
                requestLogin();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick touches the views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Closes the screen without logging in.
     */
    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.phone_login_activity;
    }
}
