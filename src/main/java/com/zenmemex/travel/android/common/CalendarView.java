/*
 * Renders a month as 42 fixed day cells in six rows of seven. refresh rebuilds their text, colours
 * and click handlers whenever the month, the price mode or the date lists change. A day is
 * tappable only when optionalDates has an entry for that year, month and day that is salable with
 * a count above zero. A tap replaces the selection with that one date, repaints, then calls the
 * listener. calendar always holds the first day of the shown month, which fixes how many leading
 * cells stay blank.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.PriceListResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid of days under a weekday row. Days of the optional (priced) dates can be
 * tapped, optionally showing their price; the selected dates are highlighted. Months are
 * zero-based, as in Calendar.MONTH.
 */
public class CalendarView extends LinearLayout {

    public interface OnClickListener {
        void onClickDateListener(PriceListResult priceResult, int year, int month, int day);
    }

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /** First day of the shown month. */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * 42 cells cover every month layout. A 31-day month starting on Saturday needs 6 blanks plus
     * 31 days, which is 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    private int daysInMonth;
    private boolean hasPrice;
    private List<PriceListResult> optionalDates = new ArrayList<PriceListResult>();
    private List<PriceListResult> selectedDates = new ArrayList<PriceListResult>();
    private OnClickListener onClickDate;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Day rows are 48dp high, and the weekday header gets half that.
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        LinearLayout header = new LinearLayout(context);
        for (String weekday : WEEKDAYS) {
            TextView text = new TextView(context);
            text.setText(weekday);
            text.setGravity(Gravity.CENTER);
            header.addView(text, new LayoutParams(0, cellHeight / 2, 1f));
        }
        addView(header);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cells[week * 7 + i] = cell;
                row.addView(cell, new LayoutParams(0, cellHeight, 1f));
            }
            addView(row);
        }
        // Starts at the current month, moved to its first day so that DAY_OF_WEEK gives the first
        // day's column.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        refresh();
    }

    public void showMonth(int year, int month, int daysInMonth) {
        // clear resets the time fields so no leftover hour carries over. refresh trusts the
        // caller's daysInMonth: passing 30 for a 31-day month hides day 31.
        calendar.clear();
        calendar.set(year, month, 1);
        this.daysInMonth = daysInMonth;
        refresh();
    }

    public void showPreviousMonth() {
        moveMonth(-1);
    }

    public void showNextMonth() {
        moveMonth(1);
    }

    private void moveMonth(int months) {
        // add rolls the year over, so -1 from January gives December of the year before. The day
        // stays 1, so no month-end clamping happens.
        calendar.add(Calendar.MONTH, months);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        refresh();
    }

    /** Title of the shown month, e.g. "2016年5月". */
    public String getDate() {
        // MONTH is zero-based, so 1 is added for display.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    /** A copy of the shown month's first day. */
    public Calendar getCalendar() {
        // A clone, so callers cannot move the shown month without a refresh.
        return (Calendar) calendar.clone();
    }

    public void setHasPrice(boolean hasPrice) {
        this.hasPrice = hasPrice;
        refresh();
    }

    /** Dates that can be tapped, each with its price. */
    public void setOptionalDate(List<PriceListResult> dates) {
        // The list is kept by reference. Changes the caller makes later show only after another
        // refresh.
        optionalDates = dates == null ? new ArrayList<PriceListResult>() : dates;
        refresh();
    }

    public void setSelectedDates(List<PriceListResult> dates) {
        selectedDates = dates == null ? new ArrayList<PriceListResult>() : dates;
        refresh();
    }

    public void setOnClickDate(OnClickListener listener) {
        onClickDate = listener;
    }

    /**
     * Linear scan that returns the first entry matching the shown year, the shown month and the
     * given day. Null entries and null dates are skipped, and fields are read in the default time
     * zone.
     */
    private PriceListResult findDay(List<PriceListResult> dates, int day) {
        Calendar date = Calendar.getInstance();
        for (PriceListResult price : dates) {
            if (price != null && price.getDate() != null) {
                date.setTime(price.getDate());
                if (date.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                        && date.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && date.get(Calendar.DAY_OF_MONTH) == day) {
                    return price;
                }
            }
        }
        return null;
    }

    private void refresh() {
        int green = getResources().getColor(R.color.green);
        // Counts the blank leading cells. A month that starts on Wednesday gives 4 minus 1, which
        // is 3, so cell 3 shows day 1 (3 - 3 + 1).
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            final int day = i - offset + 1;
            // The listener and background are cleared first, because the same cells are reused
            // across months and refreshes.
            cell.setOnClickListener(null);
            cell.setBackgroundColor(Color.TRANSPARENT);
            if (day < 1 || day > daysInMonth) {
                cell.setText("");
                continue;
            }
            PriceListResult offered = findDay(optionalDates, day);
            // A day that cannot be sold is shown and handled as a day without price.
            final PriceListResult price = offered != null && offered.isSalable() && offered.getCount() > 0 ? offered : null;
            String text = String.valueOf(day);
            // The price line appears only in price mode, for a sellable day that has a sale price,
            // e.g. "15\n¥299".
            if (hasPrice && price != null && price.getSale_price() != null) {
                text += "\n¥" + price.getSale_price();
            }
            cell.setText(text);
            if (price == null) {
                cell.setTextColor(Color.LTGRAY);
            } else if (findDay(selectedDates, day) != null) {
                cell.setTextColor(Color.WHITE);
                cell.setBackgroundColor(green);
            } else {
                cell.setTextColor(Color.BLACK);
            }
            if (price != null) {
                // The listener captures this pass's price and day. The next refresh replaces it,
                // so it never points into an older month.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new one-element list becomes the selection, so earlier picks are
                        // dropped. setSelectedDates repaints before the listener runs.
                        List<PriceListResult> selected = new ArrayList<PriceListResult>();
                        selected.add(price);
                        setSelectedDates(selected);
                        if (onClickDate != null) {
                            // The month passed to the listener is zero-based.
                            onClickDate.onClickDateListener(price, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
                        }
                    }
                });
            }
        }
    }
}
