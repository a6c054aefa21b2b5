// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): a dialog of NumberPickers for the chosen date fields.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String cancelText;
    private final String submitText;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          String cancelText, String submitText) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.cancelText = cancelText;
        this.submitText = submitText;
    }

    public void show() {
        final Calendar now = Calendar.getInstance();
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < type.length && type[i]) {
                NumberPicker picker = new NumberPicker(context);
                picker.setMinValue(MIN[i]);
                picker.setMaxValue(MAX[i]);
                picker.setValue(now.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
                picker.setWrapSelectorWheel(i > 0);
                pickers[i] = picker;
                row.addView(picker);
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submit(dialog, pickers, v));
    }

    private void submit(AlertDialog dialog, NumberPicker[] pickers, View v) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i != 2 && pickers[i] != null) {
                c.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            } else if (i > 2) {
                c.set(FIELDS[i], 0);
            }
        }
        // Unlike the library's wheels, which fit the day range to the month, the day picker here
        // always runs to 31, so the day is clamped instead: 31 with February 2023 gives the 28th.
        c.set(Calendar.DAY_OF_MONTH, pickers[2] == null ? 1
                : Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.MILLISECOND, 0);
        dialog.dismiss();
        listener.onTimeSelect(c.getTime(), v);
    }
}
