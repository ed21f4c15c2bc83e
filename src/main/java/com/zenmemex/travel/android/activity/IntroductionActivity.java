/*
 * Shows a titled company introduction in a justified text view, with text supplied by
 * VariantHelper.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.JustifyTextView;
import com.zenmemex.travel.android.navigation.VariantHelper;

public class IntroductionActivity extends BaseActivity {

	private JustifyTextView introTextView;
	/**
	 * Read once per instance, at construction, before onCreate runs, so different builds can
	 * supply different text.
	 */
	private String introContent = VariantHelper.getIntroText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		setTitle("公司简介");
		
		introTextView = (JustifyTextView) findViewById(R.id.tv_introuduction);
		
		introTextView.setText(introContent);
		
	}

}
