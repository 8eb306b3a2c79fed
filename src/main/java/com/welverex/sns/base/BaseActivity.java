/*
 * Gives every screen a fixed startup sequence and shared helpers. onCreate drives the subclass
 * hooks, showLoading and hideLoading manage one LoadingDialog created on first use, and
 * postAndFinish wraps an HttpClient post whose success path closes the screen. onDestroy undoes
 * what onCreate set up, so subclasses overriding either method must call super.
 */
package com.welverex.sns.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.utils.ActivityStack;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.LoadingDialog;

import java.util.Map;

/**
 * Base screen: reads the intent extras, sets the layout, binds the views, registers with
 * ActivityStack, then runs initView, bindListeners, initData and afterInit in that order.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Held so onDestroy can release the ButterKnife bindings; it is null again after onDestroy.
     */
    private Unbinder unbinder;
    /**
     * Created on the first showLoading call and reused afterwards; hideLoading checks for null
     * because it may run before any dialog exists.
     */
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so extras read here are already available to getLayoutId and
        // to every later hook.
        readIntentExtras();
        setContentView(getLayoutId());
        // Binding looks up views in the layout set on the line above, so it must follow
        // setContentView; bound fields are null before this point.
        unbinder = ButterKnife.bind(this);
        ActivityStack.addActivity(this);
        initView();
        bindListeners();
        initData();
        afterInit();
    }

    protected void readIntentExtras() {
    }

    protected void initView() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    protected void afterInit() {
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Skips while the activity is finishing and when the dialog is already up, so repeated
        // calls never stack dialogs.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Posts with the loading dialog up. Code "0" runs onDone (if any), shows successText and
     * closes the screen; another code shows the server's msg, a failure network_error.
     */
    protected void postAndFinish(String path, Map<String, ?> params, final int successText, final Runnable onDone) {
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // Only the code/msg envelope is read; the data part of the answer is ignored here.
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    if (onDone != null) {
                        onDone.run();
                    }
                    ToastUtils.show(BaseActivity.this, successText);
                    finish();
                } else {
                    ToastUtils.show(BaseActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                ToastUtils.show(BaseActivity.this, R.string.network_error);
            }
        }, "post", params, path);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the screen's window.
        hideLoading();
        ActivityStack.removeActivity(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
