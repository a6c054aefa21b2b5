/*
 * A RecyclerView whose rows can be swiped left to reveal their last child. On touch-down,
 * onInterceptTouchEvent picks the row under the finger and closes any other open row. It takes
 * over the gesture once horizontal travel passes the touch slop and exceeds vertical travel.
 * onTouchEvent then scrolls that row between 0 and the menu width and snaps it open or shut on
 * release. Only rows with more than one child can slide.
 */
package com.obvanor.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑删除列表：条目左滑露出其最后一个子View（放在右边界之外的删除按钮）
 */
public class SlideRecyclerView extends RecyclerView {

    private ViewGroup slideItem;   // 当前滑动的条目
    private int menuWidth;         // 删除按钮宽度
    private float downX, downY, lastX;
    private boolean isSliding;
    private int touchSlop;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                isSliding = false;
                View child = findChildViewUnder(x, y);
                // Touching another row closes the open one; touching the same open row leaves it
                // open, and the next swipe continues from its current offset.
                if (slideItem != null && slideItem != child) {
                    closeMenu();
                }
                slideItem = null;
                menuWidth = 0;
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
                    slideItem = (ViewGroup) child;
                    // The last child's laid-out width limits the scroll; a width of zero turns off
                    // sliding for that row.
                    menuWidth = slideItem.getChildAt(slideItem.getChildCount() - 1).getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                if (slideItem != null && menuWidth > 0 && dx > touchSlop && dx > Math.abs(y - downY)) {
                    isSliding = true;
                    lastX = x;
                    // Returning true makes the list take the rest of the gesture in onTouchEvent
                    // instead of passing it to the child.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isSliding || slideItem == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left lowers getX and raises the offset, for example scrollX 0,
                // lastX 300 and getX 260 give 40, which is then clamped to 0..menuWidth.
                int scrollX = (int) (slideItem.getScrollX() + lastX - e.getX());
                slideItem.scrollTo(Math.max(0, Math.min(scrollX, menuWidth)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 超过一半则展开，否则收回
                slideItem.scrollTo(slideItem.getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                // Clearing the flag returns later gestures to normal list handling until another
                // swipe is detected.
                isSliding = false;
                break;
        }
        // Every event of the swipe is consumed, so the list does not scroll in the meantime.
        return true;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Closes the row left open from the old adapter before it is replaced.
        closeMenu();
        super.setAdapter(adapter);
        if (adapter != null) {
            // 数据变化时收回已展开的条目
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    closeMenu();
                }
            });
        }
    }

    public void closeMenu() {
        if (slideItem != null) {
            slideItem.scrollTo(0, 0);
        }
    }
}
