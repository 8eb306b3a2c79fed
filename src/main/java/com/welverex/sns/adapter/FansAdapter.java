package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.FansBean;
import com.welverex.sns.utils.LogUtil;
import com.welverex.sns.view.GradeView;

/**
 * One follower row with avatar, nickname, id, a badge or grade, and up to five intimacy stars.
 */
public class FansAdapter extends BaseQuickAdapter<FansBean, BaseViewHolder> {

    public FansAdapter() {
        super(R.layout.my_fans_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {
        LogUtil.d("convert()", item.toString() + "=item.tostring");
        Glide.with(mContext).load(item.getAvatar() + "?x-oss-process=image/resize,h_150").placeholder(R.mipmap.default_head).into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.nick_name_tv, item.getNickname());
        helper.setText(R.id.id_tv, item.getId());
        //亲密度
        String intimacy = item.getIntimacy();
        ImageView vipImg = helper.getView(R.id.vip_flag_img);
        GradeView gradeView = helper.getView(R.id.grade_view);
        // svip wins over vip. The grade shows only when neither flag is "1" and level is
        // non-empty, with user_type "2" passed as its flag.
        if ("1".equals(item.getIs_svip())) {
            //是svip
            gradeView.setVisibility(View.GONE);
            vipImg.setVisibility(View.VISIBLE);
            vipImg.setImageResource(R.mipmap.super_vip_flag);
        } else if ("1".equals(item.getIs_vip())) {
            //是vip
            gradeView.setVisibility(View.GONE);
            vipImg.setVisibility(View.VISIBLE);
            vipImg.setImageResource(R.mipmap.vip_flag);
        } else {
            vipImg.setVisibility(View.GONE);
            //显示等级
            if (!TextUtils.isEmpty(item.getLevel())) {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setData("2".equals(item.getUser_type()), item.getLevel());
            } else {
                gradeView.setVisibility(View.GONE);
            }
        }
        // Every star first gets intimacy_gray, so a recycled row drops stars from a larger value,
        // or all of them when the intimacy is missing or not a number.
        helper.setImageResource(R.id.star_img_01, R.mipmap.intimacy_gray);
        helper.setImageResource(R.id.star_img_02, R.mipmap.intimacy_gray);
        helper.setImageResource(R.id.star_img_03, R.mipmap.intimacy_gray);
        helper.setImageResource(R.id.star_img_04, R.mipmap.intimacy_gray);
        helper.setImageResource(R.id.star_img_05, R.mipmap.intimacy_gray);
        try {
            // A null or non-numeric intimacy throws here and leaves every star gray.
            int intimacyValue = Integer.parseInt(intimacy);
            // Capped at five because there are five star views. Zero or a negative value leaves
            // every star on intimacy_gray. A value of 3 gives stars 1–3 their own images.
            if (intimacyValue > 5) {
                intimacyValue = 5;

            }
            for (int i = 0; i < intimacyValue; i++) {
                switch (i) {
                    case 0:
                        helper.setImageResource(R.id.star_img_01, R.mipmap.intimacy_01);
                        break;
                    case 1:
                        helper.setImageResource(R.id.star_img_02, R.mipmap.intimacy_02);
                        break;
                    case 2:
                        helper.setImageResource(R.id.star_img_03, R.mipmap.intimacy_03);
                        break;
                    case 3:
                        helper.setImageResource(R.id.star_img_04, R.mipmap.intimacy_04);
                        break;
                    case 4:
                        helper.setImageResource(R.id.star_img_05, R.mipmap.intimacy_05);
                        break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }
}
