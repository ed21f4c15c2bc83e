/*
 * A static helper holder with no state apart from the screen fields. initDisplayMetrics fills
 * those, and computeScaledSize reads screenWidth, so it must run first or sizes come out 0.
 * Product screens are chosen by getDetailActivity from base_type and the extras already in the
 * intent. URLs go through UrlMappingVo into handleUrlAction, which merges parameters and runs the
 * action. Image paths become full URLs through formatRating and toHttpUrl. Date helpers all funnel
 * through formatDate and parseDate with a new formatter each time.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.InsuranceDetailActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.OrderConfirmActivity;
import com.zenmemex.travel.android.activity.PayForActivity;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.ProductCardDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductHotelDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPackageDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductPackageNoTravelDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTicketDetailV6Activity;
import com.zenmemex.travel.android.activity.ProductTourDetailV6Activity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.vo.OrderAddResult;
import com.zenmemex.travel.android.vo.PriceListResult;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UpdateVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;
import com.zenmemex.travel.android.vo.product.Insurance;
import com.zenmemex.travel.android.web.WebViewMy;
import com.zenmemex.travel.android.wxapi.WXPayEntryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: screen metrics, product/URL dispatch, dates, text, images and files.
 */
public final class AppUtils {

    /**
     * Written only by initDisplayMetrics and read by callers directly. All are 0 until it has run.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;
    /** Screen width over the 720 px design width; 0 until initDisplayMetrics has run. */
    public static float designScale;
    public static int statusBarHeight;

    private AppUtils() {
    }

    /* ---------------------------------------------------------------- screen */

    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
        // For example, 1080 / 720 = 1.5, and 720 / 720 = 1.
        designScale = screenWidth / 720f;
        statusBarHeight = getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which gives a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values. For example, 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToSp(Context context, int px) {
        // The inverse of spToPx, rounded the same way.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Scales an item that is itemWidth wide on a baseWidth wide layout to the screen, keeping the
     * ratioWidth:ratioHeight aspect. Returns {width, height}.
     */
    public static int[] computeScaledSize(int baseWidth, int itemWidth, int ratioWidth, int ratioHeight) {
        // Multiplies before dividing so integer division loses less. Example: screen 1080, base
        // 750, item 690 and ratio 16:9 give width 1080*690/750 = 993 and height 993*9/16 = 558. A
        // zero baseWidth or ratioWidth throws ArithmeticException.
        int width = screenWidth * itemWidth / baseWidth;
        return new int[]{width, width * ratioHeight / ratioWidth};
    }

    public static void setWindowAlpha(Context context, float alpha) {
        // The context must be an Activity, or the cast throws. The attributes are set back,
        // because changing the copy alone has no effect on the window.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /* ---------------------------------------------------------------- product detail */

    public static void openProductDetail(Context context, ProductsResult product) {
        // A fresh intent has no partner or activity extras, so a hotel goes to the hotel screen.
        openProductDetailWithIntent(new Intent(), context, product);
    }

    /** Keeps the caller's extras (sku_ids, activity_id, partner_id) and adds productId. */
    public static void openProductDetailWithIntent(Intent intent, Context context, ProductsResult product) {
        // The class is picked before productId is added, from the extras the caller already put.
        intent.setClass(context, getDetailActivity(product.getBase_type(), intent));
        intent.putExtra("productId", product.getId());
        context.startActivity(intent);
    }

    public static void openProductDetailForPartner(Activity activity, ProductsResult product, int partnerId) {
        Intent intent = new Intent();
        // Put before dispatch, so getDetailActivity sees it and sends a hotel to the ticket
        // screen.
        intent.putExtra("partner_id", partnerId);
        openProductDetailWithIntent(intent, activity, product);
    }

    /**
     * The V6 detail screen for a base_type, grouped as the order screens group them. Hotels opened
     * for a partner or an activity go to the ticket screen, the one that reads those extras.
     */
    private static Class<?> getDetailActivity(String baseType, Intent intent) {
        if ("hotel".equals(baseType)) {
            boolean special = intent.hasExtra("partner_id") || intent.hasExtra("activity_id");
            return special ? ProductTicketDetailV6Activity.class : ProductHotelDetailV6Activity.class;
        } else if ("set".equals(baseType)) {
            // Packages without an itinerary (e.g. hotel + ticket)
            return ProductPackageNoTravelDetailV6Activity.class;
        } else if ("journey".equals(baseType) || "travel".equals(baseType)) {
            return ProductPackageDetailV6Activity.class;
        } else if ("route".equals(baseType) || "bus_travel".equals(baseType)) {
            return ProductTourDetailV6Activity.class;
        } else if ("card".equals(baseType)) {
            return ProductCardDetailV6Activity.class;
        }
        return ProductTicketDetailV6Activity.class;
    }

    public static String getProductTypeName(String baseType) {
        // A null type gives "" without calling the lookup.
        return baseType == null ? "" : StateConst.ProductType.value(baseType).getName();
    }

    public static String getIconForType(Resources resources, String baseType) {
        if ("hotel".equals(baseType)) {
            return resources.getString(R.string.ico_building);
        } else if ("food".equals(baseType)) {
            return resources.getString(R.string.ico_bell);
        } else if ("ticket".equals(baseType) || "sticket".equals(baseType)) {
            return resources.getString(R.string.ico_scenery);
        }
        return "";
    }

    /** keepText: a disabled button keeps its label (a sale not started yet) instead of "已售罄". */
    public static void setBookButtonState(Button button, boolean enabled, boolean keepText, String text) {
        button.setEnabled(enabled);
        // Example: enabled false with keepText true and text set shows that text. Enabled true
        // with null text leaves the label as it was.
        if (!enabled && !keepText) {
            button.setText("已售罄");
        } else if (text != null) {
            button.setText(text);
        }
    }

    public static void openInsuranceDetail(Context context, Insurance insurance) {
        Intent intent = new Intent(context, InsuranceDetailActivity.class);
        intent.putExtra("insurance", insurance);
        context.startActivity(intent);
    }

    /** Handles the reply of emall.order.add: pay a priced order, confirm a free one, or show the error. */
    public static void handleCreateOrderResult(Activity activity, String json) {
        RestResult<OrderAddResult> result = JsonHelper.fromJson(json, new TypeToken<RestResult<OrderAddResult>>() {
        }.getType());
        // A reply that does not parse returns without any message.
        if (result == null) {
            return;
        }
        if (!result.isSucceed() || result.getData() == null) {
            ToastUtils.showToast(activity, result.getRet_msg());
            return;
        }
        OrderAddResult order = result.getData();
        Intent intent = new Intent();
        intent.putExtra("trade_id", order.getId());
        // A positive pay_price goes to payment with the order object and count. A null or zero
        // price goes to confirmation. Either way the current screen finishes after starting the
        // next.
        if (order.getPay_price() != null && order.getPay_price().doubleValue() > 0) {
            intent.putExtra("addResult", order);
            intent.putExtra("no_getOrderResult", true);
            if (order.getOrder_count() != null) {
                intent.putExtra("order_count", order.getOrder_count().intValue());
            }
            intent.setClass(activity, PayForActivity.class);
        } else {
            intent.setClass(activity, OrderConfirmActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /* ---------------------------------------------------------------- URLs and mappings */

    /** A URL matching a stored mapping runs its in-app action; any other URL opens in WebViewActivity. */
    public static void openUrl(Activity activity, String url, List<UrlMappingVo> urlMappings) {
        // Null or empty URLs do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UrlMappingVo mapping = UrlMappingVo.getUrlAction(urlMappings, url);
        if (mapping != null) {
            handleUrlAction(activity, null, null, url, mapping, urlMappings);
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Runs the action of a matched mapping. Parameters come from the URL query, then the rule's
     * params ("id=$1&base_type=ticket"; for a regx rule $n is the n-th group of its expression).
     * Actions: product_detail (id, base_type), login (result 105 reloads the web page),
     * pay (trade_id, channel, callback: the JS function told the result), anything else opens
     * the URL in WebViewActivity. Returns defaultResponse for intercepted requests.
     */
    public static WebResourceResponse handleUrlAction(Activity activity, WebViewMy webView, WebResourceResponse defaultResponse,
                                                      String url, UrlMappingVo mapping, List<UrlMappingVo> urlMappings) {
        // URL query values win. Rule params only fill missing keys. Example: the URL has id=7 and
        // the rule is "id=$1&base_type=ticket", so id stays 7 and base_type becomes ticket.
        Map<String, String> params = UrlMappingVo.getUrlParam(url);
        String extra = mapping.getParams();
        if (!TextUtils.isEmpty(extra)) {
            if ("regx".equals(mapping.getMatch())) {
                // Matched as UrlMappingVo matched it: the whole URL, or the URL without its query.
                Pattern pattern = Pattern.compile(mapping.getExpression());
                Matcher m = pattern.matcher(url);
                if (!m.matches() && url.indexOf("?") != -1) m = pattern.matcher(url.substring(0, url.indexOf("?")));
                // Replaces from the highest group down, so "$1" never rewrites the front of "$10".
                // When neither form matches, g starts at 0 and the $n placeholders stay literal.
                for (int g = m.matches() ? m.groupCount() : 0; g >= 1; g--) {
                    extra = extra.replace("$" + g, m.group(g));
                }
            }
            // The leading "?" lets getUrlParam parse the rule string as a query.
            for (Map.Entry<String, String> e : UrlMappingVo.getUrlParam("?" + extra).entrySet()) {
                if (!params.containsKey(e.getKey())) params.put(e.getKey(), e.getValue());
            }
        }
        String action = mapping.getAction();
        if ("product_detail".equals(action)) {
            String id = params.get("id");
            if (!TextUtils.isEmpty(id)) {
                ProductsResult product = new ProductsResult();
                // id must be a decimal number, or Long.parseLong throws NumberFormatException.
                product.setId(Long.parseLong(id));
                product.setBase_type(params.get("base_type"));
                openProductDetail(activity, product);
            }
        } else if ("login".equals(action)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // 105 goes both as an extra and as the request code, so the result returns to this
            // activity's onActivityResult under 105.
            intent.putExtra("trunFlag", 105);
            activity.startActivityForResult(intent, 105);
        } else if ("pay".equals(action)) {
            String tradeId = params.get("trade_id");
            String channel = params.get("channel");
            // Without both trade_id and channel, nothing happens. A null webView, as openUrl
            // passes, means no JS callback is stored.
            if (!TextUtils.isEmpty(tradeId) && !TextUtils.isEmpty(channel)) {
                if (webView != null) {
                    webView.jsPayCallback = params.get("callback");
                }
                // Only a channel equal to AppConfig.payTypeWechat goes to WXPayEntryActivity.
                // Every other channel goes to PaySuccessActivity.
                Intent intent = new Intent(activity, AppConfig.payTypeWechat.equals(channel)
                        ? WXPayEntryActivity.class : PaySuccessActivity.class);
                intent.putExtra("pay_from", "wap");
                intent.putExtra("payChannel", channel);
                intent.putExtra("trade_id", Long.parseLong(tradeId));
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
        // Every action returns defaultResponse unchanged, so openUrl's null comes back null.
        return defaultResponse;
    }

    /** Sets name=value cookies for the configured domain, e.g. the session for web pages. */
    public static void syncCookies(Context context, String... namesAndValues) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String domain = AppConfig.domain == null ? "" : AppConfig.domain;
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        // Arguments are read as name/value pairs. For ("a","1","b") only a=1 is set; a trailing
        // name without a value is ignored.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            cookieManager.setCookie("http://" + host, namesAndValues[i] + "=" + namesAndValues[i + 1]
                    + "; domain=" + domain + "; path=/");
        }
        // Writes the cookies to storage right away instead of waiting for the manager's own sync.
        cookieManager.flush();
    }

    /* ---------------------------------------------------------------- image URLs */

    /** Host part for a relative resource path; "" for a full URL. */
    public static String formatRating(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return "";
        }
        // imgBaseUrl may hold a %s image-server shard; a path always maps to the same shard.
        return String.format(AppConfig.imgBaseUrl, (path.hashCode() & 0x7fffffff) % 4 + 1);
    }

    public static String toHttpUrl(String path) {
        // null stays null. A full URL gets an empty prefix and comes back unchanged.
        return path == null ? null : formatRating(path) + path;
    }

    /** Full URL asking the image server for a width x height variant (w and h query parameters). */
    public static String resizeImageUrl(String path, float width, float height) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String url = toHttpUrl(path);
        // Example: "/a.jpg" with 720 x 405 becomes the prefix plus "/a.jpg?w=720&h=405". A path
        // that already has a query gets "&" instead of "?". Sizes are truncated, so 100.9 becomes
        // 100.
        return url + (url.indexOf("?") != -1 ? "&" : "?") + "w=" + (int) width + "&h=" + (int) height;
    }

    public static String resizeImageUrl(String path) {
        return resizeImageUrl(path, 720, 405);
    }

    /* ---------------------------------------------------------------- html and text */

    public static String wrapHtmlDocument(String... parts) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>");
        for (String part : parts) {
            // Null parts are skipped, so callers may pass optional fragments directly.
            html.append(part == null ? "" : part);
        }
        return html.append("</body></html>").toString();
    }

    public static String stripHtmlTags(String html) {
        // Removes every run from "<" to the next ">". null comes back null.
        return html == null ? null : html.replaceAll("<[^>]*>", "");
    }

    /** Strips tags and the non-breaking-space entity, for rich text shown as plain text. */
    public static String stripNestedTags(String html) {
        return stripHtmlTags(html).replace("&nbsp;", " ");
    }

    public static String formatPrice(String price) {
        try {
            // "12.50" gives "12.5". "100.00" gives "100", because toPlainString avoids the "1E+2"
            // form. Non-numeric text comes back unchanged, and null comes back as null through the
            // caught NullPointerException.
            return new BigDecimal(price).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return price;
        }
    }

    /** Keeps the first head and last tail characters and stars the rest: ("13812345678", 3, 4) gives 138****5678. */
    public static String maskString(String text, int head, int tail) {
        if (text == null) {
            return "";
        }
        if (text.length() <= head + tail) {
            return text;
        }
        StringBuilder masked = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - tail)).toString();
    }

    public static String maskPhoneNumber(String name) {
        // Only 11 digits starting with 1 are masked. Anything else, null included, comes back as
        // given.
        return name != null && name.matches("1\\d{10}") ? maskString(name, 3, 4) : name;
    }

    /* ---------------------------------------------------------------- dates */

    public static String formatDate(Date date, String pattern) {
        // A new formatter on each call, so concurrent callers share no formatter state. It uses
        // the default locale and time zone.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            // Lenient parsing, so an out-of-range day rolls into the next month instead of
            // failing. isValidDate is the strict check.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDateTime(String text) {
        return parseDate(text, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm");
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前", then the plain date after a week. */
    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return "";
        }
        // Whole minutes by integer division. Examples: 90 gives 1 hour, and 3000 gives 3000/1440 =
        // 2 days. A future date gives negative minutes and takes the first branch.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return formatDate(date, "yyyy-MM-dd");
    }

    public static boolean isValidDate(String text) {
        // The length check rejects unpadded forms such as yyyy-M-d, which the parser would
        // otherwise accept. Non-lenient parsing rejects month 13 or day 32.
        if (text == null || text.length() != 10) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String formatCalendarDate(Calendar calendar) {
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    public static Calendar parseCalendarDate(String text) {
        // Null when parsing fails. Otherwise the time is midnight of that day in the default time
        // zone.
        Date date = parseDate(text, "yyyy-MM-dd");
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String addDaysFormatted(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends, so the last day of a month plus 1 is the
        // first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatCalendarDate(calendar);
    }

    public static String addDaysToDate(String date, int days) {
        Date day = parseDate(date, "yyyy-MM-dd");
        // Null when the text does not parse, instead of throwing.
        return day == null ? null : addDaysFormatted(day, days);
    }

    public static Date addMonthsToDate(String date, int months) {
        Calendar calendar = parseCalendarDate(date);
        if (calendar == null) {
            return null;
        }
        // Adding months keeps the day where possible and clamps it to the target month's last day.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    public static String getWeekdayName(Calendar calendar) {
        String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the array must start with Sunday's
        // name.
        return names[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** The calendar entry for a yyyy-MM-dd day, or null. */
    public static PriceListResult findPriceByDate(String date, List<PriceListResult> prices) {
        // A null list gives null, and the first matching entry wins. date must not be null. An
        // entry with a null date formats to "" and never matches.
        for (int i = 0; prices != null && i < prices.size(); i++) {
            if (date.equals(formatDate(prices.get(i).getDate(), "yyyy-MM-dd"))) {
                return prices.get(i);
            }
        }
        return null;
    }

    /* ---------------------------------------------------------------- device and app */

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        // An empty array gives true.
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** -1 without a connection, 1 on Wi-Fi, 2 on any other network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getMetaData(Activity activity, String key) {
        try {
            // Any failure, including a missing metaData bundle or key, gives null.
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Installed version code of a package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isValidApkArchive(Context context, String filePath) {
        // False when the file is missing or is not a package archive that can be parsed.
        return context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
    }

    /** The downloaded APK is the expected package at the advertised version. */
    public static boolean isUpdateApkValid(Context context, String filePath, UpdateVo versionInfo, StateConst.AppPackageName appPackage) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
        // Both the package name and the version code must match. A file that cannot be parsed
        // gives false.
        return info != null && appPackage.getPackageName().equals(info.packageName)
                && info.versionCode == versionInfo.getVersion_code();
    }

    /* ---------------------------------------------------------------- files and bitmaps */

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the cache folder dirName (external app cache unless internalOnly or unmounted),
     * empties it when clear is set (first run), and stores its path in the preference key.
     */
    public static void initCacheDir(Context context, String key, String dirName, boolean internalOnly, boolean clear) {
        // Falls back to internal cache when internalOnly is set, storage is not mounted, or there
        // is no external cache folder.
        File base = !internalOnly && isExternalStorageAvailable() && context.getExternalCacheDir() != null
                ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, dirName);
        // listFiles is null for a missing folder. Only direct entries are deleted, and File.delete
        // leaves non-empty subfolders in place.
        File[] files = dir.listFiles();
        for (int i = 0; clear && files != null && i < files.length; i++) {
            files[i].delete();
        }
        // Created after clearing. The path is stored even if mkdirs fails.
        dir.mkdirs();
        PreferencesHelper.putStrings(context, key, dir.getAbsolutePath());
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Lowercased and taken after the last dot: "a.tar.GZ" gives "gz", and a name without a dot
        // gives "".
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is resolved through its media DATA column. A null or empty cursor falls
        // back to the URI's path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /** Decodes the image at most about maxWidth x maxHeight, sampling by powers of two. */
    public static Bitmap decodeBitmapFromUriSampled(Context context, Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
        int sample = 1;
        // Example: a 4000x3000 image with a 1000x750 limit goes 1 to 2 to 4, then stops because
        // 4000/8 is less than 1000. The decode is about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // A second stream is opened because the bounds pass has already read the first.
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
    }

    public static Bitmap decodeBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            return decodeBitmapFromUriSampled(context, uri, maxWidth, maxHeight);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        // Skips everything up to the first comma, as in a data-URI header. With no comma, indexOf
        // gives -1 and the whole string is decoded.
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales to width x height, lowering JPEG quality until the image is at most maxKb. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int maxKb) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: maxKb 100 allows 102400 bytes. Quality steps 100, 90 and so on down to 10, then
        // stops even if the data is still larger.
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is decoded from the JPEG, so it carries the compression loss at width x
        // height.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** JPEG at quality 80, for uploads. */
    public static InputStream compressToStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // The whole JPEG is held in memory before being returned as a stream.
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Writes the stream to dir/name; null when it cannot be written. */
    public static File saveStreamToFile(String dir, String name, InputStream in) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        OutputStream out = null;
        try {
            // An existing file of that name is overwritten.
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) out.close();
                // The caller's input stream is closed here on every path, so callers must not
                // reuse it.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
