package com.welverex.sns.activity;

import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

import stubs.billing.Billing;

/**
 * VIP offer. Payment goes through the billing stand-in; only a paid answer asks the server to
 * open VIP.
 */
public class OpenVipActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_vip;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.pay_btn)
    public void pay() {
        if (!Billing.pay("vip")) {
            ToastUtils.show(this, R.string.pay_unpaid_toast);
            return;
        }
        postAndFinish("api/User.Info/openVip", new HashMap<String, String>(), R.string.open_vip_success, new Runnable() {
            @Override
            public void run() {
                // EncounterListActivity reads isVip on resume, so the VIP row shows on return.
                PreferenceHelper.getInstance().putString("isVip", "1");
            }
        });
    }
}
