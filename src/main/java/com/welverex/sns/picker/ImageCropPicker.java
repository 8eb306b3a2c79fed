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
    private CropCallback cropCallback;
    private PickCallback pickCallback;
    private float cropW, cropH;
    private int maxCount;

    public interface CropCallback {
        void onCropped(Object path);
        void onCropFailed(ImageRadioResultEvent error);
    }

    public interface PickCallback { void onPicked(ImageMultipleResultEvent result); }

    public static ImageCropPicker getInstance() { return instance; }

    public void crop(Activity a, CropCallback cb, float w, float h) {
        cropCallback = cb;
        cropW = w;
        cropH = h;
        start(a, false, 1);
    }

    public void pickImages(Activity a, int max, PickCallback cb) {
        pickCallback = cb;
        maxCount = max;
        start(a, max > 1, 2);
    }

    private static void start(Activity a, boolean multiple, int code) {
        FragmentManager fm = a.getFragmentManager();
        Fragment f = fm.findFragmentByTag("picker");
        if (f == null) {
            fm.beginTransaction().add(f = new ResultFragment(), "picker").commit();
            fm.executePendingTransactions();
        }
        f.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), code);
    }

    private static String copy(Context c, Uri uri) throws IOException {
        File file = new File(c.getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = open(c, uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file.getAbsolutePath();
    }

    private String cropToFile(Context c, Uri uri) throws IOException {
        int outW = Math.max(1, Math.round(cropW)), outH = Math.max(1, Math.round(cropH));
        Bitmap src;
        try (InputStream in = open(c, uri)) {
            if ((src = BitmapFactory.decodeStream(in)) == null) throw new IOException("not a picture");
        }
        int w = src.getWidth(), h = Math.round(w * (float) outH / outW);
        if (h > src.getHeight()) w = Math.max(1, Math.round((h = src.getHeight()) * (float) outW / outH));
        Bitmap box = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        File file = new File(c.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(box, outW, outH, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static InputStream open(Context c, Uri uri) throws IOException {
        InputStream in = uri == null ? null : c.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("no picture picked");
        return in;
    }

    public static class ResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Context c = getActivity();
            ImageCropPicker p = instance;
            CropCallback crop = p.cropCallback;
            PickCallback pick = p.pickCallback;
            if (c == null || resultCode != Activity.RESULT_OK || data == null) return;
            if (requestCode == 1 && crop != null) {
                p.cropCallback = null;
                try {
                    crop.onCropped(p.cropToFile(c, data.getData()));
                } catch (Exception e) {
                    crop.onCropFailed(new ImageRadioResultEvent("crop failed: " + e.getMessage()));
                }
            } else if (requestCode == 2 && pick != null) {
                p.pickCallback = null;
                List<MediaBean> beans = new ArrayList<>();
                ClipData clip = data.getClipData();
                for (int i = 0; i < (clip == null ? 1 : clip.getItemCount()) && beans.size() < p.maxCount; i++) {
                    Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
                    try {
                        beans.add(new MediaBean(uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : copy(c, uri)));
                    } catch (IOException e) {
                        cn.finalteam.rxgalleryfinal.utils.Logger.i("pick: " + e);
                    }
                }
                if (!beans.isEmpty()) pick.onPicked(new ImageMultipleResultEvent(beans));
            }
        }
    }
}
