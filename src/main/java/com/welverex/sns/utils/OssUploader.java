/*
 * Uploads a local file with the Alibaba Cloud OSS SDK to the endpoint and bucket in the
 * configuration ConfigManager saved. Each request is signed locally with the stored user token. On
 * success the generated object key goes to the UploadCallback, and getUrl turns that key into
 * endpoint/bucket/key. Every result, success or failure, is posted through one main-looper
 * Handler, so callbacks run on the main thread whatever thread the SDK finishes on.
 */
package com.welverex.sns.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welverex.sns.App;
import com.welverex.sns.refoctbean.SystemConfigurationBean;
import com.welverex.sns.upload.UploadCallback;

import java.util.UUID;

/** Uploads with the OSS SDK to the configured store (oss_endpoint, oss_bucket), signed with the user token; callbacks on the main thread. */
public class OssUploader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void upload(String localPath, final UploadCallback callback) {
        SystemConfigurationBean config = ConfigManager.getInstance().getConfig();
        // Missing configuration is reported as a ClientException with a null request. It is posted
        // like any other failure, so the callback never runs inside upload itself.
        if (config == null || TextUtils.isEmpty(config.getOss_endpoint()) || TextUtils.isEmpty(config.getOss_bucket())) {
            deliverFailure(callback, null, new ClientException("no upload configuration"), null);
            return;
        }
        final String objectKey = buildObjectKey(localPath);
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access keeps the bucket in the path, matching the endpoint/bucket/key form
        // getUrl builds. A failed request is retried at most once.
        conf.setPathStyleAccessEnable(true);
        conf.setHttpDnsEnable(false);
        conf.setMaxErrorRetry(1);
        OSSClient client = new OSSClient(App.getInstance(), trimEndpoint(config.getOss_endpoint()),
                new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        // The token is read again each time a request is signed, and OSSUtils.sign
                        // receives it as both the access key id and the secret.
                        String token = PreferenceHelper.getInstance().getString("user_token", "");
                        return OSSUtils.sign(token, token, content);
                    }
                }, conf);
        PutObjectRequest request = new PutObjectRequest(config.getOss_bucket(), objectKey, localPath);
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(() -> callback.onUploadSuccess(request, result, objectKey));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                deliverFailure(callback, request, clientException, serviceException);
            }
        });
    }

    /** endpoint/bucket/objectKey, where the store serves the object. */
    public String getUrl(String objectKey) {
        SystemConfigurationBean config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            // Without a configuration the bare key is returned unchanged.
            return objectKey;
        }
        return trimEndpoint(config.getOss_endpoint()) + "/" + config.getOss_bucket() + "/" + objectKey;
    }

    private String buildObjectKey(String localPath) {
        String uid = PreferenceHelper.getInstance().getString("user_uid", "");
        // The extension comes from the part after the last slash, so dots in folder names are
        // ignored. For "photo.tar.gz" and uid 42 the key is app/42/<32 hex chars>.gz. A name
        // without a dot gets no extension, and an empty uid uses the guest folder.
        String name = localPath == null ? "" : localPath.substring(localPath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        return "app/" + (TextUtils.isEmpty(uid) ? "guest" : uid) + "/"
                + UUID.randomUUID().toString().replace("-", "") + extension;
    }

    /**
     * Strips surrounding spaces and every trailing slash, so "abc//" becomes "abc" and the joins
     * in getUrl add only one slash. A null endpoint becomes empty.
     */
    private static String trimEndpoint(String endpoint) {
        String value = endpoint == null ? "" : endpoint.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private void deliverFailure(final UploadCallback callback, final Object request,
                                final ClientException clientException, final ServiceException serviceException) {
        mainHandler.post(() -> callback.onUploadFailure(request, clientException, serviceException));
    }
}
