/*
 * Builds a full-width popup from one layout and routes clicks on its four share items to a
 * caller-supplied listener. It dims the hosting activity to half opacity when shown and restores
 * full opacity on dismiss, both through backgroundAlpha.
 */
package com.obvanor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 底部分享弹窗：微信好友、朋友圈、QQ好友、QQ空间
 */
public class RewritePopwindow extends PopupWindow {

    /**
     * Kept so the dismiss listener can still reach the activity window after the constructor
     * returns.
     */
    private Activity mContext;

    public RewritePopwindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // All four items share one listener, so it has to tell them apart by view id.
        view.findViewById(R.id.weixinghaoyou).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.pengyouquan).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.qqhaoyou).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.qqkongjian).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 点击外部关闭
        setOutsideTouchable(true);
        // Older PopupWindow versions only react to outside touches when a background is set; a
        // transparent drawable meets that without drawing anything.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mContext, 1f);
            }
        });
    }

    /**
     * Only this show path dims the activity; showAsDropDown leaves it at full brightness.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        backgroundAlpha(mContext, 0.5f);
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Changing lp alone does not update the window; setAttributes applies it, e.g. 0.5f draws
        // the activity at half opacity and 1f fully opaque.
        context.getWindow().setAttributes(lp);
    }
}
