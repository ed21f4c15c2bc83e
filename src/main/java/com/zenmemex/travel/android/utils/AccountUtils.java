/*
 * Signs the device in against the server, applies what the sign-in reply returns, and turns a
 * free-text address into coordinates. syncSession sends a GET with the session id plus the device,
 * screen, version and channel fields from buildRequestParams. On a succeeded result it stores data
 * versions, applies server config, replaces the URL mapping table and passes the member to
 * saveLoginMember, then calls the SyncCallback. saveLoginMember also works on its own: it replaces
 * the stored member, records the session id and tags the push registration with the member id.
 * geocodeAddress posts an address and reports longitude and latitude only when both are found.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.db.DataVersionDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.ConfigVo;
import com.zenmemex.travel.android.vo.DataVersionVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.SigninVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AccountUtils {

    /**
     * Reads the UMENG_CHANNEL meta-data entry from this app's own manifest. If the package lookup
     * throws NameNotFoundException, the stack trace is printed and the initial value is returned.
     * If metaData exists but has no such key, getString gives null.
     */
    private static String getUmengChannel(Context context) {
        String UMENG_CHANNEL = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return UMENG_CHANNEL;
    }

    /**
     * Matching uses equals, so it is exact and case-sensitive. A null or unknown channel, or one
     * with different casing such as "Huawei", falls through to the GUANWANG default.
     */
    private static String getMarketId(Context context) {
        String channel = getUmengChannel(context);
        String marketId = UpdateUtils.MARKET.GUANWANG.value;
        if ("google_play".equals(channel)) {
            marketId = UpdateUtils.MARKET.GOOGLE.value;
        } else if ("channel_118114".equals(channel)) {
            marketId = UpdateUtils.MARKET.T118114.value;
        } else if ("anzhi".equals(channel)) {
            marketId = UpdateUtils.MARKET.ANZHI.value;
        } else if ("baidu_yingyong".equals(channel)) {
            marketId = UpdateUtils.MARKET.BAIDU.value;
        } else if ("zhangting".equals(channel)) {
            marketId = UpdateUtils.MARKET.ZHANGTING.value;
        } else if ("wandoujia".equals(channel)) {
            marketId = UpdateUtils.MARKET.WANDOUJIA.value;
        } else if ("qq".equals(channel)) {
            marketId = UpdateUtils.MARKET.YINGYONGBAO.value;
        } else if ("huawei".equals(channel)) {
            marketId = UpdateUtils.MARKET.HUAWEI.value;
        } else if ("mi".equals(channel)) {
            marketId = UpdateUtils.MARKET.XIAOMI.value;
        }
        return marketId;
    }

    /**
     * Builds the sign-in query. Every numeric value is converted with String.valueOf before it is
     * put. The screen fields are read from static AppUtils values, so they reflect whatever was
     * stored there before this call.
     */
    private static Request_Params buildRequestParams(Context context, String sessid) {
        Request_Params params = new Request_Params(false);
        params.put("zenmemex_sessid", sessid);
        // 设备唯一标识
        params.put("imei", DeviceInfo.getDeviceId2(context));
        // 移动设备识别码
        params.put("ismi", DeviceInfo.getSubscriberId2(context));
        // 设备序列号
        params.put("serial", DeviceInfo.getSerialNumber(context));
        // cpu型号
        params.put("cpu", DeviceInfo.getCpuModel());
        // 设备可用内存
        params.put("ram", String.valueOf(DeviceInfo.getAvailableMemory(context)));
        // MAC地址
        params.put("mac", DeviceInfo.getMacAddress2(context));
        // Model 值
        params.put("model_number", DeviceInfo.getDeviceModel());
        // sdk版本
        params.put("sdk_version", String.valueOf(DeviceInfo.getSdkVersion()));
        // 设备显示尺寸 宽（px）
        params.put("width_pixels", String.valueOf(AppUtils.screenWidth));
        // 设备显示尺寸 高（px）
        params.put("height_pixels", String.valueOf(AppUtils.screenHeight));
        // 设备缩放密度
        params.put("density", String.valueOf(AppUtils.density));
        // 设备缩放密度dpi
        params.put("density_dpi", String.valueOf(AppUtils.densityDpi));
        // 本地版本号
        params.put("version_code", String.valueOf(DeviceInfo.getVersionCode(context)));
        params.put("installation_id", DeviceIdStore.getInstallationId(context));
        params.put("register_id", DeviceIdStore.getRegisterId(context));
        // 安装渠道
        params.put("market_id", getMarketId(context));
        // getUmengChannel is called again here, separately from the lookup inside getMarketId, and
        // the raw channel is logged at error level.
        Logger.logError("UMENG_CHANNEL: " + getUmengChannel(context));
        // 系统版本
        params.put("os_version", DeviceInfo.getOsVersion());
        // 电话号码
        params.put("phone", DeviceInfo.getPhoneNumber(context));
        // Sent with the same fixed value on every sign-in request.
        params.put("server_time_type", "2");
        return params;
    }

    /**
     * On a succeeded result, the local writes finish before onSuccess2 runs, so the callback sees
     * the updated versions, config, mappings and member. An unparseable or non-succeeded body goes
     * to onFailure2 with a null error. A transport failure goes to onFailure2 with its throwable.
     * onFinish2 is called from onFinish. A null callback only skips the notifications.
     */
    public static void syncSession(final Context context, final String sessid, final AccountUtils.SyncCallback callback) {
        Request_Params params = buildRequestParams(context, sessid);
        HttpHelper.get(context, AppConfig.appSigninUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The anonymous TypeToken subclass keeps the full generic type
                // RestResult<SigninVo>, so JsonHelper can read data as a SigninVo.
                Type type = new TypeToken<RestResult<SigninVo>>() {
                }.getType();
                RestResult<SigninVo> result = JsonHelper.fromJson(content, type);
                if (result != null && result.isSucceed()) {
                    SigninVo vo = result.getData();
                    // A succeeded result whose data is null still reaches onSuccess2 below; only
                    // the local writes are skipped.
                    if (vo != null) {
                        List<DataVersionVo> dataversions = vo.getData_versions();
                        // An empty or null list leaves the stored versions untouched.
                        if (dataversions != null && dataversions.size() > 0) {
                            DataVersionDao dvd = new DataVersionDao(context);
                            dvd.saveVersions(dataversions);
                        }

                        // 设置apk版本 配置信息
                        ConfigVo config = vo.getServer_config();
                        if (config != null) {
                            String imgBaseUrl = config.getImg_base_url();
                            // Removes one trailing slash, so "a/b/" becomes "a/b". A value ending
                            // in "//" keeps one slash.
                            if (imgBaseUrl != null && imgBaseUrl.endsWith("/")) {
                                imgBaseUrl = imgBaseUrl.substring(0, imgBaseUrl.length() - 1);
                                config.setImg_base_url(imgBaseUrl);
                            }
                            AppConfig.applyServerConfig(config);
                        }

                        // 保存软连接地址映射表(清除以前数据)
                        List<UrlMappingVo> mappingList = vo.getMapping_rules();
                        // A null list leaves the old table as it is. An empty list clears the old
                        // rows and saves nothing, so the server can empty the table by sending [].
                        if (mappingList != null) {
                            UrlMappingDao urlMappingDao = new UrlMappingDao(context);
                            List<UrlMappingVo> oldMappingList = urlMappingDao.findAll();
                            if (oldMappingList != null && oldMappingList.size() > 0) {
                                urlMappingDao.clearAll();
                            }
                            urlMappingDao.saveList(mappingList);
                        }

                        MemberInfoMode userDetail = vo.getUser_detail();
                        // saveLoginMember does nothing for a null userDetail, so in that case the
                        // session id is not persisted either.
                        saveLoginMember(context, sessid, userDetail);
                    }
                    if (callback != null) {
                        callback.onSuccess2(content);
                    }
                } else if (callback != null) {
                    // Reached when parsing fails or the result is not succeeded. The null error
                    // lets callers tell this case apart from a transport failure.
                    callback.onFailure2(null, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (callback != null) {
                    callback.onFailure2(error, content);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish2();
                }
            }
        });
    }

    /**
     * Existing member rows are cleared with deleteAll before the new user is saved. A SQLException
     * is printed and skips every later step, including storing the session id and setting the push
     * tag. A null user does nothing.
     */
    public static void saveLoginMember(Context context, String sessid, MemberInfoMode user) {
        if (user != null) {
            try {
                BaseDao baseDao = new BaseDao<>(context, MemberInfoMode.class);
                baseDao.deleteAll(MemberInfoMode.class);
                baseDao.save(user);

                ApplicationWeekend.updateVipState(user);

                // The session id is stored in preferences under zenmemex_sessid, the same name
                // used as a request parameter, and is also handed to the application through
                // resetSessionId.
                PreferencesHelper.putStrings(context, "zenmemex_sessid", sessid);
                ApplicationWeekend.resetSessionId(context, sessid);

                // The member id is converted to a string once for BaseVo and again for the push
                // tag below.
                BaseVo.setuId(user.getId() + "");
                // 百度推送绑定uid
                String uid = user.getId() + "";
                if (!TextUtils.isEmpty(uid)) {
                    List<String> tags = new ArrayList<>();
                    tags.add(uid);
                    // The tag list holds the member id as its only entry.
                    PushManager.setTags(context, tags);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 百度地图 地址转换为经纬度
     *
     * @param context
     * @param address
     */
    public static void geocodeAddress(Context context, String address, final GeocodeListener listener) {
        // Posts ak, address and output=json to the URL in the system property
        // zenmemex.geocoderUrl, or to the built-in geocoder address if the property is unset. A
        // null listener skips parsing entirely. A missing level, a non-object body or a parse
        // error leaves both values null, and the listener is then never called, so callers get no
        // failure signal.
        Request_Params params = new Request_Params();
        params.put("ak", "YOUR_BAIDU_MAP_AK");
        params.put("address", address);
        params.put("output", "json");
        HttpHelper.post(context, System.getProperty("zenmemex.geocoderUrl", "http://api.map.baidu.com/geocoder/v2/?"), params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (listener != null) {
                    JsonParser parser = new JsonParser();
                    String lonValue = null;
                    String latValue = null;
                    try {
                        // parse throws on malformed JSON, and getAsJsonObject throws when the node
                        // is not an object. Both are RuntimeExceptions and are caught below.
                        JsonObject root = parser.parse(content).getAsJsonObject();
                        if (root != null) {
                            JsonObject result = root.getAsJsonObject("result");
                            if (result != null) {
                                JsonObject location = result.getAsJsonObject("location");
                                if (location != null) {
                                    JsonElement lon = location.get("lng");
                                    JsonElement lat = location.get("lat");
                                    if (lon != null && lat != null) {
                                        // Both values are passed on as strings, not converted to
                                        // numbers.
                                        lonValue = lon.getAsString();
                                        latValue = lat.getAsString();
                                    }
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (lonValue != null && latValue != null) {
                        listener.onLocated(lonValue, latValue);
                    }
                }
            }
        });
    }

    /**
     * Called at most once per geocodeAddress request, and only when both coordinates were found.
     * Longitude comes first, then latitude.
     */
    public interface GeocodeListener {

        /**
         * 经纬度回调
         *
         * @param lon
         * @param lat
         */
        public void onLocated(String lon, String lat);
    }

    /**
     * Receives the outcome of syncSession. onSuccess2 gets the raw body after local state is
     * updated. onFailure2 covers both non-succeeded results (with a null error) and transport
     * errors. onFinish2 comes from the handler's finish step.
     */
    public interface SyncCallback {

        public void onSuccess2(String content);

        public void onFailure2(Throwable error, String content);

        public void onFinish2();
    }
}
