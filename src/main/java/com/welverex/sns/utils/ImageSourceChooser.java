/*
 * Shows a two-item dialog (album or cancel) that reports the choice through ImageSourceListener.
 * It also checks the record-audio and storage permissions with AndPermission and asks the system
 * only for those that are missing. The answer to that request reaches the activity's
 * onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS. The PermissionCallback runs only when
 * nothing is missing.
 */
package com.welverex.sns.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/** Asks where a picture comes from (album or cancel); requests the permissions picking and recording need. */
public class ImageSourceChooser {
    /**
     * Sent with the permission request so the activity can recognise the answer as this class's.
     */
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

    /** Nothing is kept in the saved state. */
    public void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void show(final ImageSourceListener listener) {
        String[] items = {"从相册选择", "取消"};
        // Item 0 picks from the album. Item 1, a back-press or an outside tap call
        // onCancelSelected. dismiss does not fire the cancel listener, so each choice is reported
        // once.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> {
                    d.dismiss();
                    if (which == 0) {
                        listener.onPickSelected();
                    } else {
                        listener.onCancelSelected();
                    }
                })
                .setOnCancelListener(d -> listener.onCancelSelected())
                .create();
        dialog.show();
    }

    /** Asks for missing permissions (answer to onRequestPermissionsResult); if none, the callback runs at once. */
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
        // Below API 23 this branch is skipped, so the method returns without requesting anything
        // or calling back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }
}
