/*
 * Checks whether partner apps installed on the device have newer builds and, if so, downloads
 * their APKs and opens them for installation. checkPartnerApps picks which partner packages to
 * check from the configured version and channel. requestPartnerUpdate posts device details to the
 * signin endpoint, and checkVersion compares the returned version code with the installed one.
 * ApkDownloadTask then reuses a cached APK or fetches a new one, and installApk launches the
 * package installer. The static downloadState is shared by every request and is written by
 * downloadFile while a transfer runs.
 */
package com.zenmemex.travel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.SigninVo;
import com.zenmemex.travel.android.vo.UpdateVo;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateChecker {

    /**
     * Shared by all partner requests. downloadFile sets it to isDowning, then to finish or
     * exception, and requestPartnerUpdate reads it to skip new checks during a transfer.
     */
    private static UpdateUtils.mode_down downloadState = UpdateUtils.mode_down.finish;

    public static void checkPartnerApps(final Context context) {
        // Nothing runs unless a partner version is configured. Integer.valueOf throws
        // NumberFormatException on a non-numeric value, both here and for payChannelId.
        if (!TextUtils.isEmpty(AppConfig.partnerAppVersion)) {
            int partnerAppVersion = Integer.valueOf(AppConfig.partnerAppVersion);
            // Only versions 1 and 2 trigger checks. A partner is skipped when its package value
            // equals payChannelId, and channel 2 checks only the weekend package. For example,
            // payChannelId 2, with a weekend value other than 2, yields a single request, for the
            // weekend app.
            if (partnerAppVersion == 1 || partnerAppVersion == 2) {
                int payChannelId = Integer.valueOf(AppConfig.payChannelId);
                if (StateConst.AppPackageName.ZENMEMEX_WEEKEND.getValue() != payChannelId) {
                    requestPartnerUpdate(context, StateConst.AppPackageName.ZENMEMEX_WEEKEND, "eport_travel.apk");
                }
                if (payChannelId != 2 && StateConst.AppPackageName.ZENMEMEX_YZL.getValue() != payChannelId) {
                    requestPartnerUpdate(context, StateConst.AppPackageName.ZENMEMEX_YZL, "eport_yzl.apk");
                }
                if (payChannelId != 2 && StateConst.AppPackageName.ZENMEMEX_RENBAO.getValue() != payChannelId) {
                    requestPartnerUpdate(context, StateConst.AppPackageName.ZENMEMEX_RENBAO, "eport_renbao.apk");
                }
                if (payChannelId != 2 && StateConst.AppPackageName.ZENMEMEX_GUANGFA.getValue() != payChannelId) {
                    requestPartnerUpdate(context, StateConst.AppPackageName.ZENMEMEX_GUANGFA, "eport_guangfa.apk");
                }
            }
        }
    }

    /**
     * Sends one signin request per partner, carrying that partner's id and the version code of its
     * package installed on this device. The response's version info goes to checkVersion. Requests
     * are asynchronous, so several partners can be checked at the same time.
     */
    private static void requestPartnerUpdate(final Context context, final StateConst.AppPackageName appPackage, final String apkFileName) {
        // Returns early only when a download is in progress and the first activity on the stack is
        // still alive. activityStack must not be empty, both here and at the phone lookup below,
        // because get(0) and get(size - 1) throw on an empty list.
        if (downloadState == UpdateUtils.mode_down.isDowning && AppConfig.activityStack.get(0) != null && !AppConfig.activityStack.get(0).isFinishing()) return;
        int partnerId = appPackage.getValue();
        Request_Params params = new Request_Params();
        params.put("app_id", "2");
        params.put("partner_id", String.valueOf(partnerId));
        params.put("imei", DeviceInfo.getDeviceId2(context));
        params.put("ismi", DeviceInfo.getSubscriberId2(context));
        params.put("serial", DeviceInfo.getSerialNumber(context));
        params.put("cpu", DeviceInfo.getCpuModel());
        params.put("ram", String.valueOf(DeviceInfo.getAvailableMemory(context)));
        params.put("mac", DeviceInfo.getMacAddress2(context));
        params.put("model_number", DeviceInfo.getDeviceModel());
        params.put("sdk_version", String.valueOf(DeviceInfo.getSdkVersion()));
        params.put("width_pixels", String.valueOf(AppUtils.screenWidth));
        params.put("height_pixels", String.valueOf(AppUtils.screenHeight));
        params.put("density", String.valueOf(AppUtils.scaledDensity));
        params.put("density_dpi", String.valueOf(AppUtils.densityDpi));
        params.put("version_code", String.valueOf(AppUtils.getVersionCode(context, appPackage.getPackageName())));
        params.put("installation_id", DeviceIdStore.getInstallationId(context));
        params.put("register_id", DeviceIdStore.getRegisterId(context));
        params.put("market_id", UpdateUtils.MARKET.GUANWANG.getValue());
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("phone", DeviceInfo.getPhoneNumber(AppConfig.activityStack.get(AppConfig.activityStack.size() - 1)));
        HttpHelper.post(context, AppConfig.appSigninUrl, params, new LoadingResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                // A null or unsuccessful result, or missing data, ends the check with no callback
                // or message.
                RestResult<SigninVo> result = (RestResult<SigninVo>) JsonHelper.fromJson(content, new TypeToken<RestResult<SigninVo>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    SigninVo signinVo = result.getData();
                    if (signinVo != null) {
                        UpdateVo updateVo = signinVo.getApp_version();
                        checkVersion(context, updateVo, appPackage, apkFileName);
                    }
                }
            }
        });
    }

    /**
     * Stores any register id the server returns, then starts a download only when the local code
     * is above zero and below the server's code. Example: local 12 with server 15 downloads, while
     * local 0 or local 15 does nothing. Any exception is printed and the check is dropped.
     */
    private static void checkVersion(final Context context, final UpdateVo versionInfo, final StateConst.AppPackageName appPackage, final String apkFileName) {
        if (versionInfo != null) {
            try {
                String registerId = versionInfo.getRegister_id();
                if (!TextUtils.isEmpty(registerId)) {
                    DeviceIdStore.setRegisterId(context, registerId);
                }
                String downloadUrl = versionInfo.getDownload_url();
                int curVersionCode = versionInfo.getVersion_code();
                int localVersionCode = AppUtils.getVersionCode(context, appPackage.getPackageName());
                if (localVersionCode > 0 && localVersionCode < curVersionCode) {
                    boolean isForceUpdate = versionInfo.isForce_update();
                    startDownloadTask(context, appPackage, downloadUrl, versionInfo, apkFileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void startDownloadTask(Context context, final StateConst.AppPackageName appPackage, String downloadUrl, UpdateVo versionInfo, String fileName) {
        ApkDownloadTask downloadTask = new ApkDownloadTask(context, appPackage, downloadUrl, versionInfo, fileName);
        downloadTask.execute();
    }

    /**
     * onPreExecute, which runs before the background step, decides whether the cached APK can be
     * reused. doInBackground downloads and re-verifies when it cannot, and onPostExecute installs
     * any non-null result.
     */
    private static class ApkDownloadTask extends AsyncTask<Object, Void, File> {

        private Context context;
        private StateConst.AppPackageName appPackage;
        private String downloadUrl;
        private UpdateVo versionInfo;
        private File outputFile;
        /**
         * Set in onPreExecute and read in doInBackground. It stays false only when a cached file
         * already passes both APK checks.
         */
        boolean needsDownload = false;
        private String fileName;

        public ApkDownloadTask(Context context, StateConst.AppPackageName appPackage, String downloadUrl, UpdateVo versionInfo, String fileName) {
            this.context = context;
            this.appPackage = appPackage;
            this.downloadUrl = downloadUrl;
            this.versionInfo = versionInfo;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // APKs are kept in the app's cache directory under a per-partner file name, so a later
            // check can reuse a verified file instead of downloading it again.
            File storageDir = context.getCacheDir();
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            outputFile = new File(storageDir, fileName);
            if (outputFile.exists()) {
                String filePath = outputFile.getAbsolutePath();
                if (AppUtils.isValidApkArchive(context, filePath)) {
                    boolean isValid = AppUtils.isUpdateApkValid(context, filePath, versionInfo, appPackage);
                    if (!isValid) {
                        needsDownload = true;
                    }
                } else {
                    needsDownload = true;
                }
            } else {
                needsDownload = true;
            }
        }

        @Override
        protected File doInBackground(Object... params) {
            // The cached file was verified in onPreExecute, so it goes straight to installation.
            if (!needsDownload) {
                return outputFile;
            }
            // downloadFile returns null after an exception. A file that did not arrive, or that
            // fails the archive or update check, is also turned into null, and a null result means
            // nothing is installed.
            File file = downloadFile(context, downloadUrl, versionInfo, outputFile);
            if (file == null || !file.exists()) {
                return null;
            }
            String filePath = file.getAbsolutePath();
            if (!AppUtils.isValidApkArchive(context, filePath)
                    || !AppUtils.isUpdateApkValid(context, filePath, versionInfo, appPackage)) {
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            onFileDownloaded(file);
        }

        protected void onFileDownloaded(File file) {
            super.onPostExecute(file);
            if (file != null) {
                installApk(context, file);
            }
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the chmod and the installer launch
     * run there. When called from onPostExecute, that is the main thread.
     */
    private static void installApk(final Context context, final File file) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (file != null) {
                    // Octal mode 604 lets other users read the file, which sits in the app's
                    // private cache directory. The file Uri passed to the installer points at that
                    // path.
                    runCommand(new String[] { "chmod", "604", file.getAbsolutePath() });
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // The installer is started from the first activity on the stack, not from the
                    // passed context.
                    AppConfig.activityStack.get(0).startActivity(intent);
                }
            }
        };
        handler.obtainMessage().sendToTarget();
    }

    /**
     * Runs an external command with stderr merged into stdout and returns all output as one
     * string. It returns null if starting or reading fails, and the process is destroyed
     * afterwards in every case.
     */
    private static String runCommand(String[] command) {
        ProcessBuilder cmd;
        String result = null;

        InputStream in = null;
        Process process = null;
        try {
            cmd = new ProcessBuilder(command);
            cmd.redirectErrorStream(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process = cmd.start();
            in = process.getInputStream();
            int b;
            // Reads one byte at a time until end of stream, which comes when the process closes
            // its output.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            result = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Fetches the URL with GET into outputFile, replacing any existing file, and returns
     * outputFile. On a non-200 status the file is left as it was and is still returned. On any
     * exception the method returns null.
     */
    private static File downloadFile(final Context context, String downloadUrl, final UpdateVo versionInfo, File outputFile) {
        HttpURLConnection connection = null;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            downloadState = UpdateUtils.mode_down.isDowning;
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Allows 5 seconds to connect and 10 seconds for each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                outStream = new FileOutputStream(outputFile);
                inStream = connection.getInputStream();
                // Copies in 1 KB chunks. len is the count actually read, so a final partial chunk
                // is written exactly.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buf)) != -1) {
                    outStream.write(buf, 0, len);
                }
                // A body that is not a valid APK archive sets the state to exception, but the file
                // is still returned; doInBackground repeats the checks.
                boolean valid = AppUtils.isValidApkArchive(context, outputFile.getPath());
                if (!valid) {
                    downloadState = UpdateUtils.mode_down.exception;
                }
            }
        } catch (Exception e) {
            downloadState = UpdateUtils.mode_down.exception;
            e.printStackTrace();
            outputFile = null;
        } finally {
            // Any run that did not record exception ends in finish, which lets
            // requestPartnerUpdate start checks again.
            if (downloadState != UpdateUtils.mode_down.exception) {
                downloadState = UpdateUtils.mode_down.finish;
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return outputFile;
    }
}
