/*
 * Runs a payment for one order through Alipay, UnionPay or WeChat. doPay records the channel and
 * order id, then starts a worker thread that fetches a pay string from the server over HTTP and
 * branches on the channel. Alipay is paid on that worker thread, while UnionPay and WeChat are
 * handed as Messages to a Handler, which opens the chosen SDK on the Handler's thread. A failed
 * fetch sends a PAY_FAIL message, which after two seconds opens PaySuccessOldActivity with the
 * failure text and finishes the current activity. The Alipay result goes to the Pay_Result
 * callback, which must be set before paying because the Handler calls it without a null check.
 */
package com.zenmemex.travel.android.old_order;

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
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.pay.PayResultMode;
import com.zenmemex.travel.android.pay.AppIds;
import com.zenmemex.travel.android.pay.AlipayResult;
import com.zenmemex.travel.android.utils.JsonHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款效用
 */
public class UtilsPayOld {
    // 支付失败
    public static final int PAY_FAIL = -1;
    // 支付宝
    public static final int PAY_ZHIFUBAO = 1;
    // 银联支付（无APK）
    public static final int PAY_UPMP_NOAPK = 2;
    // 银联支付（有APK）
    public static final int PAY_UPMP_APK = 3;

    // 微信支付
    public static final int PAY_WEIXIN = 4;

    //银联控件状态
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**
     * The PLUGIN_* values are compared with what UPPayAssistEx.startPay returns; the PAY_* values
     * serve as Message.what codes for mHandler_.
     */
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public Activity activity_;
    /**
     * The worker thread reads these fields rather than doPay's arguments, so they always hold the
     * values from the most recent doPay call.
     */
    String oid_ = "";
    String channel_ = "";
    private ProgressDialog mLoadingDialog_ = null;
    /**
     * Created in init with the no-argument Handler constructor, which binds it to the constructing
     * thread's Looper, so the object must be built on a thread that has one, normally the UI
     * thread.
     */
    Handler mHandler_ = null;

    public UtilsPayOld(Activity activity) {
        activity_ = activity;
        init();
    }


    private void showProDialog() {

    }

    @SuppressLint("HandlerLeak")
    private void init() {
        mHandler_ = new Handler() {
            public void handleMessage(Message msg) {
                // Any loading dialog is closed first, whatever kind of message arrives.
                if (mLoadingDialog_ != null && mLoadingDialog_.isShowing()) {
                    mLoadingDialog_.dismiss();
                }
                switch (msg.what) {
                    // ===支付宝
                    case PAY_ZHIFUBAO:
                        // The raw string returned by the Alipay SDK is parsed, and only its result
                        // info goes to the callback.
                        AlipayResult aliresult = new AlipayResult(
                                (String) msg.obj);
                        aliresult.parseResult();
                        String result = aliresult.getResultInfo();
                        payResult_.reTurnMsg(result);
                        MobclickAgent.onEvent(activity_, "PAY_ZHIFUBAO");
                        break;

                    // ===银联不带APK的
                    case PAY_UPMP_NOAPK:
                        String upmpNoapk = (String) msg.obj;
                        upmpNoapk(upmpNoapk);
                        MobclickAgent.onEvent(activity_, "PAY_UPMP_NOAPK");
                        break;
                    case PAY_WEIXIN:
                        String wxPay = (String) msg.obj;
                        // Only a string that looks like JSON, holding both braces, is passed to
                        // WeChat; a plain error text is dropped, and only the analytics event is
                        // logged.
                        if (wxPay.contains("{")
                                && wxPay.contains("}")) {
                            payWeiXin(wxPay);
                        }
                        MobclickAgent.onEvent(activity_, "PAY_WEIXIN");
                        break;
                    // ===银联带APK的
                    case PAY_UPMP_APK:
                        String upmpApk = (String) msg.obj;
                        upmpApk(upmpApk);
                        MobclickAgent.onEvent(activity_, "PAY_UPMP_APK");
                        break;
                    // ===失败的
                    case PAY_FAIL:
                        // String.valueOf turns a null obj into the text "null" instead of
                        // throwing.
                        final String failMsg = String.valueOf(msg.obj);

                        // The two-second delay lets the failure show before the screen switches.
                        // oid_ must be a decimal number, because Long.parseLong throws on anything
                        // else.
                        mHandler_.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent in = new Intent(activity_, PaySuccessOldActivity.class);
                                in.putExtra("from", "UtilsPay");
                                // The result screen receives a PlaceTradeResult that carries only
                                // the trade id.
                                PlaceTradeResult ptrVo = new PlaceTradeResult();
                                ptrVo.setTrade_id(Long.parseLong(oid_));
                                in.putExtra("trade", ptrVo);
                                in.putExtra("failMsg", failMsg);
                                activity_.startActivity(in);
                                activity_.finish();
                            }
                        }, 2000);

                        MobclickAgent.onEvent(activity_, "PAY_FAIL");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The network call and the Alipay call block, so they run on a new thread, and the results
     * come back through mHandler_.
     */
    public void doPay(String channel, String oid) {
        oid_ = oid;
        channel_ = channel;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String orderNum = getOrderNum();
                // Both null and "" count as a failed fetch, and the user sees the fixed failure
                // message.
                if (orderNum == null || orderNum.equals("")) {
                    Message msg = new Message();
                    msg.what = PAY_FAIL;
                    msg.obj = "支付失败，获取流水号失败！";
                    mHandler_.sendMessage(msg);
                    return;
                }

                // Channels are matched against AppConfig without regard to case; any other channel
                // does nothing after the fetch.
                if (channel_.equalsIgnoreCase(AppConfig.payTypeAlipay)) {
                    // Called directly on the worker thread, since PayTask.pay blocks until the
                    // Alipay flow ends.
                    payZhiFuBao(orderNum);
                } else if (channel_.equalsIgnoreCase(AppConfig.payTypeChinaPay)) {
                    payUpmp(orderNum);
                } else if (channel_.equalsIgnoreCase(AppConfig.payTypeWechat)) {
                    Message msg = new Message();
                    msg.what = PAY_WEIXIN;
                    // For WeChat the fetched string is the JSON of signing fields that payWeiXin
                    // reads.
                    msg.obj = orderNum;
                    mHandler_.sendMessage(msg);
                }
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 获取支付的流水号
     *
     * @return
     */
    private String getOrderNum() {
        String result = "";
        // Builds a GET URL. With oid "123" and the Alipay channel it ends in
        // "&pid=1&oid=123&channel=" plus the channel name; WeChat adds
        // "&sid=1&service=WECHATPAY_APP&version=V3", and UnionPay adds
        // "&sid=1&service=junion_pay".
        String serverUrl = AppConfig.apiBaseUrl + "circle.trade.pay";
        try {
            StringBuffer payUrl = new StringBuffer();
            if (serverUrl == null || serverUrl.equals("")) {
                return "";
            }
            payUrl.append(serverUrl.trim());
            // An "&" is added only when the base URL does not already end with one, so the first
            // parameter joins the query string correctly.
            if (!serverUrl.endsWith("&")) {
                payUrl.append("&");
            }
            payUrl.append("pid=");
            payUrl.append("1");
            payUrl.append("&oid=");
            payUrl.append(oid_);
            payUrl.append("&channel=");
            payUrl.append(channel_);
            if (channel_.equalsIgnoreCase(AppConfig.payTypeWechat)) {

                payUrl.append("&sid=");
                payUrl.append("1");
                payUrl.append("&service=");
                payUrl.append("WECHATPAY_APP");

                payUrl.append("&version=");
                payUrl.append("V3");
            } else if (channel_
                    .equalsIgnoreCase(AppConfig.payTypeChinaPay)) {
                payUrl.append("&sid=");
                payUrl.append("1");
                payUrl.append("&service=");
                payUrl.append("junion_pay");
            }
            String jsonContent = getJson(payUrl.toString());
            if (jsonContent != null && !jsonContent.equals("")) {
                // The data field of the parsed PayResultMode is the pay string: Alipay order info,
                // a UnionPay transaction number or WeChat JSON.
                PayResultMode payResultMode = JsonHelper.fromJson(jsonContent,
                        PayResultMode.class);
                if (payResultMode != null) {
                    result = payResultMode.getData();
                }
            }

        } catch (Exception e) {
            // Any exception leaves result as "", which doPay treats as a failed fetch.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    public void payZhiFuBao(String orderInfo) {
        PayTask alipay = new PayTask(activity_);
        String result = alipay.pay(orderInfo);
        // alipay接口，可以用来更新订单状态
        Message msg = new Message();
        // The result is handed to the Handler, so the callback runs on the Handler's thread and
        // not on the worker.
        msg.what = PAY_ZHIFUBAO;
        msg.obj = result;
        mHandler_.sendMessage(msg);
    }


    /**
     * 将InputStream内容读取出来
     *
     * @param is
     * @return
     */
    private String readInStream(InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token; an empty stream yields "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * 直接调微信支付
     *
     * @param result
     * @return
     */
    private PayReq payWeiXin(final String result) {
        PayReq request = new PayReq();
        try {
            // getString throws JSONException when any of the six keys is missing; it is caught,
            // and no request is sent in that case.
            JSONObject object = new JSONObject(result);
            if (object != null) {
                request.appId = AppIds.appId;
                request.partnerId = object.getString("partnerid");
                request.prepayId = object.getString("prepayid");
                request.nonceStr = object.getString("noncestr");
                request.timeStamp = object.getString("timestamp");
                request.packageValue = object.getString("package");
                request.sign = object.getString("sign");
                IWXAPI weiXinPay = WXAPIFactory.createWXAPI(
                        activity_, AppIds.appId);
                activity_.getIntent();
                // The app id is registered before sendReq, and the signed request is then handed
                // to the WeChat app; the Handler ignores the PayReq that is returned.
                weiXinPay.registerApp(AppIds.appId);
                weiXinPay.sendReq(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 打开连接
     */
    private String getJson(String address) {
        HttpURLConnection getConnection = null;
        InputStream in = null;
        String content = "";
        try {
            // Returns "" for an empty address or any I/O error, which getOrderNum treats as no
            // response.
            if (address == null || address.equals("")) {
                return "";
            }
            URL url = new URL(address);
            if (getConnection == null) {
                getConnection = (HttpURLConnection) url.openConnection();

            }
            in = new BufferedInputStream(getConnection.getInputStream());
            content = readInStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The connection is released in finally, whether the read succeeded or not.
            if (getConnection != null) {
                getConnection.disconnect();
            }
        }
        return content;
    }

    /**
     * 银联支付
     *
     * @param tn
     */
    public void payUpmp(String tn) {
        // An empty transaction number returns without posting anything, so no failure screen is
        // shown either.
        if (tn == null || tn.equals("")) {
            return;
        }
        Message msg = mHandler_.obtainMessage();
        msg.what = PAY_UPMP_NOAPK;
        msg.obj = tn;
        mHandler_.sendMessage(msg);
    }

    /**
     * 打开银联插件完成支付（不带APK）
     *
     * @param orderInfo
     */
    private void upmpNoapk(String orderInfo) {
        String mTitle = activity_.getString(R.string.upmp_node);
        // Starts UnionPay from its bundled JAR, with PayActivity as the payment screen and the
        // upmp_node string as the title.
        UPPayAssistEx.startPayByJAR(activity_, PayActivity.class, null, null,
                orderInfo, mTitle);
    }

    /**
     * 打开银联插件完成支付（带APK）
     *
     * @param orderInfo
     */
    private void upmpApk(String orderInfo) {
        String mTitle = activity_.getString(R.string.upmp_node);
        int hasInstallPlugin = UPPayAssistEx.startPay(activity_, null, null,
                orderInfo, mTitle);

        // A return of -1 or 2 means the UnionPay plugin is missing or needs an upgrade, and the
        // user is offered an install.
        if (hasInstallPlugin == PLUGIN_NEED_UPGRADE
                || hasInstallPlugin == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            //下面的两个OnClickListener就是弹出的对话框下面的按钮的响应事件
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                // This handler is registered as the negative button, labelled 确定, and it is the
                // one that starts the plugin install.
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(activity_);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Receives the parsed Alipay result; it must be set before doPay, because the Handler calls it
     * directly.
     */
    private Pay_Result payResult_;

    public Pay_Result getPay_Result_() {
        return payResult_;
    }

    public void setPay_Result_(Pay_Result payResultPara) {
        payResult_ = payResultPara;
    }

    public interface Pay_Result {
        public void reTurnMsg(String result);
    }

}
