package com.welverex.sns.activity;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.fragment.MeetFragment;
import com.welverex.sns.view.LoadingDialog;

/**
 * Home screen: hosts the meet list page and lends it a loading dialog.
 */
public class MainActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        super.initView();
        // Added only once: after a restore the fragment manager brings the page back itself.
        if (getFragmentManager().findFragmentById(R.id.main_fragment_container) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, new MeetFragment())
                    .commit();
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
