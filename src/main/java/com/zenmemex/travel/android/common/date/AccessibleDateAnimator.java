/*
 * Swaps the date picker's pages while giving accessibility services the chosen date. When its
 * window state changes, the spoken text is replaced by the date last passed to setDateMillis,
 * formatted with weekday, date and year.
 */
package com.zenmemex.travel.android.common.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator
{
    private long dateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the date in milliseconds. The value is used to populate
     * outgoing {@link AccessibilityEvent}s.
     *
     * @param dateMillis the date in milliseconds
     */
    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(
            AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Clears what the children would add so only the date is spoken, and returning true
            // stops further population; other event types get the default handling.
            event.getText().clear();
            String selectedDateUtterance = DateUtils.formatDateTime(getContext(), dateMillis,

                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
            event.getText().add(selectedDateUtterance);
            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }
}
