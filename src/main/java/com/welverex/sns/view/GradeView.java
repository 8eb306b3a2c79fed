/*
 * The constructors style the TextView once: white 10 sp centred text with small padding. setData
 * then sets the "Lv." text and a fresh rounded background whose colour depends on the anchor flag.
 */
package com.welverex.sns.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small rounded badge with the level: pink for anchors, blue for users.
 */
public class GradeView extends TextView {

    public GradeView(Context context) {
        super(context);
        init();
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int horizontalPadding = dp(6);
        int verticalPadding = dp(1);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    public void setData(boolean anchor, String level) {
        setText("Lv." + level);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(8));
        // Each call builds a new drawable, so badges never share a background whose colour or
        // radius changes.
        background.setColor(anchor ? Color.parseColor("#FF5A8C") : Color.parseColor("#3CA0F5"));
        setBackground(background);
    }

    private int dp(float value) {
        // applyDimension returns a float that the cast truncates: 6 dp at density 1.5 is 9 px, and
        // 1 dp at 2.75 is 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
