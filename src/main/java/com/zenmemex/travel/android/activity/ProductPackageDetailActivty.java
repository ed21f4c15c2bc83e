/*
 * Shows a travel package product across three swipeable pages: package info, an HTML detail page
 * and comments. On the first onResume, InitTask reads the intent extras and builds the cache keys
 * off the UI thread. It then builds every view in saveIconToCache, calls loadDetail and starts the
 * comment load. loadDetail binds a cached product straight away and then fetches a fresh one, and
 * bindProduct fills the header, coin limits, feature, detail and notice WebViews, the SKU groups
 * (via renderSkus) and the nearby list (via loadNearby). Shared fields such as product,
 * supplierMap and personCount carry state between rendering and the click listeners, which handle
 * tabs, the favorite/share popup, supplier info, notices and booking.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenmemex.travel.android.utils.FavoriteToggler;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.product.ProductGetResult;
import com.zenmemex.travel.android.vo.product.ProductSku;
import com.zenmemex.travel.android.vo.product.SkuDetail;
import com.zenmemex.travel.android.vo.product.SkuVirtual;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPackageDetailActivty extends ShareDetailActivity {
	/**
	 * Comment entity type for products, passed with productId to ProductCommentView.loadComments.
	 */
	private final static long commentType = StateConst.CommentEntityType.PRODUCT.getValue();
	private long productId;
	/**
	 * Set to true inside InitTask, so onResume runs initialization only once per activity
	 * instance.
	 */
	private boolean loaded;
	/**
	 * Created in InitTask.doInBackground; it must exist before saveIconToCache, which attaches it
	 * to the tabs, the right button and the layouts.
	 */
	private ClickListener clickListener;
	private ViewPager viewPager;
	// 商品信息
	private ImageView bannerView;		//	产品图片
	private TextView productNameText;	// 产品名称
	private LinearLayout tagsLayout;	// 产品标签
	private TextView productNoText;		// 产品编号
	private TextView adultNumText;			//成人数
	private TextView childNumText;		//儿童
	private TextView defaultPrice;		//套餐最低价格
	private TextView typeText;			// 产品类型名称
	private LinearLayout orientationLayout;// 成人及儿童布局
	private MyTextView favoriteIcon;	
	// 商品购买须知
	private RelativeLayout supplierLayout;	//供应商信息布局
	
	private MyListView nearbyList;
	/**
	 * Keyed by merchant id, keeping the first SkuDetail seen for each merchant; renderSkus
	 * rebuilds it and the supplier click sends it to SupplierInfoActivity.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long, SkuDetail> supplierMap = new HashMap<Long, SkuDetail>();
	// 产品特色推荐
	private LinearLayout featureLayout;
	private WebView featureWebView;
	// 商品推荐
	private ScrollView scrollView;
	private LinearLayout nearbyLayout;
	/**
	 * Backing list of nearbyAdapter; it is changed in place with clear/addAll so the adapter sees
	 * updates after notifyDataSetChanged.
	 */
	private List<ProductsResult> nearbyProducts = new ArrayList<>();
	private ProductAdapter3 nearbyAdapter;
	// 套餐使用须知 、费用说明、购买须知
	private WebView knowWebView;
	private RelativeLayout knowLayout;
	private LinearLayout knowContent;
	private MyTextView knowIcon;
	/**
	 * Created on the first right-button click, when a product is loaded, and reused afterwards.
	 */
	private LTriangleWindow popupWindow;
	// 商品数据
	private ProductGetResult product;
	/**
	 * True when a cached product was parsed; it decides whether onStart binds early and whether a
	 * host-lookup failure sends the user to NoNetActivity.
	 */
	private boolean cacheShown;
	private CommonVoDao commonVoDao;
	/**
	 * Column filters (aty, data_id) for the cached detail row; also handed to
	 * ProductCacheUpdateTask after a favorite change.
	 */
	private Map<String, Object> detailCacheKey = new HashMap<String, Object>();
	/**
	 * Column filters (aty, refrence_id, data_type) for the cached nearby list; they match the
	 * fields set when that row is saved.
	 */
	private Map<String, Object> nearbyCacheKey = new HashMap<String, Object>();
	/**
	 * From the "no_cache" intent extra; when true the detail cache is neither read nor written,
	 * though the nearby cache is still used.
	 */
	private boolean noCache;
	private View detailView; //第二个界面的视图
	private WebView detailWebView;	//存放商品详情页面的webview界面
	private View commentView;//存商品评论的View
	private LinearLayout skuGroupLayout;//存放各种group的布局
	private LinearLayout topLayout;
	private View packageView; //界面一的布局
	private TextView topProductTab;		// 产品
	private TextView topDetailTab;		// 详情	
	private TextView topCommentTab;		// 评论
	private View topProductLine;
	private View topDetailLine;
	private View topCommentLine;

	private TextView tipsText;			//商品的温馨提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views and data are built later by InitTask, started from
		// onResume.
		setContentView(R.layout.activity_product_detail_new);	
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Initialization runs once; later resumes keep the views and data already built.
		if (!loaded) {
			new InitTask().execute();
		}
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void saveIconToCache() {
		// Replaces the title area with the three-tab layout; the tab views are looked up from the
		// returned view.
		View topView = replaceTop(R.layout.view_product_top);// 更改过上层的布局
		//编辑标题栏中的内容
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_till));
		// Right-button clicks go to clickListener, so InitTask must have created it before this
		// method runs.
		setRight1Button(clickListener);		
		topProductTab = (TextView) topView.findViewById(R.id.tv_top_product);
		topDetailTab = (TextView) topView.findViewById(R.id.tv_top_detail);
		topCommentTab = (TextView) topView.findViewById(R.id.tv_top_comment);
		topProductLine = topView.findViewById(R.id.v_top_product);
		topDetailLine = topView.findViewById(R.id.v_top_detail);
		topCommentLine = topView.findViewById(R.id.v_top_comment);
		topProductTab.setOnClickListener(clickListener);
		topDetailTab.setOnClickListener(clickListener);
		topCommentTab.setOnClickListener(clickListener);
		// topMarks and topTabs follow the page order of viewList (0 product, 1 detail, 2 comment),
		// so TabPageChangeListener can highlight the pair for the page index.
		List<View> topMarks = new ArrayList<View>();
		topMarks.add(topProductLine);
		topMarks.add(topDetailLine);
		topMarks.add(topCommentLine);
		List<TextView> topTabs = new ArrayList<TextView>();
		topTabs.add(topProductTab);
		topTabs.add(topDetailTab);
		topTabs.add(topCommentTab);
		// Pages are inflated without a parent because ViewPagerAdapter attaches them when the
		// pager asks for them.
		packageView =  getLayoutInflater().inflate(R.layout.activity_product_package_detail, null);	
		detailView = getLayoutInflater().inflate(R.layout.view_product_detail, null);
		commentView =  new ProductCommentView(this);
		detailWebView = (WebView) detailView.findViewById(R.id.wv_product_detail);
		
		// 套餐须知内容
		knowWebView = (WebView)packageView.findViewById(R.id.wv_product_know);
		// 商品详情：使用须知
		knowLayout = (RelativeLayout) packageView.findViewById(R.id.rl_know);
		knowLayout.setOnClickListener(clickListener);
		knowContent = (LinearLayout) packageView.findViewById(R.id.ll_know);
		knowIcon = (MyTextView) packageView.findViewById(R.id.tv_ico_know);

		//将所有View加入ViewPager中并且将其设置到TabChangeListener中
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		List<View> viewList = new ArrayList<View>();
		viewList.add(packageView);
		viewList.add(detailView);
		viewList.add(commentView);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		// A limit of 3 keeps all three pages alive, so the WebViews and the comment view keep
		// their content while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this, topMarks, topTabs));

		// 商品基本信息
		topLayout = (LinearLayout) packageView.findViewById(R.id.layout_product_top);
		bannerView = (ImageView) topLayout.findViewById(R.id.iv_banner);
		// Fits a 720x405 box to the screen width; only index 1, the height, is applied, so the
		// banner keeps that aspect ratio at its layout width.
		int[] bannerSize = AppUtils.computeScaledSize(AppUtils.screenWidth,
				AppUtils.screenWidth, 720, 405);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
		params.height = bannerSize[1];
		bannerView.setLayoutParams(params);
		orientationLayout =  (LinearLayout) packageView.findViewById(R.id.ll_orientation);
		productNameText = (TextView) packageView.findViewById(R.id.tv_product_name);
		tagsLayout = (LinearLayout) packageView.findViewById(R.id.ll_tags);
		defaultPrice = (TextView) packageView.findViewById(R.id.tv_sale_price);
		baseTypeText = (TextView) packageView.findViewById(R.id.tv_base_type);
		skuGroupLayout =  (LinearLayout) packageView.findViewById(R.id.ll_sku_group);
		// 套餐优惠：购买人数
		adultNumText = (TextView) packageView.findViewById(R.id.tv_adult_num);
		childNumText = (TextView) packageView.findViewById(R.id.tv_child_num);
		typeText = (TextView) packageView.findViewById(R.id.tv_type);
		baseTypeText.setText("自助游");
		productNoText = (TextView) topLayout.findViewById(R.id.tv_product_no);
		// Raises the product number above the banner inside topLayout so it stays visible over the
		// image.
		productNoText.bringToFront();
		// 供应商信息
		supplierLayout = (RelativeLayout) packageView
				.findViewById(R.id.rl_supplier_info);
		supplierLayout.setOnClickListener(clickListener);
		// 商品推荐
		featureLayout = (LinearLayout) packageView.findViewById(R.id.ll_feature);
		
		featureIcon = (MyTextView) packageView.findViewById(R.id.tv_feature_ico);
		featureIcon.setText(getResources().getString(R.string.ico_zan) + " 星途推荐");
		nearbyLayout = (LinearLayout) packageView.findViewById(R.id.ll_near_by);
		nearbyList = (MyListView) packageView.findViewById(R.id.lv_nearby_product);
		nearbyList.setOnItemClickListener(new NearbyItemClickListener());
		// The adapter holds nearbyProducts and nearbyLayout; loadNearby later refills the list and
		// notifies the adapter.
		nearbyList.setAdapter(nearbyAdapter = new ProductAdapter3(this, nearbyProducts,
				ImageLoader.getInstance(), options, nearbyLayout));
		// 滚动区域与温馨提示
		scrollView = (ScrollView)packageView.findViewById(R.id.sv_detail);
		tipsText = (TextView) packageView.findViewById(R.id.tv_product_tips);
	}
	/**
	 * 按分组显示所有套餐
	 * @param result
	 */
	@SuppressLint("InflateParams")
	private void renderSkus(ProductGetResult result) {
		// bindProduct can run twice (cached product, then server product), so earlier groups and
		// suppliers are cleared to avoid duplicates.
		skuGroupLayout.removeAllViews();
		supplierMap.clear();
		// Holds each SKU's sale price inside the loop; after the loop it is reused for the lowest
		// price.
		BigDecimal price = new BigDecimal(0);
		List<BigDecimal> prices = new ArrayList<>(); //存储所有套餐的价格
		// SparseArray keeps its keys in ascending order, so groups render in order of group key.
		SparseArray<List<ProductSku>> tab = result.getSkuByGroup();
		for(int j = 0; j < tab.size(); j++){
			//分组进行布局
			LinearLayout groupItem = (LinearLayout) getLayoutInflater().inflate(R.layout.view_package_sku_group, skuGroupLayout,false);	
			TextView tab_group = (TextView) groupItem.findViewById(R.id.tv_group_name);
			LinearLayout itemPackage = (LinearLayout) groupItem.findViewById(R.id.ll_item_package);
			List<ProductSku> list = tab.valueAt(j);//取出每个组的详细组信息
			for(int c = 0 ; c < list.size();c++){
				ProductSku item = list.get(c);
				// The group header takes the group name of its first SKU.
				if(c == 0){//获取第一次时的组信息
					tab_group.setText(item.getGroup_name());
				}
				View skuItem = LayoutInflater.from(context).inflate(R.layout.item_package_view, null);
				//页面显示不同的字段
				MyTextView tab_package_ico =(MyTextView) skuItem.findViewById(R.id.tv_product_detail);
				setRightDrawable(R.string.ico_doublearrows_down, tab_package_ico, 12, R.color.icon);
				LinearLayout hideLayout = (LinearLayout) skuItem.findViewById(R.id.ll_product_detail);
				Button bookButton = (Button) skuItem.findViewById(R.id.btn_order);
				TextView tv_package_no = (TextView) skuItem.findViewById(R.id.tv_package_no);
				TextView tv_name = (TextView) skuItem.findViewById(R.id.tv_name);
				TextView tv_adult_num = (TextView) skuItem.findViewById(R.id.tv_adult_num);
				TextView tv_child_num = (TextView) skuItem.findViewById(R.id.tv_child_num);
				TextView tv_package_sale_price = (TextView) skuItem.findViewById(R.id.tv_package_sale_price);
				TextView tv_package_desc = (TextView) skuItem.findViewById(R.id.tv_package_desc);
				LinearLayout ll_sale_price = (LinearLayout)skuItem.findViewById(R.id.ll_sale_price);
				LinearLayout ll_desc = (LinearLayout) skuItem.findViewById(R.id.ll_desc);
				LinearLayout ll_package_product = (LinearLayout) skuItem.findViewById(R.id.ll_package_product);
				TextView tv_desc_tag = (TextView) skuItem.findViewById(R.id.tv_desc_tag);
				// Measures the tag with no size limits and then makes it square with the larger
				// side; for example 40x24 becomes 40x40.
				tv_desc_tag.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				int descW = tv_desc_tag.getMeasuredWidth();
				int descH = tv_desc_tag.getMeasuredHeight();
				int side = Math.max(descW, descH);
				ViewGroup.LayoutParams layoutParams = tv_desc_tag.getLayoutParams();
				layoutParams.width = side;
				layoutParams.height = side;
				tv_desc_tag.setLayoutParams(layoutParams);
				
				boolean hasHotel = false;
				List<SkuDetail> skuDetails = item.getDetails();
				// A null details list is skipped, and the SKU then has no physical items.
				for (int n = 0; skuDetails != null && n < skuDetails.size(); n++) {
					SkuDetail detail = skuDetails.get(n);
					// Only the first detail per merchant is kept, so later SKUs with the same
					// merchant do not replace it.
					if (!supplierMap.containsKey(detail.getMerchant_id())) {
						supplierMap.put(detail.getMerchant_id(), detail);
					}
					View viewItem = LayoutInflater.from(context).inflate(R.layout.package_product_view,null);//获取单个布局
					
					TextView viewText = (TextView) viewItem.findViewById(R.id.tv_name);//名称
					MyTextView viewIco= (MyTextView) viewItem.findViewById(R.id.mtv_base_type);//类型图标
					TextView viewCount= (TextView) viewItem.findViewById(R.id.tv_count);//数量
					TextView viewKow = (TextView) viewItem.findViewById(R.id.tv_know);//使用须知
					TextView viewSpec = (TextView) viewItem.findViewById(R.id.tv_desc);//描述
					// 数量
					viewCount.setText((detail.getGoods_name() == null ? ""
							: ("ticket".equals(detail.getBase_type()) && detail.getBs_product_count() != null ? detail.getGoods_name()
									+ "    " + detail.getBs_product_count().toString() + "张"
									: detail.getGoods_name())));
					// 名称
					viewText.setText(detail.getMerchant_name() == null ? ""
							: detail.getMerchant_name());
					// 使用说明	
					if (detail.getTake_notice() == null) {
						viewItem.findViewById(R.id.ll_know).setVisibility(View.GONE);
					} else {
						viewItem.findViewById(R.id.ll_know).setVisibility(View.VISIBLE);
						viewKow.setText(detail.getTake_notice());
					}
					// 描述
					if (detail.getDetail_desc() == null) {
						viewItem.findViewById(R.id.ll_desc).setVisibility(View.GONE);
					} else {
						viewItem.findViewById(R.id.ll_desc).setVisibility(View.VISIBLE);
						viewSpec.setText(detail.getDetail_desc());
					}
					// icon
					viewIco.setText(AppUtils.getIconForType(getResources(),
							detail.getBase_type()));
					//添加单个布局
					if ("hotel".equals(detail.getBase_type())) {
						//把第一步中隐藏的文字重新设置
						TextView tv_know_text = (TextView) viewItem.findViewById(R.id.tv_know_text);
						tv_know_text.setText("拿房须知：");
						LinearLayout layout = (LinearLayout) skuItem
								.findViewById(R.id.ll_package_product_hotel);
						hasHotel = true;
						// A child count of 1 means this is the first hotel item, so its top
						// divider is hidden.
						if(layout.getChildCount()==1){
							viewItem.findViewById(R.id.v_top_line).setVisibility(View.GONE);
						}
						layout.addView(viewItem, layout.getChildCount()-1);// 插入到酒店类型
						layout.setVisibility(View.VISIBLE);
					} else {
						// The first item in the plain product list hides its top divider; later
						// ones keep it as a separator.
						if(ll_package_product.getChildCount()==0){
							viewItem.findViewById(R.id.v_top_line).setVisibility(View.GONE);
						}
						ll_package_product.addView(viewItem);
					}
				}
				// The hotel container is hidden for SKUs with no hotel detail.
				if(!hasHotel){
					skuItem.findViewById(R.id.ll_package_product_hotel).setVisibility(View.GONE);
				}
				// 虚拟项目
				List<SkuVirtual> virtuals = item.getVirtuals();
				// Virtual items are added after the physical non-hotel items in the same list, and
				// their notice row is always hidden.
				for(SkuVirtual virtual : virtuals ){
					View viewItem = LayoutInflater.from(context).inflate(
							R.layout.package_product_view, null);
					TextView viewText = (TextView) viewItem.findViewById(R.id.tv_name);// 名称
					MyTextView viewIco = (MyTextView) viewItem
							.findViewById(R.id.mtv_base_type);// 类型图标
					TextView viewCount = (TextView) viewItem
							.findViewById(R.id.tv_count);// 数量
					LinearLayout knowlayout = (LinearLayout) viewItem.findViewById(R.id.ll_know);
					knowlayout.setVisibility(View.GONE);//虚拟项目没有使用须知，将其隐藏掉
					TextView viewDesc = (TextView) viewItem.findViewById(R.id.tv_desc);// 描述
					// 数量
					viewCount.setText((virtual.getItem_count() == null ? ""
							: virtual.getItem_count()));
					// 名称
					viewText.setText(virtual.getItem_name() == null ? ""
							: virtual.getItem_name());
					// 描述
					String desc = virtual.getRemarks();
					// Unlike the detail description, which is hidden only on null, remarks are
					// hidden when null or empty.
					if (TextUtils.isEmpty(desc)) {
						viewItem.findViewById(R.id.ll_desc).setVisibility(
								View.GONE);
					} else {
						viewItem.findViewById(R.id.ll_desc).setVisibility(
								View.VISIBLE);
						viewDesc.setText(desc);
					}
					// icon
					viewIco.setText(AppUtils.getIconForType(getResources(),
							virtual.getBase_type()));
					// 添加单个布局
					if (ll_package_product.getChildCount() == 0) {
						viewItem.findViewById(R.id.v_top_line).setVisibility(
								View.GONE);
					}
					ll_package_product.addView(viewItem);		
				}
				// Letters restart in each group: c=0 gives 'A' (65), c=1 gives 'B', c=2 gives 'C'.
				tv_package_no.setText("套餐" + (char)(c + 65));
				//套餐主信息
				tv_name.setText(item.getSku_name() == null ? "" : item.getSku_name());
				// personCount is a field that counts each SKU's nonzero adult or child count
				// across everything rendered; once it exceeds 2, orientationLayout turns vertical.
				if (item.getUsable_adult_count() == 0) {
					tv_adult_num.setVisibility(View.GONE);
				} else {
					personCount++;
				}
				tv_adult_num.setText(Integer.toString(item.getUsable_adult_count()) + "成人");
				if (item.getUsable_child_count() == 0) {
					tv_child_num.setVisibility(View.GONE);
				} else {
					personCount++;
				}
				// Child text gets a "+" only when the adult text is visible: 2 adults and 1 child
				// show "2成人" then "+1儿童"; 0 adults and 1 child show only "1儿童".
				tv_child_num.setText((tv_adult_num.getVisibility() == View.VISIBLE ? "+"
						: "")
						+ Integer.toString(item.getUsable_child_count())
						+ "儿童");
				// A null price hides the price icon, shows the no-price string and is left out of
				// the lowest-price search.
				price = item.getSale_price();
				if (price == null) {//当价格为空的时候
					skuItem.findViewById(R.id.tv_ico_price).setVisibility(View.GONE);
					tv_package_sale_price.setText(getResources().getString(R.string.product_no_price));		
				} else {
					skuItem.findViewById(R.id.tv_ico_price).setVisibility(View.VISIBLE);
					prices.add(price);
					tv_package_sale_price.setText(price.toString());
				}
				if (personCount > 2) {
					orientationLayout.setOrientation(LinearLayout.VERTICAL);
				}
				//套餐描述
				if (item.getSku_desc() == null) {
					ll_desc.setVisibility(View.GONE);
				} else {
					tv_package_desc.setText(Html.fromHtml(item.getSku_desc()));// 描述
				}
				/**
				 * 下拉出现相关的商品情况
				 */
				tab_package_ico.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (hideLayout.getVisibility() == View.VISIBLE) {
							setRightDrawable(
									R.string.ico_doublearrows_down,
									tab_package_ico, 12,
									R.color.icon);
							hideLayout.setVisibility(View.GONE);
						} else if (hideLayout.getVisibility() == View.GONE) {
							setRightDrawable(
									R.string.ico_doublearrows_up,
									tab_package_ico, 12,
									R.color.icon);
							hideLayout.setVisibility(View.VISIBLE);
						}										
					}
				});
				//根据是否为默认的不同加以显示
				if(c == 0){
					hideLayout.setVisibility(View.VISIBLE);
					setRightDrawable(
							R.string.ico_doublearrows_up,
							tab_package_ico, 12,
							R.color.icon);
				}else{
					setRightDrawable(
							R.string.ico_doublearrows_down,
							tab_package_ico, 12,
							R.color.icon);
					hideLayout.setVisibility(View.GONE);
				}
				// 预订按钮
				bookButton.setOnClickListener(new MClickListener(item,hasHotel));
				if (personCount > 2) {
					orientationLayout.setOrientation(LinearLayout.VERTICAL);
				}
				//根据是否需要预定设置按钮的样式
				if(item.getIs_need_reserve()==1){//需要预订的sku套餐时
					bookButton.setBackgroundResource(R.drawable.btn_login_click_green_drawable);   
					AppUtils.setBookButtonState(bookButton, item.isSalable(), false, "    预售    ");
				}else{//不需要预订时
					AppUtils.setBookButtonState(bookButton, item.isSalable(),
							false, null);
				}
				//添加一个单个套餐到所有组列表中
				itemPackage.addView(skuItem, c);
				
			}
			//添加一个布局分组到分组布局中	
			skuGroupLayout.addView(groupItem);
		}
		//取所有套餐中的最低价格
		price = new BigDecimal(0);
        for(int i = 0; i < prices.size(); i++){
            if(i == 0){
                price = prices.get(0); //初始化价格为列表第一个位置
            }else if(price.compareTo(prices.get(i)) == 1){ //比较当前价位最低位置的价格
                price = prices.get(i);
            }
        }
        // Written only when the lowest price is above zero; with no priced SKU, defaultPrice keeps
        // its current text.
        if(price.compareTo(new BigDecimal(0)) == 1) defaultPrice.setText(price.toString());
	}

	private void loadNearby(String longitude, String latitude) {
		// Any cached nearby list is shown first, so the section fills before, or without, the
		// network.
		List<CommonVo> cacheList = commonVoDao.findByColumns(nearbyCacheKey);
		if (cacheList != null && cacheList.size() > 0) {
			String data = cacheList.get(0).getData();
			if (data != null) {
				RestResult<List<ProductsResult>> restResult = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(data, new TypeToken<RestResult<List<ProductsResult>>>() {}.getType());
				if (restResult != null && restResult.isSucceed()) {
					nearbyProducts.clear();
					List<ProductsResult> products = restResult.getData();
					if (products != null) {
						nearbyProducts.addAll(products);
					}
					nearbyAdapter.notifyDataSetChanged();
					scrollView.smoothScrollTo(0, 0);
				}
			}
		}
		// Without coordinates no request is made and only the cached list, if any, is shown.
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			return;
		}
		// Asks for the first page of 4 products near the product's coordinates.
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "4");
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		HttpHelper.post(this, AppConfig.productListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The old cached row is deleted on every success callback, but a new one
						// is saved only when the result parses and succeeds.
						commonVoDao.deleteByColumns(nearbyCacheKey);
						RestResult<List<ProductsResult>> restResult = (RestResult<List<ProductsResult>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<ProductsResult>>>() {}.getType());
						if (restResult != null && restResult.isSucceed()) {
							nearbyProducts.clear();
							List<ProductsResult> products = restResult.getData();
							if (products != null) {
								nearbyProducts.addAll(products);
							}
							// The saved row's aty, refrence_id and data_type match nearbyCacheKey,
							// so the next findByColumns finds it.
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("product_detail_activity");
							commonVo.setData(content);
							commonVo.setRefrence_id(productId);
							commonVo.setData_type("product_near_by");
							commonVoDao.save(commonVo);
						}
					}

					@Override
					public void onFinish() {
						// Refreshes the list and scrolls to the top whether the request succeeded
						// or not.
						super.onFinish();
						nearbyAdapter.notifyDataSetChanged();
						scrollView.smoothScrollTo(0, 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 110 with RESULT_OK reloads the comments on the comment page.
		switch (requestCode) {
			case 110:
				if (resultCode == RESULT_OK) {
					((ProductCommentView)commentView).refreshComments();
				}
				break;
		}
	}
	
	private void loadDetail() {
		// Reset on each load so a stale flag from an earlier call cannot trigger the early bind.
		cacheShown = false;
		if (!noCache) {
			List<CommonVo> cacheList = commonVoDao.findByColumns(detailCacheKey);
			if (cacheList != null && cacheList.size() > 0) {
				// A cached row counts once its data field parses to a product; isSucceed is not
				// checked for cached data.
				RestResult<ProductGetResult> restResult = (RestResult<ProductGetResult>) JsonHelper.fromJson(cacheList.get(0).getData(), new TypeToken<RestResult<ProductGetResult>>() {}.getType());
				if (restResult != null) {
					product = restResult.getData();
					if (product != null) {
						cacheShown = true;
					}
				}
			}
		}
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(productId));
		// The session id is sent only when logged in, e.g. so the result can carry the user's
		// favorite state.
		if (ApplicationWeekend.isLoggedIn(this)) {
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		HttpHelper.post(context, AppConfig.productGetUrl, params, new LoadingResponseHandler((Activity)context, true) {

			@Override
			public void onStart() {
				super.onStart();
				// Binds the cached product when the request starts, so content is visible while it
				// is in flight.
				if (cacheShown) {
					bindProduct(product);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String content) {
				super.onSuccess(statusCode, headers, content);
				// The cached detail is removed before parsing, so a failed response leaves no
				// cached detail.
				commonVoDao.deleteByColumns(detailCacheKey);
				RestResult<ProductGetResult> result = (RestResult<ProductGetResult>) JsonHelper
						.fromJson(
								content,
								new TypeToken<RestResult<ProductGetResult>>() {
								}.getType());
				if (result != null && result.isSucceed()) {
					product = result.getData();
					if (product != null) {
						bindProduct(product);
						// Saved with data_id and aty, matching detailCacheKey; skipped when
						// no_cache was requested.
						if (!noCache) {
							CommonVo commonVo = new CommonVo();
							commonVo.setData_id(productId);
							commonVo.setData(content);
							commonVo.setAty("product_detail_activity");
							commonVoDao.save(commonVo);
						}
					} else {
						// A successful response with no data, or a failed result, shows the
						// no-product state.
						showNoProduct();
					}
				} else {
					showNoProduct();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Only a failure caused by UnknownHostException with nothing from cache sends the
				// user to NoNetActivity; it passes the current intent as an extra and finishes
				// this screen.
				if (error != null && error.getCause() instanceof UnknownHostException
						&& !cacheShown) {
					Intent intent = new Intent(context, NoNetActivity.class);
					intent.putExtra("intent", getIntent());
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Assigned in saveIconToCache together with the other views.
	 */
	private TextView baseTypeText;
	private MyTextView featureIcon;
	
	/**
	 * Runs once for a cached product and again for the server product, so each step replaces
	 * rather than appends (tags, feature WebView, SKU groups).
	 */
	private void bindProduct(ProductGetResult product) {
		// 附近推荐
		loadNearby(product.getLongitude(), product.getLatitude());
		((ProductCommentView)commentView).loadTravelNotes(product.getId());
		// 商品头部
		String logoUrl = AppUtils.resizeImageUrl(
				product.getBanner_rsurl(), 720.0F, 405.0F);
		ImageLoader.getInstance().displayImage(logoUrl, bannerView, options);
		productNameText.setText(product.getProduct_name() == null ? "" : product.getProduct_name());
		if (product.getTags() == null) {
			tagsLayout.setVisibility(View.GONE);
		} else {
			tagsLayout.setVisibility(View.VISIBLE);
			tagsLayout.removeAllViews();
			// Tags are comma-separated and at most the first three are shown, e.g. "a,b,c,d" shows
			// a, b and c.
			String[] tags = product.getTags().split(",");
			for (int i = 0; i < tags.length && i < 3; i++) {
				TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 10, 0);
				textView.setLayoutParams(params);
				textView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
				textView.setText(tags[i]);
				tagsLayout.addView(textView);
			}
		}
		typeText.setText(StateConst.ProductType.value(product.getBase_type()).getName());
		productNoText.setText("产品编号：" + product.getProduct_no());
		// 可用币
		TextView biNumText = (TextView) packageView.findViewById(R.id.tv_bi_num);
		TextView biMsgText = (TextView) packageView.findViewById(R.id.tv_bi_msg);
		LinearLayout canUseCoinLayout=(LinearLayout)packageView.findViewById(R.id.ll_can_use_coin);
		// Logged-in VIP members get the VIP coin limit, other logged-in users get the member
		// limit, and logged-out users see the VIP limit.
		int limitCoin;
		if (ApplicationWeekend.isLoggedIn(context)) {
			if (ApplicationWeekend.isVipMember()) {
				limitCoin = product.getVip_coin_limit();
			} else {
				limitCoin = product.getMem_coin_limit();
			}
		} else {
			limitCoin = product.getVip_coin_limit();
		}
		// A positive limit shows the coin rows and hides the seckill row; zero or less hides the
		// coin rows.
		if (limitCoin > 0) {
			canUseCoinLayout.setVisibility(View.VISIBLE);
			packageView.findViewById(R.id.ll_seckill).setVisibility(View.GONE);
			packageView.findViewById(R.id.ll_coin).setVisibility(View.VISIBLE);
			biNumText.setText(String.format(getResources().getString(com.zenmemex.travel.android.R.string.detail_bi_num), String.valueOf(limitCoin)));
			biMsgText.setText(String.format(getResources().getString(com.zenmemex.travel.android.R.string.detail_bi_msg), String.valueOf(limitCoin)));
		} else {
			packageView.findViewById(R.id.ll_coin).setVisibility(View.GONE);
			canUseCoinLayout.setVisibility(View.GONE);
		}
		// 产品特色
		String product_feature = product.getProduct_feature();
		// The feature WebView is created and added only once; later binds just load new HTML into
		// it.
		if(featureWebView == null){
			featureWebView = new WebView(context);
			featureWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			featureWebView.setHorizontalScrollBarEnabled(false);
			featureWebView.setVerticalScrollBarEnabled(false);
			featureLayout.addView(featureWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		featureWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(product_feature), "text/html; charset=UTF-8", "UTF-8", null);
		// 套餐列表
		renderSkus(product);		
		// 商品详情
		String studyText = product.getProduct_desc() == null ? ""
				: product.getProduct_desc();
		detailWebView.getSettings().setDefaultTextEncodingName("UTF-8");  //设置编码 
		detailWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(studyText), "text/html; charset=UTF-8", "UTF-8", null);
		// 套餐使用须知
		String costText = product.getCost_explain() == null ? ""
				: product.getCost_explain();
		String knowText = product.getBuy_know() == null ? "" : product.getBuy_know();
		String tipsLargeText = product.getWarm_prompt() == null ? ""
						: product.getWarm_prompt();
		knowWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Cost explanation, purchase notice and warm prompt are combined into one HTML document,
		// with null fields becoming empty strings.
		knowWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(costText, knowText, tipsLargeText), "text/html; charset=UTF-8", "UTF-8", null);
	}

	private void showNoProduct() {
		// Shown when the server returns no product: the right button is hidden, the scroll area is
		// removed and the ll_product_xiajia view is shown.
		setTitle("无产品");

		setRight1Button(false);

		scrollView.setVisibility(View.GONE);
		packageView.findViewById(R.id.ll_product_xiajia).setVisibility(View.VISIBLE);
	}
	
	/**
	 * favoriteIcon exists only after the popup is built, so this is called from the btn_right1
	 * case after that assignment or from the favorite callback.
	 */
	public void setFavorite(boolean isFavorited) {
		if (isFavorited) {
			favoriteIcon.setText(context.getResources().getString(
					R.string.ico_favorites_sel));
		} else {
			favoriteIcon.setText(context.getResources().getString(
					R.string.ico_favorites));
		}
	}

	/**
	 * A single instance handles clicks for the tabs, the right button, the popup rows, the
	 * supplier row and the notice header.
	 */
	class ClickListener implements View.OnClickListener {
		
		// 第一屏点击事件

		@SuppressLint("InflateParams")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 收藏或取消收藏商品
			case R.id.tv_favorites:
				// Logged-out users go to LoginActivity with trunFlag 200; the favorite state is
				// not changed.
				if (!ApplicationWeekend.isLoggedIn(context)) {
					Intent toLoginIntent = new Intent();
					toLoginIntent.setClass(context, LoginActivity.class);
					toLoginIntent.putExtra("trunFlag", 200);
					startActivity(toLoginIntent);
				} else {
					// The current is_favored value decides whether to add or remove, and the
					// product id is sent as a string.
					FavoriteToggler.toggleFavorite(product.getIs_favored() == 1, Long.toString(productId), context, new FavoriteToggler.FavoriteCallback() {
						@Override
						public void onFavoriteChanged(boolean success, boolean on) {
							// On success the icon and the in-memory product are updated, a
							// FavorEvent is posted on the bus and the cached detail is rewritten
							// on a new thread.
							if (success) {
								setFavorite(on);
								product.setIs_favored(on ? 1 : 0);
								BusEvent.FavorEvent event = new BusEvent.FavorEvent();
								event.setAdd(on);
								event.setProductId(productId);
								Bus.getDefault().post(event);
								new Thread(new ProductCacheUpdateTask(product, commonVoDao, detailCacheKey)).start();
							}
						}
					});
				}
				// The popup is dismissed and the right-button icon reset whether or not the toggle
				// has finished.
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				setRight1Button(getResources().getString(R.string.ico_till));
				break;
			case R.id.tv_share:
				// 分享
				if (product != null) {
					rightButtonResId = R.string.ico_till;
					showShareMenu(String.format(AppConfig.detailUrl, product.getBase_type(), product.getId()),
							product.getProduct_name(),
							product.getProduct_feature(),
							product.getLogo_rsurl());
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
				}
				break;
			//点击显示供应商的详细信息
			case R.id.rl_supplier_info:
				Intent intent = new Intent();
				intent.setClass(ProductPackageDetailActivty.this,
						SupplierInfoActivity.class);
				// supplierMap is a HashMap, which is Serializable, so it can travel as an intent
				// extra.
				intent.putExtra("all_supplier", (Serializable) supplierMap);
				startActivity(intent);
				break;
			case R.id.btn_right1:
				if (product == null) {
					break;
				}
				// The popup is built on the first click; its favorite and share rows reuse this
				// listener.
				if (popupWindow == null) {
					popupWindow = (LTriangleWindow) LayoutInflater.from(context)
							.inflate(R.layout.lvtrianglewindow, null);
					popupWindow.setRadio(5);
					popupWindow.setPad(10);
					favoriteIcon = (MyTextView) popupWindow
							.findViewById(R.id.tv_favorites);
					favoriteIcon.setOnClickListener(this);
					popupWindow.findViewById(R.id.tv_share)
							.setOnClickListener(this);
					setFavorite(product.getIs_favored() == 1);		
				}
				popupWindow.show(v);
				break;
			// 使用须知
			case R.id.rl_know:
				// Toggles the notice content and flips its arrow icon.
				if (knowContent.getVisibility() == View.GONE) {
					knowContent.setVisibility(View.VISIBLE);
					knowIcon.setText(getResources().getString(
							R.string.ico_arrows_up));
				} else {
					knowContent.setVisibility(View.GONE);
					knowIcon.setText(getResources().getString(
							R.string.ico_arrows_down));
				}
				break;
			// Each tab selects the matching page index; the page-change listener then updates the
			// tab marks.
			case R.id.tv_top_product:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_top_detail:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_top_comment:
				viewPager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * doInBackground prepares the extras, the DAO and the cache keys; onPostExecute runs on the UI
	 * thread and does all view work.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loaded = true;
			// A missing extra gives productId 0.
			productId = getIntent().getLongExtra("productId", 0);
			noCache = getIntent().getBooleanExtra("no_cache", false);
			clickListener = new ClickListener();
			commonVoDao = new CommonVoDao(context);
			detailCacheKey.put("aty", "product_detail_activity");
			detailCacheKey.put("data_id", productId);
			nearbyCacheKey.put("aty", "product_detail_activity");
			nearbyCacheKey.put("refrence_id", productId);
			nearbyCacheKey.put("data_type", "product_near_by");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			saveIconToCache();
			// saveIconToCache must run before loadDetail and loadComments, because it creates the
			// views and the comment view they use.
			loadDetail();
			((ProductCommentView)commentView).loadComments(productId, commentType);
		}

	}

	/**
	 * Opens the order screen for one SKU, passing its sku_id and whether it has a hotel item.
	 */
	class MClickListener implements View.OnClickListener {

		private ProductSku sku;
		private boolean hasHotel;

		public MClickListener(ProductSku sku,boolean hasHotel) {
			this.sku = sku;
			this.hasHotel = hasHotel;
		}
		

		@Override
		public void onClick(View v) {
			/**
			 * 点击预定按钮将相关的数据传送到预定页面
			 */
			Intent intent = new Intent();
			intent.putExtra("sku_id", sku.getId());
			intent.putExtra("has_hotel", hasHotel);
			intent.setClass(context, ProductPackageOrderActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Accumulated by renderSkus to decide when orientationLayout switches to vertical.
	 */
	private int personCount = 0;
}
