/*
 * Shows one announcement: onCreate reads its id and HTML body from the launching Intent, and
 * showContent wraps the body into a page, renders it in a WebView and records a read event tagged
 * with the id.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StatisticsUtils;

/**
 * 公告详情页
 */
public class AfficheActivity extends DetailActivity {
	
	private WebView webContent;

	/**
	 * 公告id
	 */
	private Long contentId;
	
	/**
	 * 公告内容
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affiche);
		// getLongExtra returns 0 when the extra is absent, so the boxed id is never null and the
		// toString call in showContent cannot throw.
		contentId = getIntent().getLongExtra("content_id", 0L);
		content = getIntent().getStringExtra("content");
		showContent();
	}

	/**
	 * 显示公告内容
	 */
	private void showContent() {
		setTitle("公告");
		webContent = (WebView)findViewById(R.id.activity_affiche_wvContent);
		webContent.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[] { content }), "text/html", "UTF-8", null);
		
		StatisticsUtils.recordEvent(context, 
				new String[] { "read_affiche", contentId.toString() });
	}
}
