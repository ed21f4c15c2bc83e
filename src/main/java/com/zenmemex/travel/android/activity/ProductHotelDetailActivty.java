/*
 * Shows a hotel product's detail screen as three swipeable pages: hotel info, an HTML description,
 * and comments. onResume starts InitTask only while initialized is false. InitTask reads the
 * product id and the no_cache flag from the intent and fills three cache query maps; when it
 * finishes, it builds the views and then calls saveIconToCache. saveIconToCache binds any cached
 * product as the request starts and rebinds when the fresh product arrives. bindProduct fills the
 * page and also calls bindSkuGroups, loadHotelTickets and loadNearbyProducts, each of which shows
 * cached JSON first and replaces it with the network result. ClickListener handles taps on the
 * tabs, address, phone, collapsible sections and the more menu (favorite and share).
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelor.luc.view.LTriangleWindow;
import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ProductAdapter3;
import com.zenmemex.travel.android.adapter.TabPageChangeListener;
import com.zenmemex.travel.android.adapter.ViewPagerAdapter;
import com.zenmemex.travel.android.background.ProductCacheUpdateTask;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.ProductCommentView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.NearbyItemClickListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 酒店的详情页面
 */
public class ProductHotelDetailActivty extends ShareDetailActivity {
    /**
     * The three ViewPager pages, added in the order hotel detail, product detail, comments; the
     * tab clicks in ClickListener use indices 0, 1 and 2 in that same order.
     */
    private View commentPage, hotelDetailPage,productDetailPage;//三个viewpager page
    
    /**
     * Lives on the second page and shows the product description HTML that bindProduct builds.
     */
    private WebView productDetailWebView;
    
    /**
     * Lives inside the hotel page and shows cost explanation, purchase notes and warm prompt as
     * one wrapped HTML document.
     */
    private WebView knowWebView;
    /**
     * 外层viewpager
     */
    private ViewPager pager;
    // 手势滑动，变换tab
    private TextView productTab, detailTab, commentTab;
    
    /**
     * Underlines under each tab, handed to TabPageChangeListener in the same order as the tab
     * TextViews, so index n in both lists is the same tab.
     */
    private View productTabIndicator,detailTabIndicator,commentTabIndicator;
    /**
     * knowLayout is the tappable header, knowContentLayout is the body switched between GONE and
     * VISIBLE, and knowArrowView shows the arrow glyph for the current state.
     */
    private RelativeLayout knowLayout;
    private LinearLayout knowContentLayout;
    private MyTextView knowArrowView;

    /**
     * One shared listener, created in InitTask before initWeiboApi runs, so every
     * setOnClickListener(clickListener) in initWeiboApi receives a non-null listener.
     */
    private ClickListener clickListener;
    
    /**
     * Set at the start of InitTask's background work; onResume starts InitTask only while this is
     * false, so coming back to the screen does not rebuild the pages.
     */
    private boolean initialized ;
    /**
     * True only when a product was parsed from the detail cache. It decides whether onStart binds
     * cached data, and whether a missing-host failure keeps the page open instead of opening
     * NoNetActivity.
     */
    private boolean hasCachedProduct;

    /**
     * Entity type sent together with productId when the comment page loads its comments.
     */
    private static final long productCommentType = StateConst.CommentEntityType.PRODUCT.getValue();
    
    /**
     * Built on the first tap of the more button once a product is loaded, then reused for later
     * taps.
     */
    private LTriangleWindow moreMenuWindow;//更多按钮中的菜单
    
    /**
     * The coin views are filled and shown only when the coin limit chosen in bindProduct is above
     * zero.
     */
    private TextView coinNumView;
    private TextView coinMsgView;
    private LinearLayout coinLayout;
    private TextView productNoView;//产品编号
    private TextView productNameView;
    private TextView typeView;
    private LinearLayout tagsLayout;
    
    private Button addressButton;
    private Button phoneButton;
    private TextView baseTypeView;
    private TextView salePriceView;
    
    private LinearLayout topLayout;
    /**
     * Cleared and refilled by bindSkuGroups with one inflated group view per sku group.
     */
    private LinearLayout skuGroupLayout;
    
    private ImageView bannerImage;
    
    /**
     * Favorite entry inside moreMenuWindow; it stays null until that menu is first built, and
     * setFavoriteState reads it.
     */
    private MyTextView favoriteMenuItem;
    
    /**
     * Product currently bound, taken from the cache or the network. It is null until one parses,
     * so the click cases check it before reading it.
     */
    private ProductGetResult product;
    /**
     * Comes from the intent extra "productId"; it is 0 when the extra is absent.
     */
    private long productId;
    //商品详情页面的附近商品
    private MyListView nearbyListView;
    /**
     * Backing list handed to nearbyAdapter. It is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing the same list object.
     */
    private List<ProductsResult> nearbyProducts = new ArrayList<ProductsResult>();
    private ProductAdapter3 nearbyAdapter;
    // 是否不使用缓存
    private boolean noCache;
    //附近商品详情显示部分
    private LinearLayout nearbyLayout;
    /**
     * Scrolled back to the top after each nearby list refresh, because the list sits below the
     * fold of this scroll view.
     */
    private ScrollView detailScrollView;//酒店详情页，最外层的scrollview
    /**
     * DAO for cached JSON rows, created in InitTask; every loader looks up its rows through one of
     * the query maps below.
     */
    private CommonVoDao cacheDb;

    /**
     * The ticket and hotel package list shown under a collapsible row whose arrow glyph, in
     * hotelTicketTagView, records whether it is open.
     */
    private LinearLayout hotelTicketContainer;
    private RelativeLayout hotelTicketRow;
    private MyTextView hotelTicketTagView;
    //商品详情页面，门票住房部分
    private LinearLayout hotelTicketLayout;

    private TextView tipsView;

	//缓存查询条件
    private Map<String, Object> detailCacheParams = new HashMap<String, Object>();
    /**
     * Each map's keys pick out one cached row: the detail row by aty and data_id, and the nearby
     * and ticket rows by aty, refrence_id and data_type. The CommonVo saved after each request
     * sets the same fields, so the next lookup finds it.
     */
    private Map<String, Object> nearbyCacheParams = new HashMap<String,Object>();
    private Map<String, Object> hotelTicketCacheParams = new HashMap<String,Object>();
    
    /**
     * Sets the layout only. Views are looked up after InitTask finishes, because they depend on
     * productId and clickListener.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
	}

    /**
     * Starts initialization only while initialized is false, so a later resume leaves the bound
     * content in place.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            new InitTask().execute();
        }
    }

    // 后台初始化参数和缓存查询条件，完成后加载页面
    class InitTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the main thread and does no view work. It only reads the intent, creates the
         * DAO and listener, and fills the three query maps.
         */
        @Override
        protected Void doInBackground(Void... params) {
            initialized = true;
            clickListener = new ClickListener();
            productId = getIntent().getLongExtra("productId", 0);
            // When true, saveIconToCache neither reads nor saves the detail row; the nearby and
            // ticket caches are still used.
            noCache = getIntent().getBooleanExtra("no_cache",false);
            cacheDb = new CommonVoDao(context);
            // The detail row is keyed by data_id, while the nearby and ticket rows below use
            // refrence_id plus a data_type.
            detailCacheParams.put("aty", "product_detail_activity");
            detailCacheParams.put("data_id", productId);
            //商品详情的附近商品的缓存对象
            nearbyCacheParams.put("aty", "product_detail_activity");
            nearbyCacheParams.put("refrence_id", productId);
            nearbyCacheParams.put("data_type", "product_near_by");
            //商品详情的门票住房相关信息，缓存
            hotelTicketCacheParams.put("aty","product_detail_activity");
            hotelTicketCacheParams.put("refrence_id",productId);
            hotelTicketCacheParams.put("data_type","product_ticket_hotel");
            return null;
        }

        /**
         * Runs on the main thread after the background step. initWeiboApi must run first because
         * saveIconToCache binds into the views it finds.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initWeiboApi();
            saveIconToCache();// 获得数据更新缓存
        }
    }
    
    /**
     * Builds the top bar tabs and the three pages, then finds the detail views and wires the
     * listeners; no product data is bound here.
     */
    @SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initWeiboApi() {
        View topView = replaceTop(R.layout.view_product_top);
        // Enables the more button, gives it the font glyph ico_till, and routes its taps to
        // ClickListener's btn_right1 case.
        setRight1Button(true);//加上右上角更多按钮
        setRight1Button(getResources().getString(R.string.ico_till));//更多按钮使用字体
        setRight1Button(clickListener);
        // 添加tab
        productTab = (TextView) topView.findViewById(R.id.tv_top_product);
        detailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
        commentTab = (TextView) topView.findViewById(R.id.tv_top_comment);

      //tab的指示线
        productTabIndicator = topView.findViewById(R.id.v_top_product);
        detailTabIndicator = topView.findViewById(R.id.v_top_detail);
        commentTabIndicator = topView.findViewById(R.id.v_top_comment);
        productTab.setOnClickListener(clickListener);
        detailTab.setOnClickListener(clickListener);
        commentTab.setOnClickListener(clickListener);

        // Same order as the tabs and pages, so TabPageChangeListener can highlight indicator n
        // when page n is shown.
        List<View> tIndicators = new ArrayList<View>();
        tIndicators.add(productTabIndicator);
        tIndicators.add(detailTabIndicator);
        tIndicators.add(commentTabIndicator);
        
      //这个list加到tabpageadapter中，使textview对应对应的
        final List<TextView> tTabs = new ArrayList<TextView>();
        tTabs.add(productTab);
        tTabs.add(detailTab);
        tTabs.add(commentTab);
        
        //contain里的内容转到不同的pager
        hotelDetailPage = getLayoutInflater().inflate(R.layout.activity_product_hotel_detail,null);

        productDetailPage = getLayoutInflater().inflate(R.layout.view_product_detail, null);
        
        // Comments start loading here with productId, which InitTask has already read from the
        // intent.
        commentPage = new ProductCommentView(this);
        ((ProductCommentView)commentPage).loadComments(productId,productCommentType);
        
        productDetailWebView = (WebView) productDetailPage.findViewById(R.id.wv_product_detail);
        
        knowWebView = (WebView) hotelDetailPage.findViewById(R.id.wv_product_know);
        
        //预定须知整体布局
        knowLayout = (RelativeLayout)hotelDetailPage.findViewById(R.id.rl_know);
        knowLayout.setOnClickListener(clickListener);
        knowContentLayout = (LinearLayout)hotelDetailPage.findViewById(R.id.ll_know);
        knowArrowView = (MyTextView)hotelDetailPage.findViewById(R.id.tv_ico_know);

        // 创建ViewPager的数据源
        pager = (ViewPager) findViewById(R.id.viewpager);
        // The order in which pages are added fixes the tab indices used in ClickListener: 0 hotel,
        // 1 detail, 2 comments.
        List<View> viewpages = new ArrayList<View>();
        viewpages.add(hotelDetailPage);
        viewpages.add(productDetailPage);
        viewpages.add(commentPage);
        pager.setAdapter(new ViewPagerAdapter(viewpages));
        // A limit of 3 with three pages keeps every page alive, so swiping does not destroy the
        // web views or the comment list.
        pager.setOffscreenPageLimit(3);
        // 创建一个tab的切换事件
        pager.setOnPageChangeListener(new TabPageChangeListener(this, tIndicators,tTabs));
        
        topLayout = (LinearLayout)hotelDetailPage.findViewById(R.id.layout_product_top);
        bannerImage = (ImageView)topLayout.findViewById(R.id.iv_banner);
        // Only the height of the returned pair is applied, so the banner keeps its layout width
        // and takes the height computed for a 720 by 405 reference at screen width.
        int[] targetDimens = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 405);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) bannerImage.getLayoutParams();
        para.height = targetDimens[1];
        bannerImage.setLayoutParams(para);
        
        productNameView = (TextView) hotelDetailPage.findViewById(R.id.tv_product_name);
        tagsLayout = (LinearLayout) hotelDetailPage.findViewById(R.id.ll_tags);
        addressButton = (Button) hotelDetailPage.findViewById(R.id.btn_supplier_address);
        setRightDrawable(R.string.ico_arrows_right, addressButton, 16, R.color.icon);
        addressButton.setOnClickListener(clickListener);
        phoneButton = (Button) hotelDetailPage.findViewById(R.id.btn_phone_number);
        setRightDrawable(R.string.ico_arrows_right, phoneButton, 16, R.color.icon);
        phoneButton.setOnClickListener(clickListener);
        salePriceView = (TextView) hotelDetailPage.findViewById(R.id.tv_sale_price);
        baseTypeView = (TextView) hotelDetailPage.findViewById(R.id.tv_base_type);
        typeView = (TextView) hotelDetailPage.findViewById(R.id.tv_type);
        setLeftDrawable(R.string.ico_location_sel, hotelDetailPage.findViewById(R.id.tv_address), 16, R.color.icon);
        setLeftDrawable(R.string.ico_telephone, hotelDetailPage.findViewById(R.id.mtv_phone), 16, R.color.icon);
        coinNumView = (TextView) hotelDetailPage.findViewById(R.id.tv_bi_num);
        coinMsgView = (TextView) hotelDetailPage.findViewById(R.id.tv_bi_msg);
        coinLayout = (LinearLayout)hotelDetailPage.findViewById(R.id.ll_can_use_coin);
        // Fixed label text; the product's own type name goes into typeView in bindProduct.
        baseTypeView.setText("自助游");
        
        // Looked up in topLayout, the banner area, which is why bindProduct later brings it to the
        // front.
        productNoView = (TextView) topLayout.findViewById(R.id.tv_product_no);

        skuGroupLayout = (LinearLayout) hotelDetailPage.findViewById(R.id.ll_sku_group);
        
        // 门票住房视图
        hotelTicketContainer = (LinearLayout) hotelDetailPage.findViewById(R.id.ll_hotel_ticket);
        hotelTicketRow = (RelativeLayout) hotelDetailPage.findViewById(R.id.rl_hotel_ticket);
        hotelTicketRow.setOnClickListener(clickListener);
        hotelTicketTagView = (MyTextView) hotelDetailPage.findViewById(R.id.tv_hotel_ticket_tag);
        // 下方附近的商品视图
        nearbyLayout = (LinearLayout) hotelDetailPage.findViewById(R.id.ll_near_by);
        hotelTicketLayout = (LinearLayout) hotelDetailPage.findViewById(R.id.ll_hotel_ticket_layout);
        nearbyListView = (MyListView) hotelDetailPage.findViewById(R.id.lv_nearby_product);
        nearbyListView.setOnItemClickListener(new NearbyItemClickListener());
        // Built over nearbyProducts, so loadNearbyProducts only needs to change that list and call
        // notifyDataSetChanged.
        nearbyAdapter = new ProductAdapter3(this, nearbyProducts, ImageLoader.getInstance(), options, nearbyLayout);
        nearbyListView.setAdapter(nearbyAdapter);

        // 详情
        detailScrollView = (ScrollView)hotelDetailPage.findViewById(R.id.sv_detail);
        
        tipsView = (TextView)hotelDetailPage.findViewById(R.id.tv_product_tips);
    }

    /**
     * 更新附近商品内容，从缓存和网络分开
     * 
	 * @param longitude 经度
     * @param latitude 纬度
     */
    private void loadNearbyProducts(String longitude,String latitude){
    	String nearbyResult = null;
        // Only the first matching cached row is used. The cached list is bound only if it parses
        // into a succeeded result, and a null data list leaves the list empty.
        List<CommonVo> nearbyVos = cacheDb.findByColumns(nearbyCacheParams);
        if(nearbyVos !=null && nearbyVos.size()>0){
            CommonVo vo = nearbyVos.get(0);
            nearbyResult = vo.getData();
            if(nearbyResult != null ){
            	RestResult<List<ProductsResult>> result = JsonHelper.fromJson(nearbyResult, new TypeToken<RestResult<List<ProductsResult>>>() {}.getType());
                if(result!=null&&result.isSucceed()){
                    nearbyProducts.clear();
                    List<ProductsResult> resultProducts = result.getData();
                    if(resultProducts !=null){
                	    nearbyProducts.addAll(resultProducts);
                    }
                    nearbyAdapter.notifyDataSetChanged();
                    // Resets the outer scroll to the top after the list height changes.
                    detailScrollView.smoothScrollTo(0, 0);
                }
            }
        }
        //提交请求，更新附近商品
        if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)){
            //更新周边商品信息
            Request_Params params = new Request_Params(true);
            // Asks for the first page of at most 4 products near the given position.
            params.put("page_no","1");
            params.put("page_size", "4");
            //必须保证经度和纬度均不为空
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            HttpHelper.post(this, AppConfig.productListUrl, params, new LoadingResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // The old row is removed whenever onSuccess fires. A new row holding the raw
                    // response is saved only when it parses and reports success.
                    cacheDb.deleteByColumns(nearbyCacheParams);
                    RestResult<List<ProductsResult>> result = JsonHelper.fromJson(response, new TypeToken<RestResult<List<ProductsResult>>>() {}.getType());
                    if (result != null) {
                        if (result.isSucceed()) {
                            nearbyProducts.clear();
                            List<ProductsResult> prodcuts = result.getData();
                            if (prodcuts != null) {
                                nearbyProducts.addAll(prodcuts);
                            }
                            // 加入缓存
                            CommonVo commonVo = new CommonVo();
                            commonVo.setAty("product_detail_activity");
                            commonVo.setData(response);
                            commonVo.setRefrence_id(productId);
                            commonVo.setData_type("product_near_by");
                            cacheDb.save(commonVo);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    nearbyAdapter.notifyDataSetChanged();
                    detailScrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }
    
    /**
     * 绑定房型分组。
     * 
     */
    @SuppressLint("InflateParams")
	protected void bindSkuGroups(final ProductGetResult result) {
        // Groups of skus keyed by an int; the divider v_detail is shown only when at least one
        // group exists.
        SparseArray<List<ProductSku>> skuByGroup = result.getSkuByGroup();
        
        if(skuByGroup.size() > 0){
        	hotelDetailPage.findViewById(R.id.v_detail).setVisibility(View.VISIBLE);
        } else {
        	hotelDetailPage.findViewById(R.id.v_detail).setVisibility(View.GONE);
        }

        // Clearing first matters because bindProduct may run twice (cache, then network); without
        // it the groups would be duplicated.
        skuGroupLayout.removeAllViews();
		
		// Square logo side: a third and a half of the screen width minus 32dp. For example, 1080px
		// at density 3 gives 1080/3.5 = 308.57 minus 96 = 212.57, cast to 212.
		final int roomTypeLogoWH = (int) ((AppUtils.screenWidth / 3.5) - AppUtils.dpToPx(ProductHotelDetailActivty.this.context, 32));
        
		// valueAt walks the groups by index, which for a SparseArray follows ascending key order.
		for (int m = 0; m < skuByGroup.size(); m++) {
			
			LinearLayout roomTypeGroup = (LinearLayout)this.getLayoutInflater().inflate(R.layout.view_tickets_sku_group, skuGroupLayout, false);
			TextView roomTypeGroupName = (TextView)roomTypeGroup.findViewById(R.id.tv_group_name);
			final LinearLayout roomTypeProductLayout = (LinearLayout)roomTypeGroup.findViewById(R.id.ll_ticket_product);
			List<ProductSku> skus  = skuByGroup.valueAt(m);
			RelativeLayout roomTypeTicketRow = (RelativeLayout)roomTypeGroup.findViewById(R.id.rl_ticket);
			roomTypeTicketRow.setOnClickListener(clickListener);
			final MyTextView roomTypeTagView = (MyTextView)roomTypeGroup.findViewById(R.id.tv_ticket_tag);
			
			// Flips the group open or closed based on the arrow glyph text; if the text is neither
			// arrow, the arrow is set to empty and visibility is unchanged.
			roomTypeTicketRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String arrow = "";
                    //当前的箭头
                    String tag =roomTypeTagView.getText().toString();
                    if(getResources().getString(R.string.ico_arrows_down).equals(tag)){
                        arrow = getResources().getString(R.string.ico_arrows_up);
                        roomTypeProductLayout.setVisibility(View.VISIBLE);
                    }else if(getResources().getString(R.string.ico_arrows_up).equals(tag)){
                        arrow = getResources().getString(R.string.ico_arrows_down);
                        roomTypeProductLayout.setVisibility(View.GONE);
                    }
                    roomTypeTagView.setText(arrow);
				}
			});
			
			// One row per sku in the group, added to that group's roomTypeProductLayout, which the
			// arrow row shows or hides.
			for(int i = 0; i < skus.size(); i++){
	            // Inflated without a parent, so the logo size is set explicitly below instead of
	            // coming from the layout's root params.
	            View view = LayoutInflater.from(context).inflate(R.layout.item_room_type,null);
	            ImageView logoView = (ImageView)view.findViewById(R.id.iv_logo);//房型的logo
	            TextView roomTypeNameView = (TextView)view.findViewById(R.id.tv_type_name);
	            LinearLayout tagsView = (LinearLayout)view.findViewById(R.id.ll_tags);
	            TextView roomTypePriceView = (TextView)view.findViewById(R.id.tv_type_price);
	            Button bookButton = (Button)view.findViewById(R.id.btn_order);
	            
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(roomTypeLogoWH, roomTypeLogoWH);
	            logoView.setLayoutParams(params);
	            final ProductSku sku = skus.get(i);//一个sku
	            
	            // The group title is taken from the first sku of the group.
	            if(i == 0){
	            	roomTypeGroupName.setText(sku.getGroup_name());
	            }
	            
	            String logoRsUrl = sku.getLogo_rsurl();
                ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(logoRsUrl), logoView, options);
                roomTypeNameView.setText(sku.getSku_name());
                BigDecimal salePrice = sku.getSale_price();
                // With no sale price, the currency icon is hidden and the product_no_price text is
                // shown instead.
                if (salePrice != null) {
                    roomTypePriceView.setText(salePrice.toString());
                } else {
                	view.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                    roomTypePriceView.setText(getResources().getString(R.string.product_no_price));
                }
                
                // One params instance with a 6dp right margin is shared by every tag in this row.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, 0, AppUtils.dpToPx(ProductHotelDetailActivty.this.context, 6), 0);
                List<SkuDetail> details = sku.getDetails();
                // Assumes each sku has at least one detail; only the first detail supplies the
                // tags and the hotel flag.
                final SkuDetail detail = details.get(0);
                // Up to three tags, for bed type, meal and network; each empty value is skipped,
                // so a detail with only a bed type yields one tag.
                if(!TextUtils.isEmpty(detail.getBed_type())){
                	TextView tagView = (TextView)LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
                	tagView.setLayoutParams(params1);
                	tagView.setText(detail.getBed_type());
                	tagsView.addView(tagView);
                }
                if(!TextUtils.isEmpty(detail.getWith_meal())){
                	TextView tagView = (TextView)LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
                	tagView.setLayoutParams(params1);
                	tagView.setText(detail.getWith_meal());
                	tagsView.addView(tagView);
                }
                if(!TextUtils.isEmpty(detail.getNet_type())){
                	TextView tagView = (TextView)LayoutInflater.from(context).inflate(R.layout.textview_room_type_tag, null);
                	tagView.setLayoutParams(params1);
                	tagView.setText(detail.getNet_type());
                	tagsView.addView(tagView);
                }
                
                bookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sales occasion is read from the bound result at click time and must
                        // pass DialogHelper.checkReservationAccess before the order screen opens.
                        final int salesOccasion = result.getSales_occasion_id();
                        if (DialogHelper.checkReservationAccess(ProductHotelDetailActivty.this, salesOccasion)) {
                            Intent intent = new Intent();
                            intent.setClass(context, ProductSingleOrderActivty.class);
                            intent.putExtra("sku_id", sku.getId());
                            intent.putExtra("occasion_id", salesOccasion);
                            // is_hotel is true only when the first detail's base type equals
                            // "hotel".
                            intent.putExtra("is_hotel",
                                    "hotel".equals(sku.getDetails().get(0).getBase_type()));
                            startActivity(intent);
                        }
                    }
                });
                // Skus with is_need_reserve == 1 get the green background and the label "预售"; all
                // others get "预订". Both use the sku's salable flag.
                if(sku.getIs_need_reserve() == 1){
                	bookButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);
                	AppUtils.setBookButtonState(bookButton, sku.isSalable(), false, "预售");
                }else {
                	AppUtils.setBookButtonState(bookButton, sku.isSalable(), false, "预订");
                }
                
                roomTypeProductLayout.addView(view);
            }

			skuGroupLayout.addView(roomTypeGroup);
			
		}
	}


    /**
     * 加载商家的门票、住房套餐
     *
     * @param merchantId
     */
    private void loadHotelTickets(final long merchantId) {
        String cacheResult = null;
        // Same cache-then-network pattern as the nearby list, but keyed by hotelTicketCacheParams
        // and bound through bindHotelTickets.
        List<CommonVo> cacheResults = cacheDb.findByColumns(hotelTicketCacheParams);
        if (cacheResults != null && cacheResults.size() > 0) {
            CommonVo vo = cacheResults.get(0);
            cacheResult = vo.getData();
            if (cacheResult != null) {
                RestResult<List<ProductGetResult>> comboResult = JsonHelper.fromJson
                        (cacheResult, new TypeToken<RestResult<List<ProductGetResult>>>() {
                        }.getType());
                if (comboResult != null && comboResult.isSucceed()) {
                    bindHotelTickets(comboResult.getData());
                }
            }
        }
        Request_Params params = new Request_Params(false);
        // Requests up to 10 products of this merchant whose base type is "set".
        params.put("page_size", "10");
        params.put("merchant_id", String.valueOf(merchantId));
        params.put("base_type", "set");
        HttpHelper.post(context, AppConfig.productListUrl, params, new LoadingResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);

                // The cached row is removed on every successful HTTP response; it is rewritten
                // only when the body parses and reports success.
                cacheDb.deleteByColumns(hotelTicketCacheParams);
                RestResult<List<ProductGetResult>> result = JsonHelper.fromJson
                        (response, new TypeToken<RestResult<List<ProductGetResult>>>() {
                        }.getType());
                if (result != null && result.isSucceed()) {
                    bindHotelTickets(result.getData());
                    // 加入缓存
                    CommonVo commonVo = new CommonVo();
                    commonVo.setAty("product_detail_activity");
                    commonVo.setData(response);
                    commonVo.setRefrence_id(productId);
                    commonVo.setData_type("product_ticket_hotel");
                    cacheDb.save(commonVo);
                }
            }
        });
    }

    /**
     * 套餐里的门票和住房
     *
     * @param products
     */
    @SuppressLint("InflateParams")
	private void bindHotelTickets(List<ProductGetResult> products) {
        // The section is visible only for a non-null, non-empty list; an empty or null list hides
        // it and the loop below adds nothing.
        if (products != null && products.size() > 0) {
            hotelTicketLayout.setVisibility(View.VISIBLE);
        } else {
            hotelTicketLayout.setVisibility(View.GONE);
        }
        // Cleared before rebuilding because cached and network results both come through here.
        hotelTicketContainer.removeAllViews();

        for (int i = 0; products != null && i < products.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hotel_and_ticket, null);
            ImageView banner = (ImageView) view.findViewById(R.id.iv_logo);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView price = (TextView) view.findViewById(R.id.tv_price);
            TextView coin = (TextView) view.findViewById(R.id.tv_coin);
            int coinNum = 0;
            view.findViewById(R.id.tv_price_tag).setVisibility(View.VISIBLE);

            //加载图片
            final ProductGetResult product = products.get(i);
            String bannerUrl = product.getBanner_rsurl();
            ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(bannerUrl), banner, options);

            String productName = product.getProduct_name();
            BigDecimal salePrice = product.getSale_price();
            if (productName == null) {
                productName = "";
            }
            name.setText(productName);
            if (salePrice != null) {
                price.setText(salePrice.toString());
            } else {
                view.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
                price.setText(getResources().getString(R.string.product_no_price));
            }
            // Coin limit: logged-in VIP uses vip_coin_limit, logged-in non-VIP uses
            // mem_coin_limit, and logged-out uses vip_coin_limit. With vip 20 and mem 10, a guest
            // sees 20 and a plain member sees 10.
            if(ApplicationWeekend.isLoggedIn(context)){
                if(ApplicationWeekend.isVipMember()){
                    coinNum = product.getVip_coin_limit();
                }else{
                    coinNum = product.getMem_coin_limit();
                }
            }else{
                coinNum = product.getVip_coin_limit();//vip会员，最高抵现
            }
            // The coin label is shown only for a positive limit, for example "优币减20".
            if(coinNum > 0){
                coin.setVisibility(View.VISIBLE);
                coin.setText("优币减" + coinNum);
            }else{
                coin.setVisibility(View.GONE);
            }

            // Opens the package detail screen for this row's product; product is a final local, so
            // each row keeps its own id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductPackageDetailV6Activity.class);
                    intent.putExtra("productId", product.getId());
                    startActivity(intent);
                }
            });
            hotelTicketContainer.addView(view);
        }
    }




    /**
     * 读取缓存的商品详情，并从网络获取后更新缓存
     */
    private void saveIconToCache() {
        // Reset on each call. It becomes true only if a cached row parses to a non-null product.
        hasCachedProduct = false;
        // Skipping the read when noCache is set makes onStart bind nothing, so the page waits for
        // the network.
        if (!noCache) {
			List<CommonVo> cacheResults = cacheDb.findByColumns(detailCacheParams);
			if (cacheResults != null && cacheResults.size() > 0) {
				CommonVo vo = cacheResults.get(0);
				String cacheResult = vo.getData();
				RestResult<ProductGetResult> result = JsonHelper.fromJson(cacheResult, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				// Assigns the product field as a side effect; the cached result's succeed flag is
				// not checked here, only non-null data.
				if (result != null && ((product = result.getData()) != null)) {
					hasCachedProduct = true;
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		// The session id is sent only when logged in, and is left out otherwise.
		if(ApplicationWeekend.isLoggedIn(this)){
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
        }
		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onStart() {
				super.onStart();
				if (hasCachedProduct) {
					// 如果有缓存则优先使用缓存填充页面
					bindProduct(product);
				}
			}

			/**
			 * 获取的内容必须是一个json字符串，否则认为酒店已下架
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				super.onSuccess(statusCode, headers, response);
				// 尝试更新缓存
				cacheDb.deleteByColumns(detailCacheParams);

				RestResult<ProductGetResult> result = JsonHelper.fromJson(response, new TypeToken<RestResult<ProductGetResult>>() {
				}.getType());
				// product is reassigned here. If the call succeeds but data is null, product
				// becomes null and the off-shelf view is shown instead.
				if (result != null && result.isSucceed() && (product = result.getData()) != null) {
					bindProduct(product);
					// 加入缓存
					if (!noCache) {
						CommonVo commonVo = new CommonVo();
						commonVo.setData_id(productId);
						commonVo.setData(response);
						commonVo.setAty("product_detail_activity");
						cacheDb.save(commonVo);
					}
				} else {
					// 商品已下架, 显示下架内容
					showProductOffShelf();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (error != null) {
					if (error.getCause() instanceof UnknownHostException) {
						if (!hasCachedProduct) { // 完全无网，有缓存内容则不跳转
							Intent intent = new Intent(context, NoNetActivity.class);
							intent.putExtra("intent", getIntent());
							startActivity(intent);
							finish();
						}
					}
				}
			}
		});
    }

    /**
     * 显示下架提示，并禁用其他相关按钮
     */
    private void showProductOffShelf() {
        setTitle("无产品");
        setRight1Button(false);
        detailScrollView.setVisibility(View.GONE);
        hotelDetailPage.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
    }


    /**
     * 获取到服务端的数据后加载页面
     *
     * @param hotelProduct 商品详情
     */
    private void bindProduct(final ProductGetResult hotelProduct) {
        // 显示相关的组合
        bindSkuGroups(hotelProduct);
        //加载优惠的酒店，门票
        loadHotelTickets(hotelProduct.getMerchant_id());
        //加载这个酒店附近的商品
        loadNearbyProducts(hotelProduct.getLongitude(),hotelProduct.getLatitude());

        //加载评论
        ((ProductCommentView)commentPage).loadTravelNotes(hotelProduct.getId());
        //加载banner
        String bannerUrl = AppUtils.resizeImageUrl(hotelProduct.getBanner_rsurl(), 720, 405);//宽高 比
        // The URL is resized to 720 by 405, the same reference ratio used for the banner height in
        // initWeiboApi.
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(bannerUrl), bannerImage, options);
        productNameView.setText(hotelProduct.getProduct_name() == null? "" : hotelProduct.getProduct_name());
        
        // A null tag string hides the row. Otherwise it is split on commas and at most the first
        // three are shown, so "a,b,c,d" shows a, b and c.
        if(hotelProduct.getTags() == null){
        	tagsLayout.setVisibility(View.GONE);
        } else {
        	tagsLayout.setVisibility(View.VISIBLE);
        	tagsLayout.removeAllViews();
        	String[] tags = hotelProduct.getTags().split(",");
        	for(int i = 0; i < tags.length && i < 3; i++){
        		String tag = tags[i];
        		TextView tagView = new TextView(this);
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		// setMargins takes pixels, so this is a raw 10px gap, unlike the dp-converted
        		// margin used for room tags.
        		params.setMargins(0, 0, 10, 0);
        		tagView.setLayoutParams(params);
        		tagView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
        		tagView.setText(tag);
        		tagsLayout.addView(tagView);
        	}
        }
        
        addressButton.setText(hotelProduct.getMerchant_address() == null ? "" : hotelProduct.getMerchant_address());
        phoneButton.setText(hotelProduct.getMerchant_mobile() == null ? "":hotelProduct.getMerchant_mobile());
        
        // With no price, the currency icon is hidden and the product_no_price text is shown; it is
        // shown again when a later bind has a price.
        BigDecimal salePrice = hotelProduct.getSale_price();
        if (salePrice == null) {
            hotelDetailPage.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
            salePriceView.setText(getResources().getString(R.string.product_no_price));
        } else {
            hotelDetailPage.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
            salePriceView.setText(salePrice.toString());
        }
        // The displayed type name comes from the StateConst.ProductType mapped from the product's
        // base type.
        typeView.setText(StateConst.ProductType.value(hotelProduct.getBase_type()).getName());
        // Same coin rule as in bindHotelTickets: VIP or logged-out uses the VIP limit, and a
        // logged-in non-VIP uses the member limit.
        int coinNum = 0;
        if(ApplicationWeekend.isLoggedIn(context)){
            if(ApplicationWeekend.isVipMember()){
                coinNum = hotelProduct.getVip_coin_limit();
            }else{
                coinNum = hotelProduct.getMem_coin_limit();
            }
        }else{
            coinNum = hotelProduct.getVip_coin_limit();//vip会员，最高抵现
        }
        if(coinNum > 0){
            coinLayout.setVisibility(View.VISIBLE);
        	// With a positive coin limit, the seckill block is hidden and the coin block is shown
        	// in its place.
        	hotelDetailPage.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
        	hotelDetailPage.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
            // Both texts are format strings filled with the same coin number.
            coinNumView.setText(String.format(getResources().getString(R.string.detail_bi_num), String.valueOf(coinNum)));
            coinMsgView.setText(String.format(getResources().getString(R.string.detail_bi_msg), String.valueOf(coinNum)));
        }else{
            coinLayout.setVisibility(View.GONE);
        }
        productNoView.setText("产品编号：" + hotelProduct.getProduct_no());
        // Raised above the banner, which shares the same parent layout.
        productNoView.bringToFront();
        
        String feature = hotelProduct.getProduct_desc() == null ? "" : hotelProduct.getProduct_desc();
        // The charset is given both as the default encoding and in the MIME type passed to
        // loadDataWithBaseURL.
        productDetailWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A null description becomes an empty string, so the web view always receives a wrapped
        // document.
        productDetailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(feature),"text/html; charset=UTF-8", "UTF-8", null);
        
        // Each of the three parts falls back to an empty string before the parts are combined into
        // one HTML document for the notes web view.
        String costInclude = hotelProduct.getCost_explain() == null ? "" : hotelProduct.getCost_explain(); 
        String know = hotelProduct.getBuy_know() == null? "" : hotelProduct.getBuy_know();
        String warmHint = hotelProduct.getWarm_prompt() == null? "" : hotelProduct.getWarm_prompt();
        knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        knowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(costInclude,know,warmHint),"text/html; charset=UTF-8", "UTF-8", null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request code 110 with RESULT_OK is acted on here, by reloading the comment list.
    	switch (requestCode) {
		case 110:
			if(resultCode == RESULT_OK){
				((ProductCommentView)commentPage).refreshComments();
			}
			break;

		default:
			break;
		}
    }

  //设置收藏菜单的图标
	public void setFavoriteState(boolean isFavoted) {
		// Requires favoriteMenuItem to exist; it is called right after the more menu is built and
		// from the favorite callback.
		if (isFavoted) {
			favoriteMenuItem.setText(context.getResources().getString(R.string.ico_favorites_sel));
		} else {
			favoriteMenuItem.setText(context.getResources().getString(R.string.ico_favorites));
		}
	}

	/**
	 * 页面点击事件处理
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		@SuppressLint("InflateParams")
		public void onClick(View v) {

			// A fresh Intent for each click; only the cases that start an activity configure it.
			Intent intent = new Intent();

			switch (v.getId()) {
			case R.id.btn_supplier_address://显示酒店地址
				if (product != null) {
					// The map screen opens only when both coordinates are present, and gets the
					// merchant address as a label.
					if(product.getLongitude() != null && product.getLatitude() != null){
						intent.setClass(context, LocationActivity.class);
						intent.putExtra("lat", product.getLatitude());
						intent.putExtra("lng", product.getLongitude());
						intent.putExtra("address", product.getMerchant_address());
						startActivity(intent);
					}
				}
				break;
			case R.id.btn_phone_number://直接转入拨打电话
				if (product != null && !StringUtils.isBlank(product.getMerchant_mobile())) {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					intent.setAction(Intent.ACTION_DIAL);// 启动拨打电话的activity
					intent.setData(Uri.parse("tel:" + product.getMerchant_mobile()));// 要拨打的电话
					context.startActivity(intent);
				}
				break;
			case R.id.rl_know:
				// Toggles the notes body and switches the arrow to match its new visibility.
				if(knowContentLayout.getVisibility() == View.GONE){
					knowContentLayout.setVisibility(View.VISIBLE);
					knowArrowView.setText(getResources().getString(R.string.ico_arrows_up));
				}else {
					knowContentLayout.setVisibility(View.GONE);
					knowArrowView.setText(getResources().getString(R.string.ico_arrows_down));
				}
				break;
			case R.id.rl_hotel_ticket:
				// Same glyph-based toggle as the sku groups: the arrow text decides whether the
				// ticket list opens or closes.
				String arrow = "";
				//当前的箭头
	            String tag =hotelTicketTagView.getText().toString();
	            if(getResources().getString(R.string.ico_arrows_down).equals(tag)){
	                arrow = getResources().getString(R.string.ico_arrows_up);
	                hotelTicketContainer.setVisibility(View.VISIBLE);
	            }else if(getResources().getString(R.string.ico_arrows_up).equals(tag)){
	                arrow = getResources().getString(R.string.ico_arrows_down);
	                hotelTicketContainer.setVisibility(View.GONE);
	            }
	            hotelTicketTagView.setText(arrow);
				break;
			case R.id.tv_top_product:
				// These indices match the order in which pages were added to the ViewPager.
				pager.setCurrentItem(0);// 切换当前显示的页面
				break;
			case R.id.tv_top_detail:
				pager.setCurrentItem(1);// 切换当前显示的页面
				break;
			case R.id.tv_top_comment:
				pager.setCurrentItem(2);// 切换当前显示的页面
				break;
			case R.id.tv_seckill_login://点击登陆超级秒杀
				// Not logged in opens login for result with code 105; logged in only shows a
				// toast.
				if (!ApplicationWeekend.isLoggedIn(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					startActivityForResult(intent, 105);
				} else {
					ToastUtils.showToast(context, "您已登录！");
				}
				break;
			case R.id.btn_right1: // 更多
				// The menu does nothing until a product is bound, because the favorite state is
				// read from it.
				if (product == null) {
					break;
				}
				// The menu is inflated once; its items route back to this same listener, and the
				// favorite icon is set from is_favored == 1.
				if(moreMenuWindow == null){
					moreMenuWindow = (LTriangleWindow) LayoutInflater.from(context).inflate(R.layout.lvtrianglewindow,null);
	    			moreMenuWindow.setRadio(5);
					favoriteMenuItem = (MyTextView)moreMenuWindow.findViewById(R.id.tv_favorites);
					favoriteMenuItem.setOnClickListener(this);
					moreMenuWindow.findViewById(R.id.tv_share).setOnClickListener(this);
					setFavoriteState(product.getIs_favored() == 1);
				}
					moreMenuWindow.show(v);
				break;
			case R.id.tv_favorites: // 收藏后，再变成已收藏状态
				// Logged-out users are sent to login with flag 200 and nothing is toggled.
				if (!ApplicationWeekend.isLoggedIn(context)) {
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("trunFlag", 200);
					startActivity(intent);
				} else {
					// The current state is passed in, so the toggler works from whether the
					// product is already favored.
					FavoriteToggler.toggleFavorite(product.getIs_favored()==1, Long.toString(productId), context,
						new FavoriteToggler.FavoriteCallback() {
							@Override
							public void onFavoriteChanged(boolean success,
														  boolean isFavored) {
								// On success, the icon, the product flag and a bus event are
								// updated, and the cached detail JSON is rewritten on a separate
								// thread using detailCacheParams.
								if (success) {
									setFavoriteState(isFavored);
									product.setIs_favored(isFavored ? 1 : 0);
									BusEvent.FavorEvent favorEvent = new BusEvent.FavorEvent();
									favorEvent.setAdd(isFavored);
									favorEvent.setProductId(productId);
									Bus.getDefault().post(favorEvent);
									//更新下缓存
									Thread updateCache = new Thread(new ProductCacheUpdateTask(product,cacheDb,detailCacheParams));
									updateCache.start();
								}
                            }
                        });
				}
				// The menu closes and the more glyph is reset whether or not the user was logged
				// in.
				if (moreMenuWindow != null) {
					moreMenuWindow.dismiss();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share: //分享出去的内容
				// The share link is formatted from detailUrl with the product's base type and id,
				// along with its name, feature text and logo.
				if(product != null){
					rightButtonResId = R.string.ico_till;
				    showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(),product.getId()), product.getProduct_name(),product.getProduct_feature(),
					product.getLogo_rsurl());
					if (moreMenuWindow != null) {
						moreMenuWindow.dismiss();
					}
					setRight1Button(getResources().getString(R.string.ico_till));
				}
				break;
            }
		}
    }
}
