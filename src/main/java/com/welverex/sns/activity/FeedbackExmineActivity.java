/*
 * Lets the user send plain-text feedback. The commit button posts the text alone to the feedback
 * endpoint when it is non-empty, and otherwise shows a toast. A response code of "0" shows a
 * success toast and closes the screen; other codes show the server's message.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedbackExmineActivity extends BaseActivity {


    @BindView(R.id.back_img)
    ImageView backImg;
    @BindView(R.id.feed_back_edt)
    EditText feedBackEdt;
    @BindView(R.id.tv_commit)
    TextView tvCommit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_exmine;
    }

    @Override
    public void initView() {
        super.initView();
    }






    private void submitFeedback() {
        showLoading();
        HttpClient.getInstance().request(requestCallback, "post",
               buildFeedbackParams(), "api/User.Info/feedback");
    }


    private HashMap<String, String> buildFeedbackParams() {
        HashMap<String, String> params = new HashMap<>();
        // Only the content is sent, untrimmed; no images or contact field are included.
        params.put("content", feedBackEdt.getText().toString());
        return params;
    }

    private HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onFail(Object flag) {
            hideLoading();
        }

        @Override
        public void onSuccess(Object data) {
            hideLoading();
            BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
            if ("0".equals(baseBean.getCode())) {
                ToastUtils.show(FeedbackExmineActivity.this, R.string.submit_success_toast);
                finish();
            } else {
                ToastUtils.show(FeedbackExmineActivity.this, baseBean.getMsg());
            }
        }
    };


    @OnClick({R.id.back_img, R.id.feed_back_edt, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Taps on the text field are bound but deliberately do nothing.
            case R.id.feed_back_edt:
                break;
            case R.id.tv_commit:
                String content = feedBackEdt.getText().toString();
                // TextUtils.isEmpty rejects only an empty string, so text made only of spaces is
                // still sent.
                if (!TextUtils.isEmpty(content)) {
                    submitFeedback();
                } else {
                    ToastUtils.show(getApplicationContext(), "文字不能为空");
                }
                break;
        }
    }
}
