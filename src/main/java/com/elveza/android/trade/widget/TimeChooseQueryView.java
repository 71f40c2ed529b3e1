/*
 * Holds two Calendars, start and end, shows them as yyyyMMdd texts, and lets a tap on either open
 * a DatePickerDialog that writes the picked day back into that Calendar. refresh redraws both
 * texts after any change, whether it comes from the picker or from the setters. The query button
 * only notifies OnQueryListener; checking the dates is left to callers through isTimeValid and
 * isRangeOver, which compare the two Calendars.
 */
package com.elveza.android.trade.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A start date, an end date (each picked from a calendar) and a query button.
 */
public class TimeChooseQueryView extends LinearLayout {

    public interface OnQueryListener {
        void onQuery();
    }

    public interface OnPickTimeListener {
        void onPickStartTime();

        void onPickEndTime();
    }

    /**
     * Eight digits, year then month then day; this is the form getStartTimeString and
     * getEndTimeString return.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final TextView startView;
    private final TextView endView;
    private OnQueryListener queryListener;
    private OnPickTimeListener pickListener;

    public TimeChooseQueryView(Context context) {
        this(context, null);
    }

    public TimeChooseQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The range starts one month before now and ends now.
        start.add(Calendar.MONTH, -1);
        startView = dateView(start, true);
        endView = dateView(end, false);
        TextView query = new TextView(context);
        query.setText("查询");
        query.setPadding(24, 16, 24, 16);
        query.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (queryListener != null) {
                    queryListener.onQuery();
                }
            }
        });
        addView(startView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(endView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(query);
        // Runs only after both date views exist, since refresh writes into both of them.
        refresh();
    }

    private TextView dateView(final Calendar calendar, final boolean isStart) {
        TextView view = new TextView(getContext());
        view.setPadding(16, 16, 16, 16);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick listener is told when the picker opens, before any date is chosen.
                if (pickListener != null) {
                    if (isStart) {
                        pickListener.onPickStartTime();
                    } else {
                        pickListener.onPickEndTime();
                    }
                }
                // The dialog opens on the Calendar's current day and changes it only through
                // onDateSet.
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // Month is 0-based in both DatePicker and Calendar, so it passes through
                        // unchanged; the time of day is kept.
                        calendar.set(year, month, day);
                        refresh();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return view;
    }

    private void refresh() {
        startView.setText(getStartTimeString());
        endView.setText(getEndTimeString());
    }

    public void setOnQueryListener(OnQueryListener listener) {
        this.queryListener = listener;
    }

    public void setOnPickTimeListener(OnPickTimeListener listener) {
        this.pickListener = listener;
    }

    public void setStartTimeFromCalendar(Calendar calendar) {
        // Copies the instant, so later changes to the argument do not affect this view.
        start.setTime(calendar.getTime());
        refresh();
    }

    public void setEndTimeFromCalendar(Calendar calendar) {
        end.setTime(calendar.getTime());
        refresh();
    }

    public String getStartTimeString() {
        return FORMAT.format(start.getTime());
    }

    public String getEndTimeString() {
        return FORMAT.format(end.getTime());
    }

    /** Whether the start is not after the end, and the end not after today. */
    public boolean isTimeValid() {
        // Compares full instants, time of day included; the end is compared with the current
        // moment.
        return !start.after(end) && !end.after(Calendar.getInstance());
    }

    public boolean isTimeChosen() {
        return isTimeValid();
    }

    /**
     * isOverDays gives the same answer as isRangeOver, just as isTimeChosen gives the same answer
     * as isTimeValid.
     */
    public boolean isOverDays(int days) {
        return isRangeOver(days);
    }

    /** Whether the dates lie more than the days apart. */
    public boolean isRangeOver(int days) {
        // Span in milliseconds; with days = 30 the limit is 30 × 86,400,000 = 2,592,000,000 ms,
        // which exceeds the int range, so 24L makes the product a long.
        long span = end.getTimeInMillis() - start.getTimeInMillis();
        return span > days * 24L * 3600 * 1000;
    }
}
