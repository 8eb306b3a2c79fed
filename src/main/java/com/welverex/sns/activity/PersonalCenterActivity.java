package com.welverex.sns.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.c.d_2;
import com.welverex.sns.R;
import com.welverex.sns.audio.AudioPlayer;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.refoctbean.VoiceBean;
import com.welverex.sns.utils.PreferenceHelper;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.GradeView;
import com.welverex.sns.view.ReportDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Personal page of the user given by the toUid extra. The views are bound by the committed
 * PersonalCenterActivity_ViewBinding, which sets these fields and calls the handlers below.
 */
public class PersonalCenterActivity extends BaseActivity {

    /**
     * How many photos or videos show before "check more" is tapped.
     */
    private static final int FEW = 3;

    TextView hobbyLabel;
    TextView hobbyTv;
    View photoDivider;
    Button userFollowBtn;
    SmartRefreshLayout smartRefreshLayout;
    NestedScrollView scrollView;
    ImageView imgCover;
    View dividerView;
    TextView addressLabel;
    RelativeLayout rlTitle;
    ImageView imgBack;
    ImageView imgVipFlag;
    GradeView gradeView;
    TextView tvNickName;
    TextView tvAnchorType;
    ImageView imgMore;
    RelativeLayout rlAnchorId;
    ImageView imgAnchorOnlineStatus;
    ImageView imgVoiceSignature;
    ImageView imgVoiceSignaturePlay;
    TextView tvVoiceSignatureTime;
    ImageView imgNoVoiceSignature;
    TextView tvAnchorId;
    RelativeLayout rlCommonUserId;
    ImageView imgUserOnlineStatus;
    TextView tvUserId;
    ImageView imgHead;
    RelativeLayout rlQuote;
    RelativeLayout rlVideoQuote;
    TextView tvVideoQuote;
    Button btnFollow;
    TextView tvAddress;
    TextView tvProfession;
    TextView tvAge;
    TextView tvConstellation;
    RelativeLayout rlWechat;
    RelativeLayout rlSignature;
    TextView tvWechatNum;
    ImageView imgWechatCover;
    TextView tvCheckWechat;
    TextView tvPhotoCheckMore;
    TextView tvVideoCheckMore;
    TextView tvSignature;
    RecyclerView rvGuard;
    RecyclerView rvPhoto;
    RelativeLayout rlVideo;
    RelativeLayout rlGuardContain;
    RecyclerView rvVideo;
    LinearLayout llChat;
    TextView tvPhototips;
    ImageView tvCallImg;

    private String toUid;
    private UserInfoBean userInfo;
    private boolean isFollow;
    private boolean wechatUncovered;
    private boolean voicePlaying;
    private AudioPlayer audioPlayer;
    private ReportDialog reportDialog;
    private BaseQuickAdapter<String, BaseViewHolder> photoAdapter;
    private BaseQuickAdapter<String, BaseViewHolder> videoAdapter;
    private BaseQuickAdapter<UserBaseBean, BaseViewHolder> guardAdapter;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        toUid = getIntent().getStringExtra("toUid");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void initView() {
        super.initView();
        photoAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.personal_center_photo_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                Glide.with(mContext).load(item).into((ImageView) helper.getView(R.id.personal_photo_img));
            }
        };
        videoAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.personal_center_photo_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.getView(R.id.personal_video_play_img).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(item).into((ImageView) helper.getView(R.id.personal_photo_img));
            }
        };
        guardAdapter = new BaseQuickAdapter<UserBaseBean, BaseViewHolder>(R.layout.personal_center_guard_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, UserBaseBean item) {
                Glide.with(mContext).load(item.getAvatar()).placeholder(R.mipmap.default_head)
                        .into((ImageView) helper.getView(R.id.guard_head_img));
                helper.setText(R.id.guard_name_tv, item.getNickname());
            }
        };
        setUpList(rvPhoto, new GridLayoutManager(this, FEW), photoAdapter);
        setUpList(rvVideo, new GridLayoutManager(this, FEW), videoAdapter);
        setUpList(rvGuard, new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false), guardAdapter);
        // There is no chat or call with oneself.
        String myUid = PreferenceHelper.getInstance().getString("user_uid", "");
        llChat.setVisibility(myUid.equals(toUid) ? View.GONE : View.VISIBLE);
    }

    private void setUpList(RecyclerView list, RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter) {
        list.setLayoutManager(manager);
        // The page scrolls as a whole inside the NestedScrollView.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        smartRefreshLayout.a(new d_2() {
            @Override
            public void a_(i refreshlayout) {
                loadUserInfo();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        showLoading();
        loadUserInfo();
    }

    private HashMap<String, String> buildUidParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        return params;
    }

    private void loadUserInfo() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                // The bound views are cleared once the screen is destroyed.
                if (isDestroyed()) {
                    return;
                }
                smartRefreshLayout.b(0);
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = new Gson().fromJson((String) result, type);
                if ("0".equals(bean.getCode())) {
                    showUserInfo(bean.getData());
                } else {
                    ToastUtils.show(PersonalCenterActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                if (isDestroyed()) {
                    return;
                }
                smartRefreshLayout.b(0);
                ToastUtils.show(PersonalCenterActivity.this, R.string.network_error);
            }
        }, "post", buildUidParams(), "api/User.Info/getInfo");
    }

    private void showUserInfo(UserInfoBean info) {
        userInfo = info;
        tvNickName.setText(info.getNickname());
        Glide.with(this).load(info.getAvatar() + "?x-oss-process=image/resize,h_150")
                .placeholder(R.mipmap.default_head).into(imgHead);
        if (!TextUtils.isEmpty(info.getCover())) {
            Glide.with(this).load(info.getCover()).into(imgCover);
        }
        showGrade(info);

        // Anchors and common users have their own id row, each with its own follow button.
        boolean anchor = "2".equals(info.getUser_type());
        int onlineIcon = "1".equals(info.getOnline())
                ? android.R.drawable.presence_online : android.R.drawable.presence_invisible;
        String id = getString(R.string.id_number, info.getUid());
        rlAnchorId.setVisibility(anchor ? View.VISIBLE : View.GONE);
        tvAnchorType.setVisibility(anchor ? View.VISIBLE : View.GONE);
        rlCommonUserId.setVisibility(anchor ? View.GONE : View.VISIBLE);
        tvAnchorId.setText(id);
        tvUserId.setText(id);
        imgAnchorOnlineStatus.setImageResource(onlineIcon);
        imgUserOnlineStatus.setImageResource(onlineIcon);
        isFollow = "1".equals(info.getIs_follow());
        showFollowState();

        showText(tvAge, TextUtils.isEmpty(info.getAge()) ? null : getString(R.string.age_text, info.getAge()));
        showText(tvConstellation, info.getConstellation());
        showText(tvProfession, info.getProfession());
        showText(tvAddress, info.getAddress());
        addressLabel.setVisibility(tvAddress.getVisibility());
        showText(hobbyTv, info.getHobby());
        hobbyLabel.setVisibility(hobbyTv.getVisibility());
        showText(tvSignature, info.getSignature());

        boolean hasVoice = hasVoice();
        rlSignature.setVisibility(hasVoice || !TextUtils.isEmpty(info.getSignature()) ? View.VISIBLE : View.GONE);
        imgNoVoiceSignature.setVisibility(hasVoice ? View.GONE : View.VISIBLE);
        imgVoiceSignaturePlay.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        tvVoiceSignatureTime.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        if (hasVoice) {
            tvVoiceSignatureTime.setText(info.getVoice().voice_time + "\"");
        }

        if (TextUtils.isEmpty(info.getVideo_price())) {
            rlQuote.setVisibility(View.GONE);
        } else {
            rlQuote.setVisibility(View.VISIBLE);
            tvVideoQuote.setText(getString(R.string.video_price_text, info.getVideo_price()));
        }

        // The number itself is filled in only when the user asks to see it.
        wechatUncovered = false;
        rlWechat.setVisibility(TextUtils.isEmpty(info.getWechat()) ? View.GONE : View.VISIBLE);
        tvWechatNum.setText("");
        imgWechatCover.setVisibility(View.VISIBLE);
        tvCheckWechat.setText(R.string.check_wechat_text);

        List<String> photos = info.getPhotos();
        boolean noPhoto = photos == null || photos.isEmpty();
        tvPhototips.setVisibility(noPhoto ? View.VISIBLE : View.GONE);
        rvPhoto.setVisibility(noPhoto ? View.GONE : View.VISIBLE);
        showFew(photos, photoAdapter, tvPhotoCheckMore);

        List<String> videos = info.getVideos();
        rlVideo.setVisibility(videos == null || videos.isEmpty() ? View.GONE : View.VISIBLE);
        showFew(videos, videoAdapter, tvVideoCheckMore);

        List<UserBaseBean> guards = info.getGuards();
        rlGuardContain.setVisibility(guards == null || guards.isEmpty() ? View.GONE : View.VISIBLE);
        guardAdapter.a(guards == null ? new ArrayList<UserBaseBean>() : new ArrayList<>(guards));
    }

    /**
     * svip wins over vip; the grade shows only when neither flag is "1" and a level is given, the
     * same choice FansAdapter makes for a row.
     */
    private void showGrade(UserInfoBean info) {
        if ("1".equals(info.getIs_svip())) {
            gradeView.setVisibility(View.GONE);
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(info.getIs_vip())) {
            gradeView.setVisibility(View.GONE);
            imgVipFlag.setVisibility(View.VISIBLE);
            imgVipFlag.setImageResource(R.mipmap.vip_flag);
        } else {
            imgVipFlag.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.getLevel())) {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setData("2".equals(info.getUser_type()), info.getLevel());
            } else {
                gradeView.setVisibility(View.GONE);
            }
        }
    }

    private void showText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private void showFew(List<String> all, BaseQuickAdapter<String, BaseViewHolder> adapter, TextView moreView) {
        List<String> list = all == null ? new ArrayList<String>() : all;
        moreView.setVisibility(list.size() > FEW ? View.VISIBLE : View.GONE);
        adapter.a(new ArrayList<>(list.subList(0, Math.min(FEW, list.size()))));
    }

    private void showAll(List<String> all, BaseQuickAdapter<String, BaseViewHolder> adapter, TextView moreView) {
        moreView.setVisibility(View.GONE);
        adapter.a(all == null ? new ArrayList<String>() : new ArrayList<>(all));
    }

    private boolean hasVoice() {
        VoiceBean voice = userInfo == null ? null : userInfo.getVoice();
        return voice != null && !TextUtils.isEmpty(voice.voice_url);
    }

    private void showFollowState() {
        int text = isFollow ? R.string.followed_text : R.string.follow_text;
        btnFollow.setText(text);
        userFollowBtn.setText(text);
    }

    void addOrCancelFollow() {
        if (userInfo == null) {
            return;
        }
        final String path = isFollow ? "api/User.Follow/cancel" : "api/User.Follow/add";
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                if (isDestroyed()) {
                    return;
                }
                if ("0".equals(bean.getCode())) {
                    isFollow = !isFollow;
                    showFollowState();
                } else {
                    ToastUtils.show(PersonalCenterActivity.this, bean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                ToastUtils.show(PersonalCenterActivity.this, R.string.network_error);
            }
        }, "post", buildUidParams(), path);
    }

    void back() {
        finish();
    }

    void more() {
        if (reportDialog == null) {
            reportDialog = new ReportDialog(this);
        }
        reportDialog.show();
    }

    void playVoiceSignature() {
        if (!hasVoice()) {
            imgNoVoiceSignature.setVisibility(View.VISIBLE);
            ToastUtils.show(this, R.string.no_voice_signature_toast);
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // A second tap while playing stops the clip.
        if (voicePlaying) {
            audioPlayer.stop();
            showVoicePlaying(false);
            return;
        }
        showVoicePlaying(true);
        audioPlayer.play(userInfo.getVoice().voice_url, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showVoicePlaying(false);
            }
        });
    }

    private void showVoicePlaying(boolean playing) {
        voicePlaying = playing;
        if (imgVoiceSignaturePlay != null) {
            imgVoiceSignaturePlay.setImageResource(playing
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /**
     * The first tap uncovers the number, the next ones copy it to the clipboard.
     */
    void checkOrCopyWechat() {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getWechat())) {
            return;
        }
        if (!wechatUncovered) {
            wechatUncovered = true;
            tvWechatNum.setText(userInfo.getWechat());
            imgWechatCover.setVisibility(View.GONE);
            tvCheckWechat.setText(R.string.copy_wechat_text);
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("wechat", userInfo.getWechat()));
        ToastUtils.show(this, R.string.wechat_copied_toast);
    }

    void checkMorePhoto() {
        if (userInfo != null) {
            showAll(userInfo.getPhotos(), photoAdapter, tvPhotoCheckMore);
        }
    }

    void checkMoreVideo() {
        if (userInfo != null) {
            showAll(userInfo.getVideos(), videoAdapter, tvVideoCheckMore);
        }
    }

    void onVideoCallClick() {
        showLoading();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                BaseBean bean = new Gson().fromJson((String) result, BaseBean.class);
                ToastUtils.show(PersonalCenterActivity.this, bean.getMsg());
            }

            @Override
            public void onFail(Object error) {
                hideLoading();
                ToastUtils.show(PersonalCenterActivity.this, R.string.network_error);
            }
        }, "post", buildUidParams(), "api/Room.Live/call");
    }

    void messageChat() {
        Intent intent = new Intent(this, ExmineChatActivity.class);
        intent.putExtra("toUid", toUid);
        if (userInfo != null) {
            intent.putExtra("to_nickname", userInfo.getNickname());
            intent.putExtra("to_avatar", userInfo.getAvatar());
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        super.onDestroy();
    }
}
