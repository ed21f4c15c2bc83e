/*
 * Shows a screen with a carousel banner and a paged product list under two radio-button tabs.
 * Creation builds the list header, the banner and the click handlers, then starts one banner load
 * and one product load. The banner is drawn first from a locally cached JSON copy and drawn again
 * when the server replies, and that reply also replaces the cache. Products arrive a page at a
 * time as the user pulls up at the end of the list. The fields pageNo, hasMore and currentTab are
 * shared by the tab switchers, the pull listener and the response handler, and they decide which
 * list and adapter receive each page.
 */
package com.zenmemex.travel.android.activity.yuexiangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.ExperienceRouteAdapter;
import com.zenmemex.travel.android.adapter.ProductAdapter2;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粤乡行
 *
 */
public class YueXiangXingActivity extends DetailActivity {

    /**
     * Pull-to-refresh wrapper; the inner ListView that holds the header comes from
     * getRefreshableView().
     */
    private PullToRefreshListView listView;
    // 轮播图
    private CarouselController bannerScroller;
    // 产品列表数据
    private List<ProductsResult> products = new ArrayList<>();
    /**
     * Adapter for the first tab; it and secondaryAdapter are swapped into the list by the tab
     * switchers.
     */
    private ProductAdapter2 productsAdapter;
    // 二级数据列表
    private List<ProductsResult> secondaryProducts = new ArrayList<>();
    private ExperienceRouteAdapter secondaryAdapter;
    /**
     * Next page number to request; reset to 1 on a tab switch and incremented only after a
     * non-empty page arrives.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Becomes false once a page comes back shorter than pageSize or empty; the pull-up listener
     * then sends no request.
     */
    private boolean hasMore = true;
    // 请求数据时选中那个显示
    private int currentTab = 1;// 默认为1;

    private RadioButton firstTabButton;
    private RadioButton secondTabButton;
    /**
     * One listener instance serves both tab buttons and tells them apart by view id.
     */
    private CheckedChangeListener checkedListener;

    private CommonVoDao commonVoDao;
    /**
     * Mapping rows read once from the local database; they are passed to the banner and to openUrl
     * when an advert is tapped.
     */
    private List<UrlMappingVo> urlMappings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_xiang_xing);
        // urlMappings and commonVoDao must be ready before initView, because initView starts the
        // banner load that uses both.
        urlMappings = new UrlMappingDao(this).findAll();
        commonVoDao = new CommonVoDao(context);
        initView();
    }

    private void initView() {
        setTitle("粤乡行");
        listView = findViewById(R.id.lv_content);
        // The header holds the carousel container and both tab buttons, so those views are looked
        // up in the header rather than in the activity layout.
        View headerView = getLayoutInflater().inflate(R.layout.view_yxx_top, null);
        LinearLayout ll_carousel = headerView.findViewById(R.id.ll_carousel);
        firstTabButton = headerView.findViewById(R.id.rb_1);
        secondTabButton = headerView.findViewById(R.id.rb_2);
        checkedListener = new CheckedChangeListener();
        firstTabButton.setOnCheckedChangeListener(checkedListener);
        secondTabButton.setOnCheckedChangeListener(checkedListener);
        // The header is added before setAdapter, which older ListView versions require; list
        // positions then include the header row.
        listView.getRefreshableView().addHeaderView(headerView);

        //设置上拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // With the PULL_FROM_END mode set above, loading is driven by pull-up; the pull-down
        // method of this listener does nothing.
        listView.setOnRefreshListener(new PullRefreshListener());

        productsAdapter = new ProductAdapter2(this, products);
        // 添加数据
        listView.setAdapter(productsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter passed to the callback, so the lookup follows
                // whichever tab adapter is attached; the header row has no item, which gives null
                // and an early return.
                ProductsResult productsResult = (ProductsResult) parent.getAdapter().getItem(position);
                if (productsResult == null) {
                    return;
                }
                Intent intent = new Intent();
                // Products whose tags contain 自驾活动 open the self-drive detail screen, which also
                // receives the first salable date formatted as yyyy年MM月dd日; all other products
                // open the route detail screen, and both screens get productId and subTitle.
                if (productsResult.getTags().contains("自驾活动")) {
                    intent.setClass(context, DrivingSelfDetailActivity.class);
                    String firstSalableDate = AppUtils.formatDate(productsResult.getFirst_salable_date(),"yyyy年MM月dd日");
                    intent.putExtra("firstSalableDate", firstSalableDate);
                } else {
                    intent.setClass(context, RouteProductDetailActivity.class);
                }
                intent.putExtra("productId", productsResult.getId());
                intent.putExtra("subTitle", productsResult.getProduct_sub_name());
                startActivity(intent);
            }
        });

        // Created once here, but attached to the list only when the second tab is checked.
        secondaryAdapter = new ExperienceRouteAdapter(this, secondaryProducts);

        // 轮播图
        NetworkImageIndicatorView bannerView = new NetworkImageIndicatorView(this) {
            @Override
            public void onAdvertClick(AdvertResult data) {
                // Taps with no advert or no click URL are ignored.
                if (data != null) {
                    String clickUrl = data.getClick_url();
                    if (clickUrl != null) {
                        AppUtils.openUrl(YueXiangXingActivity.this, clickUrl, urlMappings);
                    }
                }
            }
        };
        // size[1] becomes the height of both the banner view and its container so the two match;
        // the container's params are cast to RelativeLayout.LayoutParams, so its parent in
        // view_yxx_top must be a RelativeLayout.
        int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 750, 350);
        bannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size[1]));
        //App轮播广告大小 ,高/宽 = 350/ 750 = 46.67%
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_carousel.getLayoutParams();
        params.height = size[1];
        ll_carousel.setLayoutParams(params);

        // The container is emptied first so it holds only this one banner view.
        ll_carousel.removeAllViews();
        ll_carousel.addView(bannerView);
        bannerView.setImageLoader(ImageLoader.getInstance(), options);
        // The controller wraps the banner view, and showBanner gets that same view back through
        // getView() to give it adverts; auto-play uses 3000 ms for both interval arguments.
        bannerScroller = new CarouselController(bannerView);
        bannerScroller.setAutoPlay(true);
        bannerScroller.setInterval(3 * 1000, 3 * 1000);

        // 加载轮播图
        String ccode = "gdagro_index_top_banner";
        // Both network loads start here, the banner request first and then page 1 of the products.
        loadBanner(ccode);
        // 加载产品列表
        loadProducts();
    }


    /**
     * Loads in two steps. The cached row matching aty aty_yyx and data_type ccode is parsed and
     * shown at once if it exists and holds a successful result. Then ccode is posted to the advert
     * list URL, and on success the response is shown and saved as the new cache row. ccode is both
     * the cache key and the key of the banner list inside the response map.
     */
    private void loadBanner(String ccode) {
        Map<String, Object> query = new HashMap<>();
        query.put("aty", "aty_yyx");
        query.put("data_type", ccode);
        List<CommonVo> list = commonVoDao.findByColumns(query);
        // Only the first matching cached row is read.
        if (list != null && list.size() > 0) {
            String json = list.get(0).getData();
            if (json != null) {
                RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(json, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> data = result.getData();
                    if (data != null) {
                        List<AdvertResult> banners = data.get(ccode);
                        showBanner(banners);
                    }
                }
            }
        }
        Request_Params params = new Request_Params(false);
        params.put("ccodes", ccode);

        HttpHelper.post(this, AppConfig.advertsListUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                // The old rows are deleted before the reply is parsed, so a reply that does not
                // parse as a success leaves no cached row for this key.
                commonVoDao.deleteByColumns(query);
                RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(json, new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    Map<String, List<AdvertResult>> data = result.getData();
                    if (data != null) {
                        List<AdvertResult> banners = data.get(ccode);
                        showBanner(banners);
                    }
                    // The raw JSON is stored rather than the parsed list, so the next start parses
                    // it with the same TypeToken as above.
                    CommonVo commonVo = new CommonVo();
                    commonVo.setAty("aty_yyx");
                    commonVo.setData(json);
                    commonVo.setData_type(ccode);
                    commonVoDao.save(commonVo);
                }
            }
        });
    }

    /**
     * A null or empty list clears the banner by passing null adverts and null mappings; the
     * scroller is started in both cases.
     */
    private void showBanner(List<AdvertResult> home_adverts) {
        if (home_adverts == null || home_adverts.size() == 0) {
            ((NetworkImageIndicatorView) bannerScroller.getView()).setAdverts((List<AdvertResult>) null, (List<UrlMappingVo>) null);
        } else {
            ((NetworkImageIndicatorView) bannerScroller.getView()).setAdverts(home_adverts, urlMappings);
        }
        bannerScroller.start();
    }

    /**
     * Each request sends the same product filters, so the two tabs differ only in which list and
     * adapter receive the results.
     */
    private void loadProducts() {
        Request_Params params = new Request_Params(false);
        params.put("page_size", pageSize);
        params.put("page_no", pageNo);
        // 产品类别 Id
        params.put("occasion_id", "5061");
        // 经销商 Id
        params.put("partner_id", 111);
        params.put("tags", "自驾活动,体验线路");
        // 是否查询可售产品, 1：是
        params.put("fetch_salable", 1);

        // The second handler argument is true only when the first page of a tab is requested.
        HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler((Activity) context, pageNo == 1) {
            @Override
            public void onSuccess(int statusCode, String json) {
                RestResult<List<ProductsResult>> result = JsonHelper.fromJson(json, new TypeToken<RestResult<List<ProductsResult>>>() {
                }.getType());
                // A null parse result changes no state here; the pull indicator is still stopped
                // in onFinish.
                if (result != null) {
                    if (result.isFailed()) {
                        listView.onRefreshComplete();
                    } else {
                        // currentTab is read when the reply arrives, not when the request was
                        // sent; page 1 replaces the current tab's list, and later pages are
                        // appended to it.
                        if (pageNo == 1) {
                            if (currentTab == 1) {
                                products.clear();
                            } else {
                                secondaryProducts.clear();
                            }
                        }
                        if (result.getData() != null) {
                            if (result.getData().size() > 0) {
                                // A full page means more may follow. With pageSize 10, a reply of
                                // 10 items keeps hasMore true and moves pageNo to 2, while a reply
                                // of 7 items sets hasMore false. A null data list leaves both
                                // hasMore and pageNo unchanged.
                                hasMore = result.getData().size() >= pageSize;
                                pageNo++;
                                if (currentTab == 1) {
                                    products.addAll(result.getData());
                                } else {
                                    secondaryProducts.addAll(result.getData());
                                }
                            } else {
                                hasMore = false;
                            }
                        }

                        if (currentTab == 1) {
                            productsAdapter.notifyDataSetChanged();
                        } else {
                            secondaryAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the pull indicator is stopped
                // either way.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Resets paging for tab 1, then empties its list before attaching its adapter so no stale rows
     * show, and finally requests page 1.
     */
    private void showFirstTab() {
        currentTab = 1;
        hasMore = true;
        products.clear();
        listView.setAdapter(productsAdapter);
        pageNo = 1;
        loadProducts();
    }

    /**
     * Same steps as showFirstTab, using secondaryProducts and secondaryAdapter.
     */
    private void showSecondTab() {
        currentTab = 2;
        hasMore = true;
        secondaryProducts.clear();
        listView.setAdapter(secondaryAdapter);
        pageNo = 1;
        loadProducts();
    }

    class PullRefreshListener extends OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // When no pages are left, no request is sent. onRefreshComplete is posted to the
            // main-thread Handler so that it runs after this callback returns, which stops the
            // indicator the pull has just started.
            if (hasMore) {
                loadProducts();
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
        }
    }

    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored, so only the button that became checked starts a load.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_1:
                        showFirstTab();
                        break;
                    case R.id.rb_2:
                        showSecondTab();
                        break;
                }
            }
        }
    }
}
