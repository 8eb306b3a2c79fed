package com.welverex.sns.bean;

/**
 * One user shown in the meet list; _request_id is the paging cursor.
 */
public class MeetListBean {
    private String id;
    private String avatar;
    private String nickname;
    private String score;
    private String _request_id;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getScore() {
        return score;
    }

    public String get_request_id() {
        return _request_id;
    }
}
