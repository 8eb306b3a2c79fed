/*
 * One chat-list row: the two users, the message data and the row type an adapter switches on.
 * Unlike the socket beans, every field has a setter, so rows can be filled field by field in code
 * rather than only by Gson.
 */
package com.welverex.sns.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the chat list. itemType: 0 own text, 1 peer text, 2 own voice, 3 peer voice.
 */
public class MyCustomeChatBean implements MultiItemEntity {
    private UserBaseBean fromUser;
    private UserBaseBean toUser;
    /**
     * Declared with Object info; when Gson fills it from JSON, an object-valued info arrives as a
     * map rather than a VoiceBean, so readers must convert it.
     */
    private MessageInfo<Object> data;
    /**
     * Must hold one of the four codes from the class comment before the row reaches the adapter;
     * the int default 0 means own text.
     */
    private int itemType;
    private String _request_id;

    public UserBaseBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserBaseBean fromUser) {
        this.fromUser = fromUser;
    }

    public UserBaseBean getToUser() {
        return toUser;
    }

    public void setToUser(UserBaseBean toUser) {
        this.toUser = toUser;
    }

    public MessageInfo<Object> getData() {
        return data;
    }

    public void setData(MessageInfo<Object> data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String get_request_id() {
        return _request_id;
    }

    public void set_request_id(String _request_id) {
        this._request_id = _request_id;
    }

    public static class MessageInfo<T> {
        private String msg;
        private String create_at;
        private String type;
        private T info;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCreate_at() {
            return create_at;
        }

        public void setCreate_at(String create_at) {
            this.create_at = create_at;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public T getInfo() {
            return info;
        }

        public void setInfo(T info) {
            this.info = info;
        }
    }
}
