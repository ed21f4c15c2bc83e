/*
 * Lets the day and year pickers read the allowed year range and the current selection, report
 * picks back, and ask for haptic feedback.
 */
package com.zenmemex.travel.android.common.date;

interface DatePickerController {
    int getFirstDayOfWeek();

    int getMaxYear();

    int getMinYear();

    void onDateSelected(int year, int month, int day);

    void onYearSelected(int year);

    void addUpdateListener(DatePickerDialog.OnDateUpdateListener updateListener);

    CalendarData.SelectedDay getSelectedDay();

    void vibrate();
}
