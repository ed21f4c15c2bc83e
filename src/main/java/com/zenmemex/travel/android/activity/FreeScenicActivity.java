/*
 * Lists free scenic-spot ticket products for a city in a pull-to-refresh list. Cached pages from a
 * local table are shown first and then replaced with the network copy. loadProducts looks up the
 * cache row for the current page and shows it at once. It then requests that same page, or the
 * next uncached one, and on success rewrites the cache row and rebuilds the shown list. pageNo,
 * hasMore and loading are shared by the refresh, last-item and bus paths: pulling down restarts at
 * page 1, reaching the bottom loads more only while hasMore is true and loading is false, and a
 * city event clears the cache and reloads.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.FreeSecKillAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费景区列表
 */
public class FreeScenicActivity extends DetailActivity{
	private PullToRefreshListView listView;
	private FreeSecKillAdapter listAdapter;
	private int pageNo;
	private CommonVoDao cacheDao;
	private Request_Params requestParams;
	/**
	 * Columns that identify this screen's cache rows. loadProducts adds data_page_no for each
	 * page.
	 */
	private Map<String, Object> queryParams;
	private MyTextView cityText;
	private String cityName;
	/**
	 * The adapter's list. After each network response it is rebuilt from allProducts, which
	 * collects every page shown so far.
	 */
	private List<ProductsResult> products;
	private List<ProductsResult> allProducts;
	/**
	 * 以前是否加载过数据，有可能原来数据库已缓存了数据，使用了原来缓存的数据
	 */
	private boolean lastLoadHadData;
	/**
	 * 是否有更多数据
	 */
	private boolean hasMore;
	/**
	 * 是否有请求正在进行
	 */
	private boolean loading;

	public FreeScenicActivity() {
		products=new ArrayList<ProductsResult>();
		allProducts=new ArrayList<ProductsResult>();
		queryParams=new HashMap<String, Object>();
		lastLoadHadData=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_scenic);
		cacheDao=new CommonVoDao(context);
		cityName=(String) PreferencesHelper.getPreference(context, "city_name");
		initViews();
		initData();
		// Registered last: the bus hands a sticky city event to the receiver at once, which needs the views and params.
		Bus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getDefault().unregister(this);
	}

	@BusReceiver
	@SuppressWarnings("unused")
	public void onSecnicEvent(BusEvent.SecnicEvent event){
		// Without data_page_no the delete matches every cached page of this list. The lookup does
		// not include the city, so stale pages from the previous city would otherwise be read
		// back.
		queryParams.remove("data_page_no");
		cacheDao.deleteByColumns(queryParams);
		pageNo=1;
		cityName=event.getCityName();
		requestParams.put("current_city", cityName);
		cityText.setText(cityName);
		loadProducts(true);
	}
	private void initData() {
		queryParams.put("aty", "free_scenic_activity");
		queryParams.put("data_type", "free_secnic");
		pageNo=1;
		requestParams=new Request_Params(true);
		// The same size of 10 is the threshold loadProducts uses to set hasMore.
		requestParams.put("page_size", String.valueOf(10));
		if(!StringUtils.isEmpty(cityName)){
			requestParams.put("current_city", cityName);
			cityText.setText(cityName);
		}
		requestParams.put("base_type", "ticket");
		requestParams.put("occasion_id", String.valueOf(1));
		// The session id is sent only when one exists.
		String sessionId=ApplicationWeekend.getSessionId(context);
		if(!TextUtils.isEmpty(sessionId))
			requestParams.put("zenmemex_sessid", sessionId);
		loadProducts(true);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		setTitle("免费景区");
		listView=(PullToRefreshListView) findViewById(R.id.prl_free_scenic);
		View head=getLayoutInflater().inflate(R.layout.view_free_scenic_head, null);
		ImageView banner=(ImageView) head.findViewById(R.id.iv_banner);

		// The banner's height is set to the second value computeScaledSize returns for the screen
		// width and a 720 by 134 source. The width stays as the layout gives it.
		int[] sizes=AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 134);
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) banner.getLayoutParams();
		layoutParams.height=sizes[1];
		banner.setLayoutParams(layoutParams);
		banner.setImageResource(R.drawable.vip_mfjq);

		ClickListener click=new ClickListener();
		banner.setOnClickListener(click);
		cityText=(MyTextView) head.findViewById(R.id.tv_city);
		setRightDrawable(R.string.ico_arrows_right, cityText, 14, R.color.black);
		cityText.setOnClickListener(click);
		// The city selector sits in the list header, so it scrolls with the rows.
		listView.getRefreshableView().addHeaderView(head);
		// Only pull-down refresh is enabled here. Paging comes from the last-item listener.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new RefreshListener());
		listView.setEmptyView(null);
		listView.setOnLastItemVisibleListener(new LastItemListener());
		listView.setAdapter(listAdapter=new FreeSecKillAdapter(context, products, ImageLoader.getInstance(), options));
	}
	
	/**
	 * 查询商品列表
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void loadProducts(final boolean isFirst) {
		// The cache lookup key is this screen's columns plus the page about to be loaded.
		queryParams.put("data_page_no", pageNo);
		List<CommonVo> cacheNo=cacheDao.findByColumns(queryParams);
		final List<ProductsResult> cachedPage=new ArrayList<ProductsResult>();
		lastLoadHadData=false;
		if(cacheNo!=null && cacheNo.size()>0){
			CommonVo c=cacheNo.get(0);
			String json=c.getData();
			if(json!=null){
				RestResult<List<ProductsResult>> result=JsonHelper.fromJson(json, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				if(result!=null && result.isSucceed()){
					List<ProductsResult> tmpProducts=result.getData();
					if(tmpProducts!=null && tmpProducts.size()>0){
						// A cached first page replaces what is shown, so a refresh or a city
						// change does not append to old rows.
						if(pageNo==1){
							products.clear();
							allProducts.clear();
						}
						products.addAll(tmpProducts);
						allProducts.addAll(tmpProducts);
						cachedPage.addAll(tmpProducts);
						listAdapter.notifyDataSetChanged();
						pageNo++;
						lastLoadHadData=true;
					}
				}
			}
		}
		// When a cached page was shown, pageNo has already moved past it, so the request goes back
		// one to refresh that page. For example, with pageNo 2 and page 2 cached, the page is
		// shown, pageNo becomes 3 and page 2 is requested. With no cache row, page 2 is requested
		// and pageNo stays 2 until the response.
		final int requestPageNo=lastLoadHadData?pageNo-1:pageNo;
		requestParams.put("page_no", String.valueOf(requestPageNo));
		final boolean requestFromCache=lastLoadHadData;
		// Copied now because queryParams is a shared field that a later call or a city event can
		// change before this response arrives.
		final Map<String, Object> requestColumns=new HashMap<String, Object>(queryParams);
		// loading stays true until onFinish, which keeps LastItemListener from starting a second
		// request.
		hasMore=true;
		loading=true;
		HttpHelper.post(context, AppConfig.productListUrl, requestParams, new LoadingResponseHandler((Activity)context,isFirst){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				//先清队那个
				cacheDao.deleteByColumns(requestColumns);
				RestResult<List<ProductsResult>> result=JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>(){}.getType());
				if(result!=null && result.isSucceed()){
					List<ProductsResult> tmp=result.getData();
					if(tmp!=null){
						// A page with fewer than 10 rows means there is no later page, which stops
						// load-more.
						hasMore=(tmp.size()>=10)?true:false;
						int localPageNo=requestPageNo;
						if(localPageNo==1){//第一页
							// cachedPage holds the same instances that were added to allProducts,
							// so the removeAll below matches them even by identity.
							products.clear();
							allProducts.clear();
						}
						// allProducts also holds pages shown from the cache; this page's cached
						// rows are swapped for the network rows before products is rebuilt.
						allProducts.removeAll(cachedPage);
						allProducts.addAll(tmp);
						products.clear();
						products.addAll(allProducts);
						//保存到缓存
						CommonVo c=new CommonVo();
						// The raw response text is stored under this page number, so a later visit
						// parses it with the same type as a fresh response.
						c.setData_page_no(requestPageNo);
						c.setAty("free_scenic_activity");
						c.setData(content);
						c.setData_type("free_secnic");
						cacheDao.save(c);
						// pageNo moves here only when the cache path has not already moved it, and
						// only if another page may exist. A short page leaves pageNo as it is, and
						// hasMore false blocks further loads.
						if(!requestFromCache && hasMore)
							pageNo++;
					}
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Clears loading, refreshes the adapter and ends the pull indicator once the
				// request completes.
				loading=false;
				listAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});
	}
	
	class ClickListener implements View.OnClickListener{
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			// The banner opens a rules screen with the title, heading and body taken from string
			// resources.
			case R.id.iv_banner:
				intent=new Intent(context, GuiZeActivity.class);
				Resources resources=context.getResources();
				intent.putExtra("title",resources.getString(R.string.senice_free_title));
				intent.putExtra("head",resources.getString(R.string.senice_free_head));
				intent.putExtra("content",resources.getString(R.string.senice_free_content));
				startActivity(intent);
				break;
			case R.id.tv_city:
				// Passes the current city to the picker as selectedCity.
				intent=new Intent(context, VipSelectCityActivity.class);
				intent.putExtra("selectedCity", cityName);
				startActivity(intent);
				break;
			}
		}
	}
	
	class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener{
		@Override
		public void onLastItemVisible() {
			// Load-more runs only while the last response held a full page and no request is pending.
			if(hasMore && !loading)
				loadProducts(false);
		}
	}
	
	class RefreshListener extends OnRefreshListener<ListView>{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down resets to page 1. loadProducts then shows a cached first page at once
			// and requests page 1 again.
			pageNo = 1;
			loadProducts(false);
		}
	}
}
