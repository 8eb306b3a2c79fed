package com.welverex.sns.bean.socket_bean;

/**
 * A finished live session as the rating screen shows it: the peer, the page cover and the time.
 */
public class LiveInfo {
    private String nickname;
    private String uid;
    private String avatar;
    private String page_cover;
    private String time;

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPage_cover() {
        return page_cover;
    }

    public String getTime() {
        return time;
    }
}
