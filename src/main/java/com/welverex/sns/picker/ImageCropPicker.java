package com.welverex.sns.picker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.e.a.c_2;
import cn.finalteam.rxgalleryfinal.e.a.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures through the system picker. crop cuts the picked picture to the centre at the
 * asked aspect, scales it to the asked size and saves it as a JPEG in the cache dir; pickImages
 * hands back local copies of the picked pictures. The picker's answer comes to a headless
 * fragment added to the calling activity, so the activity needs no onActivityResult of its own.
 */
public class ImageCropPicker {

    private static final String FRAGMENT_TAG = "image_crop_picker";
    private static final int REQUEST_CROP = 0x51;
    private static final int REQUEST_PICK = 0x52;

    public interface CropCallback {
        void onCropped(Object path);

        void onCropFailed(d_2 error);
    }

    public interface PickCallback {
        void onPicked(c_2 result);
    }

    private static ImageCropPicker instance;

    private CropCallback cropCallback;
    private float cropWidth;
    private float cropHeight;
    private PickCallback pickCallback;
    private int maxCount;

    public static synchronized ImageCropPicker getInstance() {
        if (instance == null) {
            instance = new ImageCropPicker();
        }
        return instance;
    }

    public void crop(Activity activity, CropCallback callback, float w, float h) {
        cropCallback = callback;
        cropWidth = w;
        cropHeight = h;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        resultFragment(activity).startActivityForResult(intent, REQUEST_CROP);
    }

    public void pickImages(Activity activity, int max, PickCallback callback) {
        pickCallback = callback;
        maxCount = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        resultFragment(activity).startActivityForResult(intent, REQUEST_PICK);
    }

    private static ResultFragment resultFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    private void onResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            CropCallback callback = cropCallback;
            cropCallback = null;
            if (callback == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null || data.getData() == null) {
                callback.onCropFailed(new d_2("no picture picked"));
                return;
            }
            try {
                callback.onCropped(cropToFile(context, data.getData()));
            } catch (Exception e) {
                callback.onCropFailed(new d_2("crop failed: " + e.getMessage()));
            }
        } else if (requestCode == REQUEST_PICK) {
            PickCallback callback = pickCallback;
            pickCallback = null;
            if (callback == null || resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<MediaBean> beans = new ArrayList<>();
            for (Uri uri : uris) {
                if (beans.size() >= maxCount) {
                    break;
                }
                try {
                    beans.add(new MediaBean(localPath(context, uri)));
                } catch (IOException e) {
                    cn.finalteam.rxgalleryfinal.g.h.a("pickImages: cannot read " + uri + ": " + e.getMessage());
                }
            }
            if (!beans.isEmpty()) {
                callback.onPicked(new c_2(beans));
            }
        }
    }

    /**
     * A file path for the picture: file URIs as they are, anything else copied into the cache
     * dir.
     */
    private static String localPath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(context.getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    private String cropToFile(Context context, Uri uri) throws IOException {
        int outW = Math.max(1, Math.round(cropWidth));
        int outH = Math.max(1, Math.round(cropHeight));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, uri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // halve while the picture stays at least as large as the output
        while (bounds.outWidth / (options.inSampleSize * 2) >= outW
                && bounds.outHeight / (options.inSampleSize * 2) >= outH) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(context, uri, options);
        if (source == null) {
            throw new IOException("not a picture");
        }
        // the largest centred box with the output's aspect
        int boxW = source.getWidth();
        int boxH = Math.round(boxW * (float) outH / outW);
        if (boxH > source.getHeight()) {
            boxH = source.getHeight();
            boxW = Math.max(1, Math.round(boxH * (float) outW / outH));
        }
        Bitmap box = Bitmap.createBitmap(source, (source.getWidth() - boxW) / 2, (source.getHeight() - boxH) / 2, boxW, boxH);
        Bitmap scaled = Bitmap.createScaledBitmap(box, outW, outH, true);

        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Receives the picker's answer for the activity it was added to; it stays there for the next
     * pick.
     */
    public static class ResultFragment extends Fragment {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            getInstance().onResult(activity, requestCode, resultCode, data);
        }
    }
}
