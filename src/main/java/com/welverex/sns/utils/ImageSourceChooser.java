package com.welverex.sns.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a picture should come from ("pick from album" or "cancel"), and requests the
 * permissions picking and recording need.
 */
public class ImageSourceChooser {
    public static final int REQUEST_CODE_PERMISSIONS = 0x1101;
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface ImageSourceListener {
        void onPickSelected();

        void onCancelSelected();
    }

    public interface PermissionCallback {
        void onGranted();
    }

    private Activity activity;

    public ImageSourceChooser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Binds the chooser to the screen being created. Nothing of it is kept in the saved state, so
     * savedInstanceState is not read.
     */
    public void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void show(final ImageSourceListener listener) {
        String[] items = {"从相册选择", "取消"};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (which == 0) {
                            listener.onPickSelected();
                        } else {
                            listener.onCancelSelected();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancelSelected();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Asks the system for the permissions not granted yet. When all are granted already, the
     * callback (if any) runs at once; otherwise the answer goes to the activity's
     * onRequestPermissionsResult.
     */
    public void requestPermissions(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!AndPermission.hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }
}
