/*
 * Holds the date values that the picker and its views pass around.
 */
package com.zenmemex.travel.android.common.date;

import java.util.Calendar;

/**
 * Date values passed between the picker and its views.
 */
class CalendarData {

    /** A picked day; month is zero-based. */
    static class SelectedDay {
        final int year;
        final int month;
        final int day;

        /**
         * Copies the three fields at construction, so later changes to the calendar do not alter
         * the picked day.
         */
        SelectedDay(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
}
