/*
 * Holds the app's process-wide settings as public static fields that any class may read or
 * replace. A static block picks the server addresses for one environment. The endpoint fields are
 * then built by appending a method name to apiBaseUrl. applyServerConfig later overwrites the base
 * addresses from a server-supplied ConfigVo and rebuilds the endpoints. applyPackageConfig sets
 * partner credentials and the payment channel from the running package name, and the remaining
 * methods manage shared UI objects such as the loading dialog and the activity list.
 */
package com.zenmemex.travel.android;

import android.app.Activity;
import android.content.Context;

import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.pay.AppIds;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.ThirdPartyConfig;
import com.zenmemex.travel.android.vo.ConfigVo;

import java.util.ArrayList;
import java.util.List;

/**
 * App Configuration
 */
public class AppConfig {
    /**
     * Being static, this field keeps the referenced Activity reachable until it is overwritten or
     * cleared.
     */
    public static Activity currentActivity;
    /**
     * Stays null until initActivityStack creates it, so reading it before that call gives null
     * rather than an empty list.
     */
    public static List<Activity> activityStack;
    /**
     * Replaced by a new dialog on each showLoadingDialog call; that method does not dismiss the
     * previous instance.
     */
    public static LoadingDialog loadingDialog;
    public static NumberProgressBar progressBar;
    /**
     * Set by the static block: 27262 in the production branch and 1781 in the test and development
     * branches.
     */
    public static long appId; //应用编号

    public static String apiBaseUrl = "";//api接口基本地址
    public static int envType = 1; //1：生产环境，2：测试环境，3：开发环境
    /**
     * The production value contains a %s slot, so it must be passed through string formatting
     * before use; the development value has no slot.
     */
    public static String imgBaseUrl = ""; //images access base url
    public static String domain = ""; //domain
    public static String updateUrl = "";//update url
    public static String wapBaseUrl = ""; //wap base url
    public static String smsNumber = "";//SMS number
    public static String activityUrl = "";//活动Url
    public static String travelNotesUrl = "";//游记Url
    /**
     * Formatting needs a string and then an integer argument (%s, then %d). The production form is
     * a page path, while the test and development forms are fragment routes.
     */
    public static String detailUrl = "";//detail html url
    /**
     * These are defaults that hold only until applyServerConfig copies the server's panic activity
     * and module ids over them.
     */
    public static long panicActivityId = 501L;//抢购活动ID
    public static long panicModuleId = 442L;//模块ID
    /**
     * Stays null until applyServerConfig assigns it from the server config.
     */
    public static String partnerAppVersion;//联盟app版本号
    public static String misUrl = "";
    public static String reviewUrl = "https://www.travelshop.example/review/121.html";//好评地址

    /** api接口地址参数配置 **/
    static{
        // The two literals are equal, so this passes false and logging is off in this build.
        Logger.setEnabled(!"PRO".equals("PRO"));
        //测试环境
        if ("PRO".equals("TEST")) {
            // Comparing the literal "PRO" with "TEST" gives false, so this branch and the
            // development branch are never taken. Only the production assignments run.
            apiBaseUrl = "https://open.travelshop-test.example/api/outer/router.json?app_key=YOUR_APP_KEY&method=";
            envType = 2;
            imgBaseUrl = "http://fimg%s.travelimg-local.example";
            domain = ".travelshop-test.example";
            updateUrl = "http://img.travelimg-local.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop-test.example/weixinv5/index.html#/home/";
            smsNumber = "10690000000";
            activityUrl = "http://m.travelshop-test.example/weixinv5/index.html#/home/activityDetail?id=%s";
            travelNotesUrl = "http://m.travelshop-test.example/weixinv5/index.html#/home/travelNotes?id=%s";
            detailUrl = "http://m.travelshop-test.example/weixinv5/index.html#/home/detail/%s/%d";
            misUrl = "https://www.travelshop-test.example/mis.html?uusid=%s";
            appId = 1781;
        }
        //生产环境
        else if ("PRO".equals("PRO")) {
            apiBaseUrl = "https://open.travelshop.example/rtapi/outer/router.json?app_key=YOUR_APP_KEY&method=";
            envType = 1;
            imgBaseUrl = "http://fimg%s.travelimg.example";
            domain = ".travelshop.example";
            updateUrl = "http://img.travelimg.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop.example/weixin/v5/index.html#/home/";
            smsNumber = "10690000000";
            activityUrl = "http://m.travelshop.example/weixin/v5/index.html#/home/activityDetail?id=%s";
            travelNotesUrl = "http://m.travelshop.example/weixin/v5/index.html#/home/travelNotes?id=%s";
            detailUrl = "https://www.travelshop.example/%s/%d.html";
            misUrl = "https://www.travelshop.example/mis.html?uusid=%s";
            appId = 27262;
        }
        //开发环境
        else if ("PRO".equals("DEV")) {
            apiBaseUrl = "https://open.travelshop.example/dev-api/outer/router.json?app_key=YOUR_APP_KEY&method=";
            envType = 3;
            imgBaseUrl = "http://172.20.81.225";
            domain = ".travelshop-dev.example";
            updateUrl = "http://img.travelimg-local.example/p/circle/app/app_version.json";
            wapBaseUrl = "http://m.travelshop-dev.example/weixinv5/index.html#/home/";
            smsNumber = "10690000000";
            activityUrl = "http://m.travelshop-dev.example/weixinv5/index.html#/home/activityDetail?id=%s";
            travelNotesUrl = "http://m.travelshop-dev.example/weixinv5/index.html#/home/travelNotes?id=%s";
            detailUrl = "http://m.travelshop-dev.example/weixinv5/index.html#/home/detail/%s/%d";
            misUrl = "https://www.travelshop-test.example/mis.html?uusid=%s";
            appId = 1781;
        }
        // A run or test points the app at another server (e.g. the local stand-in) with
        // -Dzenmemex.apiBaseUrl=<whole base ending in "method=">; unset, the compiled base stays.
        apiBaseUrl = System.getProperty("zenmemex.apiBaseUrl", apiBaseUrl);
    }

        /** 接口方法名区域：
         * 用于拼接各接口的完整URL: apiBaseUrl + 方法名 */
        public static String productListUrl = apiBaseUrl + "emall.product.list";
        /**
         * Field initializers run in textual order after the static block, so each concatenation
         * sees the chosen apiBaseUrl, including any system-property override. The results are
         * snapshots: later changes to apiBaseUrl reach them only through applyServerConfig, which
         * rebuilds the same list. A new endpoint therefore has to be added in both places.
         * Example: with the production base, productGetUrl ends in "method=emall.product.get".
         */
        public static String productSearchUrl = apiBaseUrl + "emall.product.search";
        public static String productGetUrl = apiBaseUrl + "emall.product.get";
        public static String skuGetUrl = apiBaseUrl + "emall.sku.get";
        public static String orderPriceListUrl = apiBaseUrl + "emall.order.price.list";
        public static String contentListUrl = apiBaseUrl + "emall.content.list";
        public static String contentGetUrl = apiBaseUrl + "emall.content.get";
        public static String contentBatchListUrl = apiBaseUrl + "emall.content.batch.list";
        public static String advertsListUrl = apiBaseUrl + "emall.adverts.list";
        public static String searchHotkeysUrl = apiBaseUrl + "emall.search.hotkeys";
        public static String orderAddUrl = apiBaseUrl + "emall.order.add";
        public static String orderPayUrl = apiBaseUrl + "emall.order.pay";
        public static String favoritesAddUrl = apiBaseUrl + "emall.favorites.add";
        public static String favoritesDeleteUrl = apiBaseUrl + "emall.favorites.delete";
        public static String screeningListUrl = apiBaseUrl + "emall.screening.list";
        public static String contactsListUrl = apiBaseUrl + "emall.contacts.list";
        public static String contactsUpdateUrl = apiBaseUrl + "emall.contacts.update";
        public static String contactsAddUrl = apiBaseUrl + "emall.contacts.add";
        public static String contactsDeleteUrl = apiBaseUrl + "emall.contacts.delete";
        public static String coinInfoUrl = apiBaseUrl + "emall.coin.info";
        public static String coinUsageListUrl = apiBaseUrl + "emall.coin.usage.list";
        public static String orderCancelUrl = apiBaseUrl + "emall.order.cancel";
        public static String memberGetUrl = apiBaseUrl + "emall.member.get";
        public static String memberUpdateUrl = apiBaseUrl + "emall.member.update";
        public static String favoritesListUrl = apiBaseUrl + "emall.favorites.list";
        public static String viewHistoryListUrl = apiBaseUrl + "emall.viewhistory.list";
        public static String orderListUrl = apiBaseUrl + "emall.order.list";
        public static String memberSigninUrl = apiBaseUrl + "emall.member.signin";
        public static String memberPasswordUrl = apiBaseUrl + "emall.member.mdpwd";
        public static String memberLogoutUrl = apiBaseUrl + "emall.member.logout";
        public static String memberLoginUrl = apiBaseUrl + "emall.member.login";
        public static String memberQuickLoginUrl = apiBaseUrl + "emall.member.quicklogin";
        public static String orderGetUrl = apiBaseUrl + "emall.order.get";
        public static String tagsListUrl = apiBaseUrl + "emall.tags.list";
        public static String couponListUrl = apiBaseUrl + "emall.coupon.list";
        public static String couponExchangeUrl = apiBaseUrl + "emall.coupon.exchange";
        public static String couponGetUrl = apiBaseUrl + "emall.coupon.get";
        public static String commentListUrl = apiBaseUrl + "emall.comment.list";
        public static String commentAddUrl = apiBaseUrl + "emall.comment.add";
        public static String uploadSaveUrl = apiBaseUrl + "emall.upload.save";
        public static String travelNotesSaveUrl = apiBaseUrl + "emall.travelnotes.save";
        public static String travelNotesMineUrl = apiBaseUrl + "emall.travelnotes.mine";
        public static String travelNotesListUrl = apiBaseUrl + "emall.travelnotes.list";
        public static String travelNotesDeleteUrl = apiBaseUrl + "emall.travelnotes.delete";
        public static String travelNotesGetUrl = apiBaseUrl + "emall.travelnotes.get";
        public static String memberActivityApplyUrl = apiBaseUrl + "emall.member.activity.apply";
        public static String activityGetUrl = apiBaseUrl + "emall.activity.get";
        public static String activityProductListUrl = apiBaseUrl + "emall.activity.product.list";
        public static String memberRealnameVerifyUrl = apiBaseUrl + "emall.member.realname.verify";
        public static String captchaImageUrl = apiBaseUrl + "emall.captcha.image";
        public static String appSigninUrl = apiBaseUrl + "emall.app.signin";
        public static String orderPriceUrl = apiBaseUrl + "emall.order.price";
        public static String activityListUrl = apiBaseUrl + "emall.activity.list";
        public static String orderReserveUrl = apiBaseUrl + "emall.order.reserve";
        public static String regionCitiesListUrl = apiBaseUrl + "emall.region.cities.list";
        public static String memberPartnersUrl = apiBaseUrl + "emall.member.partners";
        public static String activityGroupOrderListUrl = apiBaseUrl + "emall.activity.group.order.list";
        public static String activityGroupOrderGetUrl = apiBaseUrl + "emall.activity.group.order.get";
        public static String shareImageUrl = apiBaseUrl + "emall.share.image";
        public static String travelGetUrl = apiBaseUrl + "emall.travel.get";
        public static String travelSearchUrl = apiBaseUrl + "emall.travel.search";
        public static String travelItemSearchUrl = apiBaseUrl + "emall.travelitem.search";
        public static String travelSaveUrl = apiBaseUrl + "emall.travel.save";
        public static String tradeAddUrl = apiBaseUrl + "emall.trade.add";
        public static String tradePriceUrl = apiBaseUrl + "emall.trade.price";
        public static String travelListUrl = apiBaseUrl + "emall.travel.list";
        public static String reserveListUrl = apiBaseUrl + "emall.reserve.list";
        public static String reserveCancelUrl = apiBaseUrl + "emall.reserve.cancel";
        public static String reserveAddUrl = apiBaseUrl + "emall.reserve.add";
        public static String columnChildrenUrl = apiBaseUrl + "emall.column.children";
        public static String subscriptionSaveUrl = apiBaseUrl + "emall.subscription.save";
        public static String travelItemDetailSearchUrl = apiBaseUrl + "emall.travelItemDetail.search";
        public static String skuSalableUrl= apiBaseUrl + "emall.sku.salable";
        /** WAP URL配置区域 **/
        public static String serviceCode = "5100000";
        //电信合作方常见问题
        public static String telecomFaqUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/telecom";
        //保险合作方常见问题
        public static String insurerFaqUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/insurer";
        //银行合作方常见问题
        public static String bankFaqUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/bank";
        //移动通信合作方常见问题
        public static String mobileFaqUrl = "http://m.travelshop.example/weixin/v3/#/home/vipFaq/mobile";
        //城市合作方常见问题
        public static String cityFaqUrl = "http://m.travelshop.example/weixin/v3/index.html#/home/vipFaq/city";
        //通信运营商合作方常见问题
        public static String carrierFaqUrl = "http://m.travelshop.example/weixin/v3/index.html#/home/vipFaq/carrier";
        //VIP特权
        public static String vipPrerogativeUrl = "http://partner.travelshop.example/wap/noh/ticket/lp.do";
        //俱乐部Url
        public static String clubUrl = "";
        //限时抢购Url
        public static String flashSaleUrl = "";
        //服务电话
        public static String servicePhone = "4000000000";
    /**支付渠道参数配置区域*/
    public static String payChannelId = "";

    /**支付方式配置区域*/
    //支付宝支付类型
    public static String payTypeAlipay = "alipay";
    //银联支付类型
    public static String payTypeChinaPay = "chinapay";
    //微信支付类型
    public static String payTypeWechat = "wechatpay";
    //建行支付
    public static String payTypeCcb = "ccbpay";

    //app的目录配置区域
    public static String imgDirName = "img";
    /**
     * These directory names also serve as preference keys: initImageLoader reads the cache path
     * stored under imgCacheDirName after AppUtils.initCacheDir has run.
     */
    public static String imgCacheDirName = "imgcache";
    public static String fileCacheDirName = "filecache";
    //app的唯一key
    public static String appKey = "YOUR_APP_KEY";


    /**
     * Builds the dialog on the caller's thread but shows it on the UI thread. The runnable reads
     * the static field when it runs, so if another call replaces the dialog in between, the newer
     * dialog is shown. A null or finishing activity still gets a dialog assigned to the field; it
     * is simply never shown.
     */
    public static void showLoadingDialog(Activity activity) {
        AppConfig.loadingDialog = null; //先initialize
        AppConfig.loadingDialog = new LoadingDialog(activity);
        //在UI线程中显示对话框
        if (null != activity && !activity.isFinishing()) {
            // Skipping a finishing activity avoids showing a window on a screen that is being torn
            // down.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
        }
    }


    /**
     * Display metrics are refreshed from the given activity on every call. The list is created
     * only on the first call, so repeated calls keep the entries already in it.
     */
    public static void initActivityStack(Activity activity) {
        AppUtils.initDisplayMetrics(activity);
        if (activityStack == null) activityStack = new ArrayList<>();
    }

    /**
     * 根据服务器端应用配置参数重新对接口的基本参数进行赋值
     * @param configVo
     */
    public static void applyServerConfig(ConfigVo configVo){
        Logger.logInfo("重新对接口地址赋值");
        // The base addresses are overwritten first because the endpoint rebuild below concatenates
        // the new apiBaseUrl; this also discards any zenmemex.apiBaseUrl property override. A null
        // configVo throws NullPointerException. A getter that returns null makes each endpoint
        // start with the text "null", e.g. "nullemall.product.list".
        apiBaseUrl = configVo.getInterface_base_url();
        imgBaseUrl = configVo.getImg_base_url();
        wapBaseUrl = configVo.getWap_base_url();
        domain = configVo.getDomain();
        updateUrl = configVo.getUpdate_url();
        telecomFaqUrl = configVo.getYzl_common_problems();
        insurerFaqUrl = configVo.getPicc_common_problems();
        bankFaqUrl = configVo.getCgb_common_problems();
        mobileFaqUrl = configVo.getCmcc_common_problems();
        cityFaqUrl = configVo.getGuilin_common_problems();
        carrierFaqUrl = configVo.getUnicom_common_problems();
        // activityUrl, travelNotesUrl, detailUrl, misUrl and reviewUrl are not assigned here and
        // keep their compiled values.
        smsNumber = configVo.getSms_number();
        vipPrerogativeUrl = configVo.getVip_prerogative_url_1();
        partnerAppVersion = configVo.getCheck_partner_app_version();
        clubUrl = configVo.getClub_url();
        flashSaleUrl = configVo.getFlash_sale_url();
        panicActivityId = configVo.getPanic_activity_id();
        panicModuleId = configVo.getPanic_module_id();
        // Each endpoint is rebuilt with the same method name its field initializer uses. Until
        // this method runs, the endpoints still point at the compiled base, so any request made
        // before the server config arrives goes to the old address.
        productListUrl = apiBaseUrl + "emall.product.list";
        productSearchUrl = apiBaseUrl + "emall.product.search";
        productGetUrl = apiBaseUrl + "emall.product.get";
        skuGetUrl = apiBaseUrl + "emall.sku.get";
        orderPriceListUrl = apiBaseUrl + "emall.order.price.list";
        contentListUrl = apiBaseUrl + "emall.content.list";
        contentGetUrl = apiBaseUrl + "emall.content.get";
        contentBatchListUrl = apiBaseUrl + "emall.content.batch.list";
        advertsListUrl = apiBaseUrl + "emall.adverts.list";
        searchHotkeysUrl = apiBaseUrl + "emall.search.hotkeys";
        orderAddUrl = apiBaseUrl + "emall.order.add";
        orderPayUrl = apiBaseUrl + "emall.order.pay";
        favoritesAddUrl = apiBaseUrl + "emall.favorites.add";
        favoritesDeleteUrl = apiBaseUrl + "emall.favorites.delete";
        screeningListUrl = apiBaseUrl + "emall.screening.list";
        contactsListUrl = apiBaseUrl + "emall.contacts.list";
        contactsUpdateUrl = apiBaseUrl + "emall.contacts.update";
        contactsAddUrl = apiBaseUrl + "emall.contacts.add";
        contactsDeleteUrl = apiBaseUrl + "emall.contacts.delete";
        coinInfoUrl = apiBaseUrl + "emall.coin.info";
        coinUsageListUrl = apiBaseUrl + "emall.coin.usage.list";
        orderCancelUrl = apiBaseUrl + "emall.order.cancel";
        memberGetUrl = apiBaseUrl + "emall.member.get";
        memberUpdateUrl = apiBaseUrl + "emall.member.update";
        favoritesListUrl = apiBaseUrl + "emall.favorites.list";
        viewHistoryListUrl = apiBaseUrl + "emall.viewhistory.list";
        orderListUrl = apiBaseUrl + "emall.order.list";
        memberSigninUrl = apiBaseUrl + "emall.member.signin";
        memberPasswordUrl = apiBaseUrl + "emall.member.mdpwd";
        memberLogoutUrl = apiBaseUrl + "emall.member.logout";
        memberLoginUrl = apiBaseUrl + "emall.member.login";
        memberQuickLoginUrl = apiBaseUrl + "emall.member.quicklogin";
        orderGetUrl = apiBaseUrl + "emall.order.get";
        tagsListUrl = apiBaseUrl + "emall.tags.list";
        couponListUrl = apiBaseUrl + "emall.coupon.list";
        couponExchangeUrl = apiBaseUrl + "emall.coupon.exchange";
        couponGetUrl = apiBaseUrl + "emall.coupon.get";
        commentListUrl = apiBaseUrl + "emall.comment.list";
        commentAddUrl = apiBaseUrl + "emall.comment.add";
        uploadSaveUrl = apiBaseUrl + "emall.upload.save";
        travelNotesSaveUrl = apiBaseUrl + "emall.travelnotes.save";
        travelNotesListUrl = apiBaseUrl + "emall.travelnotes.list";
        travelNotesMineUrl = apiBaseUrl + "emall.travelnotes.mine";
        travelNotesDeleteUrl = apiBaseUrl + "emall.travelnotes.delete";
        travelNotesGetUrl = apiBaseUrl + "emall.travelnotes.get";
        memberActivityApplyUrl = apiBaseUrl + "emall.member.activity.apply";
        activityGetUrl = apiBaseUrl + "emall.activity.get";
        activityProductListUrl = apiBaseUrl + "emall.activity.product.list";
        captchaImageUrl = apiBaseUrl + "emall.captcha.image";
        appSigninUrl = apiBaseUrl + "emall.app.signin";
        orderPriceUrl = apiBaseUrl + "emall.order.price";
        memberRealnameVerifyUrl = apiBaseUrl + "emall.member.realname.verify";
        activityListUrl = apiBaseUrl + "emall.activity.list";
        orderReserveUrl = apiBaseUrl + "emall.order.reserve";
        regionCitiesListUrl = apiBaseUrl + "emall.region.cities.list";
        memberPartnersUrl = apiBaseUrl + "emall.member.partners";
        activityGroupOrderListUrl = apiBaseUrl + "emall.activity.group.order.list";
        activityGroupOrderGetUrl = apiBaseUrl + "emall.activity.group.order.get";
        shareImageUrl = apiBaseUrl + "emall.share.image";
        travelGetUrl = apiBaseUrl + "emall.travel.get";
        travelSearchUrl = apiBaseUrl + "emall.travel.search";
        travelItemSearchUrl = apiBaseUrl + "emall.travelitem.search";
        travelSaveUrl = apiBaseUrl + "emall.travel.save";
        tradeAddUrl = apiBaseUrl + "emall.trade.add";
        tradePriceUrl = apiBaseUrl + "emall.trade.price";
        travelListUrl = apiBaseUrl + "emall.travel.list";
        reserveListUrl = apiBaseUrl + "emall.reserve.list";
        reserveCancelUrl = apiBaseUrl + "emall.reserve.cancel";
        reserveAddUrl = apiBaseUrl + "emall.reserve.add";
        columnChildrenUrl = apiBaseUrl + "emall.column.children";
        subscriptionSaveUrl = apiBaseUrl + "emall.subscription.save";
        travelItemDetailSearchUrl = apiBaseUrl + "emall.travelItemDetail.search";
        skuSalableUrl = apiBaseUrl + "emall.sku.salable";
    }

    /**
     * 根据包名初始化应用归属的默认参数
     * @param context
     */
    public static void applyPackageConfig(Context context){
        //包名赋值
        String packageName =context.getPackageName();
        // The package name is stored before matching, so ThirdPartyConfig has it even when no
        // branch below matches.
        ThirdPartyConfig.packageName = packageName;
        //根据包名赋不同参数
        if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getPackageName().equals(packageName)) {
            // Each branch sets the WeChat id, the third-party id and key, and the payment channel
            // for one partner build. A package name that matches no branch leaves these values as
            // they were; payChannelId then keeps its default, an empty string.
            AppIds.appId = "YOUR_WECHAT_APP_ID_WEEKEND";
            ThirdPartyConfig.appId = "YOUR_APP_ID_WEEKEND";//周末的appId
            ThirdPartyConfig.appKey = "YOUR_APP_KEY_WEEKEND";
            // Called only for its side effect of refreshing the VIP flag; the returned member is
            // dropped. It goes through ApplicationWeekend.getInstance(), so it relies on the
            // application's onCreate having already run.
            ApplicationWeekend.getCurrentMember();
            payChannelId = "100";

        } else if (StateConst.AppPackageName.ZENMEMEX_YZL.getPackageName().equals(packageName)) {
            AppIds.appId = "YOUR_WECHAT_APP_ID_YZL";
            ThirdPartyConfig.appId = "YOUR_APP_ID_YZL";
            ThirdPartyConfig.appKey = "YOUR_APP_KEY_YZL";
            payChannelId = "10";

        } else if (StateConst.AppPackageName.ZENMEMEX_GUANGFA.getPackageName().equals(packageName)) {
            AppIds.appId = "YOUR_WECHAT_APP_ID_GUANGFA";
            ThirdPartyConfig.appId = "YOUR_APP_ID_GUANGFA";
            ThirdPartyConfig.appKey = "YOUR_APP_KEY_GUANGFA";
            payChannelId = "16";

        } else if (StateConst.AppPackageName.ZENMEMEX_RENBAO.getPackageName().equals(packageName)) {
            AppIds.appId = "YOUR_WECHAT_APP_ID_RENBAO";
            ThirdPartyConfig.appId = "YOUR_APP_ID_RENBAO";
            ThirdPartyConfig.appKey = "YOUR_APP_KEY_RENBAO";
            payChannelId = "14";
        }
    }
}
