/*
 * Binds a list of ProductsResult rows to two kinds of list cells: advert rows that show only a
 * resized banner image, and product rows that show banner, number, sales, prices, a tag badge,
 * city, distance from the app's current location and a favourite toggle. Tapping the favourite
 * area sends an add or delete request through HttpHelper. On success the adapter updates the cell,
 * the in-memory list, the matching ProductDao row and the FavoriteDao table. Favourite changes
 * arriving on the event bus adjust the in-memory rows and are queued on FavorSyncThread. The
 * constructor registers with the bus, so the owner must call unregisterBus when the adapter is
 * discarded.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.background.FavorSyncThread;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.FavoriteDao;
import com.zenmemex.travel.android.db.ProductDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.FavoritesVo;
import com.zenmemex.travel.android.vo.ProductsResult;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list is stored as given, so every favourite update written into these row
     * objects is visible to the caller too.
     */
    private List<ProductsResult> products;
    private LayoutInflater inflater;
    private ProductDao productDao;
    private FavoriteDao favoritesDao;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Formats kilometres with at most two decimals and no trailing zeros, e.g. 3.5 shows as "3.5"
     * and 3.0 as "3".
     */
    private DecimalFormat distanceFormat;

    public ProductAdapter(Activity activity, List<ProductsResult> products, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.products = products;
        this.activity = activity;
        distanceFormat = new DecimalFormat("#.##");
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.productDao = new ProductDao(activity);
        this.favoritesDao = new FavoriteDao(activity);
        // Registration makes onFavorEvent receive FavorEvent posts, and it stays in force until
        // unregisterBus is called.
        Bus.getDefault().register(this);
    }

    public void unregisterBus() {
        Bus.getDefault().unregister(this);
    }

    /**
     * Mirrors a favourite change made elsewhere into the first row whose id matches. The count and
     * flag change only when the state differs, so a repeated add for an already favoured row
     * leaves the count alone, e.g. a count of 7 with is_favored 1 stays 7. The event is then
     * stamped with the row's resulting count and queued whether or not anything changed. When no
     * row matches, nothing is queued.
     */
    @BusReceiver
    public void onFavorEvent(BusEvent.FavorEvent event) {
        Logger.logError("isFavor: "+event.isAdd()+" productId: "+event.getProductId());
        for(ProductsResult p: products) {
            if(event.getProductId() == p.getId()) {
                if (event.isAdd()) {          //收藏操作
                    if (p.getIs_favored() != 1) {
                        p.setFavor_count(p.getFavor_count() + 1);
                        p.setIs_favored(1);
                        this.notifyDataSetChanged();
                    }
                } else {           //取消收藏操作
                    if (p.getIs_favored() == 1) {
                        p.setFavor_count(p.getFavor_count() - 1);
                        p.setIs_favored(0);
                        this.notifyDataSetChanged();
                    }
                }

                FavorSyncThread thread = FavorSyncThread.getInstance();
                event.setFavorCount(p.getFavor_count());
                thread.addEvent(event);
                if(!thread.isAlive()) {
                    thread.run();
                }
                // Ids are treated as unique in the list, so later rows with the same id are not
                // touched.
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * Builds or refills one cell, with the view type choosing the layout. Because getViewTypeCount
     * reports two types, a recycled view always comes from the same type, so its tag holds a
     * ViewHolder filled for that layout.
     */
    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        double distance = 0;
        String imageUrl;
        final int type = this.getItemViewType(position);

        if (1 == type) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_product_view, null);
                holder.banner = (ImageView) view.findViewById(R.id.iv_banner);

                // The banner height is set from the second element of AppUtils.computeScaledSize
                // for the screen width and a 720 by 405 reference. This runs once per inflated
                // view, not on reuse.
                int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.banner.getLayoutParams();
                lp.height = size[1];
                holder.banner.setLayoutParams(lp);

                holder.praiseIcon = (MyTextView) view.findViewById(R.id.mtv_praise);
                holder.productNo = (TextView) view.findViewById(R.id.tv_product_no);
                holder.saleCount = (TextView) view.findViewById(R.id.tv_sale_count);
                holder.productName = (TextView) view.findViewById(R.id.tv_product_name);
                holder.marketPrice = (MyTextView) view.findViewById(R.id.tv_market_price);
                holder.salePrice = (TextView) view.findViewById(R.id.tv_sale_price);
                holder.praiseCount = (TextView) view.findViewById(R.id.tv_praise);
                holder.favoriteFlag = (TextView) view.findViewById(R.id.tv_flag);
                holder.favoriteLayout = (LinearLayout) view.findViewById(R.id.ll_favorite);
                holder.favorableLayout = (LinearLayout) view.findViewById(R.id.ll_favorable);
                holder.distanceLayout = (LinearLayout) view.findViewById(R.id.ll_distance);
                holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
                holder.merchantCity = (TextView) view.findViewById(R.id.tv_merchant_city);
                holder.enableTodayText = (TextView) view.findViewById(R.id.tv_enable_today);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ProductsResult product = products.get(position);

            //切图
            imageUrl = AppUtils.resizeImageUrl(product.getBanner_rsurl(), (float) 720, (float) 405);
            // The URL asks for a 720 by 405 cut of the banner, the same reference used for the
            // height above. Loading goes through the global ImageLoader instance.
            ImageLoader.getInstance().displayImage(imageUrl, holder.banner, displayOptions);
            holder.praiseCount.setText(String.valueOf(product.getFavor_count()));
            // A null product number or name sets empty text, so a recycled cell does not keep the
            // previous row's text.
            holder.productNo.setText(product.getProduct_no() == null ? "" : "产品编号 " + product.getProduct_no());
            holder.saleCount.setText("已售" + product.getSale_count() + "份");
            holder.productName.setText(product.getProduct_name() == null ? "" : product.getProduct_name());

            BigDecimal marketPriceValue = product.getMarket_price();
            if (marketPriceValue != null) {
                holder.marketPrice.setText(activity.getResources().getString(R.string.renminbi) + marketPriceValue.toString());
                // The strike-through flag marks the market price as the original price beside the
                // sale price.
                holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            BigDecimal salePriceValue = product.getSale_price();
            // INVISIBLE rather than GONE keeps the price block's space in the layout when there is
            // no sale price.
            if (salePriceValue == null) {
                holder.favorableLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.favorableLayout.setVisibility(View.VISIBLE);
                holder.salePrice.setText(salePriceValue.toString());
            }

            // The badge shows when the tags string contains the fixed tag text anywhere, since
            // indexOf does a substring search.
            if(product.getTags() != null && product.getTags().indexOf("今日可订") != -1) {
                holder.enableTodayText.setVisibility(View.VISIBLE);
            } else {
                holder.enableTodayText.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this row's holder, position and product, so a
            // recycled view's click acts on the row it now shows.
            holder.favoriteLayout.setOnClickListener(new ClickListener(holder, position, product));
            if (product.getIs_favored() == 1) {
                holder.praiseIcon.setText(activity.getResources().getString(R.string.ico_favorites_sel));
                // The flag text records the favourite state that ClickListener later parses to
                // choose between add and delete.
                holder.favoriteFlag.setText("1");  //1 已收藏
            } else {
                holder.praiseIcon.setText(activity.getResources().getString(R.string.ico_favorites));
                holder.favoriteFlag.setText("0");    //0未收藏
            }

            holder.merchantCity.setText(product.getMerchant_city() != null? product.getMerchant_city() : "");
            // Any failure while reading the location or parsing the product's latitude and
            // longitude strings, such as a NumberFormatException, is printed and leaves distance
            // at 0.
            try {
                BDLocation location = ApplicationWeekend.getInstance().getLocation();
                if (location != null) {
                    LatLng currentLoc = new LatLng(location.getLatitude(), location.getLongitude());
                    if(product != null && product.getLatitude() != null && product.getLongitude() != null) {
                        LatLng productLoc = new LatLng(Double.parseDouble(product.getLatitude()), Double.parseDouble(product.getLongitude()));
                        // DistanceUtil returns metres, and dividing by 1000 gives kilometres. For
                        // example, 2345.6 m becomes 2.3456, which distanceFormat shows as
                        // "2.35km".
                        distance = DistanceUtil.getDistance(currentLoc, productLoc) / 1000;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Zero covers no location, missing coordinates, a parse failure or identical points;
            // in each of these cases the distance block is hidden.
            if (distance > 0) {
                holder.distanceLayout.setVisibility(View.VISIBLE);
                holder.distanceText.setText(distanceFormat.format(distance) + "km");
            } else {
                holder.distanceLayout.setVisibility(View.GONE);
            }

        } else if (0 == type) {
            // Advert rows fill only advertImage, and their banner is requested as a 720 by 450
            // cut.
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_main_new_advert_in_list, null);
                holder.advertImage = (ImageView) view.findViewById(R.id.iv_advert_in_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            //切图
            imageUrl = AppUtils.resizeImageUrl(products.get(position).getBanner_rsurl(), (float) 720, (float) 450);
            ImageLoader.getInstance().displayImage(imageUrl, holder.advertImage, displayOptions);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose base_type equals "advert" are type 0. Every other value, including null, is
        // type 1.
        ProductsResult item = (ProductsResult) getItem(position);
        return "advert".equals(item.getBase_type()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // 广告与非广告两种类型
        return 2;
    }


    /**
     * Bound to one row's favourite area. It keeps the holder, so it reads the flag text as shown
     * at click time.
     */
    class ClickListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;
        private ProductsResult product;

        public ClickListener(ViewHolder holder, int position, ProductsResult product) {
            this.holder = holder;
            this.position = position;
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            // A user who is not logged in is sent to LoginActivity with trunFlag 200, and no
            // request is made.
            if (!ApplicationWeekend.isLoggedIn(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("trunFlag", 200);
                activity.startActivity(intent);
            } else {
                // Flag "0" means not favoured and leads to an add request, while any other number
                // leads to a delete. The area is disabled until toggleFavor's response handler
                // re-enables it, so repeated taps cannot send a second request.
                int intFlag = Integer.parseInt(holder.favoriteFlag.getText().toString());
                holder.favoriteLayout.setEnabled(false);
                toggleFavor(position, holder.favoriteLayout, intFlag, product, holder.praiseIcon, holder.praiseCount, holder.favoriteFlag);
            }
        }
    }

    /**
     * 切换收藏状态（type 为 0 时收藏，否则取消收藏）
     */
    private void toggleFavor(int position, final LinearLayout layout, final int type, final ProductsResult product, final MyTextView praiseIcon, final TextView praiseCount, final TextView favoriteFlag) {
        // Sends the add or delete request. Only when the parsed RestResult is non-null and not
        // failed does it update the cell views, the list row, the ProductDao copy and the
        // favourites table. The views passed in are captured by the handler and changed when the
        // response arrives. Only the add request sends entity_type_id "1".
        String url;
        Request_Params params = new Request_Params(false);

        if (type == 0) {    //收藏
            params.put("entity_id", String.valueOf(product.getId()));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
            params.put("entity_type_id", "1");
            url = AppConfig.favoritesAddUrl;
        } else {
            params.put("entity_id", String.valueOf(product.getId()));
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
            url = AppConfig.favoritesDeleteUrl;
        }

        // The layout is re-enabled on every path: success, a failed or unparsable result, and a
        // transport failure.
        HttpHelper.get(activity, url, params, new LoadingResponseHandler(activity, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(response, new TypeToken<RestResult<Object>>() {
                }.getType());

                if (result != null && !result.isFailed()) {        //调用网络成功返回
                    // The new count is derived from the product's count at response time, e.g. 5
                    // becomes 6 on add or 4 on delete. That value is written to the label, the
                    // list row and the stored row.
                    int currentFavorCount = product.getFavor_count();
                    if (type == 0) {
                        praiseIcon.setText(activity.getResources().getString(R.string.ico_favorites_sel));
                        currentFavorCount++;
                        praiseCount.setText(currentFavorCount + "");
                        favoriteFlag.setText("1");

                        products.get(position).setFavor_count(currentFavorCount);
                        products.get(position).setIs_favored(1);

                        // The favourite record stores the whole product as its object with type id
                        // 1, matching the entity_type_id sent.
                        FavoritesVo vo = new FavoritesVo();
                        vo.setDescription("");
                        vo.setType_id(1);
                        vo.setObject_id(product.getId());
                        vo.setObject(product);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", product.getId());
                        // The local product row is updated only if one with this id exists. A
                        // missing row is not created.
                        List<ProductsResult> list = productDao.findByColumns(map);
                        if (list != null && list.size() > 0) {
                            ProductsResult model = list.get(0);
                            model.setFavor_count(currentFavorCount);
                            model.setIs_favored(1);
                            productDao.update(model);
                        }

                        favoritesDao.save(vo);
                        ToastUtils.showToast(activity, "收藏成功");
                    } else {
                        ToastUtils.showToast(activity, "取消收藏成功");
                        praiseIcon.setText(activity.getResources().getString(R.string.ico_favorites));
                        currentFavorCount--;
                        praiseCount.setText(currentFavorCount + "");
                        favoriteFlag.setText("0");

                        products.get(position).setFavor_count(currentFavorCount);
                        products.get(position).setIs_favored(0);

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", product.getId());
                        List<ProductsResult> list = productDao.findByColumns(map);
                        if (list != null && list.size() > 0) {
                            ProductsResult model = list.get(0);
                            model.setFavor_count(currentFavorCount);
                            model.setIs_favored(0);
                            productDao.update(model);
                        }
                        // The favourites rows are removed by the same {"id": productId} column map
                        // used for the product lookup.
                        favoritesDao.deleteByColumns(map);
                    }
                    layout.setEnabled(true);
                } else {
                    layout.setEnabled(true);
                    Logger.logInfo("失败： " + (result == null ? null : result.getRet_msg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                layout.setEnabled(true);
                super.onFailure(error, response);
            }
        });

    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * One holder class serves both layouts. Advert cells set only advertImage, and product cells
     * leave it null.
     */
    class ViewHolder {
        ImageView banner;
        MyTextView praiseIcon;
        MyTextView marketPrice;
        TextView productNo;
        TextView saleCount;
        TextView productName;
        TextView distanceText;
        TextView salePrice;
        TextView praiseCount;
        TextView favoriteFlag;
        TextView merchantCity;
        TextView enableTodayText;
        LinearLayout distanceLayout;
        LinearLayout favoriteLayout;
        LinearLayout favorableLayout;
        ImageView advertImage;
    }

}
