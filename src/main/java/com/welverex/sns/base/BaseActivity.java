package com.welverex.sns.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welverex.sns.utils.ActivityStack;
import com.welverex.sns.view.LoadingDialog;

/**
 * Base screen: reads the intent extras, sets the layout, binds the views, registers with
 * ActivityStack, then runs initView, bindListeners, initData and afterInit in that order.
 */
public abstract class BaseActivity extends Activity {
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(getLayoutId());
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
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        ActivityStack.removeActivity(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
