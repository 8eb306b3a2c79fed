package com.welverex.sns.refoctbean;

/**
 * A voice clip: where it is served and its length in whole seconds.
 */
public class VoiceBean {
    public String voice_url;
    public String voice_time;

    public String getVoice_time() {
        return voice_time;
    }
}
