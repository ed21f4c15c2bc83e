/*
 * Resets a forgotten password by phone: the user enters a mobile number and an image captcha, asks
 * for an SMS code, then submits that code together with a new password. The code button, and
 * leaving the phone field while no partner choice is pending, call sendRequest(2); the submit
 * button calls sendRequest(1). Both types post to the same member-password URL. A reply can carry
 * a session id, which later submits send back, and a list of partner types, which is shown as
 * radio buttons that set partnerId for later requests. VerifyCodeHandler runs the code button's
 * countdown through runnables that the response handler starts on new threads.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.LoadingDialog;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.common.MyRadioButton;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.LoginResult.PartnerType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码页
 */
public class ForgetPwdActivity extends DetailActivity implements
        OnClickListener, OnFocusChangeListener, OnItemSelectedListener {
    private EditText phoneEdit;
    // 验证码
    private EditText verifyCodeEdit;
    private Button getCodeButton;
    private Button submitButton;

    // 用户类型
    private LinearLayout partnerLayout;
    private RadioGroup partnerRadioGroup;
    /**
     * Index 0 always holds the placeholder defaultPartnerType (id 0), with the server's entries
     * after it. Radio buttons get ids equal to their index starting at 1, so a checked id indexes
     * this list directly.
     */
    private List<PartnerType> partnerTypes = new ArrayList<PartnerType>();
    /**
     * Zero means no partner is selected; it is sent as partner_id only when nonzero.
     */
    private long partnerId;
    private PartnerType defaultPartnerType;
    /**
     * Set once a partner list has been shown. While it is true, a request with partnerId still 0
     * is blocked with a "choose member type" error. It is cleared when the phone number changes,
     * which allows an automatic code request again.
     */
    private boolean partnerChosen;
    /**
     * The number read at the last sendRequest call, valid or not, so onFocusChange can tell
     * whether the user has since edited the field.
     */
    private String phone;

    // 验证码
    private CheckCodeView checkCodeView;

    private EditText newPasswordEdit;

    private EditText confirmPasswordEdit;

    private MessageView messageView;

    private LoadingDialog loadingDialog;

    /**
     * Drives the countdown on the get-code button; it is dropped in onDestroy.
     */
    private VerifyCodeHandler countDownHelper;

    /**
     * Assigned in onCreate only after initViews, which does not read it; every reader runs later,
     * from a listener or a response callback.
     */
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
        resources = getResources();
    }

    private void initViews() {
        setTitle("找回密码");

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);

        getCodeButton = (Button) findViewById(R.id.btn_get_verify_code);
        getCodeButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        partnerLayout = (LinearLayout) findViewById(R.id.ll_partner);
        partnerLayout.setVisibility(View.GONE);
        partnerRadioGroup = (RadioGroup) findViewById(R.id.activity_forget_radiogroup_viptype);

        checkCodeView = (CheckCodeView) findViewById(R.id.checkCodeView);

        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_new_password_confirm);

        phoneEdit.setOnFocusChangeListener(this);
        messageView = (MessageView) findViewById(R.id.view_msg);

        // The handler is bound to the get-code button so its runnables can update that button.
        countDownHelper = new VerifyCodeHandler(getCodeButton, context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownHelper = null;
    }

    @Override
    public void onClick(View v) {
        // Submit sends type 1 (set the new password) and the code button sends type 2 (request an
        // SMS code); btn_left closes the screen.
        switch (v.getId()) {
            case R.id.btn_submit:
                sendRequest(1);
                break;
            case R.id.btn_get_verify_code:
                sendRequest(2);
                break;
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.et_phone:
                // The number is checked only when focus leaves the field, so typing does not
                // trigger requests.
                if (!hasFocus) {
                    if (!PhoneUtils.isMobileNumber(phoneEdit.getText().toString())) {
                        messageView.setError(resources.getString(R.string.please_input_quick_phone));
                        break;
                    }

                    // Example: a code was requested for number A and a partner list appeared, so
                    // partnerChosen is true. If the user edits the field to B and leaves it, the
                    // mismatch clears partnerChosen and a code request for B goes out at once. If
                    // the field still reads A, nothing is sent, so moving focus back and forth
                    // does not resend.
                    if (!StringUtils.equalsNullSafe(phone, phoneEdit.getText().toString())) {
                        partnerChosen = false;
                    }

                    if (!partnerChosen) {
                        messageView.hide();
                        sendRequest(2);
                    }
                }
                break;
        }
    }

    /**
     * type 1: submit the new password, type 2: request a verify code
     */
    private void sendRequest(final int type) {
        // The dialog is created once and reused. It is not cancelable, so it stays up until
        // onFinish dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }

        Request_Params params = VariantHelper.createRequestParams();
        params.put("app_id", "2");

        // Stored before validation, so the onFocusChange comparison sees even a rejected number.
        phone = phoneEdit.getText().toString();
        // Each failed check shows an error and ends the call without sending anything; the checks
        // run in order: phone, captcha, partner choice, then the type-1 fields.
        if (TextUtils.isEmpty(phone)) {
            messageView.setError(resources.getString(R.string.please_input_member_phone));
        } else if (!PhoneUtils.isMobileNumber(phone)) {
            messageView.setError(resources.getString(R.string.please_input_quick_phone));
        } else {
            // Both request types need the image captcha value and its sign.
            String code = checkCodeView.getCode();
            if (TextUtils.isEmpty(code)) {
                messageView.setError(resources.getString(R.string.please_input_member_right_code));
            } else {
                params.put("captcha_value", code);
                params.put("captcha_sign", checkCodeView.getSign_value());

                // Once the server has offered partner types, the placeholder (id 0) is not an
                // acceptable answer.
                if (partnerChosen && partnerId == 0) {
                    messageView.setError("请选择会员类型");
                } else {
                    if (type == 1) {
                        String verifyCode = verifyCodeEdit.getText().toString();
                        if (TextUtils.isEmpty(verifyCode)) {
                            messageView.setError(resources.getString(R.string.please_input_verify_code));
                            return;
                        } else {
                            params.put("sms_code", verifyCode);

                            // The password fields are read and checked only after an earlier reply
                            // has supplied a session id. Without one, a type 1 request carries
                            // sms_code but no new_passwd.
                            if (sessionId != null) {
                                params.put("zenmemex_sessid", sessionId);

                                String newPassword = newPasswordEdit.getText().toString();

                                String confirmPassword = confirmPasswordEdit.getText()
                                        .toString();

                                if (StringUtils.isEmpty(newPassword)) {
                                    messageView.setError("请输入新密码");
                                    return;
                                } else if (!PhoneUtils.isValidPassword(newPassword)) {
                                    messageView.setError(resources.getString(R.string.please_input_password_length_error));
                                    return;
                                } else if (StringUtils.isEmpty(confirmPassword)) {
                                    messageView.setError("请再次输入新密码");
                                    return;
                                } else if (!confirmPassword.equals(newPassword)) {
                                    messageView.setError("两次密码输入不一致");
                                    return;
                                }

                                params.put("new_passwd", newPassword);
                            }
                        }
                    }

                    // A stale nonzero partnerId from an earlier selection is also sent here, even
                    // for a plain code request.
                    if (partnerId != 0) {
                        params.put("partner_id", partnerId + "");
                    }

                    params.put("mobile", phone);

                    messageView.hide();
                    HttpHelper.post(this, AppConfig.memberPasswordUrl, params,
                            new LoadingResponseHandler((Activity) context, true) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String result) {
                                    super.onSuccess(statusCode, result);
                                    RestResult<LoginResult> rs = JsonHelper.fromJson(result,
                                            new TypeToken<RestResult<LoginResult>>() {
                                            }.getType());
                                    // An unparseable body yields a null result, which is reported
                                    // as a failure to get the code.
                                    if (rs == null) {
                                        messageView.setError("获取验证码失败");
                                    } else if (rs.isSucceed()) {
                                        messageView.setRight("修改密码成功");
                                        new Thread(countDownHelper.new CountDownRunnable(
                                                countDownHelper)).start();
                                    } else {
                                        // A non-succeeding reply that still carries a non-empty
                                        // session id is shown as a positive message and starts the
                                        // resend countdown. This is the path by which a code
                                        // request reports that an SMS went out.
                                        if (rs.getData() != null && !StringUtils.isEmpty(rs.getData().getZenmemex_sessid())) {
                                            sessionId = rs.getData().getZenmemex_sessid();
                                            new Thread(countDownHelper.new ResendRunnable(
                                                    countDownHelper)).start();
                                            messageView.setRight(rs.getRet_msg());
                                        } else {
                                            messageView.setError(rs.getRet_msg());
                                        }

                                        // This block runs for every non-succeeding reply with
                                        // data, including the session branch above.
                                        LoginResult loginResult = rs.getData();
                                        if (loginResult != null) {
                                            List<PartnerType> pts = loginResult.getPartners();
                                            // This overwrites sessionId again with whatever the
                                            // reply holds, so a reply without one leaves it null
                                            // or empty.
                                            sessionId = loginResult.getZenmemex_sessid();
                                            if (pts != null && pts.size() > 0) {
                                                partnerTypes.clear();
                                                // The placeholder is created once and then reused at
                                                // index 0 on every rebuild.
                                                if (defaultPartnerType == null) {
                                                    defaultPartnerType = new PartnerType();
                                                    defaultPartnerType.setPartner_id(0L);
                                                    defaultPartnerType.setPartner_name(resources.getString(R.string.choose_member_type));
                                                }
                                                // Example: a reply with two partner types gives
                                                // [placeholder, t1, t2], which produces buttons with
                                                // ids 1 and 2.
                                                partnerTypes.add(0, defaultPartnerType);
                                                partnerTypes.addAll(pts);

                                                partnerLayout.setVisibility(View.VISIBLE);
                                                // Each radio row is 48dp tall and spans the full
                                                // width.
                                                LayoutParams layoutParams = new LayoutParams(
                                                        LayoutParams.MATCH_PARENT,
                                                        AppUtils.dpToPx(ForgetPwdActivity.this,
                                                                48.0f));

                                                LayoutParams layoutParams2 = new LayoutParams(
                                                        LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT);

                                                // Clearing the group first keeps repeated replies
                                                // from stacking duplicate buttons.
                                                partnerRadioGroup.removeAllViews();
                                                // The loop starts at 1 so the placeholder never gets
                                                // a button.
                                                for (int i = 1; i < partnerTypes.size(); i++) {
                                                    MyRadioButton rb = (MyRadioButton) LayoutInflater
                                                            .from(ForgetPwdActivity.this)
                                                            .inflate(
                                                                    R.layout.item_radiobutton,
                                                                    null);
                                                    // The view id is the list index, which lets
                                                    // onCheckedChanged map checkedId straight back into
                                                    // partnerTypes.
                                                    rb.setId(i);
                                                    rb.setLayoutParams(layoutParams);
                                                    rb.setText(partnerTypes.get(i)
                                                            .getPartner_name());
                                                    partnerRadioGroup.addView(rb);
                                                    // A 0.5dp grey divider follows each button; it has
                                                    // no id, so it never reaches the checked-change
                                                    // listener.
                                                    View view = new View(ForgetPwdActivity.this);
                                                    layoutParams2.height = AppUtils.dpToPx(
                                                            ForgetPwdActivity.this, 0.5f);
                                                    view.setLayoutParams(layoutParams2);
                                                    view.setBackgroundColor(Color
                                                            .parseColor("#cccccc"));
                                                    partnerRadioGroup.addView(view);
                                                }

                                                partnerRadioGroup
                                                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                            @Override
                                                            public void onCheckedChanged(
                                                                    RadioGroup group, int checkedId) {
                                                                // checkedId is the index set by rb.setId, so it
                                                                // selects the matching server entry.
                                                                partnerId = partnerTypes.get(
                                                                        checkedId).getPartner_id();
                                                            }
                                                        });
                                                // From here on a member type must be picked before
                                                // any further request.
                                                partnerChosen = true;
                                            } else {
                                                // A reply with no partner list clears any earlier
                                                // selection.
                                                partnerId = 0;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // Network or HTTP failures get a generic retry message.
                                    messageView.setError("操作失败，请稍后重试");
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // This runs for both types, so the submit label is restored
                                    // and the dialog is dismissed whatever the outcome.
                                    submitButton.setText(resources.getString(R.string.find_back));
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // Only a password submit relabels the submit button; a code
                                    // request shows just the dialog.
                                    if (type == 1) {
                                        submitButton.setText(resources.getString(R.string.submiting));
                                    }
                                    // The dialog is shown here, not in sendRequest, so it appears
                                    // only for requests that passed validation.
                                    if (null != loadingDialog && !loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Shared between sendRequest, which sends it with type 1, and the response handler, which sets
     * it from replies.
     */
    private String sessionId = null;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen row's label gets a space and a "click to change" hint, and is restyled black
        // on white, left-aligned.
        TextView textView = (TextView) view.findViewById(R.id.tv_item);
        textView.setText(textView.getText().toString() + resources.getString(R.string.space) + resources.getString(R.string.click_change));
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.LEFT);

        // The position indexes partnerTypes, so position 0 gives the placeholder's id 0, which
        // means nothing is selected.
        partnerId = partnerTypes.get(position).getPartner_id();
    }

    /**
     * Leaves partnerId unchanged when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
