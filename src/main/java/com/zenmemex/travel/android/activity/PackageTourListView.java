/*
 * A layout holding a paged, pull-to-refresh list of group-buy orders filtered by state, with a
 * local cache per page. setTourFilter picks the state and cache key, then starts the first load.
 * loadData moves pageNo, may first fill the list from the cached reply for that page, then always
 * posts a network request. ListResponseHandler then replaces or extends the list, stores the raw
 * reply as the page's cache entry, and rolls pageNo back on failure. Pulling down reloads page 1,
 * and reaching the last item loads the next page, guarded by the loading flag.
 */
package com.zenmemex.travel.android.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.PackageTourAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团列表
 */
public class PackageTourListView extends LinearLayout{
	
	private Context context;
	private LayoutInflater inflater;
	
	private MultiStateView multiStateView;
	private LinearLayout nullLayout;
	private TextView nullTextView;
	private PullToRefreshListView listView;
	
	private PackageTourAdapter adapter;
	/**
	 * Every page received from the network, in order; rebuilt from page 1 on each reload.
	 */
	private List<PackageTourResult> allTours;
	/**
	 * The same list object the adapter was given, so it is only ever cleared and refilled in
	 * place.
	 */
	private List<PackageTourResult> shownTours;
	
	/**
	 * dataType is the cache key for the current filter; typeName is the label used in messages.
	 */
	private String dataType, typeName;
	
	/**
	 * 0 means all states and is not sent to the server.
	 */
	private int tourState;
	/**
	 * 1-based number of the last page requested, moved before the request and rolled back if that
	 * page fails.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	/**
	 * Columns for cache lookups: "aty" is fixed, "data_type" comes from the filter and
	 * "data_page_no" is set on each load.
	 */
	Map<String, Object> queryParams = new HashMap<String, Object>();
	
	private final String allType = "all_list";
	private final String doingType = "doing_list";
	private final String finishType = "finish_list";
	private final String failedType = "failed_list";
	
	private CommonVoDao cacheDao;
	/**
	 * Whether this load already showed cached data; the handler copies it at construction.
	 */
	private boolean cacheShown;
	/**
	 * True from posting a request until its onFinish, so load-more requests never overlap.
	 */
	private boolean loading;

	public PackageTourListView(Context context) {
		super(context);

		this.cacheDao = new CommonVoDao(context);
		queryParams.put("aty", "packagetour_list");
		
		initView(context);
	}	
	
	private void initView(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);

		View addView = inflater.inflate(R.layout.view_package_tour, null);
		
		multiStateView = (MultiStateView) addView.findViewById(R.id.view_package_tour_multiState);
		nullLayout = (LinearLayout) addView.findViewById(R.id.view_package_tour_ll_null);
		nullTextView = (TextView) addView.findViewById(R.id.view_package_tour_tv_null);
		listView = (PullToRefreshListView) addView.findViewById(R.id.view_package_tour_prl);
		
		allTours = new ArrayList<PackageTourResult>();
		shownTours = new ArrayList<PackageTourResult>();
		
		adapter = new PackageTourAdapter(context, shownTours);
		
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new PullDownRefreshListener());
		listView.setOnLastItemVisibleListener(new LastItemVisibleHandler());
		listView.setAdapter(adapter);

		// Shown by the list whenever the adapter has no rows.
		listView.setEmptyView(nullLayout);
		
		addView(addView);
	}
	
	
	
	/**
	 * showProgress drives the loading and error states. loadMore chooses between the next page and
	 * page 1. useCache lets a cached reply be shown before the network answers.
	 */
	public void loadData(boolean showProgress, boolean loadMore, boolean useCache){
		if(showProgress){
			// 显示加载中状态
			multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		}
		
		// 加载拼团列表
		if(loadMore){
			// For example, a load-more from page 2 asks for page 3; any other load resets to page
			// 1.
			pageNo++;
		}else{
			pageNo = 1;
		}
		queryParams.put("data_page_no", pageNo);
		// Cleared first, so the flag reflects only this call.
		cacheShown = false;

		if(useCache){
			// Only the first matching cached row is used.
			List<CommonVo> cacheList = cacheDao.findByColumns(queryParams);
        	// 解析拼团列表JSON数据
        	if(cacheList != null && cacheList.size() > 0){
	        	final String restCacheResult = cacheList.get(0).getData();
	        	if(restCacheResult != null){
	        		Type dataType = new TypeToken<RestResult<List<PackageTourResult>>>(){}.getType();
	            	RestResult restResult = (RestResult) JsonHelper.fromJson(restCacheResult, dataType);
	            	if (restResult == null) {
	            		if(showProgress){
	            			multiStateView.showErrorState(1, "获取" + typeName + "失败");
	            		}
	            		// An unparsable cached reply ends the load here, so no network request is
	            		// made.
	            		return;
					}else if(restResult.isSucceed()){
						if(showProgress){
							multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
						}
						// A cached first page replaces the display; a cached later page is
						// appended to it.
						if(!loadMore){
							shownTours.clear();
						}
						shownTours.addAll((List<PackageTourResult>)restResult.getData());
						adapter.notifyDataSetChanged();
						cacheShown = true;
					}
				}
        	}
		}
		
		Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        if(tourState != 0){
        	params.put("state", tourState);
        }
        loading = true;
        // The handler is built here, so its field initializers capture pageNo and cacheShown as
        // they stand for this request.
        HttpHelper.post(context, AppConfig.activityGroupOrderListUrl, params, new ListResponseHandler(showProgress));
    
	}
	
	class ListResponseHandler extends LoadingResponseHandler{
    	private boolean showProgress;
    	/**
    	 * For example, a load-more from page 2 gives requestPage 3, even if pageNo changes before
    	 * the reply arrives.
    	 */
    	private int requestPage = pageNo;
    	private boolean fromCache = cacheShown;
    	public ListResponseHandler(boolean showProgress){
    		this.showProgress = showProgress;
    	}
		@Override
		public void onSuccess(int statusCode, String content) {
        	// 解析拼团列表JSON数据
        	Type dataType = new TypeToken<RestResult<List<PackageTourResult>>>(){}.getType();
        	RestResult restResult = (RestResult) JsonHelper.fromJson(content, dataType);
        	if (restResult == null) {
        		if(showProgress){
        			multiStateView.showErrorState(1, "获取" + typeName + "失败");
        		}
        		// The page number is kept when the cache already filled this page, so the next
        		// load-more moves past it.
        		if (!fromCache) undoPage();
				return;
			}
        	if(restResult.isSucceed()){
        		// A page requested before a reload to page 1 is dropped.
        		if(requestPage > pageNo){
        			return;
        		}
        		if(showProgress){
        			multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
        		}
    			// Page 1 replaces both lists. A later page is appended to allTours, and the
    			// display is rebuilt from it, which also drops any cached page appended earlier.
    			if (requestPage == 1) {
    				allTours.clear();
    				allTours.addAll((List<PackageTourResult>)restResult.getData());
            		
    				shownTours.clear();
    				shownTours.addAll((List<PackageTourResult>)restResult.getData());
				} else {
					// An empty later page rolls back the page number and skips both the cache save
					// and the base success call.
					if(((List<PackageTourResult>)restResult.getData()).size() < 1){
						undoPage();
		        		return;
					}
					allTours.addAll((List<PackageTourResult>)restResult.getData());
					
					shownTours.clear();
					shownTours.addAll(allTours);
				}
    			adapter.notifyDataSetChanged();
				// 保存拼团列表数据
				queryParams.put("data_page_no", requestPage);
				cacheDao.findByColumns(queryParams);
				// The stored row for this page, list kind and filter is deleted before the raw
				// reply is saved in its place.
				cacheDao.deleteByPage(requestPage, "packagetour_list", PackageTourListView.this.dataType);
				CommonVo commonVo = new CommonVo();
				commonVo.setData_page_no(requestPage);
				commonVo.setAty("packagetour_list");
				commonVo.setData(content);
				commonVo.setData_type(PackageTourListView.this.dataType);
				cacheDao.save(commonVo);
				
				// Reached only on a current, parsed, successful reply.
				super.onSuccess(statusCode, content);
        	}else{
        		if (!fromCache) undoPage();
        		if(showProgress){
        			multiStateView.showErrorState(1, "获取" + typeName + "失败");
        			// The retry reloads page 1 from the network only, bypassing the cache.
        			multiStateView.setRefreshListener(new OnClickListener() {
        				@Override
						public void onClick(View view) {
        					loadData(true, false, false);
						}
					});
				}
        	}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			if (!fromCache) undoPage();
		}

		private void undoPage() {
			// The number is stepped back only if no newer request has moved it. For example, a
			// failed page 2 with pageNo still 2 resets pageNo to 1, while a failed page 1 changes
			// nothing.
			if (requestPage > 1 && pageNo == requestPage) {
				pageNo--;
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Cleared after every request, whatever its result, so the next last-item event can
			// load again.
			loading = false;
			listView.onRefreshComplete();
		}
    	
    }
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		}
	};
	
	public class LastItemVisibleHandler implements PullToRefreshBase.OnLastItemVisibleListener{
    	@Override   
        public void onLastItemVisible() {
			// Ignores the event while a request is still open.
			if (loading) {
				return;
			}
			loadData(false, true, true);
        }
    }
	
	class PullDownRefreshListener extends OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reloads page 1, showing its cache first, without the full-screen loading state.
			loadData(false, false, true);
		}
    }
	
	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
  	}

	public void setTourFilter(int orderStatus, String typeName) {
		this.tourState = orderStatus;
		// 0, 10, 50 and -1 map to the all, in-progress, finished and failed cache keys; any other
		// value keeps the previous dataType.
		if(orderStatus == 0){
			dataType = allType;
		}else if(10 == orderStatus){
			dataType = doingType;
		}else if(50 == orderStatus){
			dataType = finishType;
		}else if(-1 == orderStatus){
			dataType = failedType;
		}
		queryParams.put("data_type", dataType);
		this.typeName = typeName;
		nullTextView.setText("暂无任何" + typeName + "哦~");
		
		// Each filter change starts again from page 1, showing the cache first.
		loadData(true, false, true);
	}
	
}
