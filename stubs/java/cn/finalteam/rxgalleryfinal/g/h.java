// Stand-in for RxGalleryFinal's Logger (obfuscated cn.finalteam.rxgalleryfinal.g.h), written from
// its callers, which log with h.a(message).
package cn.finalteam.rxgalleryfinal.g;

import android.util.Log;

public class h {

    private static final String TAG = "RxGalleryFinal";

    /** Logs at info level. */
    public static void a(String message) {
        Log.i(TAG, message);
    }
}
