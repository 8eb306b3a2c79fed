/*
 * Gson target for the full user record: identity and token, flags, profile text, media lists and a
 * voice intro. Every scalar is a string, so flag checks compare against "1", and numbers such as
 * age, level or score must be parsed by callers. The lists and the voice object stay null when the
 * answer leaves them out.
 */
package com.welverex.sns.bean;

import com.welverex.sns.refoctbean.VoiceBean;

import java.util.List;

/**
 * A user as getInfo and loginByPhone return it. sex "1" man, "2" woman; user_type "1" user,
 * "2" anchor; the is_* and online flags are "1" or "0".
 */
public class UserInfoBean {
    private String uid;
    /**
     * HttpClient and SocketClient read the token from the user_token preference, not from this
     * bean, so this value takes effect only once it is stored under that key.
     */
    private String token;
    private String nickname;
    private String avatar;
    private String sex;
    private String is_meet;
    private String is_vip;
    private String is_svip;
    private String level;
    private String user_type;
    private String score;
    private String cover;
    private String online;
    private String age;
    private String address;
    private String profession;
    private String constellation;
    private String signature;
    private String hobby;
    private String video_price;
    private String wechat;
    /**
     * Comes from the refoctbean package; its voice_time is whole seconds kept as text.
     */
    private VoiceBean voice;
    private List<String> photos;
    private List<String> videos;
    /**
     * Guards use the short user form, so only uid, avatar and nickname are available for each of
     * them.
     */
    private List<UserBaseBean> guards;
    private String is_follow;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getIs_meet() {
        return is_meet;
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

    public String getScore() {
        return score;
    }

    public String getCover() {
        return cover;
    }

    public String getOnline() {
        return online;
    }

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getProfession() {
        return profession;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getSignature() {
        return signature;
    }

    public String getHobby() {
        return hobby;
    }

    public String getVideo_price() {
        return video_price;
    }

    public String getWechat() {
        return wechat;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<String> getVideos() {
        return videos;
    }

    public List<UserBaseBean> getGuards() {
        return guards;
    }

    public String getIs_follow() {
        return is_follow;
    }
}
