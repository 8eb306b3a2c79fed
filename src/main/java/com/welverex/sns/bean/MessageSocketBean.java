package com.welverex.sns.bean;

/**
 * A chat message as pushed on the socket: sender, receiver and the message itself. info carries
 * the type-specific part (a VoiceBean for "voice").
 */
public class MessageSocketBean<T> {
    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    private DataBean<T> data;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public DataBean<T> getData() {
        return data;
    }

    public static class DataBean<T> {
        private String type;
        private String msg;
        private String create_at;
        private T info;

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public String getCreate_at() {
            return create_at;
        }

        public T getInfo() {
            return info;
        }
    }
}
