/*
 * Application object holding app-wide state: onCreate records the singleton, and initServices,
 * called afterwards, sets up crash handling, the icon font, the map SDK, the VIP flag, location
 * updates and image loading. The VIP flag comes from the first stored member row and is true only
 * when its user type is "2"; getCurrentMember, isLoggedIn and updateVipState refresh it.
 * LocationReceiver keeps the latest fix and forwards it to the one registered LocationCallback.
 * The session id lives in preferences under a single key.
 */
package com.zenmemex.travel.android;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.text.format.Formatter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.ActivityOnCrash;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.LocationHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.io.File;
import java.util.List;

/**
 * APP服务
 */
public class ApplicationWeekend extends Application {

    public LocationClient locationClient;
    public BDLocation location;

    private LocationCallback locationCallback;
    private static ApplicationWeekend instance;
    private Typeface typeface;//图标字符字体

    private static boolean vipMember;//是否Vip会员

    /**
     * Returns the object stored by onCreate. If called earlier, it creates one with new, and the
     * system has not attached that object to a base context.
     */
    public static ApplicationWeekend getInstance() {
        if (null == instance) {
            instance = new ApplicationWeekend();
        }
        return instance;
    }

    /**
     * 设置定位回调
     *
     * @param locationCallback locationCallback
     */
    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    /** Clears the location callback if it is still the given one, so a newer screen's stays. */
    public void clearLocationCallback(LocationCallback locationCallback) {
        if (this.locationCallback == locationCallback) {
            this.locationCallback = null;
        }
    }

    @Override
    public void onCreate() {
        //防止因方法数超过65535而crash
        MultiDex.install(this);
        super.onCreate();
        // Bus debug output is off because the two literals are equal.
        Bus.getDefault().setDebug(!"PRO".equals("PRO"));
        instance = this;
    }

    /**
     * 初始化app服务
     */
    public void initServices() {
        // Intended to run once after onCreate. Each call creates another LocationClient and
        // registers another receiver, while the font is loaded only on the first call.
        ActivityOnCrash.install(this);
        //配置字体
        if (null == typeface) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/yooyoico.ttf");
        }
        //初始化百度地图
        SDKInitializer.initialize(this);
        MemberInfoMode localMember = null;
        List<MemberInfoMode> list = new BaseDao<MemberInfoMode, Integer>(this, MemberInfoMode.class).findAll();
        if (null != list && list.size() > 0) {
            localMember = list.get(0);
        }
        // Only a first row with user type "2" counts as VIP; an empty or null result gives false.
        vipMember = null != localMember && "2".equals(localMember.getUser_type());
        //定位
        locationClient = new LocationClient(getApplicationContext());
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.configure(locationClient);
        locationClient.registerLocationListener(new LocationReceiver());
        //图片加载初始化
        initImageLoader();
    }

    /**
     * 配置ImageLoader
     */
    public void initImageLoader() {
        // The first-run flag is read from the "isLogin" preferences and defaults to true, so a
        // fresh install is treated as a first run.
        AppUtils.initCacheDir(this, AppConfig.imgCacheDirName, AppConfig.imgDirName, false, getSharedPreferences("isLogin", MODE_PRIVATE).getBoolean("isFirst", true));
        String imgCacheDir = (String) PreferencesHelper.getPreference(this, AppConfig.imgCacheDirName);
        //根据当前设备可用内存(是否超过300M)动态分配图片缓存大小,10M or 5M
        long cacheSize = getAvailableMemoryBytes() > 314572800L ? 10485760L : 5242880L;
        // Example: 400 MiB available exceeds 314572800 bytes (300 MiB) and gives a 10485760-byte
        // (10 MiB) memory cache, while 200 MiB available gives 5242880 bytes (5 MiB).
        File cacheDir = new File(imgCacheDir);
        // If the cache directory is missing, the loader falls back to the library defaults, and
        // the pool size, LIFO order and memory size below are not applied.
        if (cacheDir.exists()) {
            // LIFO processing means the most recently requested images load first.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(20)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCacheSize((int) cacheSize);
            //需要声明android.permission.WRITE_EXTERNAL_STORAGE权限
            if (AppUtils.hasAllPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                // Without write permission, no disk cache on cacheDir is configured; only the
                // settings above apply.
                builder.diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()));
            }
            ImageLoader.getInstance().init(builder.build());
        } else {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }

    }

    /**
     * 获取当前登录用户
     *
     * @return 当前登录用户
     */
    public static MemberInfoMode getCurrentMember() {
        // Reads the member table on each call, takes the first row and refreshes vipMember as a
        // side effect, so callers get the current stored member rather than a cached one.
        MemberInfoMode localMember = null;
        BaseDao<MemberInfoMode, Integer> baseDao = new BaseDao<>(getInstance(), MemberInfoMode.class);
        if (null == localMember) {
            List<MemberInfoMode> list = baseDao.findAll();
            if (null != list && list.size() > 0) {
                localMember = list.get(0);
            }
            vipMember = null != localMember && "2".equals(localMember.getUser_type());
        }
        return localMember;
    }

    /**
     * 更新Vip会员状态
     *
     * @param memberInfoMode MemberInfoMode
     */
    public static void updateVipState(MemberInfoMode memberInfoMode) {
        vipMember = null != memberInfoMode && "2".equals(memberInfoMode.getUser_type());
    }

    /**
     * 是否是Vip会员
     *
     * @return true if yes or false
     */
    public static boolean isVipMember() {
        return vipMember;
    }

    /**
     * 获取SessionId
     *
     * @param context 上下文
     * @return session id
     */
    public static String getSessionId(Context context) {
        // Returns whatever is stored under "zenmemex_sessid". After resetSessionId(context, null)
        // this is an empty string.
        return (String) PreferencesHelper.getPreference(context, "zenmemex_sessid");
    }

    /**
     * 重置SessionId
     *
     * @param context 上下文
     * @param userId  为null时清空SessionId
     */
    public static void resetSessionId(Context context, String userId) {
        // Only a null userId has an effect, storing an empty session id; a non-null value changes
        // nothing.
        if (null == userId) {
            PreferencesHelper.putStrings(context, new String[]{"zenmemex_sessid", ""});
        }
    }

    /**
     * @param context 上下文，用于获取SessionId,可为Application
     * @return 是否已经登录成功：已获取SessionId且本地用户数据不为null
     */
    public static boolean isLoggedIn(Context context) {
        // Also re-reads the member table through getCurrentMember, which refreshes the VIP flag. A
        // cleared session gives false even while a member row remains.
        return !StringUtils.isEmpty(getSessionId(context)) && null != getCurrentMember();
    }

    /**
     * 获取定位
     *
     * @return BDLocation
     */
    public BDLocation getLocation() {
        return location;
    }

    /**
     * 定位回调
     */
    public interface LocationCallback {
        /**
         * 定位回调
         *
         * @param location BDLocation
         */
        void onLocation(BDLocation location);
    }

    /**
     * 定位接收器
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix is ignored, so getLocation keeps returning the previous fix and the
            // callback is not called.
            if (null != bdLocation) {
                location = bdLocation;
                if (null != locationCallback) {
                    locationCallback.onLocation(location);
                }
            }
        }
    }

    /**
     * 获取当前设备可用内存（字节）
     *
     * @return 可用内存
     */
    private long getAvailableMemoryBytes() {
        // Returns the raw available bytes from the system memory info, which initImageLoader
        // compares with its 300 MiB threshold.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String availMem = Formatter.formatFileSize(getBaseContext(), mi.availMem);
        return mi.availMem;
    }

    /**
     * 获取字符字体
     *
     * @return 字符字体
     */
    public Typeface getTypeface() {
        return typeface;
    }

}
