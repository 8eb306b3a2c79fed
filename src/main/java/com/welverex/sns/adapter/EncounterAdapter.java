/*
 * Binds recommended users to grid cells. Besides cover, nickname and online dot, what a cell shows
 * depends on userType, which the owner sets after the adapter is built.
 */
package com.welverex.sns.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welverex.sns.R;
import com.welverex.sns.bean.EncounterBean;
import com.welverex.sns.view.GradeView;

/**
 * A recommended user as a grid cell: cover (or avatar), nickname and online dot. A user (type
 * "1") sees the anchor's video price; an anchor sees the user's level.
 */
public class EncounterAdapter extends BaseQuickAdapter<EncounterBean.ListBean, BaseViewHolder> {

    /**
     * Null until setUserType is called; convert treats null like any type other than "1".
     */
    private String userType;

    public EncounterAdapter() {
        super(R.layout.item_encounter);
    }

    public void setUserType(String userType) {
        this.userType = userType;
        // Rebinds every row so that visible cells switch between price and level.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, EncounterBean.ListBean item) {
        // An empty or null cover falls back to the avatar.
        String image = TextUtils.isEmpty(item.getCover()) ? item.getAvatar() : item.getCover();
        Glide.with(mContext).load(image).into((ImageView) helper.getView(R.id.encounter_cover_img));
        helper.setText(R.id.encounter_nickname_tv, item.getNickname());
        // Only online "1" shows the dot; any other value, null included, hides it.
        helper.getView(R.id.encounter_online_view).setVisibility("1".equals(item.getOnline()) ? View.VISIBLE : View.GONE);
        GradeView gradeView = helper.getView(R.id.encounter_grade_view);
        View priceView = helper.getView(R.id.encounter_price_tv);
        // Cells are reused, so each branch sets the visibility of both the grade view and the
        // price view.
        if ("1".equals(userType)) {
            gradeView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            // An empty price shows as "0".
            helper.setText(R.id.encounter_price_tv, mContext.getString(R.string.encounter_price_text,
                    TextUtils.isEmpty(item.getVideo_price()) ? "0" : item.getVideo_price()));
        } else {
            priceView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.getLevel())) {
                gradeView.setVisibility(View.GONE);
            } else {
                gradeView.setVisibility(View.VISIBLE);
                gradeView.setData(false, item.getLevel());
            }
        }
    }
}
