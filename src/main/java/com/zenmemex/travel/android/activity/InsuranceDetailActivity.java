/*
 * Shows one insurance item passed in as a serializable "insurance" extra: its name, formatted sale
 * price and HTML description. Views are bound first, then filled once, with nothing loaded from
 * network or cache.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.product.Insurance;

/**
 * 保险详情
 */
public class InsuranceDetailActivity extends DetailActivity{
	private TextView nameText;
	private TextView priceText;
	private WebView descWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_detail);
		// Views must be bound before showInsurance, which writes into them.
		initViews();
		Intent intent = getIntent();
		Insurance insurance = (Insurance) intent.getSerializableExtra("insurance");
		showInsurance(insurance);
	}

	private void showInsurance(Insurance insurance){
		// A missing extra leaves the screen as the layout draws it, with only the title set.
		if(insurance == null){
			return;
		}
		this.nameText.setText(insurance.getName()==null?"":insurance.getName());
		// A null price shows as empty text; otherwise it is turned into a String and passed
		// through formatPrice.
		this.priceText.setText(insurance.getSale_price()==null ? "":AppUtils.formatPrice(insurance.getSale_price().toString()));
		// The description is wrapped by wrapHtmlDocument and loaded with a null base URL, so it
		// renders only from the given markup.
		this.descWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(insurance.getDescs()), "text/html", "UTF-8", null);
	}
	
	@SuppressLint("InflateParams")
	private void initViews(){
		setTitle("保险详情");
		this.nameText = (TextView) findViewById(R.id.tv_name);
		this.priceText= (TextView) findViewById(R.id.tv_price);
		this.descWebView = (WebView)findViewById(R.id.wv_content);
	}
}
