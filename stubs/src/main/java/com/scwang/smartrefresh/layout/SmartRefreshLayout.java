// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout): pull down to refresh, pull up to load more, around one content child.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /**
     * One listener field serves both setters, so a later setOnRefreshListener replaces an earlier
     * load-more listener and turns pull-up off; the library keeps refresh and load-more listeners
     * apart.
     */
    private OnRefreshListener listener;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private int dragDir;
    private boolean refreshing;
    private boolean loading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only the flag is cleared, with no header shown or closed, unlike the library's
        // finishRefresh, which closes the open header with an animation.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (canScroll(g.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean startDrag(View content, float y) {
        float dy = y - downY;
        if (dy > touchSlop && !refreshing && !canScroll(content, -1)) {
            dragDir = 1;
        } else if (dy < -touchSlop && !loading && listener instanceof OnRefreshLoadmoreListener
                && !canScroll(content, 1)) {
            dragDir = -1;
        }
        if (dragDir != 0) {
            downY = y;
        }
        return dragDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (listener == null || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDir = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDir == 0 && startDrag(content, ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (listener == null || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDir != 0 || startDrag(content, ev.getY())) {
                    float dy = ev.getY() - downY;
                    content.setTranslationY(dragDir > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                int dir = dragDir;
                dragDir = 0;
                if (dir != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && dir * (ev.getY() - downY) / 2 >= threshold) {
                    if (dir > 0) {
                        refreshing = true;
                        listener.onRefresh(this);
                    } else {
                        loading = true;
                        ((OnRefreshLoadmoreListener) listener).onLoadmore(this);
                    }
                }
                break;
        }
        return true;
    }
}
