/*
 * Collects feedback text, a contact string and pictures shown in a grid. On submit, if pictures
 * are present and not yet uploaded, each path is uploaded separately. Every successful upload adds
 * a URL, and the last one triggers the feedback post with the URLs joined by commas. With no
 * pictures, or when all are already uploaded, submit posts straight away. A response code of "0"
 * shows a success toast and closes the screen; any other code shows the server's message.
 */
package com.welverex.sns.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.welverex.sns.R;
import com.welverex.sns.adapter.PicAddAdapter;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.net.HttpClient;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.upload.UploadCallback;
import com.welverex.sns.picker.ImageCropPicker;
import com.welverex.sns.utils.OssUploader;
import com.welverex.sns.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.contact_edt)
    EditText            edtContact;
    @BindView(R.id.feed_back_edt)
    EditText            edtFeedBack;
    @BindView(R.id.submit_btn)
    Button              btnSubmit;
    @BindView(R.id.pic_rv)
    GridView            picGrid;
    @BindView(R.id.back_img)
    ImageView           imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    private PicAddAdapter       picAdapter;
    private OssUploader         uploader;
    private List<String>        picPaths;
    private List<String>        uploadedUrls;
    /**
     * Becomes true once every picked picture has a URL; after that, submit sends again without
     * uploading, until a picture is added or removed.
     */
    private boolean             uploaded;

    @Override
    public int getLayoutId() {
        return R.layout.activity_opinion_feedback;
    }

    @Override
    public void initView() {
        super.initView();
        tvTitle.setText("意见反馈");
        picPaths = new ArrayList<>();
        picAdapter = new PicAddAdapter(this, picPaths);
        picAdapter.setOnPicListener(adapterListener);
        picGrid.setAdapter(picAdapter);

        uploader = new OssUploader();
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }


    @OnClick(R.id.submit_btn)
    public void submit() {
        // Three cases post without uploading: the list is null, the list is empty, or every
        // picture was already uploaded since the last change.
        if (picPaths == null || picPaths.isEmpty() || uploaded) {
            submitFeedback();
            return;
        }
        showLoading();
        // Earlier URLs are cleared so the count check in onUploadSuccess compares only this
        // round's uploads against picPaths.
        if (uploadedUrls != null) {
            uploadedUrls.clear();
        }
        // Each path gets its own upload with the shared callback; URLs are appended in the order
        // their callbacks arrive.
        for (String path : picPaths) {
            uploader.upload(path, uploadCallback);
        }
    }

    private void submitFeedback() {
        showLoading();
        HttpClient.getInstance().request(requestCallback, "post", buildFeedbackParams(), "api/User.Info/feedback");
    }

    private HashMap<String, String> buildFeedbackParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", edtFeedBack.getText().toString());
        params.put("images", joinUploadedImages());
        params.put("contact", edtContact.getText().toString().trim());
        return params;
    }

    /**
     * Example: ["a", "b", "c"] gives "a,b,c", and a single URL gives just that URL; a null or
     * empty list gives the empty string.
     */
    private String joinUploadedImages() {
        String urls = "";
        if (uploadedUrls != null && !uploadedUrls.isEmpty()) {
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (i == (uploadedUrls.size() - 1)) {
                    urls += uploadedUrls.get(i);
                } else {
                    urls += uploadedUrls.get(i) + ",";
                }
            }
        }
        return urls;
    }

    private HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onFail(Object error) {
            hideLoading();
        }

        @Override
        public void onSuccess(Object data) {
            hideLoading();
            BaseBean baseBean = new Gson().fromJson((String) data, BaseBean.class);
            if ("0".equals(baseBean.getCode())) {
                ToastUtils.show(FeedbackActivity.this, R.string.submit_success_toast);
                finish();
            } else {
                ToastUtils.show(FeedbackActivity.this, baseBean.getMsg());
            }
        }
    };

    private PicAddAdapter.OnPicListener adapterListener = new PicAddAdapter.OnPicListener() {
        @Override
        public void onRemove(int position) {
            // Removing a picture resets uploaded, so the next submit uploads the remaining
            // pictures again.
            picPaths.remove(position);
            uploaded = false;
            picAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAddClick() {
            // The picker is offered PicAddAdapter.MAX_PICS as its limit, and its result arrives in
            // pickListener.
            ImageCropPicker.getInstance().pickImages(FeedbackActivity.this, PicAddAdapter.MAX_PICS, pickListener);
        }
    };

    private ImageCropPicker.PickCallback pickListener = new ImageCropPicker.PickCallback() {
        @Override
        public void onPicked(ImageMultipleResultEvent result) {
            // New picks are appended to the existing paths, and the uploaded flag is reset.
            for (MediaBean bean : result.getResult()) {
                picPaths.add(bean.getOriginalPath());
            }
            uploaded = false;
            picAdapter.notifyDataSetChanged();
        }
    };

    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploadSuccess(Object request, Object result, String objectKey) {
            String url = uploader.getUrl(objectKey);

            if (uploadedUrls == null) {
                uploadedUrls = new ArrayList<>();
            }
            uploadedUrls.add(url);
            // Only when the URL count reaches the path count, for example 3 of 3, does the post go
            // out; earlier successes only accumulate.
            if (uploadedUrls.size() == picPaths.size()) {
                uploaded = true;
                submitFeedback();
            }
        }

        @Override
        public void onUploadFailure(Object request, ClientException clientError, ServiceException serviceError) {
            // A failure hides the loading and shows a toast, and no post is sent; collected URLs
            // stay in the list until the next submit clears them.
            ToastUtils.show(FeedbackActivity.this, R.string.pic_upload_fail);
            hideLoading();
        }
    };
}
