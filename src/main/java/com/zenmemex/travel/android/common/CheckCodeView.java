/*
 * An input row for a server-issued image captcha. It inflates a layout holding an edit box, a code
 * image and two divider lines. It fetches a captcha on creation when the user is not logged in,
 * and again on every tap of the image. A successful reply shows the decoded bitmap and stores a
 * sign value, and callers read the typed code and that sign value together through getCode and
 * getSign_value. Failed or rejected requests show a toast and replace the image with a fallback
 * drawable that invites another tap.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ImageResult;

import cz.msebera.android.httpclient.Header;

public class CheckCodeView extends LinearLayout {

	private View topLine;
	private View bottomLine;
	private EditText codeEditText;
	private ImageView codeImage;
	/**
	 * Sign value from the latest successful captcha reply. It is null until one arrives and is
	 * only replaced by a later success.
	 */
	private String signValue;

	public CheckCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CheckCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CheckCodeView(Context context) {
		super(context);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Inflated with a null parent, so the XML root's layout params are ignored and addView
		// below attaches it with default params.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.view_image_code, null);
		codeEditText = (EditText) view.findViewById(R.id.et_check_code);
		codeImage = (ImageView) view.findViewById(R.id.iv_code);
		topLine = view.findViewById(R.id.top_line);
		bottomLine = view.findViewById(R.id.bottom_line);
		ClickListener clickListener = new ClickListener();
		codeImage.setOnClickListener(clickListener);

		addView(view);
		// Logged-in users get no automatic request; the image keeps its layout default until
		// getValidateImageCode is called or the image is tapped.
		if (!ApplicationWeekend.isLoggedIn(getContext())) {
			getValidateImageCode();
		}
	}

	public void getValidateImageCode() {
		// The same fixed size, length and background values are sent with every request.
		Request_Params params = new Request_Params();
		params.put("width", "140");
		params.put("height", "50");
		params.put("bg_color", "50,60,70");
		params.put("length","4");
		HttpHelper.post(getContext(), AppConfig.captchaImageUrl, params,
				new LoadingResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						// A null parse result, a non-success flag or missing data all fall to the
						// else branch.
						RestResult<ImageResult> result = (RestResult<ImageResult>) JsonHelper
								.fromJson(content,
										new TypeToken<RestResult<ImageResult>>() {
										}.getType());
						if (result != null && result.isSucceed()
								&& result.getData() != null) {

							// The Base64 image field is decoded into the shown bitmap, and the
							// matching sign value is stored with it.
							codeImage.setImageBitmap(AppUtils.decodeBase64Bitmap(result.getData().getImage().toString()));
							signValue = result.getData().getSign_value();
						} else {
							// Prefers the server's message over the fixed text; either way the
							// image switches to the sx drawable so a tap can retry.
							if(result != null && result.getRet_msg() != null)
								ToastUtils.showToast(CheckCodeView.this.getContext(),result.getRet_msg());
							else
								ToastUtils.showToast(CheckCodeView.this.getContext(),"获取图文验证码失败，点击重新获取");
							codeImage.setImageResource(R.drawable.sx);
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						// A network failure also resets the image, so a tap starts a new request.
						codeImage.setImageResource(R.drawable.sx);
						ToastUtils.showToast(CheckCodeView.this.getContext(),"网络异常，请检查网络连接");
					}

				});
	}

	/**
	 * Only the code image is given this listener, and the id switch ignores any other view.
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_code:
				getValidateImageCode();
				break;
			}
		}
	}

	public String getCode() {
		// Trimmed, so surrounding spaces never reach the caller; an empty box gives an empty
		// string.
		return codeEditText.getText().toString().trim();
	}

	public String getSign_value() {
		return this.signValue;
	}


	/**
	 * 设置底部分隔线的分隔长度
	 */
	public void setBottomLineMargin(int margin) {
		// The margin arrives in dp and is converted to pixels. The line is rebuilt at full width
		// and half a dp tall, with the same margin on both sides, replacing its previous params.
		margin = AppUtils.dpToPx(getContext(), margin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(getContext(), 0.5f));
		params.leftMargin = margin;
		params.rightMargin = margin;
		bottomLine.setLayoutParams(params);
	}

	/**
	 * 设置验证码的边距
	 */
	public void setCheckCodeLeftMargin(int margin) {
		margin = AppUtils.dpToPx(getContext(), margin);
		// The cast requires the edit box to sit directly inside a RelativeLayout in
		// view_image_code; only the left margin is changed.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeEditText
				.getLayoutParams();
		params.leftMargin = margin;
		codeEditText.setLayoutParams(params);

	}

	/**
	 * 清除输入的验证码
	 */
	public void clearInput() {
		codeEditText.setText("");

	}

}
