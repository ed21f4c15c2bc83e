/*
 * Calendar helpers that take a zero-based month, as Calendar does: one counts a month's days by
 * the Gregorian leap rule, the other finds the weekday the month starts on.
 */
package com.zenmemex.travel.android.utils;

import java.util.Calendar;

public class DateUtils2 {
    public static int daysInMonth(int year, int month) {
        int daysInMonth;

        // month is zero-based, as in Calendar
        switch (month + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                // Leap years are divisible by 4 but not 100, unless divisible by 400: 2000 gives
                // 29, 1900 gives 28.
                daysInMonth = ((year % 4 == 0 && !(year % 100 == 0)) || (year % 400 == 0)) ? 29 : 28;
                break;
            default:
                // Months outside 0..11 yield -1.
                daysInMonth = -1;
                break;
        }

        return daysInMonth;
    }

    public static int firstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        // Result runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        return  calendar.get(Calendar.DAY_OF_WEEK);
    }
}
