/*
 * A message box inflated from a layout into this LinearLayout and hidden until setError or
 * setRight gives it an error or success background, text colour and icon glyph and shows the given
 * text. hide only hides the box; clear also empties the text.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;

public class MessageView extends LinearLayout {

	private LinearLayout container;

	private TextView messageText;

	private MyTextView iconText;

	public MessageView(Context context) {
		super(context);
		initView(context);
	}

	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {

		// Passing this as the root attaches the inflated layout to this view, so v is this view
		// and the lookups below search its new children.
		View v = LayoutInflater.from(context).inflate(R.layout.view_message,
				this);

		container = (LinearLayout) v.findViewById(R.id.ll_msg);
		// Starts hidden, so nothing shows until a message is set.
		container.setVisibility(View.GONE);

		messageText = (TextView) v.findViewById(R.id.tv_msg);

		iconText = (MyTextView) v.findViewById(R.id.mtv_msg);

	}

	@SuppressLint("NewApi")
	public void setError(String message) {

		// Each setter restyles the background, the text colour, the icon glyph and the icon
		// colour, so switching between error and success leaves none of the earlier look behind.
		container.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.text_error_bg_dotted_drawble));
		messageText.setTextColor(getResources()
				.getColor(R.color.msg_error_text));
		iconText.setText(getResources().getString(R.string.ico_shibai));
		iconText.setTextColor(getResources()
				.getColor(R.color.msg_error_text));

		container.setVisibility(View.VISIBLE);
		messageText.setText(message);

	}

	@SuppressLint("NewApi")
	public void setRight(String message) {

		container.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.text_bg_dotted_drawble));
		messageText.setTextColor(getResources()
				.getColor(R.color.msg_bg));
		iconText.setTextColor(getResources()
				.getColor(R.color.msg_bg));
		iconText.setText(getResources().getString(R.string.ico_successful));

		container.setVisibility(View.VISIBLE);
		messageText.setText(message);

	}

	/**
	 * Hides the message and drops its text.
	 */
	public void clear() {
		messageText.setText("");
		hide();
	}

	public void hide() {

		container.setVisibility(View.GONE);

	}

}
