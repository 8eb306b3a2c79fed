/*
 * Presents an invite screen built from intent extras: the sender's nickname and avatar, an
 * optional still image, and an optional looping video drawn on a SurfaceView. afterInit creates
 * the MediaPlayer, registers the surface callback and then reads the extras. When a video URL is
 * present, playback is prepared asynchronously and starts once ready, and the prepared flag gates
 * pause and resume. Refusing posts the invite uid to the refuse endpoint and closes the screen at
 * once, without waiting for the reply. Accepting opens a tip dialog whose two buttons lead to the
 * charge screen or the earn-money helper, and both close this screen.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.CacheUtils;
import com.welverex.sns.utils.EarnMoneyHelper;
import com.welverex.sns.view.TipDialog;

import java.io.IOException;
import java.util.HashMap;

/**
 * 邀请界面
 */
public class FakeInviteActivity extends BaseActivity implements SurfaceHolder.Callback {
    @BindView(R.id.rl_invite_contain)
    RelativeLayout          rlInvite;
    @BindView(R.id.iv_fake_icon)
    ImageView               ivFakeIcon;
    @BindView(R.id.tv_fake_name)
    TextView                tvFakeName;
    @BindView(R.id.iv_fake_cancel)
    ImageView               ivCancel;
    @BindView(R.id.iv_fake_agree)
    ImageView               ivAgree;
    @BindView(R.id.surface_view)
    SurfaceView             surfaceView;
    @BindView(R.id.ivinvite_bg)
    ImageView               ivinviteBg;
    private MediaPlayer     mediaPlayer;
    private TipDialog       dialog;
    private String videoUrl;
    /** Set in onPrepared: start and pause are legal only from then on. */
    private boolean prepared;

    private String inviteToUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // 像素融合
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void afterInit() {
        super.afterInit();
        // Stores false under "is_pslcenter" in the shared cache each time this screen is set up.
        CacheUtils.getInstance().put("is_pslcenter", false);
        // The player must exist before the surface callback is registered and before
        // initInviteData configures it, because surfaceCreated and the data setup both use it.
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().addCallback(this);
        initInviteData();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_fake_invite;
    }

    @OnClick(R.id.iv_fake_cancel)
    protected void refuseInvite() {
        cn.finalteam.rxgalleryfinal.utils.Logger.i("refuseInvite() ====== " );

        // The request is sent and finish below closes the screen immediately; the success callback
        // only logs the returned code.
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object result) {
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                BaseBean baseBean = new Gson().fromJson((String) result, BaseBean.class);
                cn.finalteam.rxgalleryfinal.utils.Logger.i("refuseInvite() baseBean.getCode()= " + baseBean.getCode());
            }
        }, "post", buildInviteParams(), "api/Room.Live/refuseRecommendVideo");
        finish();
    }

    private HashMap<String, String> buildInviteParams() {
        HashMap<String, String> params = new HashMap<>();
        // to_uid comes from the "fromuser_invite_form_touid" extra and is null if that extra was
        // absent.
        params.put("to_uid", inviteToUid);
        return params;
    }

    @OnClick(R.id.iv_fake_agree)
    protected void acceptInvite() {
        showChargeDialog();
    }

    /**
     * The dialog is built on the first tap and reused afterwards; each button starts its target,
     * dismisses the dialog and finishes this screen.
     */
    private void showChargeDialog() {
        if (dialog == null) {
            String text = getString(R.string.charge_tips_by_gold_lack);
            dialog = new TipDialog(this, text, true);
            dialog.setConfirmText(getString(R.string.to_charge));
            dialog.setCancelText(getString(R.string.to_get_money));

            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FakeInviteActivity.this, ChargeActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EarnMoneyHelper(FakeInviteActivity.this).open();
                    dialog.dismiss();
                    finish();
                }
            });
        }
        dialog.show();
    }

    private void initInviteData() {
        Intent intent  = getIntent();
        String nickName = intent.getStringExtra("fromuser_nickname");
        String avatar   = intent.getStringExtra("fromuser_avatar");
        videoUrl  = intent.getStringExtra("fromuser_video_url");
        inviteToUid  = intent.getStringExtra("fromuser_invite_form_touid");
        String imageUrl  = intent.getStringExtra("fromuser_image_url");


        // Each extra is applied only when non-empty, so missing extras leave the layout defaults
        // in place; the avatar shows default_head while it loads.
        if (!TextUtils.isEmpty(nickName)) {
            tvFakeName.setText(nickName);
        }
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(this).load(avatar).placeholder(R.mipmap.default_head).into(ivFakeIcon);
        }

        // The background image view is shown only when an image URL is supplied.
        if (!TextUtils.isEmpty(imageUrl)) {
            ivinviteBg.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrl).into(ivinviteBg);
        }

        // Without a video URL the method stops here, and the background image, if any, stays
        // visible.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Uri uri = Uri.parse(videoUrl);
        if (uri == null) {
            return;
        }
        // The background image is hidden only after setDataSource succeeds; an IOException leaves
        // it showing and leaves prepared false.
        try {
            mediaPlayer.setDataSource(String.valueOf(uri));
            ivinviteBg.setVisibility(View.GONE);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  //设置音源流类型
            mediaPlayer.prepareAsync();
            // Start and looping are applied in onPrepared, because a player cannot start before
            // asynchronous preparation completes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pausing before preparation finishes would be an illegal player state, hence the flag
        // check.
        if (prepared) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes playback only once preparation has finished; before that, onPrepared starts it
        // instead.
        if (prepared) {
            mediaPlayer.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop then release frees the player; the field is nulled so that no later call reaches a
        // released instance.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaching the display when the surface appears lets frames render whether preparation
        // finishes before or after this point.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
