/*
 * Shows a month-by-month price calendar for one product and returns the tapped salable day's price
 * entry to the caller as the "date" extra. Prices come either from a list the caller supplies,
 * grouped by month on a background thread, or from the order price-list endpoint, one month per
 * request, cached under a key made of the first seven characters of the request's start date.
 * LoadDatesTask reads the intent and picks the first month to show. loadPrices works out the
 * request window, DateListCallback filters and caches the reply, and showCalendar rebuilds the
 * picker view; the picker's month arrows lead back into loadPrices. The booking flag sits in
 * static DatePickerSettings state while the activity lives.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.date.DatePickerDialog;
import com.zenmemex.travel.android.common.date.DatePickerSettings;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.PriceListResult;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener of every DatePickerDialog it builds, so day taps and month arrows come back
 * to onDateSet, onPreviousMonth and onNextMonth.
 */
public class SelectDateActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    private LinearLayout dateContainer;
    //当前选择的产品ID
    private long skuId;
    //当前选择日期
    private String currentDate;
    //是否是结束日期
    private boolean isEndDate;
    /**
     * When set from the is_delay extra, fetched months keep only salable dates after currentDate.
     */
    private boolean isDelay;
    // 由调用方传入的日期列表
    private List<PriceListResult> dateList;
    // 是否是vip会员
    private boolean isVip;
    // 当前选择日期的日历对象
    private Calendar selectedCalendar;
    // 今日的日历对象
    private Calendar todayCalendar;
    // 当前的月键
    private String currentMonthKey;
    // 日期对象列表是以月为键值存存的
    private Map<String, List<PriceListResult>> monthPriceMap;
    // 日期是否已经加载
    private boolean dataLoaded;
    // 1 预定，否则 0
    private int bookingOrder;
    // 供货商ID
    private int partnerId;

    // 按月缓存的报价列表
    private Map<String, List<PriceListResult>> priceCache = new HashMap<>();
    /**
     * Set once the end-date scan reaches its first non-salable date; from then on, replies for
     * further months are not cached.
     */
    private boolean foundSalableDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        setTitle("选择日期");

        // Turns the boolean extra into a 1/0 flag and publishes it through a static field, so
        // picker code can read it without a reference to this activity.
        bookingOrder = getIntent().getBooleanExtra("booking_orrder", false) ? 1 : 0;
        DatePickerSettings.bookingFlag = bookingOrder;
        partnerId = getIntent().getIntExtra("partner_id", -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static flag so pickers opened later elsewhere start from the non-booking
        // value.
        DatePickerSettings.bookingFlag = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intent is read only once, so coming back to the activity keeps the current calendar
        // and does not fetch again.
        if (!dataLoaded) {
            new LoadDatesTask().execute();
        }
    }

    /**
     * Called when the user selects a day in the DatePicker.
     *
     * @param view view
     * @param year year
     * @param month (0-11)
     * @param day (1-31)
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Builds the lookup key from the 0-based month, e.g. month 2 and day 5 give the year
        // followed by "-03-05".
        String dateString = "" + year + "-" + padNumber(month + 1) + "-" + padNumber(day);
        PriceListResult dp;
        // Without a caller list, only the month last requested (currentMonthKey) is searched, so a
        // day that is not in that month's cache finds nothing.
        if (dateList == null) {
            dp = AppUtils.findPriceByDate(dateString, priceCache.get(currentMonthKey));
        } else {
            dp = AppUtils.findPriceByDate(dateString, dateList);
        }
        // Unknown or unsalable days are ignored and the activity stays open.
        if (dp != null && dp.isSalable()) {
            Intent intent = new Intent();
            intent.putExtra("date", dp);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Left-pads to two digits: 7 gives "07", 12 gives "12".
     */
    public String padNumber(int number) {
        return number < 10 ? "0" + number : "" + number;
    }

    @Override
    public void onPreviousMonth(Calendar calendar) {
        // Moves the calendar from the picker to the first day of the previous month, so loadPrices
        // starts its request at the month's first day.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        loadPrices(calendar);
    }

    @Override
    public void onNextMonth(Calendar calendar) {
        // Same as onPreviousMonth, but one month forward.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        loadPrices(calendar);
    }

    /**
     * Chooses a start date and a day count for the month to show, then shows cached prices or
     * requests them; the calendar passed on for display may be swapped for today or the selected
     * day.
     */
    private void loadPrices(Calendar calendar) {
        if (dateList != null) {
            // Caller-supplied data is already grouped by month, so no request is made; a month
            // with no entries is shown with a null list.
            List<PriceListResult> prices = monthPriceMap.get(AppUtils.formatCalendarDate(calendar).substring(0, 7));
            showCalendar(prices, calendar);
        } else {
            // Without a product id there is nothing to price, so an empty calendar is shown.
            if (skuId == 0) {
                showCalendar(null, calendar);
                return;
            }
            Logger.logError("calendar: " + AppUtils.formatCalendarDate(calendar));
            int dayLimit;
            String startDate;
            // In the current month the window starts at today, or at the selected day when picking
            // an end date, and runs to a nominal 31st: on the 20th, dayLimit = 31 - 20 + 1 = 12.
            if (calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) {
                if (!isEndDate) {
                    calendar = todayCalendar;
                    startDate = AppUtils.formatCalendarDate(todayCalendar);
                    dayLimit = 31 - todayCalendar.get(Calendar.DAY_OF_MONTH) + 1;
                } else {
                    calendar = selectedCalendar;
                    startDate = AppUtils.formatCalendarDate(selectedCalendar);
                    dayLimit = 31 - selectedCalendar.get(Calendar.DAY_OF_MONTH) + 1;
                }
            } else {
                // In the month of the selected day, a start-date pick requests the whole month
                // from day 1 but opens the picker on the selected day. An end-date pick starts at
                // the selected day, so earlier days are not offered.
                if (selectedCalendar != null && calendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                        && calendar.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH)) {
                    if (!isEndDate) {
                        Calendar monthStart = (Calendar) calendar.clone();
                        monthStart.set(Calendar.DAY_OF_MONTH, 1);
                        startDate = AppUtils.formatCalendarDate(monthStart);
                        dayLimit = 31;
                        calendar = selectedCalendar;
                    } else {
                        calendar = selectedCalendar;
                        startDate = AppUtils.formatCalendarDate(selectedCalendar);
                        dayLimit = 31 - selectedCalendar.get(Calendar.DAY_OF_MONTH) + 1;
                    }
                } else {
                    // Any other month is requested from the calendar's own date, which the month
                    // arrows have set to day 1.
                    startDate = AppUtils.formatCalendarDate(calendar);
                    dayLimit = 31;
                }
            }

            Logger.logError("开始：" + startDate + " limit:" + dayLimit);

            // Kept in a field because DateListCallback reads it when the reply arrives to know
            // which cache slot to fill and show.
            currentMonthKey = startDate.substring(0, 7);
            List<PriceListResult> prices = priceCache.get(currentMonthKey);
            // An empty cached list counts as missing, so a month whose filtered result was empty
            // is requested again.
            if (prices != null && prices.size() > 0) {
                showCalendar(prices, calendar);
            } else {
                Request_Params params = new Request_Params(true);
                params.put("sku_id", skuId);
                params.put("tour_date", startDate);
                params.put("day_limit", dayLimit);
                // -1 is the default when the caller sent no partner, and then the parameter is
                // left out.
                if (partnerId != -1) {
                    params.put("partner_id", partnerId);
                }
                // Nothing is shown here; the callback's onFinish shows the calendar once the
                // request settles.
                HttpHelper.post(this, AppConfig.orderPriceListUrl, params, new DateListCallback(this, true, calendar));
            }
        }
    }

    /**
     * Builds a fresh picker for the calendar's year, month and day and swaps it into
     * dateContainer. dateContainer is only assigned in LoadDatesTask.onPostExecute, so this must
     * not run before that.
     */
    private void showCalendar(List<PriceListResult> priceList, Calendar calendar) {
        DatePickerDialog datePicker = new DatePickerDialog(this);
        datePicker.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH), false, priceList, isVip, true);
        datePicker.setVibrate(false);
        // Limits year selection to the year being shown.
        datePicker.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR));
        datePicker.setCloseOnSingleTapDay(true);
        dateContainer.removeAllViews();
        dateContainer.addView(datePicker.createView());
    }

    /**
     * Handles one month's price reply and keeps the calendar to display, which loadPrices may have
     * replaced with today or the selected day.
     */
    class DateListCallback extends LoadingResponseHandler {
        private Calendar calendar;

        public DateListCallback(Activity activity, boolean loadingShow, Calendar calendar) {
            super(activity, loadingShow);
            this.calendar = calendar;
        }

        @Override
        public void onSuccess(int i, Header[] headers, String content) {
            super.onSuccess(i, headers, content);
            Type t = new TypeToken<RestResult<List<PriceListResult>>>() {
            }.getType();
            RestResult<List<PriceListResult>> restResult = JsonHelper.fromJson(content, t);
            if (restResult != null && !restResult.isFailed()) {
                List<PriceListResult> result = restResult.getData();
                if (result != null && result.size() > 0) {
                    // For an end date whose reply does not start before currentDate, entries are
                    // kept up to and including the first unsalable one, which is then marked
                    // salable. For salable, salable, unsalable, salable, the first three are
                    // cached.
                    if (isEndDate && !(result.get(0).getDate().before(AppUtils.parseDateTime(currentDate + " 00:00:00")))) {
                        // 结束日期：取到第一个不可售日期为止，并将该日期设为可选
                        List<PriceListResult> salableResult = new ArrayList<>();
                        // Once the first unsalable day has been found in some month, later replies
                        // are not cached, so those months show without prices.
                        if (!foundSalableDate) {
                            for (PriceListResult price : result) {
                                if (!price.isSalable()) {
                                    price.setSalable(true);
                                    salableResult.add(price);
                                    foundSalableDate = true;
                                    break;
                                } else {
                                    salableResult.add(price);
                                }
                            }
                            priceCache.put(currentMonthKey, salableResult);
                        }
                    } else {
                        // Start-date picks, and end-date replies whose first date lies before
                        // currentDate, land here.
                        if (isDelay) {
                            // 延期开始时间的选择
                            List<PriceListResult> prices = new ArrayList<>();
                            for (PriceListResult price : result) {
                                // The comparison is strictly after midnight of currentDate, so the
                                // current day itself is dropped.
                                if (price.isSalable() && price.getDate().after(AppUtils.parseDateTime(currentDate + " 00:00:00"))) {
                                    // 只保留当前日期之后的可售日期
                                    prices.add(price);
                                }
                            }
                            priceCache.put(currentMonthKey, prices);
                        } else {
                            priceCache.put(currentMonthKey, result);
                        }
                    }
                }
            } else {
                // A failed or unparsable reply caches nothing; onFinish still shows the calendar.
                ToastUtils.showToast(context, "加载价格数据失败");
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success or failure and reads currentMonthKey at that moment, so it shows
            // whatever the cache holds for the latest requested month, which may be null.
            List<PriceListResult> prices = priceCache.get(currentMonthKey);
            showCalendar(prices, calendar);
        }
    }

    /**
     * Reads the intent extras and the VIP status off the UI thread, then picks the first month to
     * show on the UI thread.
     */
    class LoadDatesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Set first so that onResume does not start a second task.
            dataLoaded = true;
            skuId = getIntent().getLongExtra("sku_id", 0);
            currentDate = getIntent().getStringExtra("current_date");
            isEndDate = getIntent().getBooleanExtra("is_end_date", false);
            isDelay = getIntent().getBooleanExtra("is_delay", false);
            dateList = (List<PriceListResult>)getIntent().getSerializableExtra("date_list");
            // 将数据生成
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (dateList != null) {
                        monthPriceMap = new HashMap<>();
                        for (PriceListResult dp : dateList) {
                            String key = dp.getTour_date().substring(0, 7);
                            List<PriceListResult> prices = monthPriceMap.get(key);
                            if (prices == null) {
                                prices = new ArrayList<>();
                            }
                            prices.add(dp);
                            monthPriceMap.put(key, prices);
                        }
                    }
                }
            }).start();
            isVip = ApplicationWeekend.isVipMember();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The view lookup happens here, on the UI thread, after the extras have been read.
            dateContainer = (LinearLayout)findViewById(R.id.select_date);
            if (dateList != null) {
                // Opens on the month of the first entry and passes at most the first 31 entries: a
                // 45-entry list shows entries 0 to 30.
                Calendar calendar = Calendar.getInstance();
                if (dateList.size() > 0) {
                    calendar.setTime(dateList.get(0).getDate());
                    // 最多显示前31条数据
                    List<PriceListResult> monthPriceList = dateList.subList(0, dateList.size() < 31 ? dateList.size() : 31);
                    showCalendar(monthPriceList, calendar);
                } else {
                    // 数据为空
                    showCalendar(null, calendar);
                }

            } else {
                // Today is captured once here and compared against in every later loadPrices call.
                // An empty current_date leaves selectedCalendar null, so the calendar starts from
                // today.
                todayCalendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(currentDate)) {
                    selectedCalendar = AppUtils.parseCalendarDate(currentDate);
                }
                loadPrices(selectedCalendar == null ? todayCalendar : selectedCalendar);
            }
        }
    }

}
