/*
 * Both entry points store their callback and options on the single shared instance, then route the
 * system picker's answer through a ResultFragment found by tag, so the host activity does not need
 * to override onActivityResult. Request code 1 is a crop: one picture is centre-cut to the
 * cropW:cropH ratio, scaled to that size and written as JPEG. Code 2 is a pick: file URIs are used
 * in place, other URIs are copied into the cache, and at most maxCount are kept. A second request
 * made before the first answers replaces the stored callback.
 */
package com.welverex.sns.picker;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import java.io.*;
import java.util.*;

/** System picker answered to a headless fragment; crop saves a centred scaled JPEG in the cache. */
public class ImageCropPicker {
    private static final ImageCropPicker instance = new ImageCropPicker();
    /**
     * Set by crop and cleared just before its result is delivered, so each request is answered at
     * most once.
     */
    private CropCallback cropCallback;
    private PickCallback pickCallback;
    /**
     * Target size in pixels; cropToFile rounds both values and raises each to at least 1.
     */
    private float cropW, cropH;
    private int maxCount;

    public interface CropCallback {
        void onCropped(Object path);
        void onCropFailed(ImageRadioResultEvent error);
    }

    public interface PickCallback { void onPicked(ImageMultipleResultEvent result); }

    public static ImageCropPicker getInstance() { return instance; }

    public void crop(Activity activity, CropCallback cb, float w, float h) {
        cropCallback = cb;
        cropW = w;
        cropH = h;
        start(activity, false, 1);
    }

    public void pickImages(Activity activity, int max, PickCallback cb) {
        pickCallback = cb;
        maxCount = max;
        // Multiple selection is requested only when more than one picture is allowed.
        start(activity, max > 1, 2);
    }

    private static void start(Activity activity, boolean multiple, int code) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("picker");
        if (fragment == null) {
            // executePendingTransactions attaches the new fragment at once, so
            // startActivityForResult below is not called on a fragment that is not yet added.
            fm.beginTransaction().add(fragment = new ResultFragment(), "picker").commit();
            fm.executePendingTransactions();
        }
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), code);
    }

    private static String copy(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = open(context, uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file.getAbsolutePath();
    }

    private String cropToFile(Context context, Uri uri) throws IOException {
        int outW = Math.max(1, Math.round(cropW)), outH = Math.max(1, Math.round(cropH));
        Bitmap src;
        try (InputStream in = open(context, uri)) {
            if ((src = BitmapFactory.decodeStream(in)) == null) throw new IOException("not a picture");
        }
        // Takes the widest box of the target ratio. For a 1000x800 source and a 300x200 output, h
        // = 1000*200/300 = 667 fits. For a 300x600 output, h = 2000 is too tall, so h becomes 800
        // and w = 800*300/600 = 400.
        int w = src.getWidth(), h = Math.round(w * (float) outH / outW);
        if (h > src.getHeight()) w = Math.max(1, Math.round((h = src.getHeight()) * (float) outW / outH));
        // The offsets centre the box; in the 400-wide example, x = (1000-400)/2 = 300. Integer
        // halving puts any odd spare pixel on the right or bottom.
        Bitmap box = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        File file = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(box, outW, outH, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        // Also throws when the resolver returns no stream, so callers see a single IOException for
        // both a missing URI and an unreadable one.
        InputStream in = uri == null ? null : context.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("no picture picked");
        return in;
    }

    public static class ResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Context context = getActivity();
            ImageCropPicker picker = instance;
            CropCallback crop = picker.cropCallback;
            PickCallback pick = picker.pickCallback;
            // A cancelled or data-less result returns here before either callback is cleared or
            // called.
            if (context == null || resultCode != Activity.RESULT_OK || data == null) return;
            if (requestCode == 1 && crop != null) {
                picker.cropCallback = null;
                try {
                    crop.onCropped(picker.cropToFile(context, data.getData()));
                } catch (Exception e) {
                    // Any exception from decoding, cropping or writing, and one thrown by
                    // onCropped itself, is reported as a failure event.
                    crop.onCropFailed(new ImageRadioResultEvent("crop failed: " + e.getMessage()));
                }
            } else if (requestCode == 2 && pick != null) {
                picker.pickCallback = null;
                List<MediaBean> beans = new ArrayList<>();
                ClipData clip = data.getClipData();
                // Without ClipData a single URI comes in getData, so the loop runs once. With
                // ClipData, items are taken in order until maxCount are kept; for example, 5
                // chosen with a maximum of 3 keeps the first 3.
                for (int i = 0; i < (clip == null ? 1 : clip.getItemCount()) && beans.size() < picker.maxCount; i++) {
                    Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
                    try {
                        // A file URI already names a local path; any other URI is copied into the
                        // cache so the bean gets a path it can read.
                        beans.add(new MediaBean(uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : copy(context, uri)));
                    } catch (IOException e) {
                        // A failed item is logged and skipped, and the remaining items are still
                        // processed.
                        cn.finalteam.rxgalleryfinal.utils.Logger.i("pick: " + e);
                    }
                }
                // If every item failed, the pick callback is never called, even though it was
                // already cleared.
                if (!beans.isEmpty()) pick.onPicked(new ImageMultipleResultEvent(beans));
            }
        }
    }
}
