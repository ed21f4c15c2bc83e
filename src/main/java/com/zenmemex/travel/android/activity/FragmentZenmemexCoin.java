/*
 * Shows the user's coin balance and an expiry notice in a list header, with a paged history of
 * coin usage below it. The balance request is posted first; when it succeeds, it fills the header
 * and starts the first usage page. Later pages load when the last row becomes visible or on pull
 * from the end. pageNo and loadingUsages are shared by these triggers so that only one usage
 * request runs at a time. Tapping the question icon or the underlined label opens
 * CoinQuestionActivity.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageBaseAdapter;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CoinInfoDetail;
import com.zenmemex.travel.android.vo.CoinUsage;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 优币
 */
public class FragmentZenmemexCoin extends Fragment {
	
	/**上下文*/
	private Activity activity;
	/**优币列表*/
	private PullToRefreshListView listView;
	/**优币使用列表*/
	private List<CoinUsage> usages = new ArrayList<CoinUsage>();
	/**优币显示列表适配器*/
	private CoinUsageAdapter usageAdapter;
	/**优币架构视图*/
	private LinearLayout coinLayout;
	/**
	 * Shown instead of coinLayout when the first usage page is empty and the balance is zero.
	 */
	private LinearLayout noCoinLayout;
	/**优币总数显示*/
	private TextView totalCoinText;
	private TextView invalidCoinText;
	/**优币的最后一项监听*/
	private CoinLastItemListener lastItemListener = null;
	/**优币加载页数*/
	private int pageNo = 1;
	/**优币使用列表是否正在加载*/
	private boolean loadingUsages = false;
	/**优币标签*/
	private TextView ybText;
	/**优币信息*/
	protected CoinInfoDetail coinInfo;
	
	public static FragmentZenmemexCoin newInstance(){
		return new FragmentZenmemexCoin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.view_pullrefresh_list,null);
		activity = getActivity();
		initViews(root);
		return root;
	}

	/**
	 * 初始化视图
	 * @param root 根视图
	 */
	private void initViews(View root) {
		//加载优币信息
		loadCoinInfo();
		//添加优币视图
		View headView = LayoutInflater.from(activity).inflate(R.layout.activity_zenmemex_coin,null);
		noCoinLayout = (LinearLayout) headView.findViewById(R.id.ll_no_coin);
		coinLayout = (LinearLayout)headView.findViewById(R.id.ll_coin);
		//优币总数显示
		totalCoinText = (TextView) headView.findViewById(R.id.tv_total_coin);
		invalidCoinText = (TextView)headView.findViewById(R.id.tv_invalid);
		//优币显示列表适配器
		usageAdapter = new CoinUsageAdapter(usages);
		//优币信息列表
		listView = (PullToRefreshListView) root.findViewById(R.id.prl_product);
		//添加显示视图
		ListView l =listView.getRefreshableView();
		l.addHeaderView(headView);
		listView.setAdapter(usageAdapter);
		// Only pulling from the end is enabled; the header holds the balance, so there is no
		// pull-down reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置结尾监听
		lastItemListener = new CoinLastItemListener();
		listView.setOnLastItemVisibleListener(lastItemListener);
		listView.setOnRefreshListener(new OnRefreshListener());
		ClickListener listener =new ClickListener();
		//优币说明加下画线
		ybText = (TextView)headView.findViewById(R.id.tv_yb);
		ybText .getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ybText.getPaint().setAntiAlias(true);
		headView.findViewById(R.id.mtv_question).setOnClickListener(listener);
		ybText.setOnClickListener(listener);
	}

	/**
	 * 加载优币信息
	 */
	private void loadCoinInfo() {
		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
		HttpHelper.post(activity, AppConfig.coinInfoUrl, params, new LoadingResponseHandler(activity,true) {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				TypeToken<RestResult<CoinInfoDetail>> typeToken = new TypeToken<RestResult<CoinInfoDetail>>(){};
				RestResult<CoinInfoDetail> result = JsonHelper.fromJson(content, typeToken.getType());
				// A null, failed or dataless reply leaves the header as inflated and does not
				// start the usage list from here.
				if (result != null && result.isSucceed()) {
					//优币信息
					coinInfo = result.getData();
					if(coinInfo != null){
						//优币可使用总数
						totalCoinText.setText(""+coinInfo.getTotal_coin());
						//失效优币数
						boolean temp =false;
						// Only the first entry with a non-null, non-zero invalid_coin is shown,
						// with its count and time colored in the message; if no entry qualifies,
						// the text is hidden.
						if(coinInfo.getInvalid_list()!=null && !coinInfo.getInvalid_list().isEmpty()){
							for(int i = 0;i<coinInfo.getInvalid_list().size();i++){
								CoinInfoDetail.Coin coin = coinInfo.getInvalid_list().get(i);
								if(coin!=null && coin.getInvalid_coin()!=null && coin.getInvalid_coin()!=0){
									String text = "你有<html><body><font color=\"#ff8400\">"+coin.getInvalid_coin()+"</font>个优币即将在<font color=\"#ff8400\">"+coin.getInvalid_time()+"</font>过期</body></html>";
									invalidCoinText.setText(Html.fromHtml(text));
									temp = true;
									break;
								}
							}
						}
						if(!temp){
							invalidCoinText.setVisibility(View.GONE);
						}
						//优币使用历史
						loadUsages();
					}
				}
				super.onSuccess(statusCode, content);
			}
		});
	}
	
	/**
	 * 优币列表最后一项可见监听
	 */
	public class CoinLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			loadUsages();
		}
	}
	
	/**
	 * 优币使用显示列表适配器
	 */
	class CoinUsageAdapter extends ImageBaseAdapter{

		/**优币使用记录*/
		private List<CoinUsage> usages;

		public CoinUsageAdapter(List<CoinUsage> couponss) {
			this.usages = couponss;
		}
		
		@Override
		public int getCount() {
			return usages.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return usages.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		class ViewHolder{
			/**优币失效时间*/
			TextView invalidTimeText;
			/**优币交易号*/
			TextView tradeNoText;
			/**优币操作*/
			TextView operationText;
			/**优币描述*/
			TextView operationDescText;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_coin_usage, null);
				holder.invalidTimeText = (TextView) convertView.findViewById(R.id.tv_invalid_time);
				holder.tradeNoText = (TextView) convertView.findViewById(R.id.tv_usage_trade_no);
				holder.operationText = (TextView) convertView.findViewById(R.id.tv_operation);
				holder.operationDescText = (TextView) convertView.findViewById(R.id.tv_operation_desc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CoinUsage usage = this.usages.get(position);
			// Null fields show as empty text; the order number gets its prefix only when it is
			// present.
			holder.operationDescText.setText(usage.getOperation_desc() == null ? "" : usage.getOperation_desc());
			holder.invalidTimeText.setText(usage.getUsage_time() == null ? "" : usage.getUsage_time());
			holder.tradeNoText.setText(usage.getUsage_order_no() == null ? "" : "订单号 " + usage.getUsage_order_no());
			// 增加显示绿色，减少显示红色
			switch (usage.getOperation()) {
			// Codes 1, 2 and 5 show a green plus amount, and 3 and 4 a red minus amount; a zero
			// amount shows no text. Any other code leaves the text and color the recycled row had.
			case 1:
			case 2:
			case 5:
				holder.operationText.setText(usage.getUsage_coin()==0?"":"+"+usage.getUsage_coin());
				holder.operationText.setTextColor(activity.getResources().getColor(R.color.green));
				break;
			case 3:
			case 4:
				holder.operationText.setText(usage.getUsage_coin()==0?"":"-"+usage.getUsage_coin());
				holder.operationText.setTextColor(activity.getResources().getColor(R.color.red));
				break;
			}
			return convertView;
		}
	}



	/**
	 * 优币使用列表
	 */
	protected void loadUsages() {
		// Prevents overlapping requests from the balance callback and the last-item listener; the
		// flag is cleared in onFinish for every outcome.
		if (loadingUsages) {
			return;
		}
		loadingUsages = true;
		Request_Params params = new Request_Params(true);
		// pageNo moves on only when a page brings rows, so an empty or failed page is requested
		// again on the next trigger.
		params.put("page_no", "" + pageNo);
		params.put("page_size", "10");
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
		HttpHelper.post(activity, AppConfig.coinUsageListUrl, params, new LoadingResponseHandler() {

			@Override
			public void onFinish() {
				loadingUsages = false;
				// Completing the refresh here stops the pull-from-end indicator after success and
				// failure alike.
				listView.onRefreshComplete();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				TypeToken<RestResult<List<CoinUsage>>> token = new TypeToken<RestResult<List<CoinUsage>>>() {
				};
				RestResult<List<CoinUsage>> result = JsonHelper.fromJson(content, token.getType());
				if (result == null) {
					return;
				}
				if (result.isSucceed()) {
					List<CoinUsage> lstUsages = result.getData();
					// The empty-account layout needs both an empty first page and a loaded balance
					// of zero; if coinInfo is still null, nothing changes.
					if (pageNo==1 && lstUsages != null && lstUsages.size() < 1) { // 无可用优币判断
						if (coinInfo != null && coinInfo.getTotal_coin().intValue() == 0) {
							noCoinLayout.setVisibility(View.VISIBLE);
							coinLayout.setVisibility(View.GONE);
						}
					}
					if (lstUsages != null && lstUsages.size() > 0) {
						usages.addAll(lstUsages);
						usageAdapter.notifyDataSetChanged();
						pageNo++;
					}
				}
			}
		});
	}
	
	class ClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			// The question icon and the coin label share this listener and open the same screen.
			Intent intent = new Intent(activity, CoinQuestionActivity.class);
			activity.startActivity(intent);
		}
	}

}
