/*
 * Gson target for one row of the follower and following lists; every field is a string exactly as
 * the server sends it.
 */
package com.welverex.sns.bean;

/**
 * A follower or followed user row.
 */
public class FansBean {
    private String id;
    private String avatar;
    private String nickname;
    private String intimacy;
    private String is_vip;
    private String is_svip;
    private String level;
    private String user_type;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIntimacy() {
        return intimacy;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getIs_svip() {
        return is_svip;
    }

    public String getLevel() {
        return level;
    }

    public String getUser_type() {
        return user_type;
    }

    /**
     * Puts only id, nickname and intimacy into the text, leaving avatar, the VIP flags, level and
     * user_type out.
     */
    @Override
    public String toString() {
        return "FansBean{id=" + id + ", nickname=" + nickname + ", intimacy=" + intimacy + "}";
    }
}
