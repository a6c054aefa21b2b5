/*
 * A text span that replaces its characters with a drawable scaled to the font's ascent-to-descent
 * height, or with a rounded rectangle in a given colour when there is no drawable. getSize and
 * draw both use getWidth, so the space kept in the line matches what is painted, plus a gap of a
 * quarter of the text size.
 */
package com.obvanor.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * 标题前的角标：用图片替换所覆盖的文字，高度与行高一致；无图片时画圆角色块
 */
public class RoundAndRadiusBackgroundColorSpan extends ReplacementSpan {

    private Drawable mDrawable;
    private int mColor;
    private int mRadius;

    public RoundAndRadiusBackgroundColorSpan(Drawable drawable, int color, int radius) {
        mDrawable = drawable;
        mColor = color;
        mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm with the paint's own metrics stops the span from changing the line
            // height.
            paint.getFontMetricsInt(fm);
        }
        // 右侧留一点间距
        return getWidth(paint) + (int) (paint.getTextSize() / 4);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int width = getWidth(paint);
        if (mDrawable != null) {
            mDrawable.setBounds((int) x, y + fm.ascent, (int) x + width, y + fm.descent);
            mDrawable.draw(canvas);
        } else {
            int color = paint.getColor();
            paint.setColor(mColor);
            canvas.drawRoundRect(new RectF(x, y + fm.ascent, x + width, y + fm.descent), mRadius, mRadius, paint);
            // The paint is shared with the surrounding text, so its colour is restored after the
            // rectangle is drawn.
            paint.setColor(color);
        }
    }

    /**
     * 按行高等比缩放后的宽度
     */
    private int getWidth(Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int height = fm.descent - fm.ascent;
        if (mDrawable == null || mDrawable.getIntrinsicHeight() <= 0) {
            return height;
        }
        // For example, a 40 by 20 drawable on a 30-pixel line gives 40*30/20 = 60 pixels; integer
        // division rounds down.
        return mDrawable.getIntrinsicWidth() * height / mDrawable.getIntrinsicHeight();
    }
}
