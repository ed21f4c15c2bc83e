/*
 * Embeds a DatePickerDialog's view inline as a month calendar for picking one day, and returns
 * that day to the caller as a result. onDateSet formats the pick as year-MM-dd under "select_date"
 * with RESULT_OK and finishes. The month callbacks shift the given Calendar and rebuild the
 * calendar view for the new month in the same container.
 */
package com.zenmemex.travel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.date.DatePickerDialog;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.Calendar;

/**
 * 选择日期
 */
public class OnlySelectDateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Holds only the dialog built in onCreate; refreshCalendar builds its own dialogs and leaves
     * this field as it is.
     */
    private DatePickerDialog datePicker;
    private LinearLayout calendarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_date);
        setTitle("选择日期");

        Calendar calendar = Calendar.getInstance();

        datePicker = new DatePickerDialog(this);
        datePicker.initialize(
                this,
                calendar.get(calendar.YEAR),
                calendar.get(calendar.MONTH),
                calendar.get(calendar.DAY_OF_MONTH),
                false, null, false, false);

        datePicker.setVibrate(false);
        // Both ends of the range are the current year, so the first view is limited to that single
        // year.
        datePicker.setYearRange(calendar.get(calendar.YEAR), calendar.get(calendar.YEAR));
        datePicker.setCloseOnSingleTapDay(true);

        calendarContainer = (LinearLayout) findViewById(R.id.select_date);
        calendarContainer.addView(datePicker.createView());

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        StringBuffer buffer = new StringBuffer();

        // monthOfYear is zero-based as in Calendar, so it is raised by one: monthOfYear 0 with
        // dayOfMonth 5 gives the month and day parts "01" and "05".
        buffer.append(year).append("-").append(twoDigits(monthOfYear + 1)).append("-").append(twoDigits(dayOfMonth));
        Logger.logInfo("select date:" + buffer);

        Intent resultIntent = new Intent();

        resultIntent.putExtra("select_date", buffer.toString());

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public String twoDigits(int n) {
        // Values below ten get a leading zero, e.g. 7 gives "07" while 12 stays "12".
        return (n < 10) ? "0" + n : "" + n;
    }

    @Override
    public void onPreviousMonth(Calendar previousMonth) {
        previousMonth.add(Calendar.MONTH, -1);
        refreshCalendar(previousMonth);
    }

    @Override
    public void onNextMonth(Calendar nextMonth) {
        nextMonth.add(Calendar.MONTH, 1);
        refreshCalendar(nextMonth);
    }

    private void refreshCalendar(Calendar targetDate) {

        // The day is reset to 1 so each rebuilt month opens on its first day; the year range below
        // then follows the target month's year.
        targetDate.set(Calendar.DAY_OF_MONTH, 1);

        Logger.logInfo("开始：" + AppUtils.formatCalendarDate(targetDate));

        DatePickerDialog dialog = new DatePickerDialog(this);

        dialog.initialize(this,
                targetDate.get(Calendar.YEAR),
                targetDate.get(Calendar.MONTH),
                targetDate.get(Calendar.DAY_OF_MONTH),
                false, null, false, false
        );

        dialog.setVibrate(false);
        dialog.setYearRange(targetDate.get(Calendar.YEAR), targetDate.get(Calendar.YEAR));
        dialog.setCloseOnSingleTapDay(true);

        // The old view is removed first so the container holds exactly one calendar.
        calendarContainer.removeAllViews();
        calendarContainer.addView(dialog.createView());

    }

}
