/*
 * Hosts a WebViewMy page for the URL passed as the url extra, adding the pay channel as partner_id
 * and syncing the logged-in member's session into cookies before loading. It registers on the
 * event bus in onCreate and unregisters in onDestroy, so pay results can be passed to a JavaScript
 * callback that the page stored on webView. A successful result for request code 105 syncs cookies
 * again and reloads, and back presses go to webView.handleBack.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.Constants;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.web.WebViewMy;

import java.util.List;

public class WebViewActivity extends ShareDetailActivity {

	/**
	 * 当前的地址
	 */
	public static String currentUrl = "";

	
	public WebViewMy webView;
	private String url;
	
	private BaseDao<MemberInfoMode, Integer> memberDao;
	private MemberInfoMode member = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Bus.getDefault().register(this);
		memberDao = new BaseDao<MemberInfoMode, Integer>(this, MemberInfoMode.class);
		
		webView = (WebViewMy) findViewById(R.id.webViewMy);
		// 设置加载进度条样式
		NumberProgressBar progressBar = Constants.webProgressBar;
		progressBar.setStyle(1);
		progressBar.setMax(100);
		webView.init(this, currentUrl, progressBar);
		
		//同步Cookies
		loadMemberSession();
		
		url = this.getIntent().getExtras().getString("url");
		if (url != null) {
			// a.html gets ?partner_id= and a.html?x=1 gets &partner_id=, each followed by
			// AppConfig.payChannelId.
			if(url.indexOf("?")!=-1){
				url = url + "&partner_id=" + AppConfig.payChannelId;
			}else{
				url = url + "?partner_id=" + AppConfig.payChannelId;
			}
			currentUrl = url;
			webView.loadUrl(url);
			// The back button is replaced only when a URL was given.
			setLeftButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.handleBack();
				}
			});
		}
		
	}
	
	/** 把支付结果交给页面登记的 JS 回调 */
	@BusReceiver  
	public void onPayEvent(BusEvent.PayEvent asyncEvent)
	{  
		// The call is built as name(tradeId,isSuccess), and the callback name is cleared after one
		// call, so each stored callback receives at most one pay result.
		if(!TextUtils.isEmpty(webView.jsPayCallback)){
			webView.loadUrl("javascript:"+webView.jsPayCallback+"("+asyncEvent.getTradeId()+","+asyncEvent.getIsSuccess()+")");
			webView.jsPayCallback = "";
		}
		
	}  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a successful result for request 105 refreshes the cookies and reloads the page;
		// other request codes do nothing here.
		case 105:
			if (resultCode == Activity.RESULT_OK) {
				loadMemberSession();
				webView.reload();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 同步本地Cookies
	 * 
	 */
	private void loadMemberSession() {
		List<MemberInfoMode> members = memberDao.findAll();
		// Only the first stored member is used, and cookies are written only while logged in:
		// zenmemex_sessid, mobile and uuid take the session id, the member's mobile and the member
		// id.
		if(members != null && members.size() > 0) {
			member  = members.get(0);
			if (member != null && ApplicationWeekend.isLoggedIn(context)) {
				AppUtils.syncCookies(context, "zenmemex_sessid", ApplicationWeekend.getSessionId(context), "mobile", member.getMobile() ,"uuid", member.getId()+"");
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key-down, back is consumed and handed to handleBack, so the default back handling is
		// skipped.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				webView.handleBack();
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		Bus.getDefault().unregister(this);
	}
	
	
}
