/*
 * Shows the member's favourite products as a paged pull-to-refresh list. Each page is shown first
 * from the local CommonVoDao cache and then replaced by the server's copy. loadFavorites is the
 * single load path, used at creation, on pull-down refresh and when the last row becomes visible.
 * The fields currentPage, loading and loadedItems carry state from the cached step into the
 * network callback. Unfavouriting a row posts a delete request, removes the row, records the
 * entity id in a separate cache record so cached pages hide it, and broadcasts a FavorEvent on the
 * Bus.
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
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.HistoryVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MemberFavoriteActivity extends DetailActivity {

    private PullToRefreshListView listView;
    /**
     * Next page to load, starting at 1. It is advanced by one after a page is shown, either in the
     * cache step or in onSuccess when no cached page was shown.
     */
    private int currentPage;

    /**
     * Cache key for this list's pages; queryColumns, savePage and deletePage combine it with a
     * page number.
     */
    private final String tag = MemberFavoriteActivity.class.getSimpleName();
    private CommonVoDao cache;
    /**
     * aty value of the single cache record whose data holds unfavourited entity ids joined by
     * separator, such as "12--34".
     */
    private final String deleteTagKey = "tag_delete_favorite_id";

    private ProductAdapter adapter = null;
    /**
     * Rows taken from the cache for the page being loaded, kept apart so the server response can
     * remove exactly those rows from items before adding its own.
     */
    private List<HistoryVo> loadedItems = new ArrayList<>();
    private List<HistoryVo> items = new ArrayList<>();
    private LoadMoreListener loadMoreListener = null;
    /**
     * True after a cached page has been shown and until onFinish. While true, the request asks for
     * currentPage - 1, because the cache step has already advanced currentPage.
     */
    private boolean loading = false;
    private String separator = "--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pullrefresh_list);

        initViews();
    }

    private void initViews() {

        currentPage = 1;
        setTitle("收藏列表");

        listView = (PullToRefreshListView) findViewById(R.id.prl_product);
        LinearLayout emptyTip = (LinearLayout) findViewById(R.id.layout_no_info_tip);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter gets the same list object as items, so changes made through either reference
        // appear after notifyDataSetChanged.
        adapter = new ProductAdapter(this.items);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyTip);
        listView.setOnRefreshListener(new RefreshListener());
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setOnItemClickListener(new ItemClickListener());

        //load more listener
        loadMoreListener = new LoadMoreListener();
        listView.setOnLastItemVisibleListener(loadMoreListener);

        cache = new CommonVoDao(this);
        loadFavorites();
    }


    /**
     * 加载收藏列表：先显示本地缓存，再请求服务器
     */
    private void loadFavorites() {
        Request_Params params = new Request_Params(true);
        // Looks up the cached response stored for currentPage. If one exists it is parsed like a
        // server response and shown before the network call.
        List<CommonVo> commonVos = cache.findByColumns(cache.queryColumns(currentPage, tag));
        if (null != commonVos && commonVos.size() > 0) {
            String data = commonVos.get(0).getData();
            if (data != null) {
                RestResult<List<HistoryVo>> result = (RestResult<List<HistoryVo>>) JsonHelper.fromJson(data,
                        new TypeToken<RestResult<List<HistoryVo>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    List<HistoryVo> rest_data = result.getData();
                    if (rest_data != null && rest_data.size() > 0) {
                        // A cached first page replaces the whole list; later pages are appended.
                        if (currentPage == 1) {
                            items.clear();
                            loadedItems.clear();
                        }
                        // Filtering happens before the rows are added, so favourites removed since
                        // this page was cached stay hidden.
                        filterDeletedItems(rest_data);
                        loadedItems.addAll(rest_data);
                        items.addAll(rest_data);
                        adapter.notifyDataSetChanged();
                        // Example: with currentPage 1 and a cached page 1, the rows show at once,
                        // currentPage becomes 2 and loading is true, so the request below still
                        // asks for page 1.
                        currentPage = currentPage + 1;
                        loading = true;
                    }
                }
            }
        }

        params.put("page_no", String.valueOf(loading ? (currentPage - 1) : currentPage));
        params.put("page_size", "10");
        params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(this, "zenmemex_sessid"));
        HttpHelper.get(this, AppConfig.favoritesListUrl, params,
                new LoadingResponseHandler((Activity) context, currentPage == 1 ? true : false) {
                    @Override
                    public void onFinish() {
                        // Runs on both success and failure paths, clearing loading and ending the
                        // pull-to-refresh indicator.
                        super.onFinish();
                        loading = false;
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        RestResult<List<HistoryVo>> result = (RestResult<List<HistoryVo>>) JsonHelper.fromJson(content,
                                new TypeToken<RestResult<List<HistoryVo>>>() {
                                }.getType());
                        if (result != null && result.isSucceed()) {
                            List<HistoryVo> rest_data = result.getData();
                            // Recomputed the same way as page_no, so tempPage is the page this
                            // response answers.
                            int tempPage = loading ? (currentPage - 1) : currentPage;
                            // A response for page 1 wipes the list and both cache records,
                            // including the stored deleted ids, so nothing from earlier loads
                            // survives.
                            if (tempPage == 1) {
                                items.clear();
                                loadedItems.clear();
                                cache.deleteByAty(tag);
                                cache.deleteByAty(deleteTagKey);
                            }
                            // Rows shown from the cache for this page are removed before the
                            // server rows are added, so a page is not listed twice. Example: the
                            // cache showed rows A and B for page 2 and the server returns A and C;
                            // removeAll drops the cached A and B objects and the server's A and C
                            // are added.
                            if (loading) {
                                items.removeAll(loadedItems);
                                loadedItems.clear();
                            }
                            if (rest_data != null) items.addAll(rest_data);

                            adapter.notifyDataSetChanged();
                            // A non-empty page is cached for the next visit. An empty page deletes
                            // any cached copy of that page number so it is not shown again.
                            if (rest_data != null && rest_data.size() > 0) {
                                cache.savePage(tempPage, tag, content);
                                pruneDeletedIds(rest_data);
                            } else {
                                cache.deletePage(tempPage, tag);
                            }
                            // Only advances here when the cache step did not already do so.
                            if (!loading) {
                                currentPage = currentPage + 1;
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

    /**
     * 从已删除id缓存中去掉本次加载到的记录
     */
    private void pruneDeletedIds(List<HistoryVo> loadedItems) {
        // Rewrites the stored deleted-id list without the ids matched by the given page's items.
        // Matches are blanked in place and the remaining ids are rejoined with separator. Example:
        // "12--34--56" with 34 matched becomes "12--56"; if every id matches, the record is saved
        // with empty data. A blank stored list returns without writing.
        StringBuffer needDeleteIds = new StringBuffer();
        List<CommonVo> commonVos = cache.findByColumn("aty", deleteTagKey);
        if (null == commonVos || commonVos.isEmpty()) return;
        if (!StringUtils.isBlank(commonVos.get(0).getData())) {
            String[] deleteIds = commonVos.get(0).getData().split(separator);
            if (null != deleteIds && deleteIds.length > 0) {
                for (HistoryVo loadedItem : loadedItems) {
                    for (int j = 0; j < deleteIds.length; j++) {
                        if (deleteIds[j].equals(String.valueOf(loadedItem.getId()))) {
                            deleteIds[j] = "";
                        }
                    }
                }
                for (int j = 0; j < deleteIds.length; j++) {
                    if (!StringUtils.isBlank(deleteIds[j])) {
                        needDeleteIds.append(deleteIds[j]).append(separator);
                    }
                }
                // Cuts the trailing separator left by the join loop.
                if (needDeleteIds.length() > 0) needDeleteIds.setLength(needDeleteIds.length() - separator.length());
            }
            CommonVo commonVo = commonVos.get(0);
            commonVo.setData(needDeleteIds.toString());
            commonVo.setAty(deleteTagKey);
            cache.update(commonVo);
        }
    }

    /***
     * 从本地加载的数据中，删除已经取消收藏的数据
     *
     * @param loadItems
     */
    private void filterDeletedItems(List<HistoryVo> loadItems) {
        // Removes rows from loadItems in place (the caller's list is changed) when their entity id
        // appears in the stored deleted-id list.
        List<CommonVo> commonVos = cache.findByColumn("aty", deleteTagKey);

        if (null == commonVos || commonVos.isEmpty()) return;
        if (!StringUtils.isBlank(commonVos.get(0).getData())) {
            String[] deleteIds = commonVos.get(0).getData().split(separator);
            if (null != deleteIds && deleteIds.length > 0) {
                // Iterates backwards so removing a row does not shift rows not yet visited; the
                // inner break stops at the first match.
                for (int i = loadItems.size() - 1; i >= 0; i--) {
                    HistoryVo vo = loadItems.get(i);
                    for (int j = 0; j < deleteIds.length; j++) {
                        if (deleteIds[j].equals(String.valueOf(vo.getEntity().getId()))) {
                            loadItems.remove(vo);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加删除的ids到缓存
     */
    private void addDeletedId(long id) {
        // Creates the record with just this id when none exists or its data is null. Otherwise it
        // appends separator and the id, so "12" with 34 becomes "12--34".
        StringBuffer needDeleteIds = new StringBuffer();
        List<CommonVo> commonVos = cache.findByColumn("aty", deleteTagKey);
        if (null == commonVos || commonVos.isEmpty() || commonVos.get(0).getData() == null) {
            needDeleteIds.append(id);
            CommonVo commonVo = new CommonVo();
            commonVo.setData(needDeleteIds.toString());
            commonVo.setAty(deleteTagKey);
            cache.save(commonVo);
        } else {
            needDeleteIds.append(commonVos.get(0).getData()).append(separator);
            needDeleteIds.append(id);
            commonVos.get(0).setData(needDeleteIds.toString());
            commonVos.get(0).setAty(deleteTagKey);
            cache.update(commonVos.get(0));
        }
    }

    class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to page 1 makes the load clear the list and the cache, so the refreshed
            // first page replaces everything.
            currentPage = 1;
            loadFavorites();
        }
    }

    public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            // currentPage already holds the next page, so no change is needed before loading.
            loadFavorites();
        }
    }

    /**
     * 产品列表显示适配器
     *
     */
    class ProductAdapter extends BaseAdapter {

        private List<HistoryVo> items;
        private DecimalFormat distanceFormat;

        public ProductAdapter(List<HistoryVo> items) {
            this.items = items;
            // Distances are shown with at most two decimal places.
            distanceFormat = new DecimalFormat("#.##");
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            // Inflates and looks up child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag. Setup that is the same for every row is done only at
            // inflate time.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite_view, null);
                vh.productImage = (ImageView) convertView.findViewById(R.id.iv_banner);

                vh.praiseIcon = (MyTextView) convertView.findViewById(R.id.mtv_praise);
                vh.productNameView = (TextView) convertView.findViewById(R.id.tv_product_name);
                vh.supplierNameView = (TextView) convertView.findViewById(R.id.tv_supplier_name);

                vh.marketPriceView = (TextView) convertView.findViewById(R.id.tv_market_price);
                vh.distanceLayout = (LinearLayout) convertView.findViewById(R.id.ll_distance);
                vh.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);

                vh.praiseCountView = (TextView) convertView.findViewById(R.id.tv_praise);

                vh.favoriteLayout = (LinearLayout) convertView.findViewById(R.id.ll_favorite);
                vh.favoriteLayout.setVisibility(View.VISIBLE);
                vh.favorableLayout = (LinearLayout) convertView.findViewById(R.id.ll_favorable);
                vh.coinView = (TextView) convertView.findViewById(R.id.tv_coin);

                vh.praiseIcon.setText(getResources().getString(R.string.ico_favorites_sel));
                vh.enableTodayView = (TextView) convertView.findViewById(R.id.tv_enable_today);
                vh.enableTodayView.setVisibility(View.GONE);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final HistoryVo pr = this.items.get(position);

            HistoryVo.HistoryResult entity = pr.getEntity();
            if (entity != null) {
                if (entity.getBanner_rsurl() != null) {
                    // The banner URL is resized to 720x450 before loading; a null URL leaves
                    // whatever image the recycled view held.
                    ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(entity.getBanner_rsurl(), 720f, 450f), vh.productImage, options);
                }
                vh.praiseCountView.setText(String.valueOf(entity.getFavor_count()));
                vh.productNameView.setText(entity.getProduct_name());
                vh.supplierNameView.setText(entity.getMerchant_name());

                BigDecimal sale_price = entity.getSale_price();
                // INVISIBLE rather than GONE keeps the price block's space in the row layout.
                if (sale_price == null) {
                    vh.favorableLayout.setVisibility(View.INVISIBLE);
                } else {
                    vh.favorableLayout.setVisibility(View.VISIBLE);
                    vh.marketPriceView.setText(sale_price.toString());
                }

                // Merchant coords are read as "longitude,latitude", with index 1 passed as
                // latitude. DistanceUtil returns metres, which are divided into km. Any exception
                // (no device location, missing coords, a bad number) leaves distance at 0, and the
                // branch below then hides the distance row. Example: 1234.5 m becomes 1.2345,
                // formatted as "1.23km".
                double distance = 0;
                try {
                    BDLocation location = ApplicationWeekend.getInstance().location;
                    LatLng deviceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    String[] coords = entity.getMerchant_coords().split(",");
                    LatLng merchantLatLng = new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
                    distance = DistanceUtil.getDistance(deviceLatLng, merchantLatLng) / 1000d;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (distance > 0) {
                    vh.distanceLayout.setVisibility(View.VISIBLE);
                    String distanceStr = distanceFormat.format(distance) + "km";
                    vh.distanceView.setText(distanceStr);
                } else {
                    vh.distanceLayout.setVisibility(View.GONE);
                }

                // Logged-in VIPs get vip_coin_limit, other logged-in members get mem_coin_limit,
                // and logged-out users see vip_coin_limit. A value of 0 hides the coin label.
                int coin = 0;

                if (ApplicationWeekend.isLoggedIn(MemberFavoriteActivity.this)) {
                    if (ApplicationWeekend.isVipMember()) {
                        coin = entity.getVip_coin_limit();
                    } else {
                        coin = entity.getMem_coin_limit();
                    }
                } else {
                    coin = entity.getVip_coin_limit();
                }

                if (coin == 0) {
                    vh.coinView.setVisibility(View.GONE);
                } else {
                    vh.coinView.setVisibility(View.VISIBLE);
                    vh.coinView.setText("优币减" + String.valueOf(coin));
                }

                // The "today bookable" label shows only when the tags string contains that phrase
                // as a substring.
                if (entity.getTags() != null && (entity.getTags().indexOf("今日可订") != -1)) {
                    vh.enableTodayView.setVisibility(View.VISIBLE);
                } else {
                    vh.enableTodayView.setVisibility(View.GONE);
                }
                // A new listener is attached on every bind because the row view is recycled and
                // must act on the entity and position shown now.
                vh.favoriteLayout.setOnClickListener(new ClickListener(entity, position));

            }
            return convertView;
        }

        class ClickListener implements View.OnClickListener {

            private HistoryVo.HistoryResult entity;
            private int position;

            public ClickListener(HistoryVo.HistoryResult entity, int position) {
                this.entity = entity;
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                // Sends the delete request for this entity; the list is changed only if the server
                // reports success.
                Request_Params params = new Request_Params(false);
                params.put("entity_id", String.valueOf(entity.getId()));
                params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(MemberFavoriteActivity.this));

                HttpHelper.post(MemberFavoriteActivity.this, AppConfig.favoritesDeleteUrl, params,
                        new LoadingResponseHandler(MemberFavoriteActivity.this, true) {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String content) {
                                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(content, new TypeToken<RestResult<Object>>() {
                                }.getType());
                                if (result != null && result.isSucceed()) {
                                    // The id is read from items at the position captured when the
                                    // row was bound.
                                    int id = items.get(position).getEntity().getId();
                                    // Recording the id lets filterDeletedItems hide this product
                                    // if a cached page containing it is shown later.
                                    addDeletedId(id);
                                    items.remove(position);
                                    notifyDataSetChanged();

                                    // add=false marks this event as a removal for FavorEvent
                                    // subscribers on the default Bus.
                                    BusEvent.FavorEvent event = new BusEvent.FavorEvent();
                                    event.setAdd(false);
                                    event.setProductId(id);

                                    Bus.getDefault().post(event);
                                }

                                super.onSuccess(statusCode, headers, content);
                            }


                        });
            }
        }

        /**
         * Holds one row's child views so a recycled row needs no further findViewById calls.
         */
        class ViewHolder {
            ImageView productImage;

            MyTextView praiseIcon;  //"喜欢"图标
            LinearLayout distanceLayout; //距离显示
            LinearLayout favoriteLayout; //收藏按钮，点击取消收藏
            LinearLayout favorableLayout;  //特惠价格显示

            TextView productNameView;
            TextView supplierNameView;
            TextView marketPriceView;
            TextView distanceView;
            TextView praiseCountView; //喜欢数显示
            TextView coinView;
            TextView enableTodayView;  //今日可订
        }
    }

    //产品列表点击
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the adapter the AdapterView reports, so it is looked up using
            // the same position the click delivered.
            HistoryVo product =
                    (HistoryVo) parent.getAdapter().getItem(position);

            if (product != null && product.getEntity() != null) {
                // Only id and base_type are copied into the ProductsResult passed to
                // openProductDetail.
                ProductsResult vo = new ProductsResult();
                vo.setId(product.getEntity().getId());
                vo.setBase_type(product.getEntity().getBase_type());
                AppUtils.openProductDetail(context, vo);
            }
        }
    }


}
