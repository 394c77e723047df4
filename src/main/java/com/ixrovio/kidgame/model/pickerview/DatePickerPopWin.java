/*
 * Built through Builder, the popup shows a button row above three side-by-side NumberPickers for
 * year, month and day. They start at the builder's date, or today. Changing year or month
 * recomputes the month's last day, so the day picker never offers a date the month lacks. Confirm
 * passes the picked values and a zero-padded date string to the listener and dismisses. Cancel, or
 * a touch outside, only dismisses. showPopWin anchors the popup to the bottom of an activity's
 * window.
 */
package com.ixrovio.kidgame.model.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom popup with year, month and day pickers and cancel/confirm buttons. Confirm reports
 * the date (month 1-based, "yyyy-MM-dd") to the OnDatePickedListener.
 */
public class DatePickerPopWin extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;

    private DatePickerPopWin(final Builder builder) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = builder.context;
        Calendar chosen = Calendar.getInstance();
        try {
            // The parser is lenient by default: "2021-02-30" rolls over to 2021-03-02. A string
            // not in this form throws ParseException and leaves chosen at the current date.
            chosen.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(builder.dateChose));
        } catch (ParseException e) {
            // Starts at today.
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = button(context, builder.textCancel, builder.colorCancel, builder.btnTextSize);
        Button confirm = button(context, builder.textConfirm, builder.colorConfirm, builder.btnTextSize);
        buttons.addView(cancel);
        // A weight-1 spacer pushes cancel to the left edge and confirm to the right.
        buttons.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        buttons.addView(confirm);
        content.addView(buttons);

        LinearLayout pickers = new LinearLayout(context);
        mYearPicker = picker(pickers, "year", builder.minYear, builder.maxYear, chosen.get(Calendar.YEAR), builder.viewTextSize);
        // Calendar months run from 0, so 1 is added to fit the picker's 1 to 12 range.
        mMonthPicker = picker(pickers, "month", 1, 12, chosen.get(Calendar.MONTH) + 1, builder.viewTextSize);
        // The day range starts at 31; updateDays narrows it to the real length of the start month.
        mDayPicker = picker(pickers, "day", 1, 31, chosen.get(Calendar.DAY_OF_MONTH), builder.viewTextSize);
        updateDays();
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // Only year and month change a month's length, so the day picker gets no listener.
        mYearPicker.setOnValueChangedListener(changeListener);
        mMonthPicker.setOnValueChangedListener(changeListener);
        content.addView(pickers);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = mYearPicker.getValue();
                int month = mMonthPicker.getValue();
                int day = mDayPicker.getValue();
                builder.listener.onDatePickCompleted(year, month, day,
                        String.format(Locale.US, "%d-%02d-%02d", year, month, day));
                dismiss();
            }
        });

        setContentView(content);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 keeps the calendar from rolling into the next month while year and month are set.
        // February gives 28 in 2023 and 29 in 2024. Lowering the maximum below the current day
        // pulls the day down to it, so 31 becomes 30 when April is picked.
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static Button button(Context context, String text, int color, int textSize) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(textSize);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private static NumberPicker picker(LinearLayout parent, String tag, int min, int max, int value, int textSize) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setTag(tag);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // setTextSize on NumberPicker exists only from Android Q. Older devices keep the default
        // text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    parent.getResources().getDisplayMetrics()));
        }
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void showPopWin(Activity activity) {
        // The decor view supplies the window to attach to; Gravity.BOTTOM with zero offsets places
        // the popup at the bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Collects settings with defaults. The confirm button calls the listener without a null check,
     * so a listener must be supplied.
     */
    public static class Builder {
        private final Context context;
        private final OnDatePickedListener listener;
        private String textConfirm = "Confirm";
        private String textCancel = "Cancel";
        private int btnTextSize = 16;
        private int viewTextSize = 25;
        private int colorCancel = Color.GRAY;
        private int colorConfirm = Color.BLACK;
        private int minYear = 1900;
        private int maxYear = 2100;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        public Builder viewTextSize(int viewTextSize) {
            this.viewTextSize = viewTextSize;
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
