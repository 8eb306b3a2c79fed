package com.welverex.sns.activity;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.fragment.MeetFragment;

/**
 * Home screen: hosts the meet list page and lends it the loading dialog.
 */
public class MainActivity extends BaseActivity {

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
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }
}
