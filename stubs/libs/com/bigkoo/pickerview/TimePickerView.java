/* Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.TimePickerView). */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date picker: year, month and day wheels (the default layout's three columns), kept within
 * the range; setType may hide any of them (hour, minute and second are not drawn). Confirm hands
 * the chosen day, at 00:00, to the OnTimeSelectListener.
 */
public class TimePickerView extends BasePickerView implements NumberPicker.OnValueChangeListener {
    private final Builder builder;
    private final Calendar start, end;
    private int year, month, day, monthMin, dayMin;

    private TimePickerView(Builder builder) {
        super(builder.context, R.layout.pickerview_options, null, builder.outSideCancelable,
                builder.textColorCenter, 0);
        this.builder = builder;
        start = builder.start != null ? builder.start : new GregorianCalendar(1900, 0, 1);
        end = builder.end != null ? builder.end : new GregorianCalendar(2100, 11, 31);
        for (int i = 0; i < 3; i++) {
            wheels[i].setOnValueChangedListener(this);
        }
        setDate(Calendar.getInstance());
    }

    /**
     * A date outside the range selects the nearest end of it.
     */
    public void setDate(Calendar date) {
        Calendar c = date.before(start) ? start : date.after(end) ? end : date;
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        fill();
    }

    private void fill() {
        int y0 = start.get(Calendar.YEAR), y1 = end.get(Calendar.YEAR);
        monthMin = year == y0 ? start.get(Calendar.MONTH) : 0;
        int monthMax = year == y1 ? end.get(Calendar.MONTH) : 11;
        month = Math.max(monthMin, Math.min(month, monthMax));
        dayMin = year == y0 && month == monthMin ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int dayMax = year == y1 && month == monthMax ? end.get(Calendar.DAY_OF_MONTH)
                : new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day = Math.max(dayMin, Math.min(day, dayMax));
        column(0, y0, y1, year);
        column(1, monthMin + 1, monthMax + 1, month + 1);
        column(2, dayMin, dayMax, day);
    }

    private void column(int i, int min, int max, int value) {
        String[] texts = new String[max - min + 1];
        for (int k = 0; k < texts.length; k++) {
            texts[k] = (min + k) + builder.labels[i];
        }
        setWheel(i, texts, value - min);
        wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        year = start.get(Calendar.YEAR) + value(0);
        month = monthMin + value(1);
        day = dayMin + value(2);
        fill();
    }

    @Override
    protected void onSubmit(View v) {
        builder.listener.onTimeSelect(new GregorianCalendar(year, month, day).getTime(), v);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * Unset labels stay empty here, whereas the library falls back to its own year, month and
         * day strings when no label is given.
         */
        private String[] labels = {"", "", ""};
        private boolean[] type = {true, true, true};
        private Calendar start, end;
        private boolean outSideCancelable = true;
        private int textColorCenter;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day};
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * Year, month, day, hour, minute, second: which columns show.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        /**
         * A null date leaves that end at its default: 1 Jan 1900, 31 Dec 2100.
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
