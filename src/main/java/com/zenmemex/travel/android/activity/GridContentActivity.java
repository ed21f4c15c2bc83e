/*
 * Product search results screen: filters come from the launching intent and are posted with the
 * page number and a page size of 10 to the product search URL. Each page's products are appended
 * to the list that backs ProductAdapter. pageNo holds the next page to request; parseResult clears
 * the list on page 1 and advances pageNo after each successful page. hasMore and loading gate the
 * last-item listener, so another page is requested only after the previous response has arrived
 * and was a full page. The right-hand buttons open the filter or search screen and pass the
 * current tags along.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GridContentActivity extends DetailActivity implements View.OnClickListener{
    /**
     * Next page to request; it starts at 1 and is reset to 1 by the pull-down listener.
     */
    private int pageNo = 1;
    private String keyword,tags;//关键字，标签keyword
    private String baseType;//产品类型tag
    private String merchantId;//商户Id merchant
    private String currentCity;//出发地 departure
    private String destination;//目的地 destination
    private String destScope;//国际 国内dest_scope
    private String occasionId;//出行场合 occasion_id
    private String tourDays;//天数tour_days
    private String longitude;
    private String latitude;//经纬度
    private String orderBy;//排序
    /**
     * True after a page of 10 or more items and while a request is in flight; the last-item
     * listener loads more only when it is true.
     */
    private boolean hasMore;
    /**
     * Set just before each post and cleared in both callbacks, so a repeated last-item event
     * cannot start a second request for the same page.
     */
    private boolean loading;

    /**
     * The list given to ProductAdapter; parseResult changes it and then calls
     * notifyDataSetChanged.
     */
    private List<ProductsResult> products = new ArrayList<>();

    private PullToRefreshListView listView;
    private RelativeLayout emptyLayout;
    private ProductAdapter adapter;
    private LastItemListener lastItemListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridcontent);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's bus registration when the screen is destroyed; the null check
        // covers a destroy that happens before initViews has run.
        if(adapter!=null)
            adapter.unregisterBus();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        Intent intent = getIntent();
        //关键词
        keyword = getIntent().getStringExtra("keyword");
        // TextUtils.isEmpty treats null and "" alike, so this only spares later code from handling
        // a null keyword.
        if(StringUtils.isEmpty(keyword)){
            keyword="";
        }
        tags = intent.getStringExtra("tags");
        //标题
        setTitle(TextUtils.isEmpty(keyword) ? (TextUtils.isEmpty(tags) ? "搜索" : tags) : keyword);

        baseType = getIntent().getStringExtra("base_type");
        merchantId = getIntent().getStringExtra("merchant_id");
        currentCity = getIntent().getStringExtra("current_city");

        occasionId = getIntent().getStringExtra("occasion_id");
        orderBy = getIntent().getStringExtra("orderby");
        destScope = getIntent().getStringExtra("dest_scope");
        destination = getIntent().getStringExtra("destination");
        tourDays = getIntent().getStringExtra("tour_days");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        setRight1Button(true);
        setRight1Button(getResources().getString(R.string.ico_screening));
        setRight1Button(this);
        setRight2Button(true);
        setRight2Button(getResources().getString(R.string.ico_search));
        setRight2Button(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_wss);
        listView = (PullToRefreshListView) findViewById(R.id.prl_product);
        adapter = new ProductAdapter(GridContentActivity.this, products, ImageLoader.getInstance(), options);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnRefreshListener(new PullDownRefreshListener());
        listView.setPullToRefreshOverScrollEnabled(false);
        lastItemListener = new LastItemListener();
        // Paging is driven by this listener: reaching the last row requests the next page.
        listView.setOnLastItemVisibleListener(lastItemListener);
        listView.setEmptyView(null);
        // The first request goes out with pageNo 1, so parseResult replaces the list rather than
        // appending to it.
        loadProducts();
    }

    /**
     * 加载产品信息
     */
    private void loadProducts() {
        Request_Params params = new Request_Params(false);
        params.put("page_no", String.valueOf(pageNo));
        // The hasMore check in parseResult compares against this same 10; change both together.
        params.put("page_size", String.valueOf(10));

        // Only non-empty filters are sent; null or "" values leave their key out of the request.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(tags)) {
            params.put("tags", tags);
        }
        if (!TextUtils.isEmpty(baseType)) {
            params.put("base_type", baseType);
        }
        if (!TextUtils.isEmpty(merchantId)) {
            params.put("merchant_id", merchantId);
        }
        if (!TextUtils.isEmpty(occasionId)) {
            params.put("occasion_id", occasionId);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            params.put("orderby", orderBy);
        }
        if (!TextUtils.isEmpty(destScope)) {
            params.put("dest_scope", destScope);
        }
        if (!TextUtils.isEmpty(currentCity)) {
            params.put("current_city", currentCity);
        }
        if (!TextUtils.isEmpty(destination)) {
            params.put("destination", destination);
        }
        if (!TextUtils.isEmpty(tourDays)) {
            params.put("tour_days", tourDays);
        }
        if (!TextUtils.isEmpty(longitude)) {
            params.put("longitude", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            params.put("latitude", latitude);
        }

        // Reset before every request, so a failed or unparsed response leaves hasMore true and the
        // same page can be requested again.
        hasMore=true;
        loading=true;

        HttpHelper.post(context,
                AppConfig.productSearchUrl, params,
                new LoadingResponseHandler((Activity)context,pageNo==1) {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Cleared before parsing; a null body skips parsing and leaves pageNo
                        // unchanged.
                        loading = false;
                        if (content != null) {
                            parseResult(content);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        loading = false;
                        // pageNo is not advanced here, so the next time the last item becomes
                        // visible the same page is requested again.
                        super.onFailure(statusCode, headers, responseBody, error);
                        listView.onRefreshComplete();
                    }
                });
    }

    private void parseResult(String jsonData) {
        RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper.fromJson(jsonData, new TypeToken<RestResult<SearchResultVo>>() {
        }.getType());
        // An unparseable body returns without touching the list, pageNo or the refresh state.
        if(result==null)return;
        // A failed result shows the server's message and does not advance pageNo.
        if (result.isFailed()) {
            ToastUtils.showToast(context, result.getRet_msg());
        } else {
            // Page 1 replaces the current results, which is how the pull-down reset starts over.
            if (pageNo == 1) {
                products.clear();
            }
            List<ProductsResult> newProducts = result.getData().getProducts();
            // For example, 10 items give hasMore true and another page may be loaded, while 7
            // items give false and paging stops.
            hasMore = newProducts.size() >= 10;
            // Only an empty first page swaps in the empty layout; an empty later page adds nothing
            // and the list stays visible.
            if(pageNo==1&&newProducts.size()==0){
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                products.addAll(newProducts);
                adapter.notifyDataSetChanged();
            }
            // Advances after every successful response, including an empty one.
            pageNo++;
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The filter button opens FilterActivity; any other click, which here is the search
        // button, opens SearchActivity in content mode.
        switch (v.getId()){
            case R.id.btn_right1:
                intent.setClass(context, FilterActivity.class);
                intent.putExtra("main_tags",tags);
                startActivity(intent);
                break;
            default:
                intent.setClass(context, SearchActivity.class);
                intent.putExtra("do_content",true);
                intent.putExtra("main_tags", tags);
                startActivity(intent);
                break;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reading the item through the parent's adapter keeps the position aligned with any
            // header rows the list wraps around the adapter.
            ProductsResult p = (ProductsResult) parent.getAdapter().getItem(position);
            AppUtils.openProductDetail(context, p);
        }
    }

    class PullDownRefreshListener extends OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Going back to page 1 makes parseResult clear the old results before adding the new
            // ones.
            pageNo = 1;
            loadProducts();
        }
    }

    class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Loads only when the last page was full and no request is pending.
            if (hasMore && !loading) {
                loadProducts();
            }
        }
    }
}
