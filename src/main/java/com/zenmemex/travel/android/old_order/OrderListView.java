/*
 * Shows one order state's trades in a pull-to-refresh list. Each load first appends a page from
 * the local trade DAO, then posts to the "circle.trade.list" endpoint. initData must run first,
 * because it sets the state filter and the DAO that every load path uses. It then resets paging
 * and calls getOrderDetails, whose ResponseHandler replaces this state's cached rows with the
 * server's result; pull-down does the same. Reaching the last row calls getOrderDetailsByHttp
 * instead, whose ResponseHandlerByHttp appends and saves the page. Both handlers share list,
 * listCache, pageNums, pg and the loading flag.
 */
package com.zenmemex.travel.android.old_order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Page;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.BaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListView extends LinearLayout{

	private Context context;
	private LayoutInflater inflater;
	private OrderProductAdapter adapter;
	/**
	 * The same instance is handed to the adapter in init, which reads it directly, so it is only
	 * changed in place with clear and addAll and must never be reassigned.
	 */
	private List<TradeOldResult> list = new ArrayList<TradeOldResult>();
	private PullToRefreshListView prl;
	private LastVisibleListener lastVisibleListener;
	private TextView tvNull;
	private LinearLayout llNull;
	private String state;
	private MemberTradeParam memberParam=null;
	private int pageNums = 1;
	private boolean loading;
	/**
	 * Collects every server row received since the last reset. Each successful response rebuilds
	 * list from it, so rows that the DAO appended to list are dropped from the display.
	 */
	private List<TradeOldResult> listCache = new ArrayList<TradeOldResult>();
	
	public OrderListView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		memberParam = new MemberTradeParam();
		// The session parameter sent to the server is the current member's user id as a string, so
		// a current member must exist when this view is built.
		memberParam.setZenmemex_sessid(String.valueOf(ApplicationWeekend.getCurrentMember().getZenmemex_user_id()));
		memberParam.setPage_no(1);
		memberParam.setPage_size(10);
		inflater=LayoutInflater.from(context);
		View linearLayout=inflater.inflate(R.layout.view_pullrefresh_old, null);
		llNull=(LinearLayout) linearLayout.findViewById(R.id.ll_null);
		tvNull=(TextView) linearLayout.findViewById(R.id.tv_null);
		prl=(PullToRefreshListView) linearLayout.findViewById(R.id.prl_product); 
		// Both pull directions are enabled, but RefreshListener overrides only the pull-down
		// callback; further pages are loaded by the last-item listener.
		prl.setMode(PullToRefreshBase.Mode.BOTH);
		adapter=new OrderProductAdapter(list,context);
		prl.setOnItemClickListener(itemClickListener);
		lastVisibleListener=new LastVisibleListener();
		prl.setOnLastItemVisibleListener(lastVisibleListener);
		prl.setOnRefreshListener( new RefreshListener());
		prl.setAdapter(adapter);
		prl.setEmptyView(llNull);
		addView(linearLayout);
		
	}
	class RefreshListener extends OnRefreshListener<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		    // Resets to page one and empties both lists, so the DAO and server pages that follow
		    // start a fresh list.
		    memberParam.setPage_no(1);
		    pageNums = 1;
		    list.clear();
		    listCache.clear();
			getOrderDetails();
		}	
	}
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int arg2,
				long id) {
			Intent intent=new Intent(context,OrderDetailsActivity.class);
			// the list has a header row, so positions are shifted by one
			Long trade_id=list.get(arg2-1).getTrade_id();
			if (trade_id!=null) {
				intent.putExtra("trade_id",Long.toString(trade_id));
				intent.putExtra("from","MemberOrderActivity");
				((Activity) context).startActivityForResult(intent,100);
			}
		}

	};
	public class LastVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// loading is set just before each post and cleared in either handler's onFinish, so
			// scrolling cannot start a second request while one is running.
			if(loading){
				return;
			}
			// Both handlers null pg when a request starts, and only ResponseHandlerByHttp sets it
			// again, so a null pg means no page info and a load is always tried; otherwise a load
			// happens only while the last page reported hasNext.
			if(pg!=null){
				if(pg.isHasNext()){
					getOrderDetailsByHttp();
				}
			}else{
				getOrderDetailsByHttp();
			}
		}
	}
	
	class ResponseHandlerByHttp extends LoadingResponseHandler{
		private boolean isAdd;
		public ResponseHandlerByHttp(boolean isAdd) {
			this.isAdd = isAdd;
		}
		
		@Override
		public void onStart() {
			super.onStart();
		        pg =null;
		}
		
		@Override
		public void onSuccess(int code, String res) {
			TypeToken<?> typeOfRestResult = new TypeToken<RestResult<Page<TradeOldResult>>>(){};
			RestResult<Page<TradeOldResult>> restResult =(RestResult<Page<TradeOldResult>>)JsonHelper.fromJson(res, typeOfRestResult.getType());
			if(restResult!=null&&!restResult.isFailed()){
				pg = restResult.getData();
				List<TradeOldResult> tradeResults = pg.getResult();
				// Rows are taken only if the page is non-empty and the total stays within the
				// server's count. Example: list holds 20, the page brings 10 and totalCount is 25;
				// 30 > 25, so the page is neither shown, counted nor saved.
				if(tradeResults.size()>0 && (list.size()+tradeResults.size())<=pg.getTotalCount()){ //当网络获取的订单数据结构不为nul且有数据时
					listCache.addAll(tradeResults);
					list.clear();
					list.addAll(listCache);
					adapter.notifyDataSetChanged();
					// pageNums moves on here only when the DAO had nothing for this page; when it
					// did, getOrderDetailsByHttp has already advanced it.
					if(isAdd){
					    pageNums++;
					}
					tradeDao.saveTrades(tradeResults,state);
				}
			}
			super.onSuccess(code, res);
		}

		@Override
		public void onFailure(Throwable arg0, String arg1) {
			super.onFailure(arg0, arg1);
		}

		@Override
		public void onFinish() {
			// onFinish runs after success or failure, so the refresh spinner stops and loading
			// clears whatever the outcome.
			prl.onRefreshComplete();
			loading=false;
			super.onFinish();
		}
		
	}
	/**
	 * 数据获取
	 */
	private void getOrderDetailsByHttp(){
		boolean add=false;
		Map<String,Object> columns=new HashMap<String,Object>();
		columns.put("use_state", state);
		columns.put("uId", BaseVo.getuId());
		List<TradeOldResult> resultCache= tradeDao.findPage(columns, pageNums, memberParam.getPage_size());
	    if(resultCache!=null){
		if(resultCache.size()>0){ //当数据库中获取的数据结构不为null且有数据时
			list.addAll(resultCache);
			adapter.notifyDataSetChanged();
			pageNums += 1;
		}else{
		    add=true;
		}}else{
		    add=true;
		}
		Request_Params params=new Request_Params(true);
		params.remove("version");
		params.put("zenmemex_sessid", memberParam.getZenmemex_sessid());
		// When the DAO supplied rows, pageNums was already advanced past them, so pageNums-1 asks
		// the server for that same page. Example: pageNums 2, DAO rows found, pageNums becomes 3,
		// page_no sent is 2. With no DAO rows, page_no is pageNums itself.
		if(!add){
		    params.put("page_no", String.valueOf(pageNums-1));
		}else{
		    params.put("page_no", String.valueOf(pageNums));
		}
	        
		params.put("page_size", ""+memberParam.getPage_size());
		params.put("zenmemex_sessid",memberParam.getZenmemex_sessid());
	    	params.put("state",state);
		loading=true;
		HttpHelper.post(context, AppConfig.apiBaseUrl+ "circle.trade.list",params, new ResponseHandlerByHttp(add));
	}
	
	
	Page<TradeOldResult> pg;
	class ResponseHandler extends LoadingResponseHandler{
		private boolean isAdd;
		
		public ResponseHandler(boolean isAdd) {
		        this.isAdd = isAdd;
		    }

		@Override
		public void onStart() {
			super.onStart();
			 pg=null;
		}
		
		@Override
		public void onSuccess(String res) {
			TypeToken<?> typeOfRestResult = new TypeToken<RestResult<Page<TradeOldResult>>>(){};
			RestResult<Page<TradeOldResult>> restResult =(RestResult<Page<TradeOldResult>>)JsonHelper.fromJson(res, typeOfRestResult.getType());
			if(restResult!=null&&!restResult.isFailed()){
				Page<TradeOldResult> page = restResult.getData();
				if(page.getResult().size()<=0){
					adapter.notifyDataSetChanged();
				}
				// This increment happens before the rows are checked, so even an empty server
				// reply moves pageNums from 1 to 2 when the DAO was empty.
				if(isAdd){
				    pageNums +=1;
				}
				List<TradeOldResult> result = page.getResult();
				if(result!=null && result.size()>0){ //当获取的网络数据结构不为nul且有数据时
					listCache.addAll(result);
					list.clear();
					list.addAll(listCache);
					adapter.notifyDataSetChanged();
					Map<String,Object> columns=new HashMap<String, Object>();
					columns.put("use_state", state);
					columns.put("uId", BaseVo.getuId());
					// Every cached row for this state and user is deleted before saving, so the
					// local store keeps only this latest server page for the state.
					List<TradeOldResult> cacheList = tradeDao.findByColumns(columns); //查询本地数据库，返回数据库list
					tradeDao.deleteList(cacheList);
					tradeDao.saveTrades(result, state);
				}else if(result!=null && result.size()==0){
					// An empty server result deletes this state's cache and clears both lists, so
					// the empty view appears.
					Map<String,Object> columns=new HashMap<String, Object>();
					columns.put("use_state", state);
					columns.put("uId", BaseVo.getuId());
					List<TradeOldResult> cacheList = tradeDao.findByColumns(columns); //查询本地数据库，返回数据库list
					tradeDao.deleteList(cacheList);
					list.clear();
					listCache.clear();
					adapter.notifyDataSetChanged();
				}
				super.onSuccess(res);
				}
		}
		

		@Override
		public void onFailure(Throwable arg0, String arg1) {
			super.onFailure(arg0, arg1);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loading=false;
			prl.onRefreshComplete();
		}
	}
	
	
	/**
	 * 数据获取
	 */
	private void getOrderDetails(){
		boolean add=false;
		Request_Params params=new Request_Params(true);
		params.remove("version");
		params.put("zenmemex_sessid", memberParam.getZenmemex_sessid());
		// The page number comes from memberParam, which initData and pull-down set to 1, not from
		// pageNums.
		params.put("page_no", ""+memberParam.getPage_no());
		params.put("page_size", ""+memberParam.getPage_size());
		params.put("state",state);
		
		Map<String,Object> columns=new HashMap<String,Object>();
		columns.put("use_state", state);
		columns.put("uId", BaseVo.getuId());
		List<TradeOldResult> resultCache= tradeDao.findPage(columns, memberParam.getPage_no(), memberParam.getPage_size());
		
		if(resultCache!=null){ //当获取数据库的数据不为null且有数据时
			if(resultCache.size()>0){
				list.addAll(resultCache); //数据库中数据append list
				adapter.notifyDataSetChanged();
				pageNums+=1;
			}else{
			    add=true;
	    	}
		}else{
		    add=true;
		}
			loading=true;
			HttpHelper.post(context, AppConfig.apiBaseUrl+ "circle.trade.list",params, new ResponseHandler(add));
	}
	
	/**
	 * Set only by initData; every load path queries it, so initData must be called before any
	 * load.
	 */
	private TradeOldDaoImpl tradeDao;
	
	/**
	 * 数据初始化
	 * @param state
	 * @param tradeDao
	 * @param type
	 */
	public void initData(String state,TradeOldDaoImpl tradeDao,String type){
	    this.state = state;
	    this.tradeDao = tradeDao;
	    // Paging and both lists are reset before loading, so switching state does not mix rows
	    // from the previous state.
	    memberParam.setPage_no(1);
	    pageNums=1;
	    list.clear();
	    listCache.clear();
	    
	    tvNull.setText("暂无任何"+type+"哦~");
	    getOrderDetails();
	}
}
