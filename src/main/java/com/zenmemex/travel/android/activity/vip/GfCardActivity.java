/*
 * Shows a credit card page with an open button, a gift image and two text blocks that are
 * rewrapped once laid out. initViews attaches a one-shot layout listener to the activity and tips
 * texts; once layout gives them a width, wrapText breaks their content to that width and the
 * listener sets the result. Tapping the gift opens WebViewActivity on the gift URL at once, while
 * the open button shows a toast and opens the apply URL one second later.
 */
package com.zenmemex.travel.android.activity.vip;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.UrlConfig;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.utils.ToastUtils;

public class GfCardActivity extends DetailActivity implements View.OnClickListener {

	private TextView openButton;
	private ImageView giftImage;
	private TextView qaText;
	private TextView activityText;
	private TextView tipsText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gf_card);
		initViews();
	}

	private void initViews() {
		setTitle("示例银行示例游通联名信用卡");
		openButton = (TextView) findViewById(R.id.activity_gf_card_tvOpen);
		openButton.setOnClickListener(this);
		giftImage = (ImageView) findViewById(R.id.activity_gf_card_ivGift);
		giftImage.setOnClickListener(this);
		qaText = (TextView) findViewById(R.id.tv_qa);
		qaText.setText("Q&A");
		activityText = (TextView) findViewById(R.id.tv_activity);
		// Wrapping waits for global layout because getWidth returns zero before the view is
		// measured.
		activityText.getViewTreeObserver().addOnGlobalLayoutListener(new TextWrapListener(activityText));
		
		tipsText = (TextView) findViewById(R.id.tv_tips);
		tipsText.getViewTreeObserver().addOnGlobalLayoutListener(new TextWrapListener(tipsText));
	}

	private class TextWrapListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private TextView view;

		public TextWrapListener(TextView view) {
			this.view = view;
		}

		@Override
		public void onGlobalLayout() {
			// The listener is removed first so that the relayout caused by setText does not wrap
			// the text again.
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			String wrapText = wrapText(view);
			if (!TextUtils.isEmpty(wrapText)) {
				view.setText(wrapText);
			}
		}

	}

	// Inserts line breaks so that each line fits the view's inner width, breaking at any character.
	private String wrapText(TextView tv) {
		String content = tv.getText().toString();

		Paint tvPaint = tv.getPaint();
		float viewWidth = tv.getWidth() - tv.getPaddingLeft()
				- tv.getPaddingRight();

		// Carriage returns are dropped and the text is split on newlines; split discards trailing
		// empty strings, so each remaining line is wrapped on its own.
		String[] originalLines = content.replaceAll("\r", "").split("\n");

		StringBuilder newContent = new StringBuilder();
		for (String originalLine : originalLines) {
			if (tvPaint.measureText(originalLine) <= viewWidth) {
				newContent.append(originalLine);
			} else {
				float lineWidth = 0;
				for (int index = 0; index != originalLine.length(); ++index) {
					char charAt = originalLine.charAt(index);

					lineWidth += tvPaint.measureText(String.valueOf(charAt));

					// A character that starts a line is kept there even if it is wider than the view.
					if (lineWidth <= viewWidth || newContent.length() == 0
							|| newContent.charAt(newContent.length() - 1) == '\n') {
						newContent.append(charAt);
					} else {
						newContent.append("\n");
						// Stepping the index back makes the loop reprocess the same character on
						// the new line; because the builder now ends with a newline, that
						// character is appended, so the loop always advances. With a 100 px width
						// and 30 px characters, "abcd" becomes "abc", a break, then "d".
						--index;

						lineWidth = 0;
					}
				}
			}

			newContent.append("\n");
		}

		// Every line got a newline above, so the last one is dropped unless the source ended with
		// one; empty content therefore yields an empty string, and the listener then keeps the
		// existing text.
		if (!content.endsWith("\n")) {
			newContent.deleteCharAt(newContent.length() - 1);
		}

		return newContent.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_gf_card_ivGift: {
			Intent intent = new Intent();
			intent.setClass(GfCardActivity.this, WebViewActivity.class);
			intent.putExtra("url", UrlConfig.CREDIT_CARD_GIFT_URL);
			startActivity(intent);
			break;
		}
		case R.id.activity_gf_card_tvOpen: {
			ToastUtils.showToast(this, "即将离开示例游");
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Intent intent = new Intent();
					intent.setClass(GfCardActivity.this, WebViewActivity.class);
					intent.putExtra("url", UrlConfig.CREDIT_CARD_APPLY_URL);
					startActivity(intent);
					return false;
				}
			}).sendEmptyMessageDelayed(0, 1000);
			break;
		}
		default:
			break;
		}
	}

}
