/*
 * Lets the user score and comment on a live room and its other party, both identified by roomId
 * and toUid from the intent. Both ids are sent to the info request, which fills in the name, id,
 * avatar, cover and time. They also go to the score request and to the report screen. A successful
 * submission shows a toast and closes the screen.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.socket_bean.LiveInfo;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.ActivityStack;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class EvaluateActivity extends BaseActivity{


    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.name_tv)
    TextView tvNickName;
    @BindView(R.id.id_tv)
    TextView tvId;
    @BindView(R.id.report_tv)
    TextView tvReport;
    @BindView(R.id.head_img)
    ImageView imgHead;
    @BindView(R.id.bg_img)
    ImageView imgCover;
    @BindView(R.id.time_tv)
    TextView tvTime;

    @BindView(R.id.evaluat_rating_bar)
    RatingBar rbEvaluate;
    @BindView(R.id.input_edit)
    EditText edtEvaluate;
    @BindView(R.id.submit_btn)
    Button btnSubmit;
    private String roomId;
    private String toUid;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // A missing extra leaves its field null, and that null is what buildLiveParams and
        // buildScoreParams put into their maps.
        roomId = getIntent().getStringExtra("roomId");
        toUid = getIntent().getStringExtra("toUid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.evaluate_layout;
    }

    @Override
    public void initData() {
        super.initData();
        loadLiveInfo();
    }

    private void loadLiveInfo() {
        // Loading is hidden in both callbacks. A non-zero code leaves the header views unfilled.
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<LiveInfo>>() {
                }.getType();
                BaseBean<LiveInfo> baseBean = gson.fromJson((String) result, type);
                if ("0".equals(baseBean.getCode())) {
                    LiveInfo info = baseBean.getData();
                    tvNickName.setText(info.getNickname());
                    tvId.setText(getString(R.string.id_number, info.getUid()));
                    // The query suffix asks the image server for a copy 150 px high, and the
                    // default head image shows while it loads.
                    Glide.with(EvaluateActivity.this)
                            .load(info.getAvatar() + "?x-oss-process=image/resize,h_150")
                            .placeholder(R.mipmap.default_head)
                            .into(imgHead);
                    Glide.with(EvaluateActivity.this)
                            .load(info.getPage_cover())
                            .into(imgCover);
                    // The time line is made visible only once the room data has arrived.
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(getString(R.string.live_time, info.getTime()));
                }
                hideLoading();
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
            }
        }, "post", buildLiveParams(), "api/Room.Live/getInfo");
    }

    /**
     * Builds a new map on each call from the ids read in readIntentExtras.
     */
    private HashMap<String, Object> buildLiveParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }


    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.report_tv)
    public void complainAndReport() {
        Intent intent = new Intent(this, ComplainActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("toUid", toUid);
        intent.putExtra("roomType", "0");
        startActivity(intent);
    }

    @OnClick(R.id.submit_btn)
    public void submitEvaluate() {
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                BaseBean bean = gson.fromJson((String) result, BaseBean.class);
                // On code "0" the screen closes after the toast. Any other code keeps the entered
                // score and text so the user can submit again.
                if ("0".equals(bean.getCode())) {
                    ToastUtils.show(EvaluateActivity.this, R.string.submit_success_toast);
                    finish();
                } else {
                    ToastUtils.show(EvaluateActivity.this, bean.getMsg());
                }
                hideLoading();
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
            }
        }, "post", buildScoreParams(), "api/Room.Live/score");
    }

    private HashMap<String, Object> buildScoreParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        // The rating is cast to a whole number; for example, 3.5 stars is sent as 3.
        params.put("score", (int) rbEvaluate.getRating());
        // The comment is sent exactly as typed, without trimming.
        params.put("content", edtEvaluate.getText().toString());
        return params;
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the shared activity stack before the base class finishes
        // destroying it.
        ActivityStack.removeActivity(this);
        super.onDestroy();

    }
}
