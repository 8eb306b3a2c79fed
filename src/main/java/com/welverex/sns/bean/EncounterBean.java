/*
 * Gson target for the recommended-users answer: a list of user cards plus the refresh wait in
 * meetTime. Every field is kept as the string the server sent, so callers parse numbers such as
 * age, online or video_price themselves.
 */
package com.welverex.sns.bean;

import java.util.List;

/**
 * Recommended users; meetTime is the seconds left before a non-VIP user may refresh again.
 */
public class EncounterBean {
    /**
     * Uses the nested ListBean declared below, not the generic bean.ListBean that has the same
     * simple name.
     */
    private List<ListBean> list;
    private String meetTime;

    public List<ListBean> getList() {
        return list;
    }

    public String getMeetTime() {
        return meetTime;
    }

    public static class ListBean {
        private String uid;
        private String nickname;
        private String avatar;
        private String cover;
        private String sex;
        private String age;
        private String address;
        private String online;
        private String level;
        /**
         * The field name matches the JSON key, which is why the getter keeps the underscore.
         */
        private String video_price;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCover() {
            return cover;
        }

        public String getSex() {
            return sex;
        }

        public String getAge() {
            return age;
        }

        public String getAddress() {
            return address;
        }

        public String getOnline() {
            return online;
        }

        public String getLevel() {
            return level;
        }

        public String getVideo_price() {
            return video_price;
        }
    }
}
