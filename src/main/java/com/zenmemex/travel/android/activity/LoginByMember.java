/*
 * Password login form, built as a view that a host activity places in its pager. A request first
 * checks the phone, picture captcha and, for type 1, the password, then posts them to the member
 * login URL. A failed result that carries data becomes a radio list of partners, and the chosen
 * partnerId is sent on the next password login. A successful result is parsed for the session id
 * and member, saved and followed by a route to the next screen. The password field's focus
 * listener, the phone watcher and the response callbacks share partnerId, partnerTypes and
 * lastPhone.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.common.CheckCodeView;
import com.zenmemex.travel.android.common.MessageView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.LoginUtils;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.LoginResp;
import com.zenmemex.travel.android.vo.LoginResult;
import com.zenmemex.travel.android.vo.MemberInfoMode;

import java.util.ArrayList;
import java.util.List;

public class LoginByMember extends LinearLayout implements View.OnClickListener {

	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Button forgotPwdButton;
	private LinearLayout partnerLayout;
	private CheckCodeView checkCodeView;

	private Resources resources;
	private Activity activity;
	private MessageView messageView;

	/**
	 * Filled by LoginUtils.fillPartnerOptions, and indexed by radio checkedId, so those button ids
	 * must equal list positions.
	 */
	private List<LoginResult.PartnerType> partnerTypes = new ArrayList<LoginResult.PartnerType>();
	/**
	 * A value of 0 means no partner is chosen, and only a type 1 request sends a nonzero value.
	 */
	private long partnerId;
	/**
	 * Phone number whose partner options are showing; it starts as "" so the equals check in the
	 * watcher has a value to compare.
	 */
	private String lastPhone = "";

	public LoginByMember(Context context) {
		super(context);
		init(context);
	}

	public LoginByMember(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoginByMember(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fargment_member_login, this);
		// The context must be an Activity, because it is used to start screens and make HTTP
		// calls.
		activity = (Activity) context;

		bindViews(view);
		resources = getResources();
	}

	private void bindViews(View view) {
		phoneEdit = (EditText) view.findViewById(R.id.et_phone);
		passwordEdit = (EditText) view.findViewById(R.id.et_pwd);
		loginButton = (Button) view.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		forgotPwdButton = (Button) view.findViewById(R.id.btn_forgot_pwd);
		forgotPwdButton.setOnClickListener(this);
		partnerLayout = (LinearLayout) view.findViewById(R.id.ll_partner);
		// Partner options stay hidden until a failed login response fills them.
		partnerLayout.setVisibility(View.GONE);
		checkCodeView = (CheckCodeView) view.findViewById(R.id.checkCodeView);

		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the password field with a non-blank trimmed phone and a typed captcha
				// sends a type 2 request, before any password is typed.
				if(hasFocus && !TextUtils.isEmpty(phoneEdit.getText().toString().trim()) && !StringUtils.isEmpty(checkCodeView.getCode())) {
					login(2);
				}
			}
		});
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Nothing changes while the text is not yet a full valid number; once it
						// is valid and differs from lastPhone, the partner choice is dropped and
						// hidden.
						if (PhoneUtils.isMobileNumber(s.toString())) {
							if (!s.toString().equals(lastPhone)) {
								partnerId = 0;
								partnerLayout.setVisibility(View.GONE);
							}
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void afterTextChanged(Editable s) {}
				});
		messageView = (MessageView) view.findViewById(R.id.view_msg);
	}

	public void onClick(View v) {
		int viewId = v.getId();
		Intent i = new Intent();
		switch (viewId) {
			case R.id.btn_login:
				login(1);
				break;
			case R.id.btn_forgot_pwd:
				i.setClass(activity, ForgetPwdActivity.class);
				activity.startActivity(i);
				break;
		}
	}

	/**
	 * login; loginType 1 logs in with the password,
	 * 2 sends a placeholder password without a loading dialog
	 */
	private void login(final int loginType) {
		// Checks run in the order empty phone, phone format, empty captcha, then password; the
		// first failure shows its message and returns without a request.
		final String mobile = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			messageView.setError(resources
					.getString(R.string.please_input_member_phone));
			return;
		}
		//手机号码验证
		if (!PhoneUtils.isMobileNumber(mobile)) {
			messageView.setError(resources
					.getString(R.string.please_input_quick_phone));
			return;
		}
		final String checkCode = checkCodeView.getCode();
		if(TextUtils.isEmpty(checkCode)) {
			messageView.setError(resources
					.getString(R.string.please_input_member_right_code));
			return;
		}
		
		Request_Params params = VariantHelper.createRequestParams();

		boolean showLoading = true;
		String password = passwordEdit.getText().toString();
		// Type 2 skips the password check and suppresses the loading dialog.
		if (loginType == 2) {
			password = "--";
			showLoading = false;
		} else {
			if (TextUtils.isEmpty(password)) {
				messageView.setError(resources.getString(R.string.please_input_pwd));
				return;
			}
		}

		// A chosen partner is sent only with a real password attempt, never with the type 2
		// request.
		if (partnerId != 0 && loginType != 2) {
			params.put("partner_id", partnerId + "");
		}
		params.put("password", password);
		params.put("mobile", mobile);
		params.put("app_id", "2");
		params.put("captcha_value", checkCode);
		// The sign is paired with the typed captcha value so the server can match it to the image
		// this view loaded.
		params.put("captcha_sign", checkCodeView.getSign_value());

		// The button is disabled during the request, and onFinish enables it again.
		loginButton.setEnabled(false);
		messageView.clear();

		HttpHelper.post(activity, AppConfig.memberLoginUrl, params,
				new LoadingResponseHandler(activity, showLoading) {

					public void onSuccess(int statusCode, String rootContent) {
						// The body is parsed before super.onSuccess runs; if parsing gives null,
						// the response is ignored.
						final RestResult<LoginResult> restResult = JsonHelper
										.fromJson(rootContent,
												new TypeToken<RestResult<LoginResult>>() {
												}.getType());
						super.onSuccess(statusCode, rootContent);
						if (restResult != null) {
							LoginResult loginResult = restResult.getData();
							// failed
							if (restResult.isFailed()) {
								// Only a type 1 failure shows the server message and resets the
								// saved login preferences, so a type 2 attempt fails silently.
								if (loginType == 1) {
									messageView.setError(restResult.getRet_msg());
									String[] kv = new String[] {
											"cookie", "zenmemex_sessid_cookie", "",
											"mobile", "" };
									PreferencesHelper.putStrings(activity, kv);
								}

								if (loginResult == null) {
									return;
								}
								// Records the phone the options belong to, so the text watcher
								// keeps them until a different valid number is typed.
								lastPhone = phoneEdit.getText().toString();

								// show partner options
								RadioGroup radioGroup = LoginUtils
										.createPartnerGroup(getContext());
								radioGroup
										.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
											public void onCheckedChanged(
													RadioGroup group,
													int checkedId) {
												partnerId = partnerTypes.get(
														checkedId)
														.getPartner_id();
											}
										});
								// Each failed response builds a fresh RadioGroup, and clearing the
								// layout first stops the old one from stacking below it.
								partnerLayout.removeAllViews();
								partnerLayout.addView(radioGroup);
								// The current partnerId is passed in, and partnerTypes is refilled
								// to match the new radio buttons.
								LoginUtils
										.fillPartnerOptions(
												activity,
												loginResult,
												partnerTypes,
												partnerLayout,
												radioGroup,
												partnerId);
							}
							// success
							else {
								// On success the same body is parsed a second time as a LoginResp,
								// to get the session id and member data.
								final RestResult<LoginResp> tokenResult = JsonHelper.fromJson(
												rootContent,
												new TypeToken<RestResult<LoginResp>>() {
												}.getType());

								if (tokenResult == null) {
									messageView.setError("获取用户信息失败，请稍后重试");
									return;
								}
								//登录状态
								final LoginResp loginToken = tokenResult.getData();
								String _zenmemex_sessid = loginToken.getZenmemex_sessid();
								MemberInfoMode memberInfo = loginToken.getMember();
								AccountUtils.saveLoginMember(activity, _zenmemex_sessid,memberInfo);
								loginButton.setEnabled(false);
								MobclickAgent.onEvent(activity, "QUICK_LOGIN_SUCCESS");
								LoginUtils.routeAfterLogin(activity);
							}
						}
					}

					// For type 2 the messages are cleared, and in every case the login button is
					// enabled again.
					public void onFinish() {
						if (loginType == 2) {
							messageView.clear();
						}
						loginButton.setEnabled(true);
						super.onFinish();
					}

					// Network or HTTP failures show a generic retry message for both request
					// types.
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						messageView.setError("登录失败，请稍后重试");
					}
				});
	}

	/**
	 * Called when this page is selected: it empties both fields, loads a new captcha image, clears
	 * messages and hides the partner options.
	 */
	public void clearForm() {
		phoneEdit.setText("");
		passwordEdit.setText("");
		checkCodeView.getValidateImageCode();
		checkCodeView.clearInput();
		messageView.clear();
		partnerLayout.setVisibility(View.GONE);
	}
}
