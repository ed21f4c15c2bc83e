/*
 * Shows a paged list of flash-sale products under a header whose countdown and status move between
 * not started, running and ended. onCreate builds the views and calls loadProducts, which sends
 * two posts. The first fetches a product page and merges it into the shared products list, guided
 * by pageNo and lastPageReached. The second fetches the sale times, which go to setupCountdown on
 * the first load only. setupCountdown and the countdown listener both end in updateState, which
 * sets isDoing, the header texts and the labels of the visible buy buttons; pull gestures reset or
 * advance pageNo before calling loadProducts again.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.TimeTextView1;
import com.zenmemex.travel.android.common.TimeTextView1.SnappState;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase.Mode;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.ColumnRequester;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SnappTimeVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时抢购页面
 */
public class SnappingActivity extends DetailActivity {

	/**
	 * Last page returned by the server; pull-up reads it to decide whether another page exists,
	 * and before the first reply it is null.
	 */
	private Page<ProductsResult> page;
	/**
	 * Backing list shared with the adapter and changed in place, so notifyDataSetChanged must
	 * follow every change.
	 */
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	private ProductAdapter2 adapter;
	private PullToRefreshListView listView;
	private TimeTextView1 countdownView;
	private MyTextView statusText;
	private RelativeLayout saleLayout;
	/**
	 * Page number sent as page_no with the next product request; it starts at 1 and moves to the
	 * server's next page number after loads and pull-ups.
	 */
	private int pageNo;
	private RelativeLayout  emptyHint;
	/**
	 * True while the sale is running; each buy button's enabled state is taken from it whenever a
	 * row is bound or refreshed.
	 */
	private boolean isDoing = false;

	/**
	 * Set once the final page has been appended, so a repeated request for that same page does not
	 * add its items a second time.
	 */
	private boolean lastPageReached = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_snapping_preferential);
		initViews();
		// pageNo has to be set before the first request, because loadProducts sends it as page_no.
		pageNo = 1;
		loadProducts(true, false);
	}

	/**
	 * initData is true only from onCreate and lets the sale-time reply set up the countdown;
	 * resetCanLoadMore is true on pull-down and makes the product reply replace the list instead
	 * of appending to it.
	 */
	private void loadProducts(final boolean initData, final boolean resetCanLoadMore) {
		Request_Params params1 = new Request_Params(false);
		params1.put("page_no", String.valueOf(pageNo));
		params1.put("page_size", String.valueOf(10));
		params1.put("occasion_id", "3");
		// A city name stored in preferences narrows the request to that region; an empty or
		// missing name leaves region_name out.
		String cityName = (String) PreferencesHelper.getPreference(this, "city_name");
		if (!StringUtils.isEmpty(cityName)) {
			params1.put("region_name", cityName);
		}
		HttpHelper.post(this, AppConfig.productListUrl, params1,
				new LoadingResponseHandler((Activity) context, true) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						RestResult<Page<ProductsResult>> result = (RestResult<Page<ProductsResult>>) JsonHelper.fromJson(content,
								new TypeToken<RestResult<Page<ProductsResult>>>(){}.getType());
						if (result != null && !result.isFailed()) {
							page = result.getData();
							// Nothing to show: a null result list, or an empty one while the list
							// is still empty, hides the list and the right header button and shows
							// the empty hint. An empty page after earlier pages falls to the else
							// branch and adds nothing.
							if(page.getResult()==null||(page.getResult().size() < 1 && products.size()<=0)){
								setRight1Button(false);
								listView.setVisibility(View.GONE);
								emptyHint.setVisibility(View.VISIBLE);
							}else{
								// Branch for a normal load whose reply reports no further page.
								if (page != null && !page.isHasNext(pageNo == 1) && !resetCanLoadMore) {
									// If the server still names a different next page, pageNo
									// moves there and the items are appended. When it names the
									// current page, this is the last page: its items are appended
									// once, and lastPageReached then blocks repeats.
									if (page.getNextPage() != pageNo) {
										pageNo = page.getNextPage();
										products.addAll(page.getResult());
										adapter.notifyDataSetChanged();
									}else if(! lastPageReached){ // 到此为止，已经是最后一页
										products.addAll(page.getResult());
										adapter.notifyDataSetChanged();
										lastPageReached = true;
									}
								} else {
									// Pull-down drops the old items before adding the fresh first
									// page. Example: pageNo 1 with next page 2 leaves
									// lastPageReached false and sets pageNo to 2, while next page
									// 1 means there is only one page.
									if (resetCanLoadMore) {
										products.clear();
										if (pageNo == page.getNextPage()) { // 此时表示只有1页的数据，再也没有更多了
											lastPageReached = true;
										}else{
											lastPageReached = false;
											pageNo = page.getNextPage();
										}
									}
									products.addAll(page.getResult());
									adapter.notifyDataSetChanged();					
								}
							}
							
						}
					}

					@Override
					public void onFailure(Throwable arg0, String failContent) {
						super.onFailure(arg0, failContent);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the pull indicator always stops.
						listView.onRefreshComplete();
						super.onFinish();
					}
				});
		
		Request_Params params2 = new Request_Params();
		params2.put("type", "2");
		// Second request, for the sale times; its reply is parsed as SnappTimeVo.
		HttpHelper.post(this, "", params2, new LoadingResponseHandler((Activity) context, true){
			
			@Override
			public void onSuccess(final int statusCode, String content) {
				
				RestResult<SnappTimeVo> result = (RestResult<SnappTimeVo>) JsonHelper.fromJson(content,
						new TypeToken<RestResult<SnappTimeVo>>(){}.getType());
				
				if (result != null && !result.isFailed()) {
					final SnappTimeVo data = result.getData();
					// Only the first load sets up the countdown; refreshes leave the running timer
					// as it is.
					if (initData) {
						setupCountdown(data, null, true);
					}
				}
				super.onSuccess(statusCode, content);
			}
		
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	private void initViews() {
		setTitle("一元秒杀");
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_info));
		setRight1ButtonColor(R.color.green);
		// The info button fetches a content column and opens its first item as the rules page;
		// with no network it only shows a toast.
		setRight1Button(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//加载信息单项
				int netType=AppUtils.getNetworkType(context);
				if(netType == -1){
					ToastUtils.showToast(context, "没有网络信号");
				}else{
					ColumnRequester.requestColumn(context,
							"5400000",
							new ColumnRequester.ColumnCallback() {
								
								@Override
								public void onColumnLoaded(String content) {
									RestResult<Page<ContentVo>> result = (RestResult<Page<ContentVo>>) JsonHelper.fromJson(content,
											new TypeToken<RestResult<Page<ContentVo>>>(){}.getType());
									if(result==null)return;
									if(!result.isFailed()){
										Page<ContentVo> page = result.getData();
										List<ContentVo> contents = page.getResult();
										// A missing or empty content list opens nothing.
										if(contents!=null&&contents.size()>0){
											ContentVo contentVo = contents.get(0);
											Intent intent = new Intent();
											intent.setClass(context, XieyiInfoActivity.class);
											intent.putExtra("content", contentVo.getContent());
											intent.putExtra("only_content", true);
											intent.putExtra("title", "活动规则");
											startActivity(intent);
										}
									}else{
										ToastUtils.showToast(context, result.getRet_msg());
									}
								}
								
								@Override
								public void onColumnFailed(String message) {
									ToastUtils.showToast(context, "服务条款："+message);
								}
							});
				}
			}
		});
		View header = LayoutInflater.from(context).inflate(
				R.layout.view_seckill, null);

		listView = (PullToRefreshListView) findViewById(R.id.prl_snapping_preferential);
		
		emptyHint = (RelativeLayout) findViewById(R.id.activity_snapping_preferential_rl_hint);
		adapter = new ProductAdapter2(products);

		// The sale header is added as a list header, so it scrolls together with the products.
		listView.getRefreshableView().addHeaderView(header);
		listView.setAdapter(adapter);
		// BOTH turns on pull-down refresh and pull-up paging, both handled by RefreshListener.
		listView.setMode(Mode.BOTH);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnRefreshListener(new RefreshListener());
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setEmptyView(null);
		listView.setOnScrollListener(null);

		// statusText, countdownView and saleLayout all sit in the header, and updateState writes
		// to each of them.
		statusText = (MyTextView)header.findViewById(R.id.tv1_viewseckill);
		setLeftDrawable(R.string.ico_miaosha, statusText, 20, R.color.white);
		countdownView = (TimeTextView1)header.findViewById(R.id.mttv);
		
		saleLayout = (RelativeLayout)header.findViewById(R.id.rl_miaosha);
	}
	
	/**
	 * Hands the current, start and end times to the countdown view and keeps its returned flag in
	 * isDoing. It then attaches a new listener and applies the view's current state through
	 * updateState, passing onCreate on.
	 */
	private void setupCountdown(SnappTimeVo vo, SnappState state, boolean onCreate) {
		final String curTime = vo.getCur_time();
		final String startTime = vo.getStart_time();
		final String endTime = vo.getEnd_time();
		isDoing = countdownView.updateCountdown(curTime, startTime, endTime);
		
		SnappStateListener listener = new SnappStateListener();
		countdownView.setListener(listener);
		updateState(countdownView.getCurrentState(), onCreate);

	}
	
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always starts again from page 1 and asks for the list to be replaced.
			pageNo = 1;
			loadProducts(false, true);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With no next page there is nothing to load, but the refresh indicator must still
			// close; posting runs that after this refresh callback has returned.
			if(page != null && !page.isHasNext()){
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}else{
				if(page != null){
					// Otherwise it steps to the server's next page before loading; while page is
					// still null, pageNo is kept.
					pageNo = page.getNextPage();
				}
				loadProducts(false, false);	
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 1 is ignored. Any other row is looked up through the parent, where a header
			// position yields a null item that openProduct ignores.
			if (position == 1) {
				return;
			}
			if (products.size()>0) {
				ProductsResult vo = (ProductsResult) parent.getItemAtPosition(position);
				openProduct(vo);
			}
		}
	}

	class ProductAdapter2 extends BaseAdapter {
		private List<ProductsResult> items;
		@SuppressLint("UseSparseArrays")
		private Map<Integer, View> viewCache = new HashMap<Integer, View>();
		private boolean enabled;
		/**
		 * Last label given to refreshButtons; rows bound later, for example when scrolled into
		 * view, take it so they match the current state.
		 */
		private String buttonText;
		public ProductAdapter2(List<ProductsResult> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public ProductsResult getProduct(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public long getItemId(int position) {
			return  position;
		}
		
		/**
		 * Relabels only rows whose views are cached for positions in the given range; other rows
		 * pick up buttonText and isDoing when they are next bound. Each button's enabled state is
		 * read from isDoing.
		 */
		public void refreshButtons(int fstVisiblePos, int lstVisiblePos, String text, boolean enabled) {
			this.enabled = enabled;
			this.buttonText = text;
			for (int pos = fstVisiblePos; pos <= lstVisiblePos; pos++) {
				View v = viewCache.get(pos);
				if (v != null) {
					Button buyButton = ((Button) v.findViewById(R.id.btn_snapping));
					if (buyButton != null) {
						buyButton.setEnabled(isDoing);
						buyButton.setText(text);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			// On a cache hit the view and its holder, kept in the tag, are reused; on a miss a new
			// row is inflated and cached under this position.
			View autoLayout = viewCache.get(position);
			if (autoLayout == null) {
				holder = new ProductViewHolder();
				autoLayout = LayoutInflater.from(context).inflate(R.layout.item_vip_product_view, null);
				holder.collect = (MyTextView) autoLayout.findViewById(R.id.mtv_collect);
				holder.priceLayout = (LinearLayout) autoLayout .findViewById(R.id.ll_price);
				holder.productName = (TextView) autoLayout .findViewById(R.id.tv_product_name);
				holder.buyButton = (Button) autoLayout .findViewById(R.id.btn_snapping);
				holder.intro = (TextView) autoLayout.findViewById(R.id.tv_introduce);
				holder.supplierName = (TextView) autoLayout.findViewById(R.id.tv_supplier_name);
				holder.salePrice = (TextView) autoLayout.findViewById(R.id.tv_sale_price);
				holder.marketPrice = (TextView) autoLayout.findViewById(R.id.tv_market_price);
				// The market price is drawn struck through, beside the sale price.
				holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				autoLayout.setTag(holder);
				viewCache.put(position, autoLayout);
			} else {
				holder = (ProductViewHolder) autoLayout.getTag();
			}

			final ProductsResult product = items.get(position);
			if (holder.buyButton != null) {
				holder.buyButton.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						openProduct(product);
					}
				});
			}

			// Before the first updateState runs, buttonText is still null.
			holder.buyButton.setEnabled(isDoing);
			holder.buyButton.setText(buttonText);
			BigDecimal  m_p = product.getMarket_price();
			// A null market price hides the field; otherwise the currency-symbol resource is
			// placed before the formatted number.
			if (m_p != null) {
				String marketPrice =  getResources().getString(R.string.renminbi) + 
						AppUtils.formatPrice(m_p.toString());
				holder.marketPrice.setText(marketPrice);
			}else{
				holder.marketPrice.setVisibility(View.GONE);
			}
			holder.banner = (ImageView) autoLayout.findViewById(R.id.iv_banner);

			// These three fields are hidden for every row in this list.
			holder.collect.setVisibility(View.GONE);
			holder.priceLayout.setVisibility(View.GONE);
			holder.productName.setVisibility(View.GONE);

			if (product != null) {
				String imgUrl = AppUtils.formatRating(product.getBanner_rsurl()) + product.getBanner_rsurl();
				ImageLoader.getInstance().displayImage(imgUrl, 
						holder.banner,
						BaseActivity.options);
				holder.intro.setText(product.getProduct_name());
				
			
				holder.supplierName.setText(product.getMerchant_name());
			}
			
			// The sale price shows the fixed value "1" for every product.
			holder.salePrice.setText("1");

			if(autoLayout!=null){
				Button buyButton = (Button)autoLayout.findViewById(R.id.btn_snapping);
				if(buyButton!=null){
					buyButton.setEnabled(isDoing);
				}
			}
			
			return autoLayout;
		}

		class ProductViewHolder {
			MyTextView collect;
			LinearLayout priceLayout;
			TextView productName;
			Button buyButton;
			TextView intro;
			ImageView banner;
			TextView supplierName;
			TextView salePrice;
			TextView marketPrice;
		}
	}
	
	/**
	 * Opens the detail page with a new ProductsResult carrying only the id and base type; a null
	 * product or a null id does nothing.
	 */
	private void openProduct(ProductsResult prod) {
		if (prod != null) {
			Long prodId = prod.getId();
			if (prodId != null) {
				String baseType = prod.getBase_type();
	
				ProductsResult vo = new ProductsResult();
				vo.setId(prodId);
				vo.setBase_type(baseType);
	
				AppUtils.openProductDetail(context, vo);
			}
		}
	}
	
	/**
	 * Maps the sale state to the status line, the countdown caption, the header background and the
	 * buy-button label, and sets isDoing true only while the sale runs. Any other state leaves
	 * isDoing as it is and uses empty texts. It then starts the countdown if it is stopped and
	 * relabels the buttons in the list's visible range.
	 */
	public void updateState(SnappState state, boolean onCreate) {
		String countdownString;
		String buyButtonText;
		if (state == SnappState.END) {
			isDoing = false;
			statusText.setText("抢购已结束");
			countdownString = "下轮开始时间";
			saleLayout.setBackgroundResource(R.drawable.miaosha_grey_bg);
			buyButtonText = "已抢光";
		} else if (state == SnappState.NOT_BEGIN) {
			isDoing = false;
			statusText.setText("抢购倒数中");
			countdownString = "距秒杀开始";
			saleLayout.setBackgroundResource(R.drawable.miaosha_grey_bg);
			buyButtonText = "即将上线";
		} else if (state == SnappState.IS_DOING) {
			isDoing = true;
			statusText.setText("抢购进行中");
			countdownString = "距秒杀结束还有";
			saleLayout.setBackgroundResource(R.drawable.miaosha_bg);
			buyButtonText = "立即抢购";
		} else {
			buyButtonText = countdownString = "";
		}
		countdownView.setMessage(countdownString);
		if (!countdownView.isRunning()) {
			countdownView.run();
		}
		ListView lv = listView.getRefreshableView();
		int first = lv.getFirstVisiblePosition();
		int last = lv.getLastVisiblePosition();
		adapter.refreshButtons(first, last, buyButtonText, onCreate);

	}
	
	/**
	 * Moves the sale forward when a countdown finishes: a running sale becomes ended, and a sale
	 * not yet started becomes running. The view is restarted if it has stopped, then updateState
	 * refreshes the screen; any other state changes nothing.
	 */
	class SnappStateListener implements TimeTextView1.TimeTextView1Listener {

		@Override
		public void onCountdownEnd(SnappState curState) {
			if (curState == SnappState.IS_DOING) {
				countdownView.setCurrentState(SnappState.END);
				if (!countdownView.isRunning()) {
					countdownView.run();
				}
				updateState(SnappState.END, false);
			} else if (curState == SnappState.NOT_BEGIN) {
				countdownView.showRemaining();
				countdownView.setCurrentState(SnappState.IS_DOING);
				if (!countdownView.isRunning()) {
					countdownView.run();
				}
				updateState(SnappState.IS_DOING, false);
			}
		}
		
	}
}
