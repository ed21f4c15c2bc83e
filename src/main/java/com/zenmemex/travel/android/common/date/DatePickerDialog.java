/*
 * Assembles a date picker with a header for weekday, month, day and year, and a ViewAnimator
 * holding a day grid and a year list. Callers run initialize, which checks the year and stores the
 * start date, price list and flags, before createView. createView hands those to a new
 * DayPickerView and YearPickerView and returns the inflated view. One Calendar holds the
 * selection. The pickers report picks through the DatePickerController methods, which update it,
 * notify update listeners and refresh header text and spoken descriptions. The done button, or a
 * single tap when enabled, passes year, month and day to the OnDateSetListener.
 */
package com.zenmemex.travel.android.common.date;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.DateHelper;
import com.zenmemex.travel.android.vo.PriceListResult;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class DatePickerDialog extends LinearLayout implements View.OnClickListener, DatePickerController {

    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

    /**
     * Receives the final date and the previous/next-month taps; the month callbacks get the live
     * selection Calendar itself, so changes made there alter the picker's selection.
     */
    public static interface OnDateSetListener {

        void onDateSet(DatePickerDialog view, int year, int month, int day);

        void onPreviousMonth(Calendar endDate);

        void onNextMonth(Calendar endDate);

    }

    private DateFormatSymbols symbols = new DateFormatSymbols();

    private TextView headerView;

    private LinearLayout monthDayLayout;

    private TextView dayText;
    private TextView monthText;
    private TextView yearText;
    private DayPickerView dayPickerView;
    private YearPickerView yearPickerView;

    private AccessibleDateAnimator animator;

    /**
     * The single selection state; DayPickerView is given this same object in createView.
     */
    private final Calendar calendar = Calendar.getInstance();
    private OnDateSetListener dateSetListener;
    /**
     * A set, so adding the same listener twice still notifies it once.
     */
    private HashSet<OnDateUpdateListener> updateListeners = new HashSet<OnDateUpdateListener>();

    interface OnDateUpdateListener {

        void onUpdate();

    }


    private Button doneButton;

    private boolean firstLaunch = true;
    /**
     * Starts at -1, matching neither page, so the first switch always sets the displayed child.
     */
    private int currentView = -1;
    private int firstDayOfWeek = calendar.getFirstDayOfWeek();
    /**
     * Same bounds that initialize and setYearRange check against.
     */
    private int maxYear = 2037;
    private int minYear = 1902;
    private boolean vibrateEnabled = true;

    protected static final int YEAR_VIEW = 1;

    private String dayDescription;
    private String yearDescription;
    private String daySelectText;
    private String yearSelectText;
    protected static final int DAY_VIEW = 0;

    private Context context;

    private List<PriceListResult> priceList;
    private boolean showPrices;
    private boolean enableRangeSelect;


    public DatePickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DatePickerDialog(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;

    }

    public DatePickerDialog(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    /**
     * Keeps the day inside the month for the target year; e.g. February 29 of 2024 moving to 2023
     * becomes February 28 instead of rolling over into March. month is zero-based as in Calendar.
     */
    private void clampDayOfMonth(int month, int year) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDayOfMonth = DateHelper.getDaysInMonth(month, year);
        if (day > maxDayOfMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, maxDayOfMonth);
        }
    }

    public void setVibrate(boolean vibrate) {
        vibrateEnabled = vibrate;
    }

    private void setCurrentView(int viewIndex) {
        switchView(viewIndex, false);
    }

    /**
     * forceSwitch redoes the page change even when viewIndex is already current, as createView
     * needs; in every case the chosen picker is refreshed, its header pulses and its description
     * is announced.
     */
    private void switchView(int viewIndex, boolean forceSwitch) {
        final long millis = calendar.getTimeInMillis();

        switch (viewIndex) {
            case DAY_VIEW:
                ObjectAnimator pulseAnimator = DateHelper.pulseAnimator(monthDayLayout, 0.9f, 1.05f);
                // Only the very first switch delays the pulse by 500 ms; firstLaunch is shared by
                // both branches.
                if (firstLaunch) {
                    pulseAnimator.setStartDelay(500);
                    firstLaunch = false;
                }
                dayPickerView.refresh();
                if (currentView != viewIndex || forceSwitch) {

                    monthDayLayout.setSelected(true);

                    yearText.setSelected(false);
                    animator.setDisplayedChild(DAY_VIEW);
                    currentView = viewIndex;
                }

                pulseAnimator.start();

                // Set the content description for the new picker.
                String dayString = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE);
                animator.setContentDescription(dayDescription + ": " + dayString);
                DateHelper.announce(animator, daySelectText);
                break;
            case YEAR_VIEW:
                pulseAnimator = DateHelper.pulseAnimator(yearText, 0.85f, 1.1f);
                if (firstLaunch) {
                    pulseAnimator.setStartDelay(500);
                    firstLaunch = false;
                }
                yearPickerView.onShow();
                if (currentView != viewIndex || forceSwitch) {

                    monthDayLayout.setSelected(false);

                    yearText.setSelected(true);
                    animator.setDisplayedChild(YEAR_VIEW);
                    currentView = viewIndex;
                }

                pulseAnimator.start();

                // Set the content description for the new picker.
                String yearString = yearFormat.format(millis);
                animator.setContentDescription(yearDescription + ": " + yearString);
                DateHelper.announce(animator, yearSelectText);
                break;
        }
    }

    /**
     * Rewrites every header text from calendar; announce also speaks the full date, which
     * selections use and the first fill skips.
     */
    private void updateDisplay(boolean announce) {
        if (headerView != null) {
            calendar.setFirstDayOfWeek(firstDayOfWeek);
            // getWeekdays is indexed by Calendar.DAY_OF_WEEK values, 1 for Sunday to 7, so no
            // offset is needed; the header is skipped when the layout lacks it.
            headerView.setText(symbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.getDefault()));
        }
        // Calendar.MONTH is zero-based, so January (0) shows as "1月".
        monthText.setText((calendar.get(Calendar.MONTH) + 1) + "月");
        dayText.setText(dayFormat.format(calendar.getTime()));
        yearText.setText(yearFormat.format(calendar.getTime()) + "年");

        // Accessibility.
        long millis = calendar.getTimeInMillis();
        animator.setDateMillis(millis);
        // The month-and-day block's description leaves out the year, which yearText carries.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR;
        String monthAndDayText = DateUtils.formatDateTime(context, millis, flags);
        monthDayLayout.setContentDescription(monthAndDayText);

        if (announce) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
            String fullDateText = DateUtils.formatDateTime(context, millis, flags);
            DateHelper.announce(animator, fullDateText);
        }
    }

    private void notifyUpdateListeners() {
        for (OnDateUpdateListener listener : updateListeners) {
            listener.onUpdate();
        }

    }


    @Override
    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    @Override
    public int getMaxYear() {
        return maxYear;
    }

    @Override
    public int getMinYear() {
        return minYear;
    }

    @Override
    public CalendarData.SelectedDay getSelectedDay() {
        // Builds a fresh SelectedDay from the current calendar on each call.
        return new CalendarData.SelectedDay(calendar);
    }

    /**
     * Throws for a year outside 1902 to 2037 inclusive; price data and flags only reach the
     * pickers if set before createView.
     */
    public void initialize(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, boolean vibrate, List<PriceListResult> priceList, boolean showPrices, boolean enableRangeSelect) {
        this.priceList = priceList;
        this.showPrices = showPrices;
        this.enableRangeSelect = enableRangeSelect;


        if (year > 2037) {
            throw new IllegalArgumentException("year end must < 2037");
        }
        if (year < 1902) {
            throw new IllegalArgumentException("year end must > 1902");
        }
        dateSetListener = callBack;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        vibrateEnabled = vibrate;
    }

    /**
     * Vibrates, then opens the year list for the year text or the day grid for the month-and-day
     * block; any other id only vibrates.
     */
    @Override
    public void onClick(View view) {
        vibrate();
        if (view.getId() == R.id.date_picker_year) {
            setCurrentView(YEAR_VIEW);
        } else if (view.getId() == R.id.date_picker_month_and_day) {
            setCurrentView(DAY_VIEW);
        }
    }

    public View createView() {

        // Inflated with no parent, so the caller must attach the returned view; this layout is not
        // its parent.
        final View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
        headerView = (TextView) view.findViewById(R.id.date_picker_header);
        monthDayLayout = (LinearLayout) view.findViewById(R.id.date_picker_month_and_day);
        monthText = (TextView) view.findViewById(R.id.date_picker_month);
        dayText = (TextView) view.findViewById(R.id.date_picker_day);
        yearText = (TextView) view.findViewById(R.id.date_picker_year);


        RelativeLayout rl_last_month = (RelativeLayout) view.findViewById(R.id.rl_last_month);
        RelativeLayout rl_next_month = (RelativeLayout) view.findViewById(R.id.rl_next_month);

        rl_last_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dateSetListener != null) {
                    dateSetListener.onPreviousMonth(calendar);
                }
            }
        });
        rl_next_month.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dateSetListener != null) {
                    dateSetListener.onNextMonth(calendar);
                }
            }
        });

        // The context must be an Activity for the pickers, or the cast throws ClassCastException.
        Activity act = (Activity) context;

        dayPickerView = new DayPickerView(act, this, priceList, showPrices, calendar, enableRangeSelect);
        yearPickerView = new YearPickerView(act, this, priceList, showPrices);


        Resources res = getResources();
        dayDescription = res.getString(R.string.day_picker_description);
        daySelectText = res.getString(R.string.select_day);
        yearDescription = res.getString(R.string.year_picker_description);
        yearSelectText = res.getString(R.string.select_year);

        // Children are added in this order so index DAY_VIEW 0 is the day grid and YEAR_VIEW 1 the
        // year list, matching setDisplayedChild.
        animator = (AccessibleDateAnimator) view.findViewById(R.id.animator);
        animator.addView(dayPickerView);
        animator.addView(yearPickerView);
        animator.setDateMillis(calendar.getTimeInMillis());
        // Pages cross-fade: the incoming one fades in over 300 ms while the outgoing one fades
        // out.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);

        animation.setDuration(300);
        animator.setInAnimation(animation);
        AlphaAnimation animation2 = new AlphaAnimation(1.0F, 0.0F);
        animation2.setDuration(300);
        animator.setOutAnimation(animation2);

        doneButton = (Button) view.findViewById(R.id.done);

        // A price list changes the done label to a hint that red dates can be chosen.
        if (priceList != null) {
            doneButton.setText("确定（红色表示可选时间）");
        }
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });

        // Fills the headers without speaking, then forces the day grid to show.
        updateDisplay(false);
        switchView(0, true);

        return view;


    }


    /**
     * Reports the calendar's year, zero-based month and day; nothing is sent when no listener is
     * set.
     */
    private void onDoneClicked() {
        vibrate();
        if (dateSetListener != null) {
            dateSetListener.onDateSet(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
    }


    /**
     * Listeners are notified before the header is redrawn, and with closeOnSingleTapDay the date
     * is reported at once as if done were pressed.
     */
    @Override
    public void onDateSelected(int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        notifyUpdateListeners();
        updateDisplay(true);
        if (closeOnSingleTapDay) {
            onDoneClicked();
        }
    }

    @Override
    public void onYearSelected(int year) {
        // Clamped before YEAR is set so the month length is checked against the new year.
        clampDayOfMonth(calendar.get(Calendar.MONTH), year);
        calendar.set(Calendar.YEAR, year);
        notifyUpdateListeners();
        setCurrentView(DAY_VIEW);
        updateDisplay(true);
    }

    @Override
    public void addUpdateListener(OnDateUpdateListener updateListener) {
        updateListeners.add(updateListener);

    }


    /**
     * @param startOfWeek
     */
    public void setFirstDayOfWeek(int startOfWeek) {
        // Calendar.SUNDAY is 1 and SATURDAY 7, so only 1 to 7 pass; the day grid is refreshed only
        // once createView has built it.
        if (startOfWeek < Calendar.SUNDAY || startOfWeek > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Value must be between Calendar.SUNDAY and Calendar.SATURDAY");
        }
        firstDayOfWeek = startOfWeek;
        if (dayPickerView != null) {
            dayPickerView.refresh();
        }

    }


    /**
     * @param callBack
     */
    public void setOnDateSetListener(OnDateSetListener callBack) {
        dateSetListener = callBack;
    }


    /**
     * @param startYear
     * @param endYear
     */
    public void setYearRange(int startYear, int endYear) {
        // Equal start and end are allowed and both bounds are inclusive, so 1902 to 2037 passes.
        if (endYear < startYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        if (endYear > 2037) {
            throw new IllegalArgumentException("max year end must < 2037");
        }
        if (startYear < 1902) {
            throw new IllegalArgumentException("min year end must > 1902");
        }
        minYear = startYear;
        maxYear = endYear;
        if (dayPickerView != null) {
            dayPickerView.refresh();
        }

    }


    private long lastVibrateTime;


    @Override
    public void vibrate() {
        if (vibrator != null) {
            if (vibrateEnabled) {
                long now = SystemClock.uptimeMillis();
                // At most one vibration every 125 ms.
                if (now - lastVibrateTime >= 125) {
                    vibrator.vibrate(5);
                    lastVibrateTime = now;
                }
            }
        }

    }

    private Vibrator vibrator;
    /**
     * When true, onDateSelected reports the date right after a day tap.
     */
    private boolean closeOnSingleTapDay;


    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        this.closeOnSingleTapDay = closeOnSingleTapDay;
    }

}
