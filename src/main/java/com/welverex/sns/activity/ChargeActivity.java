package com.welverex.sns.activity;

import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

import stubs.billing.Billing;

/**
 * Gold offer. Payment goes through the billing stand-in; only a paid answer asks the server to add
 * the gold.
 */
public class ChargeActivity extends BaseActivity {

    /**
     * The gold the offer sells, as shown in charge_offer.
     */
    private static final String GOLD = "100";

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.pay_btn)
    public void pay() {
        if (!Billing.pay("gold")) {
            ToastUtils.show(this, R.string.pay_unpaid_toast);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("gold", GOLD);
        postAndFinish("api/User.Info/charge", params, R.string.charge_success, null);
    }
}
