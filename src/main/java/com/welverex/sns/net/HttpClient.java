/*
 * Wraps one shared OkHttpClient. request builds a form from the params, appends the stored token
 * and posts it asynchronously, then deliver moves the outcome onto the main thread so callbacks
 * can touch views. Only HTTP 200 counts as success; the body is handed over as the raw string, and
 * its code/msg envelope is left to the caller.
 */
package com.welverex.sns.net;

import android.os.Handler;
import android.os.Looper;

import com.welverex.sns.App;
import com.welverex.sns.R;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.utils.PreferenceHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's API requests: the params plus the stored token as a form to the server_url
 * setting + path, and answers on the main thread.
 */
public class HttpClient {
    private static HttpClient instance;
    /**
     * One client serves all requests so OkHttp can share its connections and threads; it allows 15
     * s to connect and 30 s per read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Every caller posts, so the method is not looked at. A null value is sent as "".
     */
    public void request(final HttpCallback callback, String method, Map<String, ?> params, String path) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        // Added after the params, so if a caller also passes a token entry, the field is sent
        // twice; an empty string is sent when no token is stored.
        form.add("token", PreferenceHelper.getInstance().getString("user_token", ""));
        Request request = new Request.Builder()
                .url(App.getInstance().getString(R.string.server_url) + path).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers network errors and timeouts; a null exception message becomes the string
                // "null" through String.valueOf.
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check so it is consumed in every case; a
                    // non-200 body is discarded and only the status code is reported.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.code() == 200) {
                        deliver(callback, true, body);
                    } else {
                        deliver(callback, false, "HTTP " + response.code());
                    }
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static void deliver(final HttpCallback callback, final boolean success, final String result) {
        // A null callback makes the request fire-and-forget, with no post to the main thread.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(result);
                }
            }
        });
    }
}
