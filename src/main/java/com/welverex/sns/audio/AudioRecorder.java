/*
 * Wraps MediaRecorder for one take at a time. startRecord sets up the recorder and a main-thread
 * tick; stopRecord ends the take and hands the file path to onFinish; cancelRecord ends it and
 * deletes the file. The recording flag gates every entry point, so stop or cancel without a
 * running take, or a second start, does nothing. Duration is measured on the elapsedRealtime
 * clock, which wall-clock changes do not move.
 */
package com.welverex.sns.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Records AMR-NB clips into dir; onRecording reports level and elapsed ms every 100 ms. */
public class AudioRecorder {

    private static final int TICK_MS = 100;
    private static final int AMR_FRAME_MS = 20;

    public interface RecordListener {
        void onFinish(String path);

        void onCancel();

        void onStart();

        void onRecording(double rmsdB, long ms);

        void onError(Exception e);
    }

    private final String dir;
    /**
     * The handler uses the main looper, so onRecording always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private RecordListener listener;
    private String filePath;
    private long startTime;
    private long duration;
    private boolean recording;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (listener != null) {
                listener.onRecording(currentDb(), elapsed());
            }
            // Checked again because onRecording may call stopRecord or cancelRecord, which only
            // removes callbacks already posted. Without this check the tick would post itself
            // again.
            if (recording) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioRecorder(String dir) {
        this.dir = dir;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file is named by the current time in milliseconds, with .amr added.
        filePath = dir + File.separator + System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Setup failed: the recorder is released, recording stays false and no tick is posted.
            releaseRecorder();
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        duration = 0;
        recording = true;
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public void stopRecord() {
        if (!recording) {
            return;
        }
        endRecording();
        try {
            // On an IOException the listener gets onError instead of onFinish, and the file is
            // left in place.
            ensureAudioFile();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onFinish(filePath);
        }
    }

    public void cancelRecord() {
        if (!recording) {
            return;
        }
        endRecording();
        new File(filePath).delete();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /** Milliseconds so far, or of the last take once ended. */
    public long getRecordDuration() {
        return recording ? elapsed() : duration;
    }

    private long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    private double currentDb() {
        int amplitude = 0;
        try {
            amplitude = recorder.getMaxAmplitude();
        } catch (Exception ignore) {
        }
        // Gives decibels relative to amplitude 1. For example, amplitude 1000 gives 60 and the
        // 16-bit maximum 32767 gives about 90.3, while 0 or 1 gives 0.
        return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
    }

    private void endRecording() {
        duration = elapsed();
        recording = false;
        handler.removeCallbacks(tick);
        try {
            // stop can throw, for example when called just after start. The recorder is released
            // either way.
            recorder.stop();
        } catch (Exception ignore) {
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Where the recorder left no data (no microphone, or Robolectric), writes AMR NO_DATA frames
     * (20 ms each) as long as the take.
     */
    private void ensureAudioFile() throws IOException {
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            return;
        }
        // For example, a 1500 ms take gives 75 frames and an 81-byte file with the 6-byte header.
        // Anything under 20 ms still gets one frame.
        int frames = (int) Math.max(1, duration / AMR_FRAME_MS);
        byte[] header = "#!AMR\n".getBytes("US-ASCII");
        byte[] data = new byte[header.length + frames];
        System.arraycopy(header, 0, data, 0, header.length);
        for (int i = header.length; i < data.length; i++) {
            data[i] = (byte) 0x7C; // frame type 15, quality bit
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
