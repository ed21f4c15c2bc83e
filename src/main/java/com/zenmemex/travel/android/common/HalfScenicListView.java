/*
 * Paged product list that shows a cached copy of each page at once and then replaces it with the
 * server's answer. initView fixes the request parameters (10 per page, city from preferences,
 * occasion), and setup adds the base type and cache key columns, attaches the adapter and loads
 * page 1. Scrolling to the last item loads the next page through LoadMoreListener. loadPage and
 * its response handler share pageNo, hasMore, loading and the two product lists, and reloadForCity
 * drops every cached page for this data type and starts again at page 1.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.FreeSecKillAdapter;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费景点
 */
public class HalfScenicListView extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    /**
     * Backs the adapter; rebuilt from allProducts after each successful response.
     */
    private List<ProductsResult> visibleProducts = new ArrayList<ProductsResult>();
    private PullToRefreshListView listView;
    private FreeSecKillAdapter adapter;
    private CommonVoDao dao;
    private Request_Params params;
    /**
     * Next page to read from cache or request; starts at 1.
     */
    private int pageNo;
    private boolean hasMore;
    private boolean fromCache;
    private boolean loading;
    /**
     * Every product loaded so far, cached and fresh, in page order.
     */
    private List<ProductsResult> allProducts = new ArrayList<ProductsResult>();
    /**
     * Lookup key for CommonVoDao: activity tag, data type and, once loadPage has run, the page
     * number.
     */
    private Map<String, Object> queryColumns = new HashMap<String, Object>();
    private String dataType;
    private Context context;


    public HalfScenicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public HalfScenicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fromCache = false;
        initView(context);
    }

    public HalfScenicListView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("NewApi")
    private void initView(Context context) {
        this.context = context;
        dao = new CommonVoDao(context);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_free_scenic, this);
        String cityName = (String) PreferencesHelper.getPreference(context, "city_name");
        pageNo = 1;
        params = new Request_Params(true);
        //每页显示数量
        params.put("page_size", String.valueOf(10));
        if (!StringUtils.isEmpty(cityName)) {
            params.put("current_city",cityName);
        }
        //场景
        params.put("occasion_id", String.valueOf(2));
        listView = (PullToRefreshListView) view.findViewById(R.id.prl_free_scenic);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setEmptyView(null);
        listView.setOnLastItemVisibleListener(new LoadMoreListener());
    }

    /**
     * Must be called before any load, since loadPage uses the adapter and dataType set here.
     */
    public void setup(ImageLoader imageLoader, DisplayImageOptions options, String dataType) {
        this.dataType = dataType;
        params.put("base_type", dataType);
        //活动标识
        queryColumns.put("aty", "free_scenic_activity");
        //[活动类型]_[基础分类]
        queryColumns.put("data_type", "free_secnic_" + dataType);

        listView.setAdapter(adapter = new FreeSecKillAdapter(context, visibleProducts, imageLoader, options));
        loadPage(true);
    }

    public void reloadForCity(String cityName) {
        // Without data_page_no, the delete matches cached rows of every page for this activity and
        // data type.
        queryColumns.remove("data_page_no");
        dao.deleteByColumns(queryColumns);
        pageNo = 1;
        params.put("current_city",cityName);
        loadPage(true);
    }

    /**
     * With pageNo 1 and page 1 cached, the cached items are shown, pageNo becomes 2, and page 1 is
     * still requested; the response leaves pageNo at 2. With no cache, page 1 is requested and the
     * response sets pageNo to 2.
     */
    public void loadPage(boolean showLoading) {
        //缓存页码
        queryColumns.put("data_page_no", pageNo);
        List<CommonVo> commons = dao.findByColumns(queryColumns);
        final List<ProductsResult> cachedPage = new ArrayList<ProductsResult>();
        fromCache = false;
        if (commons != null && commons.size() > 0) {
            String strData = commons.get(0).getData();
            if (strData != null) {
                RestResult result = (RestResult) JsonHelper.fromJson(strData, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductsResult> data = (List<ProductsResult>) result.getData();
                    if (data != null && data.size() > 0) {
                        // A cached first page replaces whatever was shown.
                        if (pageNo == 1) {
                            visibleProducts.clear();
                            allProducts.clear();
                        }
                        visibleProducts.addAll(data);
                        allProducts.addAll(data);
                        cachedPage.addAll(data);
                        adapter.notifyDataSetChanged();
                        pageNo += 1;
                        fromCache = true;
                    }
                }
            }
        }

        // When the cache already advanced pageNo, the request steps back one to fetch that same
        // page from the server.
        int page_no = fromCache?(pageNo-1):pageNo;
        params.put("page_no", String.valueOf(page_no));
        final int requestPageNo = page_no;
        final boolean requestFromCache = fromCache;
        // Copied so the handler deletes the cache row for this request's page even if a later
        // loadPage changes data_page_no in queryColumns.
        final Map<String, Object> requestColumns = new HashMap<String, Object>(queryColumns);
        // hasMore stays true if the request fails, so scrolling can try again; loading blocks a
        // second request until onFinish.
        hasMore = true;
        loading = true;
        // The context is cast to Activity, so this view must be created with an Activity context.
        HttpHelper.post(context, AppConfig.productListUrl, params, new LoadingResponseHandler((Activity) context, showLoading) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The old cache row for this page is deleted before the response is parsed, even
                // when parsing then fails.
                dao.deleteByColumns(requestColumns);
                RestResult result = (RestResult) JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ProductsResult> data = (List<ProductsResult>) result.getData();
                    if (data != null) {
                        // A full page of 10 (the page_size sent) means more may follow; a shorter
                        // page ends paging.
                        hasMore = data.size() >= 10;
                        int page_no = requestPageNo;
                        if (page_no == 1) {
                            visibleProducts.clear();
                            allProducts.clear();
                        }
                        // Removes the items shown from cache for this page (matched by equals) so
                        // the fresh copy does not duplicate them; the fresh items are appended at
                        // the end.
                        allProducts.removeAll(cachedPage);
                        allProducts.addAll(data);
                        // The visible list is rebuilt from allProducts, which also holds pages
                        // loaded from the cache.
                        visibleProducts.clear();
                        visibleProducts.addAll(allProducts);

                        CommonVo commonVo = new CommonVo();
                        commonVo.setData_page_no(requestPageNo);
                        commonVo.setAty("free_scenic_activity");
                        commonVo.setData(content);
                        commonVo.setData_type("free_secnic_" + dataType);
                        // The raw response is stored under the same key values so the next
                        // loadPage for this page finds it.
                        dao.save(commonVo);
                        // A cached load already advanced pageNo, so only a fresh load moves it
                        // past the requested page.
                        if(!requestFromCache){
                            pageNo = requestPageNo + 1;
                        }
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure; clears the loading guard and refreshes the
                // adapter.
                loading = false;
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
    }


    class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Skips loading while a request is pending or after a short page.
            if (hasMore && !loading) loadPage(false);
        }
    }

    @Override
    public View getScrollableView() {
        return listView.getRefreshableView();
    }
}
