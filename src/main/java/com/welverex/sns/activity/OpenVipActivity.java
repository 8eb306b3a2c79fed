package com.welverex.sns.activity;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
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
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    // EncounterListActivity reads isVip on resume, so the VIP row shows on return.
                    PreferenceHelper.getInstance().putString("isVip", "1");
                    ToastUtils.show(OpenVipActivity.this, R.string.open_vip_success);
                    finish();
                } else {
                    ToastUtils.show(OpenVipActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                ToastUtils.show(OpenVipActivity.this, R.string.network_error);
            }
        }, "post", new HashMap<String, String>(), "api/User.Info/openVip");
    }
}
