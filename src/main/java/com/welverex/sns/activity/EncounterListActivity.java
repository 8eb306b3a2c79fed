/*
 * Shows a two-column grid of recommended users fetched from the server and lets the user refresh
 * it. Each successful response replaces the list and carries a wait time in seconds: zero enables
 * refresh, while a positive value starts a countdown whose end enables it again. onResume shows
 * the VIP refresh control to VIP members and to users whose stored type is not "1", and shows the
 * non-VIP control to everyone else. The non-VIP control works only while canRefresh is set, and
 * otherwise it offers VIP membership. Both controls spin an icon until one second after the
 * request returns.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.adapter.EncounterAdapter;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.SpaceItemDecoration;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.TipDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class EncounterListActivity extends BaseActivity{


    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.encounter_rv)
    RecyclerView rvEncounter;
    @BindView(R.id.refresh_count_down_tv)
    TextView tvRefreshCountDown;
    @BindView(R.id.unvip_refresh_img)
    ImageView imgUnVipRefresh;
    @BindView(R.id.vip_refresh_img)
    ImageView imgVipRefresh;
    @BindView(R.id.unvip_refresh_tv)
    TextView tvUnVipRefresh;
    @BindView(R.id.vip_refresh_tv)
    TextView tvVipRefresh;
    @BindView(R.id.open_vip)
    TextView tvOpenVip;

    @BindView(R.id.vip_refresh_layout)
    LinearLayout llVipRefresh;
    @BindView(R.id.unvip_layout)
    RelativeLayout rlUnVipLayout;

    private EncounterAdapter adapter;
    private CountDownTimer countDownTimer;
    private RotateAnimation refreshAnimation;
    private Handler handler;
    private String userType;
    /**
     * Seconds to wait before the next non-VIP refresh, kept as the numeric string from the last
     * successful response.
     */
    private String meetTime;
    private TipDialog tipDialog;
    /**
     * Stays false until a response reports a wait of zero or a countdown ends; refreshByUnVip
     * checks it before sending.
     */
    private boolean canRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.encounter_list_activity;
    }

    @Override
    public void initView() {
        super.initView();
        tvTitle.setText(getString(R.string.recommend_title_text));
        adapter = new EncounterAdapter();
        // The user type is read once here with "1" as the default; onResume compares against it
        // but never reads it again.
        userType = PreferenceHelper.getInstance().getString("userType", "1");
        adapter.setUserType(userType);
        // Starts with no data, so the grid is empty until the first response arrives.
        adapter.setNewData(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the tapped user's profile and passes their uid as toUid.
                EncounterBean.ListBean bean = (EncounterBean.ListBean) adapter.getItem(position);
                Intent intent = new Intent(EncounterListActivity.this, PersonalCenterActivity.class);
                intent.putExtra("toUid", bean.getUid());
                startActivity(intent);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        rvEncounter.setLayoutManager(gridLayoutManager);
        // 6 dp is converted to pixels for the current screen density before it is used as the gap
        // in the two-column grid.
        rvEncounter.addItemDecoration(new SpaceItemDecoration(2, DensityUtils.getInstance().dp2px(this,6.0F),true));
        rvEncounter.setAdapter(adapter);
        initRefreshAnimation();
    }

    private void showVipDialog(){
        // The dialog is built once and reused. Its confirm button opens the VIP page and closes
        // the dialog.
        if (tipDialog == null){
            tipDialog = new TipDialog(this,getString(R.string.vip_change_list_text),false);
            tipDialog.setConfirmText(getString(R.string.vip_privilege_text));
            tipDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EncounterListActivity.this,OpenVipActivity.class);
                    startActivity(intent);
                    tipDialog.dismiss();
                }
            });
        }
        tipDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a change to the stored VIP flag takes effect when the
        // user comes back to this screen.
        String vipStatus = PreferenceHelper.getInstance().getString("isVip", "");
        if ("1".equals(userType)){
            if ("1".equals(vipStatus)){
                llVipRefresh.setVisibility(View.VISIBLE);
                rlUnVipLayout.setVisibility(View.GONE);
            }else {
                rlUnVipLayout.setVisibility(View.VISIBLE);
                llVipRefresh.setVisibility(View.GONE);
            }
        }else {
            llVipRefresh.setVisibility(View.VISIBLE);
            rlUnVipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        showLoading();
        // showLoading is matched by hideLoading in both request callbacks, so the loading view
        // never stays up.
        requestEncounterList();
    }

    @OnClick(R.id.back_img)
    public void back(){
        finish();
    }

    @OnClick({R.id.unvip_refresh_layout,R.id.unvip_refresh_img})
    public void refreshByUnVip(){
        // A refresh does not clear canRefresh by itself; the flag stays set until a response
        // carries a non-zero wait.
        if (canRefresh){
            startRefreshAnimation(imgUnVipRefresh);
            requestEncounterList();
        }else {
            showVipDialog();
        }
    }

    @OnClick({R.id.vip_refresh_layout})
    public void refreshByVip(){
        startRefreshAnimation(imgVipRefresh);
        requestEncounterList();
    }

    private void initRefreshAnimation() {
        // One full turn per second around the icon's centre, repeated until cleared. Because
        // fillAfter is false, the icon returns to its resting angle when cleared. The same
        // animation object serves both icons.
        refreshAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        refreshAnimation.setFillAfter(false);
    }

    private void startRefreshAnimation(ImageView imgView){
        imgView.startAnimation(refreshAnimation);
    }


    @OnClick({R.id.open_vip,R.id.open_vip_img})
    public void openVip(){
        startActivity(new Intent(EncounterListActivity.this,OpenVipActivity.class));
    }

    private void requestEncounterList() {
        HashMap<String, Object> params = new HashMap<>();
        // The same request id and row count are sent with every call, so each refresh repeats an
        // identical request.
        params.put("_request_id","0");
        params.put("_rows","10");
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                parseResponse(result);
                stopRefreshAnimation();
                hideLoading();
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                stopRefreshAnimation();
            }
        },"post",params,"api/user.Visitor/meet");
    }

    private void stopRefreshAnimation() {
        // The handler is created on first use and reused for every later stop.
        if (handler == null){
            handler = new Handler();
        }
        // Clears both icons one second after the response, whichever icon was started, so even an
        // instant reply shows at least one second of rotation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgUnVipRefresh.clearAnimation();
                imgVipRefresh.clearAnimation();
            }
        },1000);
    }

    private void parseResponse(Object result) {
        if (result != null){
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<EncounterBean>>(){}.getType();
                // The cast assumes a String body. A cast, JSON or number-format error, or missing
                // data, drops to the catch below, which only prints the error, so every step after
                // the failing one is skipped.
                BaseBean<EncounterBean> bean = gson.fromJson((String) result,type);
                if ("0".equals(bean.getCode())){
                    List<EncounterBean.ListBean> list = bean.getData().getList();
                    adapter.setNewData(list);
                    meetTime = bean.getData().getMeetTime();
                    // An empty or missing meetTime leaves canRefresh and any running countdown as
                    // they were.
                    if (!TextUtils.isEmpty(meetTime)){
                        int time = Integer.parseInt(meetTime);
                        if (time != 0){
                            showRefreshCountdown();
                            int minutes = time / 60;
                            int seconds = time % 60;
                            // This first text is not zero-padded; for example, 125 s shows "2:5".
                            // The timer's ticks soon replace it with the padded text from
                            // updateCountDownText.
                            tvRefreshCountDown.setText(minutes + ":" + seconds);
                            startCountDown(time);
                        }else {
                            showRefreshAvailable();
                        }
                    }
                }else {
                    // Any non-zero code shows the server's message and keeps the current list.
                    ToastUtils.show(getApplicationContext(),bean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the non-VIP refresh back on. It is called for a zero wait and when a countdown ends.
     */
    private void showRefreshAvailable(){
        canRefresh = true;
        tvRefreshCountDown.setVisibility(View.GONE);
        imgUnVipRefresh.setImageResource(R.mipmap.encounter_refresh);
    }

    /**
     * Blocks the non-VIP refresh and grays its icon while the countdown text is visible.
     */
    private void showRefreshCountdown(){
        canRefresh = false;
        tvRefreshCountDown.setVisibility(View.VISIBLE);
        imgUnVipRefresh.setImageResource(R.mipmap.encounter_refresh_gray);
    }

    private void startCountDown(int time) {
        // Ticks once a second. onFinish reenables the non-VIP refresh. A running countdown is
        // replaced, so its finish cannot reenable the refresh early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Seconds become milliseconds; for example, 90 gives a 90000 ms timer that ticks each
        // second.
        countDownTimer = new CountDownTimer(time * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showRefreshAvailable();
            }
        };
        countDownTimer.start();
    }

    /**
     * millisUntilFinished is the remaining time in milliseconds, truncated to whole seconds. For example, 64999
     * gives 64 s and shows "01:04".
     */
    private void updateCountDownText(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        int minuteTime = seconds / 60;
        int secondTime = seconds % 60;
        // Each part is padded to two digits. Minutes above 99 simply get more digits, so 6000 s
        // shows "100:00".
        String minute = minuteTime < 10 ? "0" + minuteTime : String.valueOf(minuteTime);
        String second = secondTime < 10 ? "0" + secondTime : String.valueOf(secondTime);
        tvRefreshCountDown.setText(minute + ":" + second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Cancelling stops onTick and onFinish from reaching views after the screen is
            // destroyed.
            if (countDownTimer != null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }catch (Exception ignore){}
    }
}
