/*
 * Registers a member by phone in two steps that post to the same URL: submit(2) asks for an SMS
 * code, submit(1) sends that code with a password. Both steps need a valid mobile number and a
 * filled picture captcha before anything is sent. A code reply carrying a session id stores it in
 * sessionId, which the registration step sends back. A VerifyCodeHandler bound to the get-code
 * button runs a countdown task after a code is sent and a stop task after registration succeeds.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.vo.LoginResult;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

public class RegisterActivity extends DetailActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private Button submitButton;
    private EditText verifyCodeEdit;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button getCodeButton;
    private CheckCodeView checkCodeView;
    private MessageView messageView;

    /**
     * Set in onCreate after initViews; the click, focus and response handlers all read it.
     */
    private Resources resources;

    /**
     * Set from the SMS-code response and sent back with the registration request. It is null until
     * a code is sent, and null again after a code response without one.
     */
    private volatile String sessionId;
    /**
     * Drives the countdown on the get-code button; built in initViews and set to null in
     * onDestroy.
     */
    private VerifyCodeHandler countdown;
    /**
     * Created on the first submit and reused; it is not cancelable, so it stays until onFinish
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        resources = getResources();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("会员注册");
        setRight1Button(true);

        setRight1Button("加入VIP");
        setRight1Button(this);
        setRight1ButtonColor(R.color.icon);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        phoneEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);

        checkCodeView = (CheckCodeView) findViewById(R.id.checkCodeView);
        messageView = (MessageView) findViewById(R.id.view_msg);
        countdown = new VerifyCodeHandler(getCodeButton, context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdown = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // 1 is the full registration, 2 the SMS code request; both run the same phone and
                // captcha checks first.
                submit(1);
                break;
            case R.id.btn_get_verify_code:
                submit(2);
                break;
            case R.id.btn_right1:
                VariantHelper.startVipActivity(this);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_phone:
                // These checks run only when focus leaves the field and only show a message; they
                // never block a submit.
                if (!hasFocus) {
                    String phone = phoneEdit.getText().toString();
                    if (!PhoneUtils.isMobileNumber(phone)) {
                        messageView.setError(resources.getString(R.string.please_input_member_right_phone));
                    }
                }
                break;
            case R.id.et_pwd:
                if (!hasFocus) {
                    String pwd = pwdEdit.getText().toString();
                    if (!PhoneUtils.isValidPassword(pwd)) {
                        messageView.setError(resources.getString(R.string.please_input_password_length_error));
                    }
                }
                break;

        }
    }

    /**
     * type picks the step: 1 also checks and adds the SMS code, password and session id, 2 sends
     * only phone and captcha. Phone is checked for empty first, then for format, each with its own
     * message; any failed check returns without sending.
     */
    private void submit(final int type) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }

        Request_Params params = new Request_Params(false);
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            messageView.setError(resources.getString(R.string.please_input_member_phone));
        } else if (!PhoneUtils.isMobileNumber(phone)) {
            messageView.setError(resources.getString(R.string.please_input_quick_phone));
        } else {
            // The picture captcha is required for both steps and is sent with the sign value from
            // the same view.
            String yzm = checkCodeView.getCode();
            if (TextUtils.isEmpty(yzm)) {
                messageView.setError(resources.getString(R.string.please_input_member_right_code));
            } else {
                params.put("captcha_value", yzm);
                params.put("captcha_sign", checkCodeView.getSign_value());
                if (type == 1) {
                    String verifyCode = verifyCodeEdit.getText().toString();
                    if (TextUtils.isEmpty(verifyCode)) {
                        messageView.setError(resources.getString(R.string.register_input_verify_code_hint));
                        // Returns here, and below, because these errors sit inside nested branches
                        // that would otherwise fall through to the post.
                        return;
                    }
                    String pwd = pwdEdit.getText().toString();
                    if (!PhoneUtils.isValidPassword(pwd)) {
                        messageView.setError(resources.getString(R.string.please_input_password_length_error));
                        return;
                    } else {
                        params.put("sms_code", verifyCode);
                        params.put("password", pwd);
                        // Without a session from an earlier code request, registration goes out
                        // without zenmemex_sessid.
                        if (this.sessionId != null) {
                            params.put("zenmemex_sessid", this.sessionId);
                        }
                        params.put("user_type", "1");
                    }

                }
                params.put("mobile", phone);

                // Old messages are cleared only once every check has passed and the request is
                // about to go out.
                this.messageView.clear();

                // Both steps use this URL, differing only in the fields added above.
                HttpHelper.post(this, AppConfig.memberSigninUrl, params, new LoadingResponseHandler((Activity) context, true) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, responseString);
                        Type resultType = new TypeToken<RestResult<LoginResult>>() {
                        }.getType();
                        RestResult<LoginResult> ser = JsonHelper.fromJson(responseString, resultType);
                        // An unparsable reply shows the code-failure text even on the registration
                        // step.
                        if (ser == null) {
                            messageView.setError("获取验证码失败");
                        } else {
                            // Success counts only for type 1; a succeeded code reply falls to the
                            // branch below, where a non-empty session id is what marks the code as
                            // sent.
                            if (ser.isSucceed() && type == 1) {
                                // 成功
                                MobclickAgent.onEvent(context, "REGIST_SUCCESS");
                                messageView.setRight("会员已注册成功！");
                                // Countdown tasks are started on a new thread, not on the UI
                                // thread.
                                new Thread(countdown.new StopCountdownTask(countdown)).start();

                            } else {
                                // Also reached by a failed registration: if that reply carries a
                                // session id, it replaces the stored one and a new countdown
                                // starts.
                                if (ser.getData() != null && !StringUtils.isEmpty(ser.getData().getZenmemex_sessid())) {
                                    sessionId = ser.getData().getZenmemex_sessid();
                                    messageView.setRight("验证码已发到您的手机，请注意查收");
                                    new Thread(countdown.new CountdownTask(countdown)).start();
                                } else {
                                    messageView.setError(ser.getRet_msg());
                                    // The stored session survives a failed registration but is
                                    // dropped after a failed code request.
                                    if (type == 2) {
                                        sessionId = null;
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                        super.onFailure(error, msg);
                        messageView.setError("失败，请稍后重试");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Resets the label after either step, though only type 1 changed it in
                        // onStart.
                        submitButton.setText(resources.getString(R.string.submit));
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (type == 1) {
                            submitButton.setText(resources.getString(R.string.submiting));
                        }
                        loadingDialog.show();
                    }
                });

            }
        }
    }
}
