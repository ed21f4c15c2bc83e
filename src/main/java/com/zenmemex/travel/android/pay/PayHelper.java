/*
 * Runs an order payment through one of four channels. A worker thread fetches channel-specific pay
 * data from the order-pay endpoint, then either calls Alipay directly or posts a message to a
 * Handler that starts UnionPay or WeChat, or opens a web view. The handler also turns a failed
 * fetch into a delayed jump to the result screen, and logs each branch as a Umeng event.
 * requestPay is the entry point: it stores orderId and channel in fields that fetchPayInfo and the
 * failure branch read later. Alipay results reach the caller only through the callback given to
 * setCallback.
 */
package com.zenmemex.travel.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PaySuccessActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Set by requestPay and sent as oid; the failure branch parses it as a long, so it must be
     * numeric.
     */
    String orderId = "";
    String channel = "";
    private ProgressDialog progressDialog = null;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs PayHelper; build PayHelper on the main thread so the dialogs and activity starts
     * in handleMessage run there.
     */
    Handler handler = null;
    public Activity activity;
    /**
     * Called only for Alipay results, without a null check, so it must be set before an Alipay
     * payment finishes.
     */
    private PayCallback callback;

    public PayHelper(Activity activity) {
        this.activity = activity;
        initHandler();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String msgStr;
                // Any progress dialog is closed first, whichever branch follows.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Message codes: 1 carries the Alipay result, 2 and 3 a UnionPay trade number, 4
                // the WeChat JSON, 5 the web page URL, and -1 a failure text.
                switch (msg.what) {
                    case 1:
                        // The raw string returned by PayTask.pay is parsed, and only its result
                        // info goes to the callback.
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        result.parseResult();
                        String resultInfo = result.getResultInfo();
                        callback.onPayResult(resultInfo);

                        MobclickAgent.onEvent(activity, "PAY_ZHIFUBAO");
                        break;
                    case 2:
                        String trade_no = (String) msg.obj;
                        payUnionPayJar(trade_no);
                        MobclickAgent.onEvent(activity, "PAY_UPMP_NOAPK");
                        break;
                    case 3:
                        trade_no = (String) msg.obj;
                        payUnionPayApk(trade_no);
                        MobclickAgent.onEvent(activity, "PAY_UPMP_APK");
                        break;
                    case 4:
                        msgStr = (String) msg.obj;
                        // Only text containing both braces is handed to the JSON parser; anything
                        // else is logged as an event and dropped.
                        if (msgStr.contains("{") && msgStr.contains("}")) {
                            payWithWeixin(msgStr);
                        }
                        MobclickAgent.onEvent(activity, "PAY_WEIXIN");
                        break;
                    case 5:
                        String ccbUrl = (String) msg.obj;
                        openWebView(ccbUrl);
                        MobclickAgent.onEvent(activity, "PAY_CCB");
                        break;

                    case -1:
                        final String failMsg = String.valueOf(msg.obj);
                        // arg1 carries requestPay's isDiy flag: 1 for true, 0 for false.
                        boolean isDiy = false;
                        if (msg.arg1 == 1)
                            isDiy = true;
                        final boolean finalIsDiy = isDiy;
                        // After 2000 ms the result screen opens with the failure text and this
                        // activity finishes.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(activity, PaySuccessActivity.class);
                                intent.putExtra("from", "UtilsPay");
                                // Throws NumberFormatException if orderId is not a whole number.
                                intent.putExtra("trade_id", Long.parseLong(orderId));
                                intent.putExtra("failMsg", failMsg);
                                intent.putExtra("is_diy", finalIsDiy);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }, 2000);
                        MobclickAgent.onEvent(activity, "PAY_FAIL");
                        break;
                }
            }
        };
    }

    private void openWebView(String ccbUrl) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", ccbUrl);
        activity.startActivity(intent);
        // The current activity is finished only when no launch intent exists for that package,
        // that is, when the package is not installed.
        if (activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main") == null)
            activity.finish();
    }

    /**
     * Fetching the pay data and the Alipay call block, so both run on a new thread. Every branch
     * that touches the UI goes back through the handler.
     */
    public void requestPay(final String channel, final String orderId, final boolean isDiy) {
        this.orderId = orderId;
        this.channel = channel;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                String data = fetchPayInfo(isDiy);
                // A null or empty result covers every failure in fetchPayInfo and posts -1, which
                // opens the result screen.
                if (data == null || data.equals("")) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "支付失败，获取流水号失败！";
                    if (isDiy)
                        msg.arg1 = 1;
                    else
                        msg.arg1 = 0;
                    handler.sendMessage(msg);
                    return;
                }
                Message msg;
                // Channels are matched without regard to case. If none matches, nothing is posted
                // and no callback fires.
                if (PayHelper.this.channel.equalsIgnoreCase(AppConfig.payTypeAlipay)) {
                    // Runs on this worker thread because PayTask.pay blocks until Alipay returns.
                    payWithAlipay(data);
                } else if (PayHelper.this.channel.equalsIgnoreCase(AppConfig.payTypeChinaPay)) {
                    dispatchUnionPay(data);
                } else if (PayHelper.this.channel.equalsIgnoreCase(AppConfig.payTypeWechat)) {// 微信
                    msg = new Message();
                    msg.what = 4;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } else if (PayHelper.this.channel.equalsIgnoreCase(AppConfig.payTypeCcb)) {// 建设银行
                    msg = new Message();
                    msg.what = 5;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    /**
     * Builds the request URL from the orderId and channel fields, POSTs it, and returns the data
     * field of the JSON reply. It returns "" when no URL is configured, the reply is empty or
     * unparseable, or any exception is thrown.
     */
    private String fetchPayInfo(boolean isDiy) {
        String url = AppConfig.orderPayUrl;
        try {
            StringBuffer requestUrl = new StringBuffer();
            if (url == null || url.equals("")) {
                return "";
            }
            requestUrl.append(url.trim());
            // For example, a base of "pay?x=1" becomes "pay?x=1&app_id=2…", and "pay?x=1&" gets no
            // second separator.
            if (!url.endsWith("&")) {
                requestUrl.append("&");
            }
            requestUrl.append("app_id=").append("2");
            requestUrl.append("&partner_id=")
                    .append(ApplicationWeekend.isLoggedIn(activity) ? (Object) ApplicationWeekend.getCurrentMember().getPartner_id() : (Object) AppConfig.payChannelId);
            requestUrl.append("&partner_id=")
                    .append(ApplicationWeekend.isLoggedIn(activity) ? (Object) ApplicationWeekend.getCurrentMember().getPartner_id() : (Object) AppConfig.payChannelId);
            requestUrl.append("&pid=").append("5");
            requestUrl.append("&version=5");
            // sid=0 is added only for diy orders.
            if (isDiy)
                requestUrl.append("&sid=0");
            requestUrl.append("&oid=").append(orderId);
            requestUrl.append("&channel=").append(channel);
            // A service parameter is sent only for WeChat and UnionPay; Alipay and Ccb requests
            // omit it.
            if (channel.equalsIgnoreCase(AppConfig.payTypeWechat)) {
                requestUrl.append("&service=");
                requestUrl.append("WECHATPAY_APP");
            } else if (channel.equalsIgnoreCase(AppConfig.payTypeChinaPay)) {
                requestUrl.append("&service=");
                requestUrl.append("JUNION_PAY");
            }
            String jsonStr = postRequest(requestUrl.toString());
            if (jsonStr == null || jsonStr.equals(""))
                return "";
            PayResultMode resultMode = JsonHelper.fromJson(jsonStr, PayResultMode.class);
            if (resultMode == null) {
                return "";
            }
            // This may still be null; requestPay treats null the same as empty.
            return resultMode.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Blocks inside PayTask.pay, so it must not run on the main thread. The result is posted as
     * message 1.
     */
    public void payWithAlipay(String data) {
        PayTask alipay = new PayTask(activity);
        String result = alipay.pay(data);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        handler.sendMessage(msg);

    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Fills a PayReq from the server JSON and the app id, then sends it through the WeChat SDK.
     */
    private PayReq payWithWeixin(String str) {
        Logger.logError("weixin pay: " + str);
        PayReq req = new PayReq();
        JSONObject json;
        try {
            json = new JSONObject(str);
            if (null != json) {
                req.appId = AppIds.appId;
                // A missing key throws JSONException; it is caught below, and the request is
                // returned unsent.
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, AppIds.appId);
                Intent intent = activity.getIntent();
                // The app id is registered on this API instance before sendReq.
                msgApi.registerApp(AppIds.appId);
                msgApi.sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    /**
     * Sends a POST with no body, since all parameters travel in the query string, and returns the
     * whole response body as text. Any exception, including an HTTP error status raised by
     * getInputStream, gives "".
     */
    private String postRequest(String url) {

        HttpURLConnection urlConnection = null;
        try {
            if (url != null && !url.equals("")) {
                URL urlO=new URL(url);
                urlConnection = (HttpURLConnection) urlO.openConnection();
                urlConnection.setRequestMethod("POST");
                final StringBuilder builder = new StringBuilder();
                String system = "Linux, Android " + DeviceInfo.getOsVersion();
                String hardware = DeviceInfo.getCpuModel();
                String lang = ApplicationWeekend.getInstance().getResources().getConfiguration().locale.getLanguage();
                // The result looks like "ZenmeMex/<versionCode> (Linux, Android <os>; <cpu>; <lang>)
                // ", including the trailing space.
                String userAgent = builder.append("ZenmeMex/").append(DeviceInfo.getVersionCode(ApplicationWeekend.getInstance()).toString())
                        .append(" (").append(system + "; " + hardware + "; " + lang).append(") ").toString();
                urlConnection.setRequestProperty("User-agent", userAgent);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                return readStream(in);
            }

            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and error paths, so the connection is always released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return "";
    }

    /**
     * Null or empty data is ignored silently; otherwise the trade number goes to the handler as
     * message 2, the in-app payment path.
     */
    public void dispatchUnionPay(String data) {
        if (data != null && !data.equals("")) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    private void payUnionPayJar(String trade_no) {
        // The payment mode string comes from the upmp_node resource and is passed to the SDK
        // unchanged.
        String mMode = activity.getString(R.string.upmp_node);
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, trade_no, mMode);

    }

    private void payUnionPayApk(String trade_no) {
        String mMode = activity.getString(R.string.upmp_node);
        int ret = UPPayAssistEx.startPay(activity, null, null, trade_no, mMode);
        // When startPay returns 2 or -1, a dialog offers to install the UnionPay plugin.
        if (ret == 2 || ret == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The negative button carries the confirm label and starts the plugin install; the
            // positive button carries the cancel label and only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(activity);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Receives the result info parsed from Alipay's response; other channels report through their
     * own SDKs or screens.
     */
    public interface PayCallback {
        void onPayResult(String payResult);
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }
}
