/*
 * Supports a login screen. performLogin sends a GET to the quick-login endpoint and, depending on
 * loginType, handles either a login reply or a verification-code reply, updating the button, the
 * message view and a LoginViewCallback. When a failed login returns partners, fillPartnerOptions
 * shows them in a RadioGroup, which can come from createPartnerGroup. A successful login stores
 * the member through AccountUtils.saveLoginMember. routeAfterLogin picks the next screen from the
 * trunFlag extra. The lists and views passed in belong to the caller and are changed in place.
 */
package com.zenmemex.travel.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.MemberCenterActivity;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyRadioButton;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 登录工具类
 */
public class LoginUtils {

    /**
     * Copies loginResult's partners into the caller's list and rebuilds partnerOptions with one
     * 48dp radio button per partner, each followed by a 0.5dp grey divider. Button ids are the
     * list indexes 0..n-1, so a checked id indexes partners directly. A null loginResult changes
     * nothing. A null or empty partner list hides partnerLayout but leaves the old list and
     * buttons as they are.
     */
    @SuppressLint("InflateParams")
    public static void fillPartnerOptions(Context context, LoginResult loginResult, List<LoginResult.PartnerType> partners,
                                          LinearLayout partnerLayout, RadioGroup partnerOptions, long partnerId) {
        if (loginResult != null) {
            List<LoginResult.PartnerType> _partners = loginResult.getPartners();
            if (_partners != null && _partners.size() > 0) {
                // 显示渠道号
                partners.clear();
                partners.addAll(_partners);
                partnerLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 48));
                LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                partnerOptions.removeAllViews();
                for (int i = 0; i < partners.size(); i++) {
                    // Inflating with a null parent gives a view without layout params, which is
                    // why setLayoutParams is applied explicitly.
                    final MyRadioButton myRadioButton = (MyRadioButton) LayoutInflater.from(context).inflate(R.layout.item_radiobutton, null);
                    myRadioButton.setId(i);
                    myRadioButton.setLayoutParams(layoutParams);
                    myRadioButton.setText(partners.get(i).getPartner_name());
                    // With partnerId 7, the button whose partner id is 7 is checked. If no partner
                    // matches, no button is checked.
                    if (partnerId == partners.get(i).getPartner_id()) {
                        // 默认选中指定的渠道
                        myRadioButton.setChecked(true);
                    }
                    partnerOptions.addView(myRadioButton);

                    // lineViewParams is one object shared by every divider; its height is set to
                    // 0.5dp on each pass.
                    View lineView = new View(context);
                    lineViewParams.height = AppUtils.dpToPx(context, 0.5f);
                    lineView.setLayoutParams(lineViewParams);
                    lineView.setBackgroundColor(Color.parseColor("#cccccc"));
                    partnerOptions.addView(lineView);
                }
            } else {
                // 隐藏渠道号
                partnerLayout.setVisibility(View.GONE);
                partnerOptions.getCheckedRadioButtonId();
            }
        }
    }

    /**
     * Reads the trunFlag extra, defaulting to 0. A value of 200 opens MainV6Activity. 105 returns
     * RESULT_OK with the incoming intent. 108 returns RESULT_OK with no data. Any other value
     * opens MemberCenterActivity with FLAG_ACTIVITY_SINGLE_TOP. The current activity finishes in
     * every case.
     */
    public static void routeAfterLogin(Activity activity) {
        Intent intent = new Intent();
        int trunFlag = activity.getIntent().getIntExtra("trunFlag", 0);
        if (trunFlag == 200) {
            // 跳转到首页
            intent.setClass(activity, MainV6Activity.class);
        } else if (trunFlag == 105) {
            // Sending back the incoming intent lets the caller read the extras it passed in.
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
            return;
        } else if (trunFlag == 108) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        } else {
            intent.setClass(activity, MemberCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * loginType 1 handles a login reply and 3 a verification-code reply. For any other type the
     * body is not parsed, and onSuccess only re-enables the button. onStart and onFinish change
     * the button text and call onLoginStart and onLoginFinish around each request. onFailure shows
     * a fixed error message and calls onLoginFailure.
     */
    public static void performLogin(final Activity activity, final int loginType,
                                    Request_Params params,
                                    final Button button,
                                    final MessageView messageView,
                                    final List<LoginResult.PartnerType> partners,
                                    final LinearLayout partnerLayout, final RadioGroup partnerOptions,
                                    final long partnerId,
                                    final String tempSessidKey,
                                    final VerifyCodeHandler verifyCodeHandler,
                                    final VerifyCodeHandler.CountdownTask countdownTask,
                                    final LoginViewCallback callback) {
        HttpHelper.get(activity, AppConfig.memberQuickLoginUrl, params, new LoadingResponseHandler(activity, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, content);
                // The button is re-enabled on every successful HTTP response, before the body is
                // looked at.
                button.setEnabled(true);

                RestResult<?> restResult = null;
                if (loginType == 1 || loginType == 3) {
                    Type type = new TypeToken<RestResult<?>>() {
                    }.getType();
                    // The wildcard parse only reads the status and message. Each branch parses the
                    // body again with the concrete data type it needs.
                    restResult = JsonHelper.fromJson(content, type);
                }

                if (restResult != null) {
                    if (loginType == 1) {
                        // 登录
                        if (restResult.isFailed()) {
                            Logger.logInfo("登录失败： " + (restResult.getRet_msg() == null ? "" : restResult.getRet_msg()));
                            messageView.setError(restResult.getRet_msg() == null ? "" : restResult.getRet_msg());
                            Type types = new TypeToken<RestResult<LoginResult>>() {
                            }.getType();
                            RestResult<LoginResult> results = JsonHelper.fromJson(content, types);
                            // When data or its partner list is missing, only the error message is
                            // shown. Otherwise onLoginFallback runs and the partner options are
                            // filled.
                            if (results == null || results.getData() == null || results.getData().getPartners() == null) {
                                return;
                            }
                            LoginResult loginResult = results.getData();
                            callback.onLoginFallback();
                            fillPartnerOptions(activity, loginResult, partners, partnerLayout, partnerOptions, partnerId);
                            return;
                        } else {
                            // Reported before the body is parsed again, so it fires even if the
                            // member data then fails to load.
                            callback.onQuickLoginResult(true);
                            Type types = new TypeToken<RestResult<LoginResp>>() {
                            }.getType();
                            RestResult<LoginResp> results = JsonHelper.fromJson(content, types);
                            if (results == null) {
                                messageView.setError("获取用户信息失败，请稍后重试");
                                return;
                            }
                            final LoginResp loginResp = results.getData();
                            final String zenmemex_sessid = loginResp.getZenmemex_sessid();
                            final MemberInfoMode user = loginResp.getMember();
                            // 将会员信息存入本地
                            AccountUtils.saveLoginMember(activity, tempSessidKey, user);
                            callback.onLoginSuccess(true, zenmemex_sessid, user);
                            button.setEnabled(false);
                            com.umeng.analytics.MobclickAgent.onEvent(activity, "QUICK_LOGIN_SUCCESS");
                        }
                    } else if (loginType == 3) {
                        // 获取验证码
                        if (restResult.isFailed()) {
                            Type types = new TypeToken<RestResult<LoginResult>>() {
                            }.getType();
                            RestResult<LoginResult> result = JsonHelper.fromJson(content, types);
                            // A failed status together with a non-empty session id in data counts
                            // as the code having been sent. The temporary session id goes to
                            // onCodeSent and a countdown starts.
                            if (result != null && result.getData() != null && !StringUtils.isEmpty(result.getData().getZenmemex_sessid())) {
                                messageView.setRight(result.getRet_msg());
                                callback.onCodeSent(result.getData().getZenmemex_sessid());
                                if (countdownTask != null) {
                                    // A supplied task at 0 is reset to 120 seconds. A non-zero
                                    // count is kept as it is, and the task runs on a new thread.
                                    if (countdownTask.getSeconds() == 0) {
                                        countdownTask.setSeconds(120);
                                    }
                                    new Thread(countdownTask).start();
                                } else {
                                    // If no task was supplied, a new CountdownTask bound to
                                    // verifyCodeHandler is started.
                                    new Thread(verifyCodeHandler.new CountdownTask(verifyCodeHandler)).start();
                                }
                            } else {
                                // The fixed message is used when the body did not parse or carries
                                // no message.
                                messageView.setError(result == null || result.getRet_msg() == null ? "获取验证码失败，稍后重试" : result.getRet_msg());
                            }
                        }
                    }
                    // Runs only when the wildcard parse produced a result and none of the early
                    // returns above was taken.
                    super.onSuccess(statusCode, headers, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                messageView.setError("登录失败，请稍后重试");
                callback.onLoginFailure();
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                // Restores the normal button text whether the request succeeded or failed.
                button.setText(activity.getResources().getString(R.string.text_login));
                callback.onLoginFinish();
                super.onFinish();
            }

            @Override
            public void onStart() {
                button.setText(activity.getResources().getString(R.string.text_logining));
                callback.onLoginStart();
                super.onStart();
            }
        });
    }

    /**
     * Makes an empty RadioGroup with full width, wrap-content height and 10dp left and right
     * margins. fillPartnerOptions adds the buttons later.
     */
    public static RadioGroup createPartnerGroup(final Context context) {
        RadioGroup partnerOptions = new RadioGroup(context);
        LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _params.leftMargin = AppUtils.dpToPx(context, 10);
        _params.rightMargin = AppUtils.dpToPx(context, 10);
        partnerOptions.setLayoutParams(_params);
        return partnerOptions;
    }

    /**
     * onLoginStart and onLoginFinish surround each performLogin request. onQuickLoginResult and
     * onLoginSuccess follow a successful login. onLoginFallback runs before partners are shown.
     * onCodeSent carries the temporary session id. onLoginFailure covers transport errors.
     */
    public interface LoginViewCallback {

        /**
         * 登录结果回调
         *
         * @param result
         */
        void onQuickLoginResult(boolean result);

        /**
         * 登录成功后回调
         *
         * @param flag
         */
        void onLoginSuccess(boolean flag, String sessid, MemberInfoMode user);

        /**
         * 登录失败后回调
         */
        void onLoginFailure();

        /**
         * 登录失败并返回渠道列表时回调
         */
        void onLoginFallback();

        /**
         * 发送验证码成功
         */
        void onCodeSent(String tempSessid);

        void onLoginStart();

        void onLoginFinish();
    }
}
