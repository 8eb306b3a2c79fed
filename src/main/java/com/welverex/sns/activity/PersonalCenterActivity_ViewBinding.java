/*
 * Connects a PersonalCenterActivity to the views of its layout. The constructor looks up each view
 * by id inside the source view, casts it to the type of its field and stores it on the target. Ten
 * of those views also get a click listener that forwards to a method of the activity. Each clicked
 * view is also kept in a private field here, so that unbind can later detach its listener. The
 * binding lasts from the constructor until one unbind call, which clears every field the
 * constructor set; a second call throws. The header follow button and the lower follow button both
 * route to the same addOrCancelFollow method.
 */
package com.welverex.sns.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;
import com.welverex.sns.view.GradeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PersonalCenterActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind nulls it, and unbind treats that
   * null as the sign that the bindings were already cleared.
   */
  private PersonalCenterActivity target;

  /**
   * Holds the header follow button as a plain View only so unbind can remove its listener. The
   * typed reference lives on the target as userFollowBtn and is cleared on its own.
   */
  private View viewUserFollowBtn;

  private View viewBack;

  private View viewMore;

  private View viewVoiceSignature;

  private View viewFollow;

  private View viewCheckWechat;

  private View viewPhotoMore;

  private View viewVideoMore;

  private View viewVideoCall;

  /**
   * The text chat view has no field on the target, so this is the only reference the binding keeps
   * to it.
   */
  private View viewTextChat;

  /**
   * Must run on the UI thread. Each required lookup throws if the id is missing from source or the
   * view has the wrong type, and the description string names the field in that error. A layout
   * change that drops or retypes a view therefore fails here instead of leaving a null field to
   * break later. Each clickable view is found, cast, remembered and wired before the next lookup
   * starts.
   */
  @UiThread
  public PersonalCenterActivity_ViewBinding(final PersonalCenterActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each clickable view. It carries the view to both the typed
    // target field and the private view field.
    View view;
    target.hobbyLabel = Utils.findRequiredViewAsType(source, R.id.hobby_label, "field 'hobbyLabel'", TextView.class);
    target.hobbyTv = Utils.findRequiredViewAsType(source, R.id.hobby_tv, "field 'hobbyTv'", TextView.class);
    target.photoDivider = Utils.findRequiredView(source, R.id.photo_divider, "field 'photoDivider'");
    // One lookup serves both the field and the click method, which is why the description names
    // both. castView then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.user_follow_btn, "field 'userFollowBtn' and method 'addOrCancelFollow'");
    target.userFollowBtn = Utils.castView(view, R.id.user_follow_btn, "field 'userFollowBtn'", Button.class);
    viewUserFollowBtn = view;
    // Listeners of this kind share one enabled flag, so a click on any debounced view blocks
    // further debounced clicks until the main thread has run once more. A fast double tap
    // therefore reaches addOrCancelFollow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addOrCancelFollow();
      }
    });
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.bg_img, "field 'imgCover'", ImageView.class);
    target.dividerView = Utils.findRequiredView(source, R.id.divider_view, "field 'dividerView'");
    target.addressLabel = Utils.findRequiredViewAsType(source, R.id.address_label, "field 'addressLabel'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'rlTitle'", RelativeLayout.class);
    // The back image is bound to imgBack and also forwards its clicks to the activity's back
    // method.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'imgBack' and method 'back'");
    target.imgBack = Utils.castView(view, R.id.back_img, "field 'imgBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.imgVipFlag = Utils.findRequiredViewAsType(source, R.id.vip_flag_img, "field 'imgVipFlag'", ImageView.class);
    target.gradeView = Utils.findRequiredViewAsType(source, R.id.grade_view, "field 'gradeView'", GradeView.class);
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.nick_name_tv, "field 'tvNickName'", TextView.class);
    target.tvAnchorType = Utils.findRequiredViewAsType(source, R.id.anchor_type_tv, "field 'tvAnchorType'", TextView.class);
    // The more image is bound to imgMore and forwards its clicks to more().
    view = Utils.findRequiredView(source, R.id.more_img, "field 'imgMore' and method 'more'");
    target.imgMore = Utils.castView(view, R.id.more_img, "field 'imgMore'", ImageView.class);
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.more();
      }
    });
    target.rlAnchorId = Utils.findRequiredViewAsType(source, R.id.anchor_id_layout, "field 'rlAnchorId'", RelativeLayout.class);
    target.imgAnchorOnlineStatus = Utils.findRequiredViewAsType(source, R.id.anchor_online_status_img, "field 'imgAnchorOnlineStatus'", ImageView.class);
    // Only this image takes clicks for the voice signature, which go to playVoiceSignature. The
    // play icon, seconds label and empty-state image bound just below have no listener.
    view = Utils.findRequiredView(source, R.id.voice_signature_img, "field 'imgVoiceSignature' and method 'playVoiceSignature'");
    target.imgVoiceSignature = Utils.castView(view, R.id.voice_signature_img, "field 'imgVoiceSignature'", ImageView.class);
    viewVoiceSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playVoiceSignature();
      }
    });
    target.imgVoiceSignaturePlay = Utils.findRequiredViewAsType(source, R.id.voice_signature_play_img, "field 'imgVoiceSignaturePlay'", ImageView.class);
    target.tvVoiceSignatureTime = Utils.findRequiredViewAsType(source, R.id.voice_seconds_tv, "field 'tvVoiceSignatureTime'", TextView.class);
    target.imgNoVoiceSignature = Utils.findRequiredViewAsType(source, R.id.no_voice_signature, "field 'imgNoVoiceSignature'", ImageView.class);
    target.tvAnchorId = Utils.findRequiredViewAsType(source, R.id.anchor_id_tv, "field 'tvAnchorId'", TextView.class);
    target.rlCommonUserId = Utils.findRequiredViewAsType(source, R.id.user_id_layout, "field 'rlCommonUserId'", RelativeLayout.class);
    target.imgUserOnlineStatus = Utils.findRequiredViewAsType(source, R.id.user_online_status_img, "field 'imgUserOnlineStatus'", ImageView.class);
    target.tvUserId = Utils.findRequiredViewAsType(source, R.id.user_id_tv, "field 'tvUserId'", TextView.class);
    target.imgHead = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'imgHead'", ImageView.class);
    target.rlQuote = Utils.findRequiredViewAsType(source, R.id.quote_layout, "field 'rlQuote'", RelativeLayout.class);
    target.rlVideoQuote = Utils.findRequiredViewAsType(source, R.id.video_quote_layout, "field 'rlVideoQuote'", RelativeLayout.class);
    target.tvVideoQuote = Utils.findRequiredViewAsType(source, R.id.video_quote, "field 'tvVideoQuote'", TextView.class);
    // A second follow control that calls the same addOrCancelFollow as userFollowBtn. Whatever
    // either button shows afterwards is left to that one method.
    view = Utils.findRequiredView(source, R.id.follow_btn, "field 'btnFollow' and method 'addOrCancelFollow'");
    target.btnFollow = Utils.castView(view, R.id.follow_btn, "field 'btnFollow'", Button.class);
    viewFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addOrCancelFollow();
      }
    });
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'tvAddress'", TextView.class);
    target.tvProfession = Utils.findRequiredViewAsType(source, R.id.profession_tv, "field 'tvProfession'", TextView.class);
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.age_tv, "field 'tvAge'", TextView.class);
    target.tvConstellation = Utils.findRequiredViewAsType(source, R.id.constellation_tv, "field 'tvConstellation'", TextView.class);
    target.rlWechat = Utils.findRequiredViewAsType(source, R.id.wechat_layout, "field 'rlWechat'", RelativeLayout.class);
    target.rlSignature = Utils.findRequiredViewAsType(source, R.id.signature_layout, "field 'rlSignature'", RelativeLayout.class);
    target.tvWechatNum = Utils.findRequiredViewAsType(source, R.id.wechat_num_tv, "field 'tvWechatNum'", TextView.class);
    target.imgWechatCover = Utils.findRequiredViewAsType(source, R.id.wechat_num_cover_img, "field 'imgWechatCover'", ImageView.class);
    // The wechat text view is clickable and hands off to checkOrCopyWechat. The number and cover
    // image next to it are bound without listeners.
    view = Utils.findRequiredView(source, R.id.check_wechat_tv, "field 'tvCheckWechat' and method 'checkOrCopyWechat'");
    target.tvCheckWechat = Utils.castView(view, R.id.check_wechat_tv, "field 'tvCheckWechat'", TextView.class);
    viewCheckWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkOrCopyWechat();
      }
    });
    // The photo and video "more" links each get their own listener and their own view field, so
    // unbind can detach them separately.
    view = Utils.findRequiredView(source, R.id.photo_more_tv, "field 'tvPhotoCheckMore' and method 'checkMorePhoto'");
    target.tvPhotoCheckMore = Utils.castView(view, R.id.photo_more_tv, "field 'tvPhotoCheckMore'", TextView.class);
    viewPhotoMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkMorePhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_more_tv, "field 'tvVideoCheckMore' and method 'checkMoreVideo'");
    target.tvVideoCheckMore = Utils.castView(view, R.id.video_more_tv, "field 'tvVideoCheckMore'", TextView.class);
    viewVideoMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkMoreVideo();
      }
    });
    target.tvSignature = Utils.findRequiredViewAsType(source, R.id.signature_tv, "field 'tvSignature'", TextView.class);
    target.rvGuard = Utils.findRequiredViewAsType(source, R.id.guard_rv, "field 'rvGuard'", RecyclerView.class);
    target.rvPhoto = Utils.findRequiredViewAsType(source, R.id.photo_rv, "field 'rvPhoto'", RecyclerView.class);
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'rlVideo'", RelativeLayout.class);
    target.rlGuardContain = Utils.findRequiredViewAsType(source, R.id.rl_guard_contain, "field 'rlGuardContain'", RelativeLayout.class);
    target.rvVideo = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'rvVideo'", RecyclerView.class);
    target.llChat = Utils.findRequiredViewAsType(source, R.id.chat_layout, "field 'llChat'", LinearLayout.class);
    target.tvPhototips = Utils.findRequiredViewAsType(source, R.id.tv_photo_tips, "field 'tvPhototips'", TextView.class);
    // The video call image forwards its clicks to onVideoCallClick and is stored on the target as
    // tvCallImg.
    view = Utils.findRequiredView(source, R.id.video_call_img, "field 'tvCallImg' and method 'onVideoCallClick'");
    target.tvCallImg = Utils.castView(view, R.id.video_call_img, "field 'tvCallImg'", ImageView.class);
    viewVideoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideoCallClick();
      }
    });
    // Bound only for its click. With no target field, unbind reaches this view only through
    // viewTextChat.
    view = Utils.findRequiredView(source, R.id.text_chat_img, "method 'messageChat'");
    viewTextChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.messageChat();
      }
    });
  }

  /**
   * Call this once. It reads and nulls target first, so a second call sees null and throws rather
   * than clearing the fields again. The CallSuper annotation requires any override to call this
   * method.
   */
  @Override
  @CallSuper
  public void unbind() {
    PersonalCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor stored on the activity, so the activity holds no
    // views after unbinding. The text chat view has no target field and so is not listed.
    target.hobbyLabel = null;
    target.hobbyTv = null;
    target.photoDivider = null;
    target.userFollowBtn = null;
    target.smartRefreshLayout = null;
    target.scrollView = null;
    target.imgCover = null;
    target.dividerView = null;
    target.addressLabel = null;
    target.rlTitle = null;
    target.imgBack = null;
    target.imgVipFlag = null;
    target.gradeView = null;
    target.tvNickName = null;
    target.tvAnchorType = null;
    target.imgMore = null;
    target.rlAnchorId = null;
    target.imgAnchorOnlineStatus = null;
    target.imgVoiceSignature = null;
    target.imgVoiceSignaturePlay = null;
    target.tvVoiceSignatureTime = null;
    target.imgNoVoiceSignature = null;
    target.tvAnchorId = null;
    target.rlCommonUserId = null;
    target.imgUserOnlineStatus = null;
    target.tvUserId = null;
    target.imgHead = null;
    target.rlQuote = null;
    target.rlVideoQuote = null;
    target.tvVideoQuote = null;
    target.btnFollow = null;
    target.tvAddress = null;
    target.tvProfession = null;
    target.tvAge = null;
    target.tvConstellation = null;
    target.rlWechat = null;
    target.rlSignature = null;
    target.tvWechatNum = null;
    target.imgWechatCover = null;
    target.tvCheckWechat = null;
    target.tvPhotoCheckMore = null;
    target.tvVideoCheckMore = null;
    target.tvSignature = null;
    target.rvGuard = null;
    target.rvPhoto = null;
    target.rlVideo = null;
    target.rlGuardContain = null;
    target.rvVideo = null;
    target.llChat = null;
    target.tvPhototips = null;
    target.tvCallImg = null;

    // Each listener captured the constructor's target and would keep calling into the activity.
    // Removing the listeners before dropping the references stops that after unbind.
    viewUserFollowBtn.setOnClickListener(null);
    viewUserFollowBtn = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewVoiceSignature.setOnClickListener(null);
    viewVoiceSignature = null;
    viewFollow.setOnClickListener(null);
    viewFollow = null;
    viewCheckWechat.setOnClickListener(null);
    viewCheckWechat = null;
    viewPhotoMore.setOnClickListener(null);
    viewPhotoMore = null;
    viewVideoMore.setOnClickListener(null);
    viewVideoMore = null;
    viewVideoCall.setOnClickListener(null);
    viewVideoCall = null;
    viewTextChat.setOnClickListener(null);
    viewTextChat = null;
  }
}
