/*
 * Collects a complaint text and posts it, with the room and user ids taken from the launching
 * intent's extras, to api/Room.Live/complain. readIntentExtras fills the three id fields before
 * submit can read them. submit sends nothing while the trimmed text is empty.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.utils.ToastUtils;

import java.util.HashMap;

/**
 * Complaint about a live room and its user, opened with the roomId, toUid and roomType extras.
 */
public class ComplainActivity extends BaseActivity {

    @BindView(R.id.complain_content_edit)
    EditText edtContent;

    private String roomId;
    private String toUid;
    private String roomType;

    @Override
    protected void readIntentExtras() {
        // Calls the base first, then reads the three extras. A missing extra leaves its field
        // null, and that null goes into params as it is.
        super.readIntentExtras();
        roomId = getIntent().getStringExtra("roomId");
        toUid = getIntent().getStringExtra("toUid");
        roomType = getIntent().getStringExtra("roomType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complain;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        String content = edtContent.getText().toString().trim();
        // Trimming first makes text of only spaces count as empty.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.complain_empty_toast);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        params.put("room_type", roomType);
        params.put("content", content);
        postAndFinish("api/Room.Live/complain", params, R.string.submit_success_toast, null);
    }
}
