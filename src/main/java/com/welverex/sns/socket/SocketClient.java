/*
 * Keeps one line-based TCP connection per stored token. connect compares the user_token preference
 * with the token of the live or pending connection; on a change it closes the old socket and
 * queues open on the single worker thread. send queues its write on that same thread, so a frame
 * sent right after connect waits for the handshake. A reader thread per socket feeds lines to
 * dispatch, and when it exits it clears the shared state, so the next getInstance or send
 * reconnects.
 */
package com.welverex.sns.socket;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.App;
import com.welverex.sns.R;
import com.welverex.sns.bean.MessageSocketBean;
import com.welverex.sns.bean.SocketBaseBean;
import com.welverex.sns.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The message socket, one JSON frame per line: sends the stored user_token first, then posts each
 * "message" frame on EventBus as SocketBaseBean<MessageSocketBean>. Reconnects when the stored
 * token changes or the connection was lost.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static SocketClient instance;

    private final Gson gson = new Gson();
    private final Type frameType = new TypeToken<SocketBaseBean<MessageSocketBean>>() {
    }.getType();
    /**
     * One thread runs opens and writes in submission order; it is a daemon, so it does not keep
     * the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "socket-writer");
        thread.setDaemon(true);
        return thread;
    });
    private Socket socket;
    private Writer out;
    /**
     * Set when an open is queued, not when it succeeds, so repeated connect calls during a slow
     * handshake queue no extra opens; it is reset to null on failure or loss.
     */
    private String connectedToken;

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        // Every lookup re-checks the stored token, so a login or token change reconnects on first
        // use.
        instance.connect();
        return instance;
    }

    /** Frames sent while connecting are written once connected. */
    public void send(final String frame) {
        connect();
        worker.execute(() -> {
            Writer writer;
            synchronized (SocketClient.this) {
                writer = out;
            }
            if (writer == null) {
                Log.w(TAG, "not connected, frame dropped: " + frame);
                return;
            }
            try {
                writer.write(frame + "\n");
                writer.flush();
            } catch (IOException e) {
                Log.w(TAG, "send failed", e);
                closeSocket();
            }
        });
    }

    private synchronized void connect() {
        final String token = PreferenceHelper.getInstance().getString("user_token", "");
        // An empty token means no connection is attempted, and an unchanged token leaves the
        // current socket alone.
        if (TextUtils.isEmpty(token) || token.equals(connectedToken)) {
            return;
        }
        closeSocket();
        connectedToken = token;
        final String address = App.getInstance().getString(R.string.socket_address);
        worker.execute(() -> open(token, address));
    }

    private void open(String token, String address) {
        // The address is host:port split at the last colon, so "host:9000" gives host "host" and
        // port 9000. Without a colon, substring throws and the attempt is logged as failed.
        int colon = address.lastIndexOf(':');
        try {
            final Socket s = new Socket();
            s.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1).trim())), 10000);
            Writer writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            // The token goes out before the socket is published to out, so no queued frame can
            // precede it.
            writer.write(token + "\n");
            writer.flush();
            synchronized (this) {
                // If connect switched to another token during the handshake, this socket is
                // discarded instead of replacing the newer one.
                if (!token.equals(connectedToken)) {
                    s.close();
                    return;
                }
                socket = s;
                out = writer;
            }
            Thread reader = new Thread(() -> read(s), "socket-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            Log.w(TAG, "connect to " + address + " failed", e);
            synchronized (this) {
                // Clears the token only if it still belongs to this attempt, so a later connect is
                // not undone.
                if (token.equals(connectedToken)) {
                    connectedToken = null;
                }
            }
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            Log.w(TAG, "connection lost", e);
        } finally {
            synchronized (this) {
                // Only the current socket clears the shared state; the reader of a socket that was
                // already replaced leaves the newer connection alone.
                if (socket == s) {
                    socket = null;
                    out = null;
                    connectedToken = null;
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void dispatch(String line) {
        try {
            JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
            JsonElement type = frame.get("type");
            if (type != null && "message".equals(type.getAsString())) {
                SocketBaseBean<MessageSocketBean> bean = gson.fromJson(frame, frameType);
                EventBus.getDefault().post(bean);
            } else {
                Log.d(TAG, "frame: " + line);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "bad frame: " + line, e);
        }
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
        connectedToken = null;
    }
}
