/*
 * Takes the reported user's uid from the opening activity's toUid extra and lists the
 * report_reasons string array. Tapping a reason posts it with that uid to api/User.Info/feedback
 * through HttpClient. Success and failure both show a toast and close the dialog.
 */
package com.welverex.sns.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * Lists the report reasons; the chosen one is sent as feedback content, with the opening screen's
 * toUid as the user reported, and the server's answer is shown as a toast.
 */
public class ReportDialog extends Dialog {

    private final String[] reasons;
    private final String toUid;

    public ReportDialog(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        toUid = ((Activity) context).getIntent().getStringExtra("toUid");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report);
        reasons = context.getResources().getStringArray(R.array.report_reasons);
        ListView listView = findViewById(R.id.report_reason_lv);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, reasons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter displays, so the text of the tapped
                // row is what gets sent.
                report(reasons[position]);
            }
        });
        findViewById(R.id.report_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void report(String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", reason);
        params.put("to_uid", toUid);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // A successful result is parsed as a raw JSON string. Code "0" shows the success
                // text; any other code shows the server's msg, which ToastUtils skips when it is
                // empty.
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(getContext(), R.string.report_success_toast);
                } else {
                    ToastUtils.show(getContext(), bean.getMsg());
                }
                dismiss();
            }

            @Override
            public void onFail(Object error) {
                // The error is shown through String.valueOf, so a null error appears as "null".
                ToastUtils.show(getContext(), String.valueOf(error));
                dismiss();
            }
        }, "post", params, "api/User.Info/feedback");
    }
}
