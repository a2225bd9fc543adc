// Stand-in for the horizontal date picker (com.github.jhonnyx2012.horizontalpicker.HorizontalPicker),
// written for this project: a small working replacement. init() builds a month-and-year label above a
// scrolling row of `days` days starting `offset` days before today, one view a day, tagged with the
// start of its day. setDate and a tap on a day select it and tell the listener, posted to the main
// looper so that it runs after the current call.
package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

public class HorizontalPicker extends LinearLayout {

    private DatePickerListener listener;
    private int days = 120;
    private int offset = 7;
    private int dateSelectedColor = Color.DKGRAY;
    private int dateSelectedTextColor = Color.WHITE;
    private int monthAndYearTextColor = Color.DKGRAY;
    private int todayDateTextColor = Color.BLACK;
    private int todayDateBackgroundColor = Color.LTGRAY;
    private int unselectedDayTextColor = Color.GRAY;
    private int dayOfWeekTextColor = Color.GRAY;

    private TextView monthAndYear;
    private HorizontalScrollView scroll;
    private LinearLayout dayViews;
    private DateTime selected;

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        dateSelectedColor = color;
        return this;
    }

    public HorizontalPicker setDateSelectedTextColor(int color) {
        dateSelectedTextColor = color;
        return this;
    }

    public HorizontalPicker setMonthAndYearTextColor(int color) {
        monthAndYearTextColor = color;
        return this;
    }

    /**
     * The colour is ignored and the picker is returned unchanged, because this stub builds no
     * today button. The library's picker has a today button whose text takes this colour.
     */
    public HorizontalPicker setTodayButtonTextColor(int color) {
        return this;
    }

    public HorizontalPicker setTodayDateTextColor(int color) {
        todayDateTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateBackgroundColor(int color) {
        todayDateBackgroundColor = color;
        return this;
    }

    public HorizontalPicker setUnselectedDayTextColor(int color) {
        unselectedDayTextColor = color;
        return this;
    }

    public HorizontalPicker setDayOfWeekTextColor(int color) {
        dayOfWeekTextColor = color;
        return this;
    }

    /**
     * The flag has no effect here, because init() never builds a today button. In the library,
     * this call shows or hides that button.
     */
    public HorizontalPicker showTodayButton(boolean show) {
        return this;
    }

    public void init() {
        removeAllViews();
        Context context = getContext();
        monthAndYear = new TextView(context);
        monthAndYear.setGravity(Gravity.CENTER);
        monthAndYear.setTextColor(monthAndYearTextColor);
        addView(monthAndYear);
        scroll = new HorizontalScrollView(context);
        dayViews = new LinearLayout(context);
        scroll.addView(dayViews);
        addView(scroll);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        DateTime first = new DateTime().withTimeAtStartOfDay().minusDays(offset);
        for (int i = 0; i < days; i++) {
            DateTime day = first.plusDays(i);
            LinearLayout dayView = new LinearLayout(context);
            dayView.setOrientation(VERTICAL);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(padding, padding / 2, padding, padding / 2);
            dayView.setTag(day);
            TextView weekday = new TextView(context);
            weekday.setText(day.dayOfWeek().getAsShortText());
            weekday.setTextColor(dayOfWeekTextColor);
            dayView.addView(weekday);
            TextView number = new TextView(context);
            number.setText(String.valueOf(day.getDayOfMonth()));
            dayView.addView(number);
            dayView.setOnClickListener(v -> setDate(day));
            dayViews.addView(dayView);
        }
        paint();
    }

    /** Selects the day of the date and tells the listener, after this call, with the start of that day. */
    public void setDate(DateTime date) {
        DateTime day = date.withTimeAtStartOfDay();
        selected = day;
        paint();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onDateSelected(day);
            }
        });
    }

    private void paint() {
        if (dayViews == null) {
            return;
        }
        DateTime today = new DateTime().withTimeAtStartOfDay();
        monthAndYear.setText((selected != null ? selected : today).toString("MMMM yyyy"));
        for (int i = 0; i < dayViews.getChildCount(); i++) {
            LinearLayout dayView = (LinearLayout) dayViews.getChildAt(i);
            DateTime day = (DateTime) dayView.getTag();
            boolean isSelected = selected != null && day.isEqual(selected);
            boolean isToday = day.isEqual(today);
            dayView.setSelected(isSelected);
            dayView.setBackgroundColor(isSelected ? dateSelectedColor : isToday ? todayDateBackgroundColor : Color.TRANSPARENT);
            ((TextView) dayView.getChildAt(1)).setTextColor(isSelected ? dateSelectedTextColor
                    : isToday ? todayDateTextColor : unselectedDayTextColor);
            if (isSelected) {
                scroll.post(() -> scroll.smoothScrollTo(dayView.getLeft(), 0));
            }
        }
    }
}
