// Stand-in for AlertView (com.bigkoo.alertview): an alert or action sheet shown through android.app.AlertDialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public static final int CANCELPOSITION = -1;

    public enum Style {
        ActionSheet,
        Alert
    }

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> items = new ArrayList<>();
    private final Context context;
    private final Style style;
    private final OnItemClickListener listener;
    private boolean cancelable;
    private View extView;
    private int marginBottom;
    private AlertDialog dialog;

    /**
     * Destructive and other items are merged into one list without the red styling AlertView gives
     * destructive ones; positions still count destructive items first.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style;
        this.listener = onItemClickListener;
    }

    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertView addExtView(View view) {
        extView = view;
        return this;
    }

    public AlertView setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
        applyMargin();
        return this;
    }

    private void applyMargin() {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = -marginBottom;
            window.setAttributes(lp);
        }
    }

    private void click(int position) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(this, position);
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
        DialogInterface.OnClickListener onItem = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                click(which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEUTRAL ? 1 : which);
            }
        };
        if (style == Style.Alert && items.size() <= 2) {
            builder.setMessage(msg);
            if (items.size() > 0) {
                builder.setPositiveButton(items.get(0), onItem);
            }
            if (items.size() > 1) {
                builder.setNeutralButton(items.get(1), onItem);
            }
        } else {
            // In list mode this stub shows no message, unlike AlertView, which keeps the message
            // above its buttons.
            builder.setItems(items.toArray(new String[0]), onItem);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    click(CANCELPOSITION);
                }
            });
        }
        if (extView != null) {
            if (extView.getParent() != null) {
                ((ViewGroup) extView.getParent()).removeView(extView);
            }
            builder.setView(extView);
        }
        dialog = builder.create();
        dialog.show();
        applyMargin();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
