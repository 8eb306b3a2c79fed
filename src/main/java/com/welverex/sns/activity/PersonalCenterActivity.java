/*
 * Shows another user's profile and the actions on it, keyed by the toUid extra. initView attaches
 * the three Cells adapters and loads api/User.Info/getInfo, and loads it again on each
 * pull-to-refresh. Every server call goes through post, which sends to_uid and hands the body, or
 * null on failure, to answer. answer dispatches on the path's ending: getInfo fills the page
 * through showUserInfo, follow add or cancel updates the follow buttons, and a call answer is only
 * shown as a message. userInfo stays null until the first successful getInfo, and the handlers
 * that read it do nothing before then.
 */
package com.welverex.sns.activity;

import android.content.*;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.*;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.welverex.sns.R;
import com.welverex.sns.audio.AudioPlayer;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.*;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.utils.*;
import com.welverex.sns.view.*;

import java.util.*;

/** Personal page of toUid; the committed _ViewBinding sets the fields and calls the handlers. */
public class PersonalCenterActivity extends BaseActivity {
    private static final int PREVIEW_COUNT = 3; // photos or videos shown before "check more"

    TextView hobbyLabel, hobbyTv, addressLabel, tvNickName, tvAnchorType, tvVoiceSignatureTime, tvAnchorId, tvUserId,
            tvVideoQuote, tvAddress, tvProfession, tvAge, tvConstellation, tvWechatNum, tvCheckWechat, tvPhotoCheckMore,
            tvVideoCheckMore, tvSignature, tvPhototips;
    View photoDivider, dividerView;
    Button userFollowBtn, btnFollow;
    SmartRefreshLayout smartRefreshLayout;
    NestedScrollView scrollView;
    ImageView imgCover, imgBack, imgVipFlag, imgMore, imgAnchorOnlineStatus, imgVoiceSignature, imgVoiceSignaturePlay,
            imgNoVoiceSignature, imgUserOnlineStatus, imgHead, imgWechatCover, tvCallImg;
    GradeView gradeView;
    RelativeLayout rlTitle, rlAnchorId, rlCommonUserId, rlQuote, rlVideoQuote, rlWechat, rlSignature, rlVideo, rlGuardContain;
    RecyclerView rvGuard, rvPhoto, rvVideo;
    LinearLayout llChat;

    /**
     * voiceUrl is set by each getInfo and read by playVoiceSignature.
     */
    private String toUid, voiceUrl;
    private UserInfoBean userInfo;
    /**
     * Holds the last known follow state, which decides between add and cancel in
     * addOrCancelFollow.
     */
    private boolean isFollow;
    private final AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * Only the video instance shows the play icon on its cells.
     */
    private final Cells photoAdapter = new Cells(false), videoAdapter = new Cells(true), guardAdapter = new Cells(false);

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void initView() {
        toUid = getIntent().getStringExtra("toUid");
        rvPhoto.setAdapter(photoAdapter); // layout managers: in the layout
        rvVideo.setAdapter(videoAdapter);
        rvGuard.setAdapter(guardAdapter);
        vis(llChat, !PreferenceHelper.getInstance().getString("user_uid", "").equals(toUid)); // no chat or call with oneself
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh reloads the same data; answer ends the refresh indicator.
                post("api/User.Info/getInfo");
            }
        });
        post("api/User.Info/getInfo");
    }

    /** Cells of photo or video urls, or of guards. */
    private static class Cells extends BaseQuickAdapter<Object, BaseViewHolder> {
        final boolean video;

        Cells(boolean video) {
            super(R.layout.personal_center_photo_item, null);
            this.video = video;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Photo and video lists hold urls, and guard lists hold UserBaseBean. For a url the
            // name is null and the url itself is loaded.
            UserBaseBean user = item instanceof UserBaseBean ? (UserBaseBean) item : null;
            vis(helper.getView(R.id.personal_video_play_img), video);
            helper.setText(R.id.guard_name_tv, user == null ? null : user.getNickname());
            Glide.with(mContext).load(user == null ? item : user.getAvatar()).placeholder(R.mipmap.default_head)
                    .into((ImageView) helper.getView(R.id.personal_photo_img));
        }

        /** Shows the first max (more: if some are left out); true when any. */
        boolean show(List<?> all, View more, int max) {
            // Null is treated as an empty list.
            List<?> list = all == null ? new ArrayList<>() : all;
            // For example, with 5 photos and max 3, the more view shows and cells 0 to 2 are
            // bound.
            if (more != null) vis(more, list.size() > max);
            // subList is a view over the given list, so it is copied before it goes to the
            // adapter.
            setNewData(new ArrayList<>(list.subList(0, Math.min(max, list.size()))));
            return !list.isEmpty();
        }
    }

    /**
     * Returns shown so that calls can nest; vis(a, !vis(b, x)) shows exactly one of the two views.
     */
    private static boolean vis(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return shown;
    }

    /** Shows text or hides the view; true when shown. */
    private static boolean text(TextView view, String text) {
        view.setText(text);
        return vis(view, !TextUtils.isEmpty(text));
    }

    /** Posts to_uid; getInfo fills the page, follow sets the buttons, other answers are shown. */
    private void post(final String path) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                answer(path, (String) result);
            }

            @Override
            public void onFail(Object error) {
                // A failure passes a null body, which answer shows as a network error.
                answer(path, null);
            }
        }, "post", params, path);
    }

    private void answer(String path, String body) {
        hideLoading();
        if (isDestroyed()) return; // the bound views are cleared
        // Runs for every answer, follow and call included; the 0 is the delay in ms.
        smartRefreshLayout.finishRefresh(0);
        BaseBean<UserInfoBean> bean = body == null ? null
                : new Gson().<BaseBean<UserInfoBean>>fromJson(body, new TypeToken<BaseBean<UserInfoBean>>() {}.getType());
        // The order matters: an error code, or any call answer even with code "0", only shows the
        // message before the data branches are reached.
        if (bean == null) {
            ToastUtils.show(this, R.string.network_error);
        } else if (!"0".equals(bean.getCode()) || path.endsWith("call")) {
            ToastUtils.show(this, bean.getMsg());
        } else if (path.endsWith("getInfo")) {
            showUserInfo(bean.getData());
        } else {
            // Only Follow/add and Follow/cancel arrive here, and the follow state comes from the
            // answer's is_follow.
            showFollowState("1".equals(bean.getData().getIs_follow()));
        }
    }

    private void showUserInfo(UserInfoBean info) {
        userInfo = info;
        tvNickName.setText(info.getNickname());
        Glide.with(this).load(info.getAvatar()).placeholder(R.mipmap.default_head).into(imgHead);
        Glide.with(this).load(info.getCover()).into(imgCover);
        // svip wins over vip; without either the level shows, as FansAdapter decides
        boolean svip = "1".equals(info.getIs_svip()), anchor = "2".equals(info.getUser_type());
        // The flag shows for svip or vip, and the grade shows only when the flag is hidden and the
        // level is not empty. For example, vip "1" with svip "0" shows vip_flag and hides the
        // grade.
        imgVipFlag.setImageResource(svip ? R.mipmap.super_vip_flag : R.mipmap.vip_flag);
        vis(gradeView, !vis(imgVipFlag, svip || "1".equals(info.getIs_vip())) && !TextUtils.isEmpty(info.getLevel()));
        // The first argument is true for user_type "2".
        gradeView.setData(anchor, info.getLevel());
        // anchors and others have each an id row with a follow button
        vis(rlCommonUserId, !vis(tvAnchorType, vis(rlAnchorId, anchor)));
        tvAnchorId.setText(getString(R.string.id_number, info.getUid()));
        // Both id rows carry the same text; only one of them is visible.
        tvUserId.setText(tvAnchorId.getText());
        int onlineIcon = "1".equals(info.getOnline()) ? android.R.drawable.presence_online : android.R.drawable.presence_invisible;
        imgAnchorOnlineStatus.setImageResource(onlineIcon);
        imgUserOnlineStatus.setImageResource(onlineIcon);
        showFollowState("1".equals(info.getIs_follow()));

        text(tvAge, TextUtils.isEmpty(info.getAge()) ? null : getString(R.string.age_text, info.getAge()));
        text(tvConstellation, info.getConstellation());
        text(tvProfession, info.getProfession());
        // Each label follows the visibility of its text.
        vis(addressLabel, text(tvAddress, info.getAddress()));
        vis(hobbyLabel, text(hobbyTv, info.getHobby()));
        voiceUrl = info.getVoice() == null ? null : info.getVoice().voice_url;
        boolean voice = !TextUtils.isEmpty(voiceUrl);
        // The signature row shows when there is a text signature or a voice clip; text() runs
        // either way and sets tvSignature's own visibility.
        vis(rlSignature, text(tvSignature, info.getSignature()) | voice);
        // Exactly one of the play icon and the no-voice icon shows.
        vis(imgNoVoiceSignature, !vis(imgVoiceSignaturePlay, voice));
        // For example, voice_time 12 shows as 12".
        text(tvVoiceSignatureTime, voice ? info.getVoice().voice_time + "\"" : null);
        // An empty price hides the quote row.
        vis(rlQuote, text(tvVideoQuote, TextUtils.isEmpty(info.getVideo_price()) ? null
                : getString(R.string.video_price_text, info.getVideo_price())));
        // the WeChat number shows only when asked for
        vis(rlWechat, !TextUtils.isEmpty(info.getWechat()));
        // Every load hides the number again behind the cover. checkOrCopyWechat relies on this,
        // since an empty tvWechatNum means the number is not yet uncovered.
        tvWechatNum.setText("");
        vis(imgWechatCover, true);
        tvCheckWechat.setText(R.string.check_wechat_text);

        // With no photos, the tips text shows instead of the list.
        vis(tvPhototips, !vis(rvPhoto, photoAdapter.show(info.getPhotos(), tvPhotoCheckMore, PREVIEW_COUNT)));
        vis(rlVideo, videoAdapter.show(info.getVideos(), tvVideoCheckMore, PREVIEW_COUNT));
        // Guards have no more view and no limit.
        vis(rlGuardContain, guardAdapter.show(info.getGuards(), null, Integer.MAX_VALUE));
    }

    private void showFollowState(boolean follow) {
        isFollow = follow;
        btnFollow.setText(follow ? R.string.followed_text : R.string.follow_text);
        // Both follow buttons share the same text.
        userFollowBtn.setText(btnFollow.getText());
    }

    void addOrCancelFollow() {
        // The tap is ignored before the first getInfo; the answer then updates isFollow through
        // showFollowState.
        if (userInfo != null) post(isFollow ? "api/User.Follow/cancel" : "api/User.Follow/add");
    }

    void back() {
        finish();
    }

    void more() {
        new ReportDialog(this).show();
    }

    void playVoiceSignature() {
        if (!TextUtils.isEmpty(voiceUrl)) {
            // Plays with no completion listener; onDestroy stops the clip.
            audioPlayer.play(voiceUrl, null);
        } else {
            // Shows the no-voice icon again and tells the user.
            vis(imgNoVoiceSignature, true);
            ToastUtils.show(this, R.string.no_voice_signature_toast);
        }
    }

    /** The first tap uncovers the WeChat number, the next ones copy it. */
    void checkOrCopyWechat() {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getWechat())) return;
        // The first tap finds tvWechatNum empty and only uncovers the number. From the second tap
        // on, the number is also copied to the clipboard.
        if (tvWechatNum.length() > 0) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("wechat", userInfo.getWechat()));
            ToastUtils.show(this, R.string.wechat_copied_toast);
        }
        tvWechatNum.setText(userInfo.getWechat());
        vis(imgWechatCover, false);
        tvCheckWechat.setText(R.string.copy_wechat_text);
    }

    void checkMorePhoto() {
        // Integer.MAX_VALUE shows all items and hides the more view, since no list is longer than
        // that.
        if (userInfo != null) photoAdapter.show(userInfo.getPhotos(), tvPhotoCheckMore, Integer.MAX_VALUE);
    }

    void checkMoreVideo() {
        if (userInfo != null) videoAdapter.show(userInfo.getVideos(), tvVideoCheckMore, Integer.MAX_VALUE);
    }

    void onVideoCallClick() {
        // The call answer is only toasted; nothing is opened here.
        post("api/Room.Live/call");
    }

    void messageChat() {
        Intent intent = new Intent(this, ExmineChatActivity.class).putExtra("toUid", toUid);
        // Nickname and avatar are added only once the profile has loaded.
        if (userInfo != null) intent.putExtra("to_nickname", userInfo.getNickname()).putExtra("to_avatar", userInfo.getAvatar());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player so that a clip does not outlive the page.
        audioPlayer.stop();
        super.onDestroy();
    }
}
