// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout), written from
// its callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one scrolling child. Pulling down while the child is at its top, past a threshold, starts
 * a refresh; pulling up while it is at its bottom starts a load-more. Each runs its listener once
 * and stays on until finishRefresh(delay) / finishLoadMore() ends it. The child follows the finger at half speed.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private int drag = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        // This only clears the flag after the delay; the library also animates its header closed
        // and can show a finished state first.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Which pull a move of dy from the touch-down starts, if any. */
    private int pullFor(float dy) {
        View child = content();
        if (dy > touchSlop && refreshListener != null && !refreshing && !loading
                && (child == null || !child.canScrollVertically(-1))) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && loadMoreListener != null && !refreshing && !loading
                && (child == null || !child.canScrollVertically(1))) {
            return PULL_UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    drag = pullFor(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                break;
        }
        return drag != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // no child took the touch: follow the gesture here
                downY = ev.getY();
                drag = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == NONE) {
                    drag = pullFor(dy);
                }
                if (drag != NONE) {
                    offsetContent(drag == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drag == PULL_DOWN && dy / 2 >= threshold) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (drag == PULL_UP && -dy / 2 >= threshold) {
                    // Load-more starts here only from a pull up; the library by default also
                    // starts it by itself when the list scrolls to its end.
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
                drag = NONE;
                offsetContent(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                offsetContent(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void offsetContent(float dy) {
        View child = content();
        if (child != null) {
            // Only the child moves here, with no header or footer view in the uncovered space,
            // unlike the library, which shows one there.
            child.setTranslationY(dy / 2);
        }
    }
}
