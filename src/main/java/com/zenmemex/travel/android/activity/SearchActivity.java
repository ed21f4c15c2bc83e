/*
 * Runs the product search screen: a grid of hot keywords, up to five recent searches from the
 * local database, and a paged, pull-to-load product list. initViews wires the views and may start
 * a filter search (when launched from FilterActivity) or a category search (tags from the main
 * screen). Enter key, the edit text's clear callback, a history row or a hot key lead into
 * startSearch, which resets paging and calls loadProducts; submitSearch also records the query in
 * history. loadProducts builds request parameters from searchType and the filter fields, appends
 * each page to productList, and shows recommendations when nothing matches. The shared state is
 * pageNo, searchType, productList, hasMore, loading and pendingSearchCount.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.adapter.ProductAdapter3;
import com.zenmemex.travel.android.common.FunctionEditText;
import com.zenmemex.travel.android.common.LineGridView;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.NumberProgressBar;
import com.zenmemex.travel.android.db.BaseDao;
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
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HistorySearchMode;
import com.zenmemex.travel.android.vo.HotKey;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 */
public class SearchActivity extends DetailActivity {
    private FunctionEditText searchEditText;//搜索输入框
    private MyTextView backButton;//返回按钮
    private MyTextView filterButton;//筛选按钮
    private ClickListener clickListener;
    private InputMethodManager inputMethodManager;
    private LineGridView hotKeyGrid; // 热门搜索
    private HotKeyAdapter hotKeyAdapter;
    /**
     * Backing list for hotKeyAdapter; loadHotKeys clears and refills this same object, so the
     * adapter must keep the reference.
     */
    private ArrayList<String> hotKeyWords;
    private PullToRefreshListView productListView;
    private MyListView historyListView; // 搜索记录
    /**
     * Data of productAdapter; pages are appended here and the list is cleared whenever a search
     * starts over from page 1.
     */
    private List<ProductsResult> productList = new ArrayList<ProductsResult>();
    private LoadMoreListener loadMoreListener = null;
    private ProductAdapter productAdapter;
    private HistoryAdapter historyAdapter;
    /**
     * Next page number to request; reset to 1 for every new search and incremented after each
     * successful response.
     */
    private int pageNo = 1;
    private int searchType = 1;//1:搜索 ;2:筛选;3:分类
    private LinearLayout searchLayout;//搜索条件布局
    private MyListView recommendListView; //推荐列表
    private LinearLayout clearSearchLayout;
    /**
     * Mobile number of the current member, used as the key for history rows; it keeps its initial
     * value when no member or mobile is available.
     */
    private String phone = "";
    /**
     * Shared by reference with historyAdapter, so clearing it shows up in the history list after
     * notifyDataSetChanged.
     */
    private List<HistorySearchMode> historyList;
    private BaseDao<HistorySearchMode, Integer> historyDao;//搜索记录dao
    private LinearLayout emptyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The DAO and input manager are created before initViews, because initViews reads history
        // from the DAO and loadProducts' callback uses the input manager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        historyDao = new BaseDao<>(context, HistorySearchMode.class);

        clickListener = new ClickListener();
        //输入控制者
        inputMethodManager = ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE));
        initViews();

    }

    @Override
    protected void onDestroy() {
        // The product adapter registered itself on a bus and is unregistered here; the null check
        // covers an activity destroyed before initViews built the adapter.
        super.onDestroy();
        if (productAdapter != null) {
            productAdapter.unregisterBus();
        }
    }

    private void initViews() {
        setTop(false);
        // Publishes this screen's progress bar through the static AppConfig field, replacing any
        // bar set there by another screen.
        AppConfig.progressBar = (NumberProgressBar) findViewById(R.id.numberbar_search);
        if (AppConfig.progressBar != null) {
            AppConfig.progressBar.setOnProgressBarListener(new ProgressBarListener());
            AppConfig.progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        }
        clearSearchLayout = (LinearLayout) findViewById(R.id.ll_clearSearch);
        clearSearchLayout.setOnClickListener(clickListener);
        emptyLayout = (LinearLayout) findViewById(R.id.rl_wss);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEditText = (FunctionEditText) findViewById(R.id.fet_search);
        searchEditText.setFunc(new SearchFuncListener());

        //热搜关键词
        hotKeyGrid = (LineGridView) findViewById(R.id.gv_search);
        hotKeyWords = new ArrayList<>();
        hotKeyAdapter = new HotKeyAdapter(hotKeyWords);
        hotKeyGrid.setAdapter(hotKeyAdapter);

        //历史记录初始化
        loadSearchHistory();
        historyListView = (MyListView) findViewById(R.id.lv_history);
        historyAdapter = new HistoryAdapter(historyList);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(historyItemClickListener);
        // Calls the overridden notifyDataSetChanged so the history heading is hidden when there
        // are no saved searches.
        historyAdapter.notifyDataSetChanged();

        // Hot keywords load only when the caller sets "do_content"; main_tags then only pre-fill
        // the input and start no search.
        if (getIntent().getBooleanExtra("do_content", false)) {
            loadHotKeys();
            String mainTags = getIntent().getStringExtra("main_tags");
            if (!TextUtils.isEmpty(mainTags)) {
                searchEditText.setText(mainTags);
                searchEditText.setSelection(mainTags.length());
            }
        }
        //返回按钮
        backButton = (MyTextView) findViewById(R.id.mtv_back);
        backButton.setOnClickListener(clickListener);
        //筛选按钮
        filterButton = (MyTextView) findViewById(R.id.mtv_filter);
        filterButton.setOnClickListener(clickListener);

        productListView = (PullToRefreshListView) findViewById(R.id.prl_product);
        productAdapter = new ProductAdapter(SearchActivity.this, productList, ImageLoader.getInstance(), options);
        productListView.setAdapter(productAdapter);
        // Pull-to-refresh works only from the list end, which together with the last-item listener
        // drives paging.
        productListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        productListView.setOnItemClickListener(new ProductItemClickListener());
        productListView.setOnRefreshListener(new OnRefreshListener());
        productListView.setPullToRefreshOverScrollEnabled(false);
        productListView.setEmptyView(null);
        // Hidden until a search returns at least one product.
        productListView.setVisibility(View.GONE);
        loadMoreListener = new LoadMoreListener();
        productListView.setOnLastItemVisibleListener(loadMoreListener);
        Intent intent = getIntent();
        String trunFlag = intent.getStringExtra("trunFlag");
        // A filter result arrives with trunFlag equal to FilterActivity's simple name; otherwise a
        // non-empty main_tags with from "main" runs a category search (type 3) on page 1.
        if (trunFlag != null && trunFlag.equals(FilterActivity.class.getSimpleName())) {
            initFromIntent(intent);
        } else {
            tags = intent.getStringExtra("main_tags");
            String from = intent.getStringExtra("from");
            if (!StringUtils.isEmpty(tags) && "main".equals(from)) {
                pageNo = 1;
                searchType = 3;
                loadProducts("", searchType);
            }
        }
        recommendListView = (MyListView) findViewById(R.id.lv_recommend);
        recommendListView.setOnItemClickListener(new ProductItemClickListener());

    }

    /**
     * Copies all filter criteria from the intent into fields, using -1 as the absent value for the
     * int extras, then runs a type 2 search from page 1. Also called from onActivityResult with
     * FilterActivity's result data.
     */
    private void initFromIntent(Intent intent) {
        tags = intent.getStringExtra("tags");
        destScope = intent.getIntExtra("dest_scope", -1);
        currentCity = intent.getStringExtra("current_city");
        destination = intent.getStringExtra("destination");
        orderBy = intent.getIntExtra("orderby", -1);
        tourDays = intent.getIntExtra("tour_days", -1);
        baseType = intent.getStringExtra("base_type");
        priceRange = intent.getIntExtra("range_price", -1);
        searchTag = intent.getStringExtra("tagSearch");
        keyword = intent.getStringExtra("keyword");
        // The keyword field, not the method argument, is what a type 2 search sends, so the
        // visible text mirrors it here.
        searchEditText.setText(keyword == null ? "" : keyword);
        pageNo = 1;
        searchType = 2;
        loadProducts("", searchType);
    }

    /**
     * Queries the history table by phone and content1 "product", asking for up to five rows from
     * offset 0 ordered on saveDate with the flag false; an empty or null result becomes an empty
     * list and hides the clear button.
     */
    private void loadSearchHistory() {
        if (ApplicationWeekend.getCurrentMember() != null && ApplicationWeekend.getCurrentMember().getMobile() != null) {
            phone = ApplicationWeekend.getCurrentMember().getMobile();
        }
        Map<String, Object> columns = new HashMap<>();
        columns.put("phone", phone);//当前用户手机号
        columns.put("content1", "product");//只获取产品搜索历史
        historyList = historyDao.findFromOffsetWithLimitByColumns(columns, 0, 5, "saveDate", false);//根据保存时间排序,反向
        if (historyList == null || historyList.size() == 0) {
            historyList = new ArrayList<>();
            clearSearchLayout.setVisibility(View.GONE);
        } else {
            clearSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the hot keyword grid in two steps: first the cached JSON stored under aty
     * "search_activity" and data_type "search_hotkeys", then a network request that replaces the
     * grid and saves the raw response as a new cache row.
     */
    private void loadHotKeys() {
        //先从本地数据库读取数据
        final CommonVoDao commonVoDao = new CommonVoDao(this);
        Map<String, Object> params = new HashMap<>();
        params.put("aty", "search_activity");
        params.put("data_type", "search_hotkeys");
        List<CommonVo> commonVoList = commonVoDao.findByColumns(params);
        if (commonVoList != null && commonVoList.size() > 0) {
            String jsonStr = commonVoList.get(0).getData();
            if (jsonStr != null) {
                // The cached value is the full response text, parsed with the same
                // RestResult<HotKey> type as the live response below.
                RestResult<HotKey> restResult = JsonHelper.fromJson(jsonStr, new TypeToken<RestResult<HotKey>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    List<String> hotkeywords = restResult.getData().getHost_words();
                    if (hotkeywords != null) {
                        hotKeyWords.clear();
                        hotKeyWords.addAll(hotkeywords);
                        hotKeyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        Request_Params params2 = new Request_Params(false);
        HttpHelper.post(context, AppConfig.searchHotkeysUrl, params2, new LoadingResponseHandler(this, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<HotKey> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<HotKey>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {
                    List<String> hotkeywords = restResult.getData().getHost_words();
                    if (hotkeywords != null) {
                        hotKeyWords.clear();
                        hotKeyWords.addAll(hotkeywords);
                        hotKeyAdapter.notifyDataSetChanged();

                        // Only responses that parsed, succeeded and had a non-null keyword list
                        // are cached, so a failed request leaves the earlier cache in place.
                        CommonVo commonVo = new CommonVo();
                        commonVo.setAty("search_activity");
                        commonVo.setData(content);
                        commonVo.setData_type("search_hotkeys");
                        commonVoDao.save(commonVo);
                    }
                }
            }
        });
    }


    /**
     * Filter criteria filled by initFromIntent and read by type 2 searches; tags is also used by
     * type 3 searches.
     */
    private String keyword;//搜索关键字
    private int destScope;
    private String currentCity;//当前城市
    private String destination;//目的地
    private int orderBy;//排序
    private int tourDays;//行程天数
    private String baseType;
    private String tags;
    /**
     * Price bucket code, mapped to min_price/max_price in loadProducts; -1 and 0 send no price
     * bounds.
     */
    private int priceRange;//价格范围：1: 200元以下:2: 200-300元: 3: 300-500元
    private String searchTag;


    /**
     * Builds and posts one product search page. Page size is fixed at 10, and page_no comes from
     * pageNo. Type 1 sends the keyword argument; type 2 sends only the filter fields that are set,
     * with this.keyword instead of the argument; type 3 sends tags and copies them into the input.
     * Any other type sends just paging and session.
     */
    private void loadProducts(final String keyword, final int searchType) {
        Request_Params params = new Request_Params(false);
        String zenmemex_sessid = ApplicationWeekend.getSessionId(context);
        if (!TextUtils.isEmpty(zenmemex_sessid)) {
            params.put("zenmemex_sessid", zenmemex_sessid);
        }
        params.put("page_no", String.valueOf(pageNo));
        params.put("page_size", String.valueOf(10));
        if (searchType == 1) {//搜索
            params.put("keyword", keyword);
        } else if (searchType == 2) {//筛选
            if (!StringUtils.isEmpty(currentCity)) {
                params.put("current_city", currentCity);//搜索城市
            }
            if (!StringUtils.isEmpty(destination) && !"".equals(destination)) {
                params.put("destination", destination);//目的地
            }
            // Both -1 (missing extra) and 0 mean no day filter; orderBy below uses the same rule.
            if (tourDays != -1 && tourDays != 0) {
                params.put("tour_days", tourDays + "");
            }
            if (!StringUtils.isEmpty(baseType)) {
                params.put("base_type", baseType);
            }
            if (!StringUtils.isEmpty(this.tags)) {
                params.put("tags", tags);
            }
            if (orderBy != -1 && orderBy != 0) {
                params.put("orderby", String.valueOf(orderBy));
            }
            if (priceRange != -1 && priceRange != 0) {
                // Example: priceRange 2 sends min_price 200 and max_price 300; a code outside 1 to
                // 3 adds nothing.
                if (priceRange == 1) {
                    params.put("min_price", 0);
                    params.put("max_price", 200);
                } else if (priceRange == 2) {
                    params.put("min_price", 200);
                    params.put("max_price", 300);
                } else if (priceRange == 3) {
                    params.put("min_price", 300);
                    params.put("max_price", 500);
                }
            }
            if (destScope != -1) {
                params.put("dest_scope", String.valueOf(destScope));
            }
            // searchTag is put under the same "tags" key after tags, and later than the tags check
            // above.
            if (searchTag != null) {
                params.put("tags", searchTag);
            }
            if (!TextUtils.isEmpty(this.keyword)) {
                params.put("keyword", this.keyword);
            }
        } else if (searchType == 3) {//分类搜索
            params.put("tags", tags);
            searchEditText.setText(tags);
            searchEditText.setSelection(tags.length());
        }
        // hasMore is set optimistically and loading blocks LoadMoreListener until a response or
        // failure clears it.
        hasMore = true;
        loading = true;
        HttpHelper.post(context, AppConfig.productSearchUrl, params
                , new LoadingResponseHandler((Activity) context, pageNo == 1) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        loading = false;
                        if (content != null) {
                            RestResult<SearchResultVo> restResult = JsonHelper.fromJson(content
                                    , new TypeToken<RestResult<SearchResultVo>>() {
                                    }.getType());
                            if (restResult != null) {
                                if (restResult.isFailed()) {
                                    ToastUtils.showToast(context, restResult.getRet_msg());
                                } else {
                                    // A first page replaces earlier results; later pages append.
                                    if (pageNo == 1) {//第一页的时候清空数据
                                        productList.clear();
                                    }

                                    SearchResultVo resultVo = restResult.getData();
                                    List<ProductsResult> tempList = resultVo.getProducts();
                                    // A full page of 10 means there may be more: 10 items sets
                                    // hasMore true, 7 sets it false and stops further loads.
                                    if (tempList.size() >= 10) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    // The empty layout appears only when this page is empty and
                                    // nothing is already listed, so an empty later page keeps the
                                    // existing results on screen.
                                    if (tempList.size() == 0 && productList.size() == 0) {
                                        //没有数据时显示空布局并加载推荐
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        searchLayout.setVisibility(View.GONE);
                                        productListView.setVisibility(View.GONE);
                                        loadRecommend();
                                    } else {
                                        productListView.setVisibility(View.VISIBLE);
                                        searchLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                    // Runs before the page is appended, so a clear done in
                                    // finishLoading removes the earlier items and keeps this page.
                                    finishLoading();
                                    pageNo++;
                                    productList.addAll(tempList);
                                    productAdapter.notifyDataSetChanged();

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, bytes, throwable);
                        // After a failure hasMore is still true, so the next time the last item
                        // becomes visible the same page is requested again.
                        loading = false;
                        finishLoading();
                    }

                    // Consumes one pending submitted search by clearing productList, ends the
                    // pull-to-refresh animation and hides the keyboard; shared by success and
                    // failure.
                    private void finishLoading() {
                        if (pendingSearchCount > 0) {
                            pendingSearchCount--;
                            productList.clear();
                        }
                        productListView.onRefreshComplete();
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        }
                    }
                });
    }

    /**
     * Loads up to 10 products for the saved "city_name" preference, or without a city when none is
     * saved, and sets a new ProductAdapter3 on the recommendation list each time.
     */
    private void loadRecommend() {
        Request_Params params = new Request_Params(false);
        params.put("page_size", String.valueOf(10));
        String city = (String) PreferencesHelper.getPreference(this, "city_name");
        if (!StringUtils.isEmpty(city)) {
            params.put("current_city", city);
        }
        HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                super.onSuccess(statusCode, headers, content);
                RestResult<List<ProductsResult>> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                if (restResult != null && !restResult.isFailed()) {
                    List<ProductsResult> recommends = restResult.getData();
                    recommendListView.setAdapter(new ProductAdapter3(SearchActivity.this, recommends, ImageLoader.getInstance(), options, null));
                }
            }
        });
    }

    //提交搜索的次数,加载结束时递减并清空列表
    private int pendingSearchCount = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter event is consumed, down and up, so the key never reaches other views; the
        // search runs only on ACTION_UP with non-empty input, giving one search per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (event.getAction() == KeyEvent.ACTION_UP && searchEditText.getText().length() > 0) {
                submitSearch();
            }

            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Starts a search for the current input, then records it in history: every stored row for this
     * phone with the same text gets a new saveDate, and only when none matches is a new row saved.
     * The in-memory historyList is not reloaded here.
     */
    private void submitSearch() {
        String searchString = searchEditText.getText().toString();
        // Raised before startSearch so the request that startSearch sends finds it set when it
        // finishes.
        pendingSearchCount++;
        startSearch(searchString);
        Map<String, Object> columns = new HashMap<>();
        columns.put("phone", phone);
        columns.put("content1", "product");
        List<HistorySearchMode> listtemp = historyDao.findByColumns(columns);
        int i = 0;
        boolean tag = false;//标记是否是历史记录
        for (; i < listtemp.size(); i++) {
            String mode = listtemp.get(i).getSearchStr();
            if (searchString.equals(mode)) {
                tag = true;
                //更新保存时间
                HistorySearchMode temp = listtemp.get(i);
                Date date = new Date();
                temp.setSaveDate(date);
                historyDao.update(temp);
            }
        }
        if (!tag) {//该搜索不是历史记录,保存
            HistorySearchMode add = new HistorySearchMode();
            add.setSearchStr(searchString);
            Date date = new Date();
            add.setSaveDate(date);
            add.setPhone(phone);
            add.setContent1("product");
            historyDao.save(add);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 101 is the one the filter button uses, and FilterActivity's result
            // carries the same extras that initFromIntent reads.
            switch (requestCode) {
                case 101:
                    initFromIntent(data);
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets to page 1 and a keyword search (type 1), then either loads products or, for input
     * that StringUtils.isNumeric accepts, opens CustomizationEditActivity instead. Example:
     * "12345" sends id 12345L with from 1 and starts no product search.
     */
    private void startSearch(String searchString) {
        pageNo = 1;
        productList.clear();
        searchType = 1;

        // The text is set before loading, so LoadMoreListener later pages with the same string.
        searchEditText.setText(searchString);
        searchEditText.setSelection(searchString.length());
        if (!StringUtils.isNumeric(searchString)) {
            loadProducts(searchString, searchType);
        } else {
            Intent intent = new Intent(this, CustomizationEditActivity.class);
            intent.putExtra("id", Long.valueOf(searchString));
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    /*##################################################################################################################
    #################################################函数编辑框监听##########################
    ##################################################################################################################*/
    class SearchFuncListener implements FunctionEditText.OnClearListener {

        @Override
        public void onClear() {
            // The edit text's clear callback runs a full search with whatever text is present,
            // including the history update.
            submitSearch();
        }
    }

    /*##################################################################################################################
    #################################################历史搜索点击监听##########################
    ##################################################################################################################*/
    AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes historyList, the same list the history adapter displays. The
            // row's saveDate is refreshed and stored, and startSearch is used directly, so no new
            // history row is added and pendingSearchCount is left unchanged.
            HistorySearchMode lastClick = historyList.get(i);
            lastClick.setSaveDate(new Date());
            String searchStr = lastClick.getSearchStr();
            historyDao.update(lastClick);
            startSearch(searchStr);
        }
    };

    /**
     * Shows each hot keyword as a button that runs a keyword search through startSearch.
     */
    class HotKeyAdapter extends BaseAdapter {
        private List<String> keywords;

        public HotKeyAdapter(List<String> keywords) {
            this.keywords = keywords;
        }

        @Override
        public int getCount() {
            return keywords.size();
        }

        @Override
        public Object getItem(int position) {
            return keywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new Button is built on every call and convertView is not reused; a null keyword is
            // shown as an empty label.
            Button button = new Button(context);
            button.setSingleLine(true);
            final String keyword = keywords.get(position);
            button.setText(keyword == null ? "" : keyword);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(keyword);
                }
            });
            button.setTextColor(context.getResources().getColor(R.color.portion_text));
            button.setTextSize(14);
            button.setBackgroundColor(Color.WHITE);
            return button;
        }
    }

    /**
     * Lists saved searches using a ViewHolder that is cached in the row's tag.
     */
    class HistoryAdapter extends BaseAdapter {
        private List<HistorySearchMode> items;

        public HistoryAdapter(List<HistorySearchMode> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, which the lint suppression above covers.
                convertView = LayoutInflater.from(context).inflate(R.layout.view_history_serach, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_historyStr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistorySearchMode model = items.get(position);
            holder.textView.setText(model.getSearchStr());
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (items.size() == 0) {
                findViewById(R.id.tv_history_text).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_history_text).setVisibility(View.VISIBLE);
            }
        }


        class ViewHolder {
            TextView textView;
        }
    }

    /*##################################################################################################################
    #################################################点击事件监听##########################
    ##################################################################################################################*/
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mtv_back:
                    SearchActivity.this.finish();
                    break;
                case R.id.mtv_filter:
                    Intent intent = new Intent(SearchActivity.this, FilterActivity.class);
                    // Sends the current input as the filter keyword; FilterActivity's result comes
                    // back through onActivityResult with request code 101.
                    intent.putExtra("keyword", searchEditText.getText().toString());
                    intent.putExtra("isHalf", true);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.ll_clearSearch:
                    Map<String, Object> columns = new HashMap<>();
                    columns.put("phone", phone);
                    columns.put("content1", "product");
                    // Deletes every product history row for this phone; a count of 0 shows the
                    // failure message, yet the list is still cleared and the button hidden.
                    int count = historyDao.deleteByColumns(columns);
                    ToastUtils.showToast(context, count > 0 ? "清除成功" : "清除失败,数据异常");
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    clearSearchLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /*##################################################################################################################
    ######################################ProductListView加载更多的监听Listener################################
    ##################################################################################################################*/
    private boolean hasMore;
    /**
     * Set true for the duration of a request, so scrolling to the end cannot start a second
     * overlapping page load.
     */
    private boolean loading;

    public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            // Loads the next page only when the last page was full and no request is running,
            // reusing the current input text and searchType.
            if (hasMore && !loading) {
                loadProducts(searchEditText.getText().toString(), searchType);
            }
        }
    }

    /*##################################################################################################################
######################################ProductListView的条目点击事件################################
##################################################################################################################*/
    class ProductItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same listener serves both the result list and the recommendation list, so each
            // adapter's getItem must return a ProductsResult for this cast.
            ProductsResult product = (ProductsResult) parent.getAdapter().getItem(position);
            AppUtils.openProductDetail(SearchActivity.this, product);
        }
    }
}
