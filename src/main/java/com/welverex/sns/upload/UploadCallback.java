package com.welverex.sns.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * Result of one OssUploader upload, delivered on the main thread. objectKey is what
 * OssUploader.getUrl turns into the address the file is served at.
 */
public interface UploadCallback {

    void onUploadSuccess(Object request, Object result, String objectKey);

    void onUploadFailure(Object request, ClientException clientException, ServiceException serviceException);
}
