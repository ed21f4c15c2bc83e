/*
 * Rebuilds a month grid from scratch on each refresh: a weekday header ordered from the
 * controller's first day of the week, then one row per week of day cells. Each day cell is bound
 * against the optional price list, which sets its text, colour, selection circle and click
 * handler. Clicks are reported to the controller. The year and month are read from the shared
 * calendar on every refresh, so the grid follows whatever month it holds.
 */
package com.zenmemex.travel.android.common.date;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.vo.PriceListResult;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * The days of the picker's current month under a weekday row. With a price list, its salable
 * days are shown in red (with the price when showPrices is set) and, with range selection on,
 * only they can be picked. Follows the picker's calendar, which it holds.
 */
class DayPickerView extends LinearLayout implements DatePickerDialog.OnDateUpdateListener {

    private final DatePickerController controller;
    private final List<PriceListResult> priceList;
    private final boolean showPrices;
    private final Calendar calendar;
    private final boolean enableRangeSelect;
    private final int cellHeight;

    DayPickerView(Activity activity, DatePickerController controller, List<PriceListResult> priceList,
                  boolean showPrices, Calendar calendar, boolean enableRangeSelect) {
        super(activity);
        this.controller = controller;
        this.priceList = priceList;
        this.showPrices = showPrices;
        this.calendar = calendar;
        this.enableRangeSelect = enableRangeSelect;
        setOrientation(VERTICAL);
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        // Registers before the first refresh, so later updates from the controller rebuild this
        // grid.
        controller.addUpdateListener(this);
        refresh();
    }

    @Override
    public void onUpdate() {
        refresh();
    }

    void refresh() {
        // Every refresh discards all rows, so no cell or listener survives from the previous
        // month.
        removeAllViews();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int firstDayOfWeek = controller.getFirstDayOfWeek();

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = newRow();
        for (int i = 0; i < 7; i++) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            // Short weekday names sit at indexes 1 to 7, matching Calendar.SUNDAY to SATURDAY.
            // With Monday first (2), i 0 gives index 2 (Monday), and i 6 gives 7 % 7 + 1 = 1
            // (Sunday).
            text.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            header.addView(text, new LayoutParams(0, cellHeight / 2, 1f));
        }

        Calendar first = Calendar.getInstance();
        // Clearing drops the time and other fields before the first of the month is set.
        first.clear();
        first.set(year, month, 1);
        // Counts the blank cells before day 1. Example: a month starting on Wednesday (4) with
        // Monday first (2) gives (4 - 2 + 7) % 7 = 2.
        int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        CalendarData.SelectedDay selected = controller.getSelectedDay();
        LinearLayout row = null;
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
            }
            TextViewWithCircularIndicator view = new TextViewWithCircularIndicator(getContext(), null);
            view.setGravity(Gravity.CENTER);
            int day = cell - offset + 1;
            // Leading cells have a day of 0 or less, so they stay empty and get no click handler.
            if (day >= 1) {
                bindDay(view, year, month, day, selected);
            }
            row.addView(view, new LayoutParams(0, cellHeight, 1f));
        }
        // Fills the last week so every cell keeps a seventh of the width.
        while (row != null && row.getChildCount() < 7) {
            row.addView(new View(getContext()), new LayoutParams(0, cellHeight, 1f));
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void bindDay(TextViewWithCircularIndicator view, final int year, final int month, final int day,
                         CalendarData.SelectedDay selected) {
        PriceListResult price = priceList == null ? null : findPrice(year, month, day);
        boolean salable = price != null && price.isSalable();
        // Without a price list, or without range selection, every day can be picked; otherwise
        // only salable days can.
        boolean selectable = priceList == null || !enableRangeSelect || salable;
        String text = String.valueOf(day);
        // The second line shows only for salable days when showPrices is set. A null sale price
        // leaves just the day number.
        if (salable && showPrices) {
            if (DatePickerSettings.bookingFlag == 1) {
                text += "\n可订";
            } else if (price.getSale_price() != null) {
                text += "\n¥" + price.getSale_price();
            }
        }
        view.setText(text);
        view.setTextColor(salable ? Color.RED : (selectable ? Color.BLACK : Color.LTGRAY));
        view.setShowIndicator(selected.year == year && selected.month == month && selected.day == day);
        // Days that cannot be picked get no listener, so taps on them do nothing.
        if (selectable) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.vibrate();
                    controller.onDateSelected(year, month, day);
                }
            });
        }
    }

    private PriceListResult findPrice(int year, int month, int day) {
        // One Calendar is reused for the whole scan. The scan is linear and runs once per day
        // cell. The first entry with the same date in the default time zone wins, and entries or
        // dates that are null are skipped.
        Calendar date = Calendar.getInstance();
        for (PriceListResult price : priceList) {
            if (price != null && price.getDate() != null) {
                date.setTime(price.getDate());
                if (date.get(Calendar.YEAR) == year && date.get(Calendar.MONTH) == month
                        && date.get(Calendar.DAY_OF_MONTH) == day) {
                    return price;
                }
            }
        }
        return null;
    }
}
