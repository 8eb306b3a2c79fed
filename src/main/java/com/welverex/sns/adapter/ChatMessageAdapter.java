/*
 * Binds chat messages to four row layouts picked by each item's type: types 0 and 1 show text, and
 * types 2 and 3 show a voice length in a bubble that widens with that length. Each bind formats
 * the message's creation time and loads the sender's avatar through Glide with the hosting
 * Activity. For voice items, one shared Gson turns the message data into JSON and reads it back as
 * a MessageInfo holding a VoiceBean. Voice rows register their content area for child clicks,
 * which go to whatever listener is set on the adapter.
 */
package com.welverex.sns.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.bean.MyCustomeChatBean;
import com.welverex.sns.bean.UserBaseBean;
import com.welverex.sns.refoctbean.VoiceBean;
import com.welverex.sns.utils.DensityUtils;
import com.welverex.sns.utils.TimeFormatUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ChatMessageAdapter extends BaseMultiItemQuickAdapter<MyCustomeChatBean, BaseViewHolder> {
    private Activity activity;
    com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The type numbers registered here must match what MyCustomeChatBean.getItemType returns,
     * because convert's switch has no case beyond 3 and binds nothing for other values.
     */
    public ChatMessageAdapter(@Nullable List<MyCustomeChatBean> data, Activity activity) {
        super(data);
        this.activity = activity;
        super.addItemType(0, R.layout.item_user_friend_chat_send_text);
        super.addItemType(1, R.layout.item_anchor_friend_chat_receive_text);
        super.addItemType(2, R.layout.item_user_friend_chat_send_voice);
        super.addItemType(3, R.layout.item_anchor_friend_chat_receive_voice);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyCustomeChatBean item) {


        UserBaseBean fromUser = item.getFromUser();
        MyCustomeChatBean.MessageInfo messageInfo = item.getData();
        // create_at must hold a number in a string, and it is parsed before the switch for every
        // item type, text rows included.
        String time = TimeFormatUtils.getInstance().format(Long.parseLong(messageInfo.getCreate_at()));
        // Serialized for every item, though only the voice cases read this JSON back.
        String json = gson.toJson(messageInfo);
        Log.d("convert()", "bean.getItemType()=" + item.getItemType());
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(activity).load(fromUser.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                break;
            case 1:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(activity).load(fromUser.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                break;
            case 2:
                // The TypeToken keeps the generic argument, so Gson builds info as a VoiceBean
                // rather than a generic structure, which lets the cast on the next line succeed.
                Type type = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceBean>>() {
                }.getType();
                VoiceBean voiceBean = (VoiceBean) ((MyCustomeChatBean.MessageInfo) gson.fromJson(json, type)).getInfo();
                String voiceTime = voiceBean.getVoice_time();
                RelativeLayout rl_distance = helper.getView(R.id.rl_distance);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_distance.getLayoutParams();
                int oneDp = DensityUtils.getInstance().dp2px(activity, 1);
                // The width is one dp per unit of voice_time plus a 39 dp base, converted to
                // pixels by DensityUtils. For example, a voice_time of "10" gives 10 + 39 = 49 dp.
                layoutParams.width = oneDp * Integer.parseInt(voiceTime.trim()) + DensityUtils.getInstance().dp2px(activity, 39);
                rl_distance.setLayoutParams(layoutParams);
                helper.setText(R.id.content, voiceBean.getVoice_time() + "″");
                Glide.with(activity).load(fromUser.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                // Registers rl_content with the adapter's child-click handling, so a tap on the
                // voice bubble reaches the adapter's item-child-click listener.
                helper.addOnClickListener(R.id.rl_content);
                break;
            case 3:
                Type type1 = new TypeToken<MyCustomeChatBean.MessageInfo<VoiceBean>>() {
                }.getType();
                // Uses the same JSON round trip as type 2 to get this row's VoiceBean.
                VoiceBean voiceBean1 = (VoiceBean) ((MyCustomeChatBean.MessageInfo) gson.fromJson(json, type1)).getInfo();
                RelativeLayout rl_distance1 = helper.getView(R.id.rl_distance);
                // Only the bubble width sits in the try, so a bad voice_time keeps the width but
                // still binds this item's text, avatar and time.
                try {
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) rl_distance1.getLayoutParams();
                    int oneDp1 = DensityUtils.getInstance().dp2px(activity, 1);
                    layoutParams1.width = oneDp1 * Integer.parseInt(voiceBean1.getVoice_time().trim()) + DensityUtils.getInstance().dp2px(activity, 39);
                    rl_distance1.setLayoutParams(layoutParams1);
                } catch (NumberFormatException e) {
                    // voice length is not a number: the bubble keeps its width
                }
                // Shows voice_time as stored, even when it could not be parsed for the width
                // above.
                helper.setText(R.id.content, voiceBean1.getVoice_time() + "″");
                Glide.with(activity).load(fromUser.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                helper.addOnClickListener(R.id.rl_content);
                break;
        }
    }




}
