/*
 * Lets the user change their nickname and avatar. The current values arrive as intent extras and
 * fill the avatar preview and the nickname field. Tapping the avatar area opens a source chooser
 * and then a square crop as wide as the screen. The cropped file is previewed at once and
 * uploaded, and the resulting URL is posted together with the current nickname. The save button
 * posts only the nickname and closes the screen when the server answers with code "0".
 */
package com.welverex.sns.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.picker.ImageCropPicker;
import com.welverex.sns.utils.ImageSourceChooser;
import com.welverex.sns.utils.LogUtil;
import com.welverex.sns.utils.NetworkUtils;
import com.welverex.sns.utils.OssUploader;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.CircleImageView;

import java.util.HashMap;

public class EditProfileActivity extends BaseActivity{

    @BindView(R.id.head_img)
    CircleImageView headImg;
    @BindView(R.id.rl_head_contain)
    RelativeLayout rlHeadContain;
    @BindView(R.id.et_nick_name)
    EditText etNickName;
    @BindView(R.id.btn_save)
    TextView btnSave;
    /**
     * Starts as the avatar URL passed in the intent, and after a crop it holds the local path of
     * the cropped image instead.
     */
    private String avatarUrl;
    private String nickName;
    private OssUploader ossUploader;
    private int cropSize;
    private float cropHeight;
    private float cropWidth;
    private int screenWidth;
    private ImageSourceChooser imageSourceChooser;

    @Override
    public int getLayoutId() {
        return R.layout.edit_profile_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageSourceChooser = new ImageSourceChooser(this);
        screenWidth = NetworkUtils.getScreenWidth(this);
        // cropSize, cropWidth and cropHeight all equal the screen width, so the crop is always
        // square; for example, a 1080 px wide screen asks for a 1080 by 1080 crop.
        cropSize = screenWidth;
        cropWidth = screenWidth;
        cropHeight = cropSize;
        ossUploader = new OssUploader();

    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        nickName = getIntent().getStringExtra("exmine_nick_name");
        avatarUrl = getIntent().getStringExtra("exmine_user_avator");
    }

    @Override
    public void initView() {
        super.initView();
        Glide.with(EditProfileActivity.this).load(avatarUrl).into(headImg);
        etNickName.setText(nickName);
        // Puts the cursor after the last character, so typing adds to the end of the existing
        // nickname.
        etNickName.setSelection(etNickName.getText().length());

    }

    @OnClick({R.id.rl_head_contain,R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_head_contain:
                // Only the pick option leads anywhere; cancelling the chooser changes nothing.
                imageSourceChooser.show(new ImageSourceChooser.ImageSourceListener() {
                    @Override
                    public void onPickSelected() {
                        pickAvatar();
                    }

                    @Override
                    public void onCancelSelected() {

                    }
                });
                break;
            case R.id.btn_save:
                // The name is trimmed before the check, so a name of only spaces counts as empty
                // and is never sent.
                if (TextUtils.isEmpty(etNickName.getText().toString().trim())){
                    ToastUtils.show(this,"昵称不能为空");
                }else {
                    HashMap<String, Object> param = new HashMap<>();
                    // Only the nickname goes with this request; a new avatar is posted separately
                    // by updateProfile once its upload finishes.
                    param.put("nickname",etNickName.getText().toString().trim());
                    HttpClient.getInstance().request(new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                            // The server reports success with the string code "0". Any other code
                            // keeps the screen open and shows the server's message.
                            if ("0".equals(baseBean.getCode())) {
                                finish();
                            }else {
                                ToastUtils.show(EditProfileActivity.this,baseBean.getMsg());
                            }
                        }

                        @Override
                        public void onFail(Object error) {
                            ToastUtils.show(EditProfileActivity.this, R.string.network_error);
                        }
                    }, "post", param, "api/User.Info/update");
                }
                break;
        }
    }



    /**
     * Sends the uploaded avatar URL together with the nickname as the field reads at that moment.
     * A successful reply does nothing further, so the screen stays open, and only a non-zero code
     * is shown to the user.
     */
    private void updateProfile(String url) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("avatar",url);
        param.put("nickname",etNickName.getText().toString().trim());
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(result.toString(), BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    ToastUtils.show(EditProfileActivity.this,baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", param, "api/User.Info/update");
    }

    /**
     * The parameter is the local path of the cropped image. The profile is updated only after
     * the upload succeeds, using the URL that getUrl derives from the upload response.
     */
    private void uploadAvatar(String localPath) {
        ossUploader.upload(localPath, new UploadCallback() {
            @Override
            public void onUploadSuccess(Object request, Object result, String objectKey) {
                updateProfile(ossUploader.getUrl(objectKey));
            }

            @Override
            public void onUploadFailure(Object request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                ToastUtils.show(EditProfileActivity.this, R.string.pic_upload_fail);
            }
        });
    }

    private void pickAvatar() {
        // Asks for a crop of cropWidth by cropHeight. A failed crop is ignored, which leaves the
        // previous avatar and preview in place.
        ImageCropPicker.getInstance()
                .crop(this, new ImageCropPicker.CropCallback() {
                    @Override
                    public void onCropped(Object result) {
                        // The crop result replaces avatarUrl, so from here on it is a local file
                        // path rather than the URL passed in by the intent.
                        avatarUrl = result.toString();
                        LogUtil.log("crop()", "");
                        // Shows the cropped image before the upload runs, so the preview changes
                        // even if the upload later fails.
                        Glide.with(EditProfileActivity.this).load(avatarUrl).into(headImg);
                        uploadAvatar(avatarUrl);
                    }

                    @Override
                    public void onCropFailed(ImageRadioResultEvent error) {

                    }
                }, cropWidth, cropHeight);
    }
}
