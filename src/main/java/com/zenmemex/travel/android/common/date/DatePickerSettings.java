/*
 * Holds one static, mutable flag that DayPickerView reads each time it labels a salable day.
 */
package com.zenmemex.travel.android.common.date;

/**
 * Settings shared by every date picker.
 */
public final class DatePickerSettings {

    /** 1 while dates are picked for a booking (reservation) order, else 0: days then show "可订" instead of a price. */
    public static int bookingFlag = 0;

    private DatePickerSettings() {
    }
}
