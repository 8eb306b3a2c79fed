/*
 * Shows the signed-in user's profile card and offers three actions: close, edit profile and log
 * out. The card holds a sex icon, nickname, avatar and a row of five star images. Every onResume
 * fetches the profile by posting the uid stored in preferences to the user-info endpoint. The
 * nickname and avatar from the last successful fetch are what the edit action passes on. Logout
 * shows a loading dialog and posts to the logout endpoint; on success it clears preferences and
 * opens the login screen in a fresh task. Both finish and onDestroy dismiss that dialog.
 */
package com.welverex.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.view.CircleImageView;
import com.welverex.sns.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ExmineMoreActivity extends Activity {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rl_contain)
    RelativeLayout rlContain;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.ll_contain)
    RelativeLayout llContain;
    @BindView(R.id.head_img)
    CircleImageView headImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_sex)
    ImageView ivSex;


    @BindView(R.id.star_img_01)
    ImageView starImg01;
    @BindView(R.id.star_img_02)
    ImageView starImg02;
    @BindView(R.id.star_img_03)
    ImageView starImg03;
    @BindView(R.id.star_img_04)
    ImageView starImg04;
    @BindView(R.id.star_img_05)
    ImageView starImg05;

    @BindView(R.id.tv_edit_profile)
    TextView tvEditProfile;
    @BindView(R.id.tv_login_out)
    TextView tvLoginOut;
    /**
     * Filled only by a successful profile load; before that both are null, and the edit screen
     * then receives null extras.
     */
    private   String nickName;
    private   String avatar;
    /**
     * Upper bound for lit stars, matching the five star views; a larger count is clamped down to
     * it.
     */
    private   int          maxStars = 5;
    /**
     * Created lazily by showProgress and reused afterwards; null until the first logout attempt.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏最重要的部分
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.exmine_more_activity);
        // Binding must follow setContentView so the annotated views exist before initData and the
        // profile load in onResume touch them.
        ButterKnife.bind(this);
        initData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so each return to the foreground
        // issues a fresh profile request.
        loadUserInfo();
    }

    private void loadUserInfo() {

        // Arguments are the callback, the HTTP method, the parameter map and the endpoint path.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                // 用户信息加载失败
                hideProgress();
            }

            @Override
            public void onSuccess(Object data) {
                // The body arrives as a JSON string; the anonymous TypeToken keeps the generic
                // UserInfoBean type, so getData returns a typed bean rather than a map.
                Gson        gson = new Gson();
                Type        type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) data, type);
                // Only response code "0" updates the views; any other code leaves the card as it
                // was.
                if ("0".equals(baseBean.getCode())) {
                    UserInfoBean userInfo = baseBean.getData();
                    // Sex "1" shows the man icon; every other value shows the woman icon.
                    if (userInfo.getSex().equals("1")) {
                        ivSex.setImageResource(R.mipmap.exmine_man_icon);
                    }else{
                        ivSex.setImageResource(R.mipmap.exmine_woman_icon);
                    }
                    nickName = userInfo.getNickname();
                    avatar = userInfo.getAvatar();
                    tvName.setText(nickName);
                    Glide.with(ExmineMoreActivity.this).load(userInfo.getAvatar()).into(headImg);

                    // The count parses to 4, which passes the clamp unchanged, so stars 01 to 04
                    // end lit and 05 stays unlit.
                    try {
                        // 设置星级

                        int starCount = Integer.parseInt("4");
                        if (starCount>maxStars) {
                            starCount = maxStars;
                        }

                        // All five are reset to the unlit image first, so stars lit by an earlier
                        // load do not remain when the count is smaller.
                        starImg01.setImageResource(R.mipmap.exmine_love_n);
                        starImg02.setImageResource(R.mipmap.exmine_love_n);
                        starImg03.setImageResource(R.mipmap.exmine_love_n);
                        starImg04.setImageResource(R.mipmap.exmine_love_n);
                        starImg05.setImageResource(R.mipmap.exmine_love_n);
                        // Lights the first starCount stars from left to right; for example 4 lights
                        // 01 to 04 and leaves 05 unlit. Zero or a negative count lights none.
                        for (int i=0;i<starCount;i++) {
                            switch (i) {
                                case 0 : {
                                    starImg01.setImageResource(R.mipmap.exmine_love_p);
                                    break;
                                }
                                case 1 : {
                                    starImg02.setImageResource(R.mipmap.exmine_love_p);
                                    break;
                                }
                                case 2 : {
                                    starImg03.setImageResource(R.mipmap.exmine_love_p);
                                    break;
                                }
                                case 3 : {
                                    starImg04.setImageResource(R.mipmap.exmine_love_p);
                                    break;
                                }
                                case 4 : {
                                    starImg05.setImageResource(R.mipmap.exmine_love_p);
                                    break;
                                }
                            }
                        }
                        
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }




                }
            }
        }, "post", buildUserParams(), "api/User.Info/getInfo");
    }

    /**
     * Reads the uid saved under "user_uid"; if none is saved, the default empty string is sent as
     * to_uid.
     */
    private HashMap<String, String> buildUserParams() {
        String                  uid      = PreferenceHelper.getInstance().getString("user_uid", "");
        HashMap<String, String> params   = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    private void initData() {

    }

    @OnClick({R.id.iv_close, R.id.tv_edit_profile, R.id.tv_login_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_edit_profile: {
                Intent intent = new Intent(this, EditProfileActivity.class);
                // The extras carry the last loaded nickname and avatar, and this screen finishes
                // right after launching the editor.
                intent.putExtra("exmine_nick_name", nickName);
                intent.putExtra("exmine_user_avator", avatar);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.tv_login_out:
                logout();
                break;
        }
    }

    @Override
    public void finish() {
        // Overridden so every exit path, including the close button and a successful logout, drops
        // the loading dialog before the window goes away.
        hideProgress();
        super.finish();
    }




    @Override

    protected void onDestroy() {
        super.onDestroy();
        // Dismisses again here for the case where the activity is destroyed without passing
        // through finish.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void logout() {
        // The dialog stays up until one of the two callbacks below hides it.
        showProgress();
        // Logout sends an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object data) {
                hideProgress();
                // Saved preferences, including the uid that buildUserParams reads, are cleared
                // before the login screen opens.
                PreferenceHelper.getInstance().clear(ExmineMoreActivity.this);
                MobclickAgent.onProfileSignOff();
                Intent intent = new Intent(ExmineMoreActivity.this, LoginNewActivity.class);
                // CLEAR_TASK combined with NEW_TASK removes this and every other activity in the
                // task, so Back cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, "post", params, "api/User.Account/logout");
    }

    /**
     * Repeated calls reuse one dialog and never call show on it while it is already showing.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
