/*
 * SMS-code login form that runs two request types through LoginUtils.performLogin: type 3 asks for
 * a text code and type 1 logs in with it. The callbacks update codeSent, smsSessid and lastPhone,
 * and the radio group sets partnerId. onPhoneChanged resets the code and partner state whenever
 * the typed phone differs from lastPhone, so it runs before every code request. Focusing the code
 * field sends type 3 automatically if no code has been sent yet. The VerifyCodeHandler and its
 * CountdownTask are created once and passed into each request.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.background.VerifyCodeHandler;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.LoginUtils;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.ArrayList;
import java.util.List;

public class LoginByQuick extends LinearLayout implements View.OnClickListener {

	private LinearLayout partnerLayout;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private Button getCodeButton;
	private Button loginButton;
	private RadioGroup partnerGroup;
	private CheckCodeView checkCodeView;

	private Resources resources;
	private Activity activity;
	private MessageView messageView;

	/**
	 * Starts as null, onPhoneChanged turns it into "", and only onLoginFallback sets it to a phone
	 * number.
	 */
	private String lastPhone;
	/**
	 * Session id returned when a code is sent; it is posted with the code on a type 1 login.
	 */
	private String smsSessid;
	private List<LoginResult.PartnerType> partnerTypes = new ArrayList<LoginResult.PartnerType>();
	private long partnerId;
	/**
	 * Set from onQuickLoginResult, and it stops another code request for the same phone.
	 */
	private boolean codeSent;

	private VerifyCodeHandler.CountdownTask countDown;
	private VerifyCodeHandler verifyHelper;

	public LoginByQuick(Context context) {
		super(context);
		init(context);
	}

	public LoginByQuick(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginByQuick(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The activity is assigned before inflating, and the cast requires the context to be an
		// Activity.
		activity = (Activity) context;
		View view = inflater.inflate(R.layout.fargment_quick_login,this);
		bindViews(view);
		resources = getResources();
	}

	/** init views */
	private void bindViews(View view) {
		// The phone, code, get-code button and partner layout are found inside this container,
		// while the login button, radio group and captcha are found in the whole view.
		LinearLayout loginEditLayout = (LinearLayout) view.findViewById(R.id.layout_login);
		phoneEdit = (EditText) loginEditLayout.findViewById(R.id.et_phone);
		verifyCodeEdit = (EditText) loginEditLayout.findViewById(R.id.et_verify_code);
		getCodeButton = (Button) loginEditLayout.findViewById(R.id.btn_get_verify_code);
		loginButton = (Button) view.findViewById(R.id.btn_login);
		partnerGroup = (RadioGroup) view.findViewById(R.id.view_qiuck_login_radiogroup_viptype);
		partnerLayout = (LinearLayout) loginEditLayout.findViewById(R.id.ll_partner);
		checkCodeView = (CheckCodeView) view.findViewById(R.id.checkCodeView);

		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		partnerLayout.setVisibility(View.GONE);
		messageView = (MessageView) view.findViewById(R.id.view_msg);

		verifyCodeEdit
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						// onPhoneChanged runs first, so a changed number clears codeSent before
						// the check below.
						if (hasFocus) {
							String phone = phoneEdit.getText().toString();
							onPhoneChanged(phone);
							if (!PhoneUtils.isMobileNumber(phone)) {
								LoginByQuick.this.messageView
										.setError(resources.getString(R.string.please_input_quick_phone));
								return;
							} else if (!codeSent && getCodeButton.isClickable()) {
								login(3);
							}
						}
					}
				});
		verifyHelper = new VerifyCodeHandler(getCodeButton, activity);
		// The countdown is an inner instance bound to verifyHelper, and both are handed to
		// performLogin.
		countDown = verifyHelper.new CountdownTask(verifyHelper);

		partnerGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// checkedId is used as an index into partnerTypes.
						partnerId = partnerTypes.get(checkedId)
								.getPartner_id();
					}
				});
	}

	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_get_verify_code:
			// Resetting here lets a new number get its own code even if one was already sent for
			// the old number.
			onPhoneChanged(phoneEdit.getText().toString());
			if (!codeSent) {
				login(3);
			}
			break;
		case R.id.btn_login:
			login(1);
			break;
		}
	}

	/** loginType 1 logs in with the sms code, 3 requests the verify code */
	private void login(int loginType) {
		// mobile
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			messageView.setError(resources
					.getString(R.string.please_input_member_phone));
			return;
		}
		if (!PhoneUtils.isMobileNumber(phone)) {
			messageView.setError(resources
					.getString(R.string.please_input_quick_phone));
			return;
		}
		onPhoneChanged(phone);
		
		// check code
		final String checkCode = checkCodeView.getCode();
		if(TextUtils.isEmpty(checkCode)) {
			messageView.setError(resources
					.getString(R.string.please_input_member_right_code));
			return;
		}
		Request_Params params = VariantHelper.createRequestParams();

		// Only type 1 needs the typed text code, plus the session id from the code request if one
		// arrived.
		if (loginType == 1) {
			String verifyCode = verifyCodeEdit.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				messageView.setError(resources.getString(R.string.please_input_verify_code));
				return;
			}
			params.put("sms_code", verifyCode);
			if(smsSessid != null) {
				params.put("zenmemex_sessid", smsSessid);
			}
		}

		// Unlike the password form, the chosen partner is sent with both request types.
		if (partnerId != 0) {
			params.put("partner_id", partnerId + "");
		}
		params.put("app_id", "2");
		params.put("mobile", phone);
		params.put("captcha_value", checkCode);
		params.put("captcha_sign", checkCodeView.getSign_value());

		loginButton.setEnabled(false);
		messageView.clear();
		// performLogin owns the request and reports back only through the callback below.
		LoginUtils.performLogin(activity, loginType, params, loginButton, messageView,
				partnerTypes, partnerLayout, partnerGroup, partnerId, smsSessid, verifyHelper, countDown, new LoginUtils.LoginViewCallback() {
					
					public void onLoginFinish() {}
					
					public void onLoginFailure() {}
					
					public void onLoginFallback() {
						LoginByQuick.this.lastPhone = phoneEdit.getText().toString();
					}

					// When completed is true, the content string is kept as smsSessid before
					// routing away.
					public void onLoginSuccess(boolean completed, String content, MemberInfoMode memberInfo) {
						if(completed) {
							smsSessid = content;
							LoginUtils.routeAfterLogin(activity);
						}
					}

					public void onLoginStart() {}

					// A successful type 3 request sets codeSent, so focusing the code field does
					// not ask again.
					public void onQuickLoginResult(boolean succeed) {
						codeSent = succeed;
					}

					public void onCodeSent(String sessid) {
						smsSessid = sessid;
					}
				});
	}

	/** resets the sent code and partner choice when the phone has been changed */

	public void onPhoneChanged(String currentPhone) {
		// Example: with lastPhone null it becomes "", so any non-empty phone differs and codeSent,
		// partnerId and the partner view are all reset.
		if (lastPhone == null) {
			lastPhone = "";
		}
		if (!lastPhone.equals(currentPhone)) {
			codeSent = false;
			partnerId = 0;
			partnerLayout.setVisibility(View.GONE);
		}
	}

	public void clearForm() {
		phoneEdit.setText("");
		verifyCodeEdit.setText("");
		checkCodeView.getValidateImageCode();
		checkCodeView.clearInput();
		getCodeButton.setText("获取验证码");
		getCodeButton.setClickable(true);
		// Setting the countdown to zero, together with the text and clickable reset above, puts
		// the get-code button back to its first state.
		countDown.setSeconds(0);
		messageView.clear();
		partnerLayout.setVisibility(View.GONE);
		codeSent = false;
		partnerId = 0;
	}

	public void release() {
		// Called from the host activity's onDestroy, and it drops only this form's reference to
		// the handler.
		verifyHelper = null;
	}
}
