/*
 * Shows the user's recently viewed products as a paged list that loads more on pull-up. Each page
 * is first filled from a local page cache, and the server's copy then replaces it. loadData is the
 * single entry point: the initial load, the state view's retry click, the pull-up gesture and
 * reaching the last row all call it, and the requesting flag keeps one request in flight at a
 * time. The activity shares historyItems with ProductAdapter, so every change to that list
 * followed by notifyDataSetChanged is what the list shows. Each row shows a distance from the
 * app's current location to the merchant and a coin discount chosen by login and VIP status.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MultiStateView;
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
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HistoryVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MemberBrowseActivity extends DetailActivity {

    /**
     * Also used as the key under which this screen's pages are saved in, looked up from and
     * deleted from CommonVoDao.
     */
    private final String logTag = MemberBrowseActivity.class.getSimpleName();

    private PullToRefreshListView refreshListView;
    private LastItemVisibleListener lastItemListener = null;

    /**
     * Next page to fetch, starting at 1. It advances once per page shown, whether that page came
     * from the cache or from the network.
     */
    private int pageNo;

    /**
     * Rows of the most recently shown cached page that were appended to historyItems, kept so the
     * network copy of that same page can replace them instead of duplicating them.
     */
    private List<HistoryVo> pageItems = new ArrayList<>();
    /**
     * Same list object that productAdapter reads, so every add, clear and remove made here is what
     * the list displays after notifyDataSetChanged.
     */
    private List<HistoryVo> historyItems = new ArrayList<>();

    private MultiStateView stateView;
    /**
     * Set only after a cached page is shown and reset in onFinish. While it is true, the request
     * targets pageNo - 1 and the error, loading and content states are left alone.
     */
    private boolean loadingMore = false;
    /**
     * Both the pull-up gesture and the last-item callback can fire during one load, so this guard
     * turns the later calls into no-ops until onFinish clears it.
     */
    private boolean requesting = false;

    private ProductAdapter productAdapter = null;

    private CommonVoDao historyCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pullrefresh_list);
        initView();
    }

    private void initView() {
        pageNo = 1;
        setTitle("最近浏览");

        refreshListView = (PullToRefreshListView) findViewById(R.id.prl_product);
        LinearLayout emptySearchTip = (LinearLayout) findViewById(R.id.layout_no_info_tip);
        stateView = (MultiStateView) findViewById(R.id.view_multiState);
        stateView.setRefreshListener(new ClickListener());

        TextView noInfoTip = (TextView) findViewById(R.id.tv_tip);
        noInfoTip.setText("你还没有任何记录哦~");

        // Only pulling from the end triggers a refresh; page 1 is loaded directly by loadData
        // below.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        productAdapter = new ProductAdapter(historyItems);
        refreshListView.setAdapter(productAdapter);
        refreshListView.setEmptyView(emptySearchTip);

        refreshListView.setOnRefreshListener(new PullUpRefreshListener());
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        refreshListView.setOnItemClickListener(new ItemClickListener());

        lastItemListener = new LastItemVisibleListener();
        refreshListView.setOnLastItemVisibleListener(lastItemListener);

        historyCache = new CommonVoDao(this);
        loadData(true);
    }

    /**
     * Shows the cached page for pageNo at once if one exists, then requests that page from the
     * server. Example: on first open, pageNo is 1 and page 1 is cached, so its rows appear, pageNo
     * becomes 2, loadingMore is set, and the request asks for page 1. Its reply then clears the
     * list and the cache, re-adds page 1 and saves it again. Pass showProgress true for full loads
     * that drive the state view, and false for silent paging.
     */
    private void loadData(final boolean showProgress) {
        if (requesting) {
            return;
        }

        if (showProgress) {
            stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }

        Request_Params params = new Request_Params(true);
        // Fetches any stored server response for the page about to be requested, under this
        // activity's tag.
        List<CommonVo> cacheData = historyCache.findByColumns(historyCache.queryColumns(pageNo, logTag));
        if (!cacheData.isEmpty()) {
            String data = cacheData.get(0).getData();
            if (data != null) {
                RestResult<List<HistoryVo>> result = JsonHelper.fromJson(data, new TypeToken<RestResult<List<HistoryVo>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<HistoryVo> vos = result.getData();
                    if (vos != null && vos.size() > 0) {
                        if (showProgress) {
                            stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                        }

                        // A page-1 cache hit, for example after a retry, starts the list over so
                        // rows from an earlier load are not kept.
                        if (pageNo == 1) {
                            historyItems.clear();
                            pageItems.clear();
                        }

                        historyItems.addAll(vos);
                        pageItems.addAll(vos);
                        productAdapter.notifyDataSetChanged();

                        // the cached page is shown; the request below fetches the same page again to replace it
                        pageNo++;
                        loadingMore = true;
                    }
                }
            }
        }

        // Requests the page just shown from the cache when there was a hit, otherwise the next
        // unseen page.
        int reqPage = loadingMore ? pageNo - 1 : pageNo;
        params.put("page_no", String.valueOf(reqPage));
        params.put("page_size", "10");
        String ssid = (String) PreferencesHelper.getPreference(this, "zenmemex_sessid");
        params.put("zenmemex_sessid", ssid);


        // Set before posting and cleared only in onFinish.
        requesting = true;
        HttpHelper.post(this, AppConfig.viewHistoryListUrl, params, new LoadingResponseHandler((Activity) context, showProgress ? false : true) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Reset at the end of the request rather than in onSuccess, because onSuccess
                // reads loadingMore to tell a refresh of a cached page from a new page.
                loadingMore = false;
                requesting = false;
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<List<HistoryVo>> result = JsonHelper.fromJson(content, new TypeToken<RestResult<List<HistoryVo>>>() {
                }.getType());
                if (result == null) {
                    // The error view replaces the list only on a full load that showed nothing
                    // from the cache; otherwise the cached rows stay visible.
                    if (showProgress && !loadingMore) {
                        stateView.showErrorState(1, "获取浏览列表失败");
                    }
                } else if (result.isSucceed()) {
                    if (showProgress && !loadingMore) {
                        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    }
                    List<HistoryVo> vos = result.getData();
                    final int reqPage = loadingMore ? pageNo - 1 : pageNo;
                    int noPage = loadingMore ? pageNo - 1 : pageNo;
                    // A fresh first page resets the list and deletes every cached page of this
                    // screen, so stale later pages cannot be appended from the cache afterwards.
                    if (noPage == 1) {
                        historyItems.clear();
                        pageItems.clear();
                        historyCache.deleteByAty(logTag);
                    }

                    // Drops the cached rows of this page so the server's rows take their place
                    // rather than appearing twice.
                    if (loadingMore) {
                        historyItems.removeAll(pageItems);
                        pageItems.clear();
                    }

                    if (vos != null) {
                        historyItems.addAll(vos);
                    }
                    productAdapter.notifyDataSetChanged();

                    // Storing the raw response lets the next visit show this page before the
                    // network replies. An empty page deletes any cached copy so it is not shown
                    // again.
                    if (vos != null && vos.size() > 0) {
                        historyCache.savePage(reqPage, logTag, content);
                    } else {
                        historyCache.deletePage(reqPage, logTag);
                    }

                    // After a cache hit, pageNo already moved past this page in the cache branch,
                    // so it is not advanced twice. Example: with no cache, pageNo 3 requests page
                    // 3 and ends at 4. With page 3 cached, pageNo becomes 4 before the request for
                    // page 3 and stays 4.
                    if (!loadingMore) {
                        pageNo++;
                    }
                } else {
                    if (showProgress && !loadingMore) {
                        stateView.showErrorState(1, StringUtils.isEmpty(result.getRet_msg()) ? "获取浏览列表失败" : result.getRet_msg());
                    }
                }

                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Like the error state, the no-network view appears only for a full load that
                // showed no cached rows.
                if (showProgress && !loadingMore) {
                    stateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
                }
            }
        });
    }

    /**
     * Loads the next page silently; overlapping calls are absorbed by the requesting guard.
     */
    class PullUpRefreshListener extends OnRefreshListener<ListView> {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false);
        }

    }

    /**
     * Loads the next page as soon as the last row scrolls into view, in addition to the pull-up
     * gesture.
     */
    public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            loadData(false);
        }

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the id and base_type are copied into a new ProductsResult; that is what the
            // detail screen is opened with.
            HistoryVo item = (HistoryVo) parent.getAdapter().getItem(position);
            if(item != null && item.getEntity() != null) {
                ProductsResult productsResult = new ProductsResult();
                productsResult.setId(item.getEntity().getId());
                productsResult.setBase_type(item.getEntity().getBase_type());
                AppUtils.openProductDetail(context, productsResult);
            }
        }
    }

    /**
     * Retry from the state view reruns the current page with the loading state shown.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadData(true);
        }
    }

    /**
     * Renders the shared history list. Each row shows an entity's banner, name, merchant, sale
     * price, distance, coin discount and same-day marker.
     */
    class ProductAdapter extends BaseAdapter {

        private List<HistoryVo> adapterItems;
        private DecimalFormat distanceFormat;

        public ProductAdapter(List<HistoryVo> datas) {
            this.adapterItems = datas;
            distanceFormat = new DecimalFormat("#.##");
        }

        @Override
        public int getCount() {
            return adapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // One-time setup for a newly inflated row. Later binds reuse the holder stored in the
            // tag, so the favorite and same-day views start hidden only here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_view, null);
                holder.banner = (ImageView) convertView.findViewById(R.id.iv_banner);
                holder.praiseIcon = (MyTextView) convertView.findViewById(R.id.mtv_praise);
                holder.productNameText = (TextView) convertView.findViewById(R.id.tv_product_name);
                holder.supplierNameText = (TextView) convertView.findViewById(R.id.tv_supplier_name);
                holder.marketPriceText = (TextView) convertView.findViewById(R.id.tv_market_price);
                holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_distance);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.praiseCountText = (TextView) convertView.findViewById(R.id.tv_praise);
                holder.favoriteLayout = (LinearLayout) convertView.findViewById(R.id.ll_favorite);
                holder.favoriteLayout.setVisibility(View.GONE);
                holder.favorableLayout = (LinearLayout) convertView.findViewById(R.id.ll_favorable);
                holder.coinText = (TextView) convertView.findViewById(R.id.tv_coin);
                holder.praiseIcon.setText(getResources().getString(R.string.ico_favorites_sel));
                holder.enableTodayText = (TextView) convertView.findViewById(R.id.tv_enable_today);
                holder.enableTodayText.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every shown field is set again on each bind because recycled views still carry the
            // previous row's values.
            HistoryVo vo = adapterItems.get(position);
            HistoryVo.HistoryResult entity = vo.getEntity();
            if (entity != null) {
                if (entity.getBanner_rsurl() != null) {
                    String url = AppUtils.resizeImageUrl(entity.getBanner_rsurl(), 720.0F, 450.0F);
                    ImageLoader.getInstance().displayImage(url, holder.banner, options);
                }

                holder.praiseCountText.setText(String.valueOf(entity.getFavor_count()));
                holder.productNameText.setText(entity.getProduct_name());
                holder.supplierNameText.setText(entity.getMerchant_name());

                // A missing sale price hides the price block with INVISIBLE, which keeps its space
                // in the row.
                BigDecimal salePrice = entity.getSale_price();
                if (salePrice == null) {
                    holder.favorableLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.favorableLayout.setVisibility(View.VISIBLE);
                    holder.marketPriceText.setText(salePrice.toString());
                }

                // Example: a merchant about 1534 m away gives 1.534, which "#.##" prints as
                // "1.53km". Any exception, such as a missing location or malformed coordinates,
                // leaves distance at 0.
                double distance =0;
                try {
                    BDLocation bdLocation =ApplicationWeekend.getInstance().location;
                    LatLng curLatlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    // merchant coordinates are stored as "longitude,latitude"
                    String[] latlngs = entity.getMerchant_coords().split(",");
                    // The stored pair is swapped into LatLng's latitude-then-longitude order.
                    LatLng latLng = new LatLng(Double.parseDouble(latlngs[1]), Double.parseDouble(latlngs[0]));
                    distance =DistanceUtil.getDistance(curLatlng, latLng) / 1000;
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // A zero distance, including the failure case above, hides the distance block
                // instead of showing "0km".
                if (distance > 0) {
                    holder.distanceLayout.setVisibility(View.VISIBLE);
                    holder.distanceText.setText(distanceFormat.format(distance) + "km");
                } else {
                    holder.distanceLayout.setVisibility(View.GONE);
                }

                // Logged-in VIPs get the VIP limit and other logged-in members get the member
                // limit. Logged-out users see the VIP limit. A limit of 0 hides the coin label.
                int coinDiscount = 0;

                if (ApplicationWeekend.isLoggedIn(MemberBrowseActivity.this)) {
                    if (ApplicationWeekend.isVipMember()) {
                        coinDiscount = entity.getVip_coin_limit();
                    } else {
                        coinDiscount = entity.getMem_coin_limit();
                    }
                } else {
                    coinDiscount = entity.getVip_coin_limit();
                }

                if (coinDiscount == 0) {
                    holder.coinText.setVisibility(View.GONE);
                } else {
                    holder.coinText.setVisibility(View.VISIBLE);
                    holder.coinText.setText("优币减" + String.valueOf(coinDiscount));
                }

                // The same-day label is shown only when the tags string contains this marker text.
                if (entity.getTags() != null && entity.getTags().indexOf("今日可订") != -1) {
                    holder.enableTodayText.setVisibility(View.VISIBLE);
                } else {
                    holder.enableTodayText.setVisibility(View.GONE);
                }

                // A fresh listener per bind captures this row's entity and position, since a
                // recycled view can be bound to a different row later.
                holder.favoriteLayout.setOnClickListener(new ClickListener(entity, position));
            }

            return convertView;
        }

        /**
         * Deletes the bound entity from the server-side favorites and, on a successful reply,
         * removes its row from the list.
         */
        class ClickListener implements View.OnClickListener {

            private HistoryVo.HistoryResult entity;
            private int position;

            public ClickListener(HistoryVo.HistoryResult entity, int position) {
                this.entity = entity;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Request_Params params = new Request_Params(false);
                params.put("entity_id", String.valueOf(entity.getId()));
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(MemberBrowseActivity.this));

                HttpHelper.get(MemberBrowseActivity.this, AppConfig.favoritesDeleteUrl, params, new LoadingResponseHandler(MemberBrowseActivity.this, true) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        RestResult<Object> result = JsonHelper.fromJson(content, new TypeToken<RestResult<Object>>() {
                        }.getType());
                        if (result != null && result.isSucceed()) {
                            // adapterItems is the activity's historyItems, so this also removes
                            // the row from the activity's list. It uses the position captured at
                            // bind time.
                            adapterItems.remove(position);
                            ProductAdapter.this.notifyDataSetChanged();
                        }
                        super.onSuccess(statusCode, headers, content);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        super.onFailure(statusCode, headers, content, error);
                    }
                });
            }
        }

        /**
         * Caches a row's child views so findViewById runs only when the row is first inflated.
         */
        class ViewHolder {
            ImageView banner;
            MyTextView praiseIcon;
            TextView productNameText;
            TextView supplierNameText;
            TextView marketPriceText;
            LinearLayout distanceLayout;
            TextView distanceText;
            TextView praiseCountText;
            LinearLayout favoriteLayout;
            LinearLayout favorableLayout;
            TextView coinText;
            TextView enableTodayText;
        }
    }
}
