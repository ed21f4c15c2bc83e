/*
 * Checks for a newer app version: it fetches the published version file, compares its version code
 * with the installed one, and offers the download in a dialog. The manual flag decides whether the
 * check shows a loading dialog and reports when no update is found or the check fails. The MARKET
 * and mode_down enums give the install channel ids and the states of a download.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.UpdateVo;

/**
 * App update check against the version file the server publishes (AppConfig.updateUrl, an UpdateVo
 * as JSON: version_code, download_url, force_update).
 */
public class UpdateUtils {

    /**
     * Install channels (app markets) and the market_id sent to the server for each.
     */
    public enum MARKET {
        /**
         * Each constant carries the market_id string the server expects, for example XIAOMI is
         * "10".
         */
        GUANWANG("1"), GOOGLE("2"), T118114("3"), ANZHI("4"), BAIDU("5"), ZHANGTING("6"), WANDOUJIA("7"),
        YINGYONGBAO("8"), HUAWEI("9"), XIAOMI("10");

        public final String value;

        MARKET(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * State of an apk download.
     */
    public enum mode_down {
        /**
         * Lower-case constant names are kept as they stand; callers compare against them.
         */
        finish, isDowning, exception
    }

    /**
     * Offers the download when the published version_code is higher than the installed one.
     * manual is true for the user's own check (About screen): it shows the loading dialog and
     * also reports "up to date" and failures; the start-up check (false) stays quiet then.
     */
    public static void checkUpdate(final Activity activity, final boolean manual) {
        // The handler's manual argument controls the loading dialog, so the start-up check runs
        // with no visible progress.
        HttpHelper.get(activity, AppConfig.updateUrl, new Request_Params(), new LoadingResponseHandler(activity, manual) {
            @Override
            public void onSuccess(String content) {
                UpdateVo version = JsonHelper.fromJson(content, UpdateVo.class);
                // A null version is treated as a failed parse. For example, a published 12 against
                // an installed 11 shows the dialog, while 11 against 11 falls through.
                if (version != null && version.getVersion_code() > DeviceInfo.getVersionCode(activity)) {
                    showUpdateDialog(activity, version);
                } else if (manual) {
                    // The first message is shown when the file was parsed and the app is not
                    // older, the second when parsing gave null.
                    ToastUtils.showToast(activity, version != null ? "当前已是最新版本" : "检查更新失败");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (manual) {
                    ToastUtils.showToast(activity, "检查更新失败，请检查网络");
                }
            }
        });
    }

    /**
     * The download opens in the browser. A forced update cannot be put off.
     */
    private static void showUpdateDialog(final Activity activity, final UpdateVo version) {
        // Skips the dialog when the reply arrives after the activity has begun finishing, since a
        // dialog on a finishing activity can throw a window token error.
        if (activity.isFinishing()) {
            return;
        }
        // For a forced update, the dialog can't be cancelled with back or an outside touch, and it
        // has no negative button, so downloading is the only choice offered.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(version.isForce_update() ? "当前版本已停止使用，请下载新版本" : "是否下载新版本？")
                .setCancelable(!version.isForce_update())
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download url is handed to whatever app handles ACTION_VIEW, usually
                        // the browser; the apk is not downloaded by this code.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownload_url())));
                    }
                });
        if (!version.isForce_update()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
