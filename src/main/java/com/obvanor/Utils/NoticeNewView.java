/*
 * A ViewFlipper that shows one-line notice titles in turn every three seconds, each sliding in
 * from below and out upwards over half a second. addNotice replaces all current children with one
 * text view per notice. A click on a row reports its index and notice to the listener. The
 * listener is read at click time, so it can be set before or after the notices.
 */
package com.obvanor.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvanor.Bean.HomeBean;

import java.util.List;

/**
 * 上下滚动的公告栏
 */
public class NoticeNewView extends ViewFlipper {

    private OnNoticeClickListener onNoticeClickListener;

    public NoticeNewView(Context context) {
        super(context);
        init();
    }

    public NoticeNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sets only the pace; cycling begins once startFlipping is called or auto-start is on.
        setFlipInterval(3000);
        // 从下方滑入，向上方滑出
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        // Runs from 0 to -1 of its own height, so the old notice leaves upwards while the new one
        // enters from one height below.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 每条公告一行，显示标题
     */
    public void addNotice(List<HomeBean.Notice> notices) {
        // Old rows are cleared first, so a second call replaces the notices instead of appending;
        // an empty list leaves the flipper blank.
        removeAllViews();
        for (int i = 0; i < notices.size(); i++) {
            // Copied into final locals so that each click listener keeps its own row's index and
            // notice.
            final int position = i;
            final HomeBean.Notice notice = notices.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(notice.getTitle());
            textView.setTextColor(Color.DKGRAY);
            textView.setTextSize(14);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNoticeClickListener != null) {
                        onNoticeClickListener.onNoticeClick(position, notice);
                    }
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        this.onNoticeClickListener = onNoticeClickListener;
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(int position, HomeBean.Notice notice);
    }
}
