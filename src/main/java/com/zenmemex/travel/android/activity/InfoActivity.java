/*
 * Runs the discover feed screen, which shows either a first-visit theme picker grid or a header
 * with an advert carousel and a row of column tabs above a content list. onCreate reads
 * preferences and calls handleBackPress, which picks between showFirstView and showTopView from
 * the first-read flag, the login state and the subscriptions in the stored member_info reply.
 * showTopView builds the header and list, then fills childColumns, builds the tabs and loads
 * recommended content, either directly or after fetching child columns. The list and tabs share
 * childColumns, contentList, pageNo, hasMore, loading and currentColumnId, and each reply handler
 * checks currentColumnId so it can drop results for a tab the user has already left. Recommended
 * content and adverts are first shown from the cacheDao copy of the last raw reply, then replaced
 * and re-cached when the network reply arrives.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.discover.InfoDetailActivity;
import com.zenmemex.travel.android.activity.discover.MultipleImgActivity;
import com.zenmemex.travel.android.activity.discover.ThemeAddActivity;
import com.zenmemex.travel.android.activity.discover.VideoInfoActivity;
import com.zenmemex.travel.android.adapter.ContentListAdapter;
import com.zenmemex.travel.android.adapter.InfoThemeAdapter;
import com.zenmemex.travel.android.common.CarouselController;
import com.zenmemex.travel.android.common.NetworkImageIndicatorView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AccountUtils;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.ChildColumnResponse;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.MemberSubscriptionResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for the discover screen; it is its own click listener for the start button, the skip
 * area and the add-tab link, all routed through onClick by view id.
 */
public class InfoActivity extends ChanelActivity implements View.OnClickListener{

	private RelativeLayout firstViewLayout;//第一次用户进入资讯部分的主题选择页
	
	private GridView themeGrid;//主题选择表格布局

	private Button startButton;
	
	private InfoThemeAdapter themeAdapter;//数据源适配器
	
	/**
	 * Shared by the theme grid adapter, the tab bar, the recommend request and ThemeAddActivity;
	 * it is changed in place with clear and addAll rather than reassigned.
	 */
	private List<ChildColumnResponse> childColumns=new ArrayList<ChildColumnResponse>();//二级栏目列表
	
	/**
	 * Refilled from each onSelectionsChanged callback and sent by saveThemes as entity_ids.
	 */
	private List<ChildColumnResponse> selectedColumns=new ArrayList<ChildColumnResponse>();//用户选中的栏目
	
	private CarouselController carouselController;//轮播图controller
	
	private RadioGroup themeRadioGroup;//主题分类切换控件
	
	/**
	 * One instance is reused for every tab after the first, giving each a left margin of
	 * horizontalPadding.
	 */
	private RadioGroup.LayoutParams radioLayoutParams;
	
	/**
	 * Both paddings are pixel values converted from dp in onCreate; buildColumnTabs uses
	 * horizontalPadding as a tab's top and bottom padding and verticalPadding as its left and
	 * right padding.
	 */
	private int horizontalPadding;
	
	private int verticalPadding;
	
	private PullToRefreshListView infoListView;//资讯内容list
	
	private ContentListAdapter infoAdapter;//资讯内容数据源适配器
	
	/**
	 * Created in showTopView and handed to infoAdapter, so both loaders must run only after
	 * showTopView; they clear and refill this same list.
	 */
	private List<ContentVo> contentList;//资讯内容列表
	
	/**
	 * Next page to request for a column tab; it advances only after a non-empty page and resets to
	 * 1 on every tab switch.
	 */
	private int pageNo=1;//分页当前页码
	
	private int pageSize=10;//分页每页大小
	
   /**
    * Sent as city_name with every content request.
    */
   private String cityName;
   
   /**
    * Local store of raw JSON replies, looked up and replaced by the pair of aty and data_type.
    */
   private CommonVoDao cacheDao;
   
	private boolean hasMore=true;//是否还有分页
	
	/**
	 * True while a column page request is in flight, so the last-item listener does not start a
	 * second one.
	 */
	private boolean loading;
	
	private int currentColumnId=-1;//当前展示的栏目id,-1表示推荐,确定用户滚动至底部时操作对象
	
	/**
	 * Filled from the stored member_info reply or from a fresh member reply; its entity ids and
	 * names become childColumns entries.
	 */
	private List<MemberSubscriptionResult> subscriptions=new ArrayList<MemberSubscriptionResult>();
   
	private boolean firstRead=true;//是否是初次阅读
	
	/**
	 * Loaded once here and passed to openUrl on carousel clicks and to setAdverts.
	 */
	private List<UrlMappingVo> urlMappings;

	/**
	 * Cache key for the recommend list: aty is set in onCreate and data_type in
	 * loadRecommendContent, and the same map is used to delete the old entry before saving a new
	 * one.
	 */
	Map<String,Object> requestParams = new HashMap<String,Object>();
	
	/**
	 * Loads mappings and the cache, prepares tab layout values and preferences, then lets
	 * handleBackPress choose the first screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
        // Read before any view is built, because carousel clicks and adverts need the mappings.
        urlMappings = new UrlMappingDao(this).findAll();
        cacheDao = new CommonVoDao(context);
        // Fixed part of the recommend cache key; loadRecommendContent adds data_type later.
        requestParams.put("aty", "info_list");
		radioLayoutParams=new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// Converts 16dp and 8dp to pixels for this device before any tab is built.
		horizontalPadding=AppUtils.dpToPx(this, 16);
		verticalPadding=AppUtils.dpToPx(this, 8);
		radioLayoutParams.leftMargin=horizontalPadding;
		cityName=(String) PreferencesHelper.getPreference(this, "city_name");
		// Defaults to true when the preference is missing, so a fresh install goes down the
		// first-visit branch.
		firstRead= (boolean) PreferencesHelper.getPreference(context, "first_read_discover",true);
		// Must run after cityName and firstRead are read, since the views it opens start requests
		// that use them.
		handleBackPress();
	}



	/**
	 * 根据是否初次访问以及登录状态初始化页面
	 */
	private void handleBackPress() {
		// Looked up here because showFirstView shows this layout and showTopView hides it,
		// whichever branch runs.
		firstViewLayout=(RelativeLayout) findViewById(R.id.rl_first_view);
		// For example, first read, logged in, and a stored reply with two subscriptions gives two
		// childColumns and showTopView(4); not first read and not logged in gives showTopView(3).
		if (firstRead) {
			if (!ApplicationWeekend.isLoggedIn(this)) {//第一次进入发现精彩,并且未登录
				showFirstView();
			}else {
				String member_info=(String) PreferencesHelper.getPreference(context, "member_info");
				if (member_info!=null) {
					RestResult<MemberInfoMode> result=JsonHelper.fromJson(member_info, new TypeToken<RestResult<MemberInfoMode>>() {}.getType());
					MemberInfoMode data=result.getData();
					subscriptions=data.getSubscriptions();;
					// A missing or empty subscription list means there are no chosen themes, so
					// the picker is shown.
					if (subscriptions==null||(subscriptions!=null&&subscriptions.size()<1)) {//第一次进入发现精彩,有登录信息,但没有二级主题
						showFirstView();
					}else {//第一次进入发现精彩,有登录信息,拥有二级主题
						// Each subscription becomes a tab entry: entity_id maps to column_id and
						// entity_name to column_name.
						for (MemberSubscriptionResult areadySubscription:subscriptions) {
							ChildColumnResponse alreadyChildColumn=new ChildColumnResponse();
							alreadyChildColumn.setColumn_id(areadySubscription.getEntity_id());
							alreadyChildColumn.setColumn_name(areadySubscription.getEntity_name());
							childColumns.add(alreadyChildColumn);
						}
						// Type 4 uses childColumns exactly as filled above, with no column fetch.
						showTopView(4);
					}
				}else{// no stored member reply yet: the subscriptions are unknown, so the picker shows
					showFirstView();
				}
			}
		}else{
			if (!ApplicationWeekend.isLoggedIn(this)) {//非第一次进入发现精彩,并且未登录
				showTopView(3);
			}else {
				String member_info=(String) PreferencesHelper.getPreference(context, "member_info");
				if (member_info!=null) {
					RestResult<MemberInfoMode> result=JsonHelper.fromJson(member_info, new TypeToken<RestResult<MemberInfoMode>>() {}.getType());
					MemberInfoMode data=result.getData();
					subscriptions=data.getSubscriptions();;
					if (subscriptions==null||(subscriptions!=null&&subscriptions.size()<1)) {//非第一次进入发现精彩,有登录信息,但没有二级主题
						showTopView(3);//猜你喜欢
					}else {//非第一次进入发现精彩,有登录信息,拥有二级主题
						for (MemberSubscriptionResult areadySubscription:subscriptions) {
							ChildColumnResponse alreadyChildColumn=new ChildColumnResponse();
							alreadyChildColumn.setColumn_id(areadySubscription.getEntity_id());
							alreadyChildColumn.setColumn_name(areadySubscription.getEntity_name());
							childColumns.add(alreadyChildColumn);
						}
						showTopView(4);
					}
				}else{//非第一次进入发现精彩,没有登录信息，则猜你喜欢
					showTopView(3);
				}
			}
		}
	}

	/**
	 * 显示首次访问的效果,记录主题选择,选中了主题后可以进入资讯页，也可以点击跳过按钮进入资讯页
	 */
	private void showFirstView() {
		setTop(false);
		firstViewLayout.setVisibility(View.VISIBLE);
		themeGrid=(GridView) findViewById(R.id.gv_theme);
		startButton=(Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
		findViewById(R.id.ll_pass).setOnClickListener(this);
		// The grid adapter receives the same childColumns list that loadChildColumns(1) appends to
		// below.
		themeAdapter=new InfoThemeAdapter(childColumns, context,true,new InfoThemeAdapter.ThemeSelectListener() {

			@Override
			public void onSelectionsChanged(List<ChildColumnResponse> selectedChildCols) {
				super.onSelectionsChanged(selectedChildCols);
				// The callback passes the whole current selection, so the list is replaced rather
				// than merged.
				selectedColumns.clear();
				selectedColumns.addAll(selectedChildCols);
				// Removing the last selected theme leaves size 0, which disables the start button
				// and turns it gray.
				if (selectedColumns.size()<1) {
					startButton.setEnabled(false);
					startButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gray_rounded_drawble_1));
				}else{
					startButton.setEnabled(true);
					startButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_login_click_orange_drawable));
				}
			}

			@Override
			public void onItemSelected(ChildColumnResponse childColumn) {
				super.onItemSelected(childColumn);
			}
			
		});
		themeGrid.setAdapter(themeAdapter);
		// Type 1 only appends the fetched columns and refreshes the grid; no tabs are built here.
		loadChildColumns(1);
		// The flag is cleared as soon as the picker opens, so the next visit goes to the tab view
		// even if nothing was saved.
		PreferencesHelper.putValues(context, new Object[]{"first_read_discover",false});
	}

	/**
	 * 获取一级栏目下的二级栏目
	 * @param type 类型:1填充首次访问的主题选择表格;2生成栏目标签并加载推荐内容
	 */
	private void loadChildColumns(final int type) {
		Request_Params params=new Request_Params(false);
		// Child columns are always requested under this fixed parent id.
		params.put("parent_id", "6200000");
		// Only the tab path (type 2) asks for hot_type 1; the picker path requests without it.
		if (type==2) {
			params.put("hot_type", 1);
		}
		HttpHelper.post(this, AppConfig.columnChildrenUrl, params, new LoadingResponseHandler((Activity) context,false) {

			@Override
			public void onSuccess(int statusCode, String content) {
				RestResult<List<ChildColumnResponse>> result=JsonHelper.fromJson(content, new TypeToken<RestResult<List<ChildColumnResponse>>>() {}.getType());
				if (result!=null&&result.isSucceed()) {
					// Callers reach type 1 only when childColumns holds no subscriptions, so the
					// grid ends up showing just the fetched columns.
					if (type==1) {
						childColumns.addAll(result.getData());
						themeAdapter.notifyDataSetChanged();
					}else if (type==2) {
						// The type 2 callers clear childColumns first, so the tabs and the
						// recommend request use only the fetched columns; on failure no tabs
						// beyond the existing ones are built.
						childColumns.addAll(result.getData());
						buildColumnTabs(childColumns);
						loadRecommendContent();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 显示发现精彩的顶部布局
	 */
	private void showTopView(final int type) {
		setTop(true);
		setLeftButton(false);
		setTitle("发现精彩");
		firstViewLayout.setVisibility(View.GONE);
		// The header holding the carousel and tabs is added to the list as a header view, so it
		// scrolls with the content.
		View inflate=getLayoutInflater().inflate(R.layout.view_info_top, null);
    	LinearLayout ll_carousel=(LinearLayout) inflate.findViewById(R.id.ll_carousel);
    	themeRadioGroup=(RadioGroup) inflate.findViewById(R.id.rg_theme);
    	inflate.findViewById(R.id.tv_add).setOnClickListener(this);
    	infoListView=(PullToRefreshListView) findViewById(R.id.prl_info);
    	infoListView.getRefreshableView().addHeaderView(inflate);
    	NetworkImageIndicatorView niiv_carousel=new NetworkImageIndicatorView(this){
			@Override
			public void onAdvertClick(AdvertResult advertResult) {
				String url=advertResult.getClick_url();
				AppUtils.openUrl(InfoActivity.this, url, urlMappings);
			}
		};
		// Index 1 of the scaled size is used as the height of both the carousel view and its
		// container.
		int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 720, 328);
		niiv_carousel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledSize[1]));
		LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams) ll_carousel.getLayoutParams();
		_params.height=scaledSize[1];
		ll_carousel.setLayoutParams(_params);
		ll_carousel.removeAllViews();
		ll_carousel.addView(niiv_carousel);
		niiv_carousel.setImageLoader(ImageLoader.getInstance(),options);
		carouselController=new CarouselController(niiv_carousel);
		carouselController.setAutoPlay(true);
		carouselController.setInterval(3000, 3000);
		// A fresh list and adapter are made on each call, replacing any earlier content.
		contentList=new ArrayList<ContentVo>();
		infoAdapter=new ContentListAdapter(context, contentList);
		// Pull-to-refresh is turned off; more pages load only through LastItemVisibleListener.
		infoListView.setMode(PullToRefreshBase.Mode.DISABLED);
		infoListView.setOnLastItemVisibleListener(new LastItemVisibleListener());
		infoListView.setAdapter(infoAdapter);
		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The header view sits at position 0, and with no data given to addHeaderView its
				// item comes back null, so the null check ignores header clicks.
				ContentVo item=(ContentVo) adapterView.getAdapter().getItem(position);
				if (item==null) {
					return;
				}
				// Type 1 opens a text detail, 2 a multiple-image page, and 3 a video page; any
				// other value does nothing.
				int consult_type = item.getConsult_type();
				if (consult_type == 1) {
					Intent intent=new Intent();
					intent.setClass(context, InfoDetailActivity.class);
					intent.putExtra("title", item.getTitle());
					intent.putExtra("source", item.getIntro1());
					intent.putExtra("create_time", AppUtils.formatDateTime(item.getCreate_time()));
					intent.putExtra("content", item.getContent());
					startActivity(intent);
				} else if (consult_type == 2) {
					Intent intent=new Intent();
					intent.setClass(context, MultipleImgActivity.class);
					intent.putExtra("imgs", item.getImages());
					intent.putExtra("content", item.getContent());
					startActivity(intent);
				} else if (consult_type == 3) {
					Intent intent=new Intent();
					intent.setClass(context, VideoInfoActivity.class);
					intent.putExtra("url", item.getPic_rsurl());
					intent.putExtra("content", item.getContent());
					startActivity(intent);
				}
			}
		});
		if (type==1) {//跳过主题选择，显示推荐栏目
			childColumns.clear();
			buildColumnTabs(childColumns);
			loadChildColumns(2);
		} else if (type==2) {//保存了选择的二级主题之后，进来
			// Type 2 follows loadMemberInfo(1), which has just stored the fresh member reply under
			// member_info.
			String member_info=(String) PreferencesHelper.getPreference(context, "member_info");
			if (member_info!=null) {
				RestResult<MemberInfoMode> result=JsonHelper.fromJson(member_info, new TypeToken<RestResult<MemberInfoMode>>() {}.getType());
				MemberInfoMode data=result.getData();
				List<MemberSubscriptionResult> subscriptions=data.getSubscriptions();
				if (subscriptions!=null&&subscriptions.size()>0) {
					childColumns.clear();
					for (MemberSubscriptionResult areadySubscription:subscriptions) {
						ChildColumnResponse alreadyChildColumn=new ChildColumnResponse();
						alreadyChildColumn.setColumn_id(areadySubscription.getEntity_id());
						alreadyChildColumn.setColumn_name(areadySubscription.getEntity_name());
						childColumns.add(alreadyChildColumn);
					}
					buildColumnTabs(childColumns);
					loadRecommendContent();
				}else {
					// With no stored subscriptions it falls back to the guess-you-like path; if
					// member_info is missing, only the adverts below load.
					showTopView(3);
				}
			}
		}else if (type==3) {//未登录或未选择二级主题，猜你喜欢
			childColumns.clear();
			buildColumnTabs(childColumns);
			loadChildColumns(2);
		}else if (type==4) {//从偏好设置中获取到了二级栏目
			// Type 4 expects handleBackPress to have filled childColumns already.
			buildColumnTabs(childColumns);
			loadRecommendContent();
		}
		// Adverts load for every type, including the recursive type 3 call from type 2.
		loadAdverts("mis_top_carousel");
	}

	/**
	 * 在头部加上“推荐”
	 */
	private List<ChildColumnResponse> prependRecommend(List<ChildColumnResponse> loadChildColumns) {
		// A new list is built so the caller's list is not changed; the recommend entry has a name
		// but no column id.
		List<ChildColumnResponse> childColumns=new ArrayList<>();
		ChildColumnResponse recommendColumn=new ChildColumnResponse();
		recommendColumn.setColumn_name("推荐");
		childColumns.add(recommendColumn);
		if (loadChildColumns!=null&&loadChildColumns.size()>0) {
			childColumns.addAll(loadChildColumns);
		}
		return childColumns;
	}

	/**
	 * 根据已选择的二级栏目顺序依次生成标题选择标签和切换点击事件
	 */
	private void buildColumnTabs(List<ChildColumnResponse> loadChildColumns) {
		themeRadioGroup.removeAllViews();
		// For example, [A, B] becomes [推荐, A, B], which gives three tabs with 推荐 checked.
		loadChildColumns=prependRecommend(loadChildColumns);
		for (int i = 0; i < loadChildColumns.size(); i++) {
			ChildColumnResponse childColumnResponse=loadChildColumns.get(i);
			RadioButton radioButton=new RadioButton(this);
			// The button is added to the group before being checked, so the group has given it an
			// id that check can use.
			themeRadioGroup.addView(radioButton);
			radioButton.setTag(childColumnResponse);
			// A drawable with a null bitmap hides the radio circle, leaving only the text as the
			// tab.
			radioButton.setButtonDrawable(new BitmapDrawable((Bitmap)null));
			radioButton.setPadding(verticalPadding, horizontalPadding, verticalPadding, horizontalPadding);
			radioButton.setTextSize(16f);
			radioButton.setText(childColumnResponse.getColumn_name());
			// Only the first tab is checked, and that happens before its listener is set, so no
			// load starts here; callers must call loadRecommendContent themselves.
			if (i>0) {
				radioButton.setLayoutParams(radioLayoutParams);
			}else{
				themeRadioGroup.check(radioButton.getId());
			}
			radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton view, boolean isChecked) {
					if (isChecked) {
						// The column comes from the tag, and the recommend tab is recognized by
						// its name text, because it has no column id set.
						ChildColumnResponse childColumnResponse=(ChildColumnResponse) view.getTag();
						//选择推荐，则显示推荐内容
						if (childColumnResponse.getColumn_name().equals("推荐")) {
							// Both branches reset paging so that the new tab starts at page 1 with
							// paging allowed.
							pageNo=1;
							hasMore=true;
							loadRecommendContent();
						}else{//展示用户自定义主题选择的内容
							pageNo=1;
							hasMore=true;
							loadColumnContent(childColumnResponse.getColumn_id());
						}
					}
				}
				
			});
			radioButton.setTextColor(getResources().getColorStateList(R.color.text_color_city_in_vip_more));
		}
	}

	/**
	 * 显示精彩推荐栏目下的内容
	 */
	private void loadRecommendContent() {
		// The -1 marker makes late column replies fail their id check and keeps the last-item
		// listener from paging.
		currentColumnId=-1;
		contentList.clear();
		infoAdapter.notifyDataSetChanged();
		requestParams.put("data_type", "recommend_list");
		// Any cached reply is shown at once, before the network answer arrives.
		List<CommonVo> list = cacheDao.findByColumns(requestParams);
		if (list != null && list.size()>0) {
			String val = list.get(0).getData();
			if (val != null) {
				RestResult<Map<String,List<ContentVo>>> result = JsonHelper.fromJson(val,new TypeToken<RestResult<Map<String,List<ContentVo>>>>(){}.getType());
				if (result != null && result.isSucceed()) {
					Map<String,List<ContentVo>> adsMap = result.getData();
					// The reply is a map of lists, and every entry's list is flattened into one
					// feed.
					for(Map.Entry<String,List<ContentVo>> entry : adsMap.entrySet()){
						contentList.addAll(entry.getValue());
					}
					//按创建时间倒序
					Collections.sort(contentList, new Comparator() {
						// Newest first: with create times 200 and 100, compare returns -1, so the
						// item at 200 comes first; equal times give 0.
						public int compare(Object o1, Object o2) {
							ContentVo first = (ContentVo) o1;
							ContentVo second = (ContentVo) o2;
							long firstTime = first.getCreate_time().getTime();
							long secondTime = second.getCreate_time().getTime();
							return firstTime > secondTime ? -1 : firstTime < secondTime ? 1 : 0;
						}
					});
					infoAdapter.notifyDataSetChanged();
				}
			}
		}
		Request_Params params=new Request_Params(false);
		params.put("city_name", cityName);//城市名
		params.put("hot_type", 1);//热点类型
		// Column ids go out as indexed keys column_id[0], column_id[1] and so on, in tab order.
		if (childColumns.size()>0) {//所属栏目id数组
			for (int i = 0; i < childColumns.size(); i++) {
				params.put("column_id["+i+"]", childColumns.get(i).getColumn_id());
			}
		}
		HttpHelper.post(this, AppConfig.contentBatchListUrl, params, new LoadingResponseHandler((Activity) context,false) {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The reply is used only if the recommend tab is still the current one.
				if (currentColumnId==-1) {
						//只接收精彩推荐栏目列表返回,切换栏目后忽略
						RestResult<Map<String,List<ContentVo>>> result=JsonHelper.fromJson(content, new TypeToken<RestResult<Map<String,List<ContentVo>>>>() {}.getType());
						if (result!=null) {
							if (result.isFailed()) {
								infoListView.onRefreshComplete();
							}else{
								// The list is cleared again because it may still hold the cached
								// items shown earlier.
								contentList.clear();
								if (result.getData()!=null&&result.getData().size()>0) {
									Map<String,List<ContentVo>> contMap=result.getData();
									for(Map.Entry<String,List<ContentVo>> entry : contMap.entrySet()){
										contentList.addAll(entry.getValue());
									}
									//按创建时间倒序
									Collections.sort(contentList, new Comparator() {
										public int compare(Object o1, Object o2) {
											ContentVo first = (ContentVo) o1;
											ContentVo second = (ContentVo) o2;
											long firstTime = first.getCreate_time().getTime();
											long secondTime = second.getCreate_time().getTime();
											return firstTime > secondTime ? -1 : firstTime < secondTime ? 1 : 0;
										}
									});
								}
								infoAdapter.notifyDataSetChanged();
								// The old cache entry is deleted, then the raw reply is saved
								// under the same key, even when its data is empty.
								cacheDao.deleteByColumns(requestParams);
								CommonVo commonVo = new CommonVo();
								commonVo.setAty("info_list");
								commonVo.setData(content);
								commonVo.setData_type("recommend_list");
								cacheDao.save(commonVo);
							}
						}
					}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}

	/**
	 * 显示某个二级主题下的内容,column_id用于确定当前展示的主题
	 */
	private void loadColumnContent(final int column_id) {
		// On page 1 the old column's items are cleared at once, so they do not stay on screen
		// while the request runs.
		if (pageNo==1) {
			contentList.clear();
			infoAdapter.notifyDataSetChanged();
		}
		// Set before the request so that the reply check below matches only this column.
		currentColumnId=column_id;
		Request_Params params=new Request_Params(false);
		params.put("city_name", cityName);//城市名
		params.put("page_no", pageNo);//当前页
		params.put("page_size", pageSize);//每页大小
		params.put("column_id", column_id);//所属栏目id
		// Cleared in onFinish, after the reply has been handled.
		loading=true;
		HttpHelper.post(this, AppConfig.contentListUrl, params, new LoadingResponseHandler((Activity) context,false) {

			@Override
			public void onSuccess(int statusCode, String content) {
				// A reply for a column the user has already left is dropped.
				if (currentColumnId==column_id) {
					//只接收当前栏目的列表返回,切换栏目后忽略
					RestResult<List<ContentVo>> result=JsonHelper.fromJson(content, new TypeToken<RestResult<List<ContentVo>>>() {}.getType());
					if (result!=null) {
						if (result.isFailed()) {
							infoListView.onRefreshComplete();
						}else{
							if (pageNo==1) {
								contentList.clear();
							}
							if (result.getData()!=null) {
								if (result.getData().size()>0) {
									// With pageSize 10, a reply with 10 items keeps hasMore true
									// and moves pageNo to 2, while 7 items set hasMore false; an
									// empty reply sets hasMore false and leaves pageNo as it is.
									hasMore=result.getData().size()>=pageSize;//只有当返回数据量大于等于每页大小，才可能出现分页
									pageNo++;//分页
									contentList.addAll(result.getData());
								} else {
									hasMore = false;
								}
							}
							infoAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Cleared in onFinish so paging can resume after both success and failure.
				loading=false;
			}
			
		});
	}
	
	/**
	 * 保存用户选择的主题
	 */
	private void saveThemes() {
		Request_Params params=new Request_Params(true);
		if (ApplicationWeekend.isLoggedIn(this)) {
			// The session id is sent only when the user is logged in.
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		if (selectedColumns.size()>0) {
			for (int i = 0; i < selectedColumns.size(); i++) {
				params.put("entity_ids["+i+"]", selectedColumns.get(i).getColumn_id());
			}
		}
		params.put("entity_type_id", 21);
		// Each selected column id is sent as entity_ids[i] in a GET request.
		HttpHelper.get(this, AppConfig.subscriptionSaveUrl, params, new LoadingResponseHandler((Activity) context,false) {

			@Override
			public void onSuccess(int statusCode, String content) {
				RestResult<Void> result=JsonHelper.fromJson(content, new TypeToken<RestResult>() {}.getType());
				if (result!=null) {
					if (result.isSucceed()) {
						ToastUtils.showToast(context, "保存成功");
						// On success the picker is hidden, and loadMemberInfo(1) then stores the
						// updated subscriptions and calls showTopView(2).
						firstViewLayout.setVisibility(View.GONE);
						loadMemberInfo(1);
					} else {
						ToastUtils.showToast(context, result.getRet_msg());
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}

	/**
	 * 加载会员信息，本地显示并保存在偏好设置中
	 */
	private void loadMemberInfo(final int type) {
		// The session is captured once and used both for the request and for saving the member.
		final String yoo_sessid = ApplicationWeekend.getSessionId(this);
		Request_Params params =new Request_Params(true);
		params.put("zenmemex_sessid", yoo_sessid);
		HttpHelper.post(this, AppConfig.memberGetUrl,params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				RestResult<MemberInfoMode> restResult = JsonHelper.fromJson(content, new TypeToken<RestResult<MemberInfoMode>>() {}.getType());
				if (restResult != null && restResult.isSucceed()) {
					MemberInfoMode mimo = restResult.getData();
					// The raw reply is also stored under member_info, which handleBackPress and
					// showTopView(2) parse on later screens.
					AccountUtils.saveLoginMember(InfoActivity.this,yoo_sessid, mimo);//保存会员信息
					PreferencesHelper.putStrings(context, new String[]{"member_info",content});
					// Type 1 follows saving themes; type 2 follows a successful return from
					// ThemeAddActivity and rebuilds the tabs in place.
					if (type==1) {
						showTopView(2);
					}else if (type==2) {
						// childColumns is rebuilt only from the fresh subscriptions, so removed
						// themes lose their tabs.
						subscriptions=new ArrayList<MemberSubscriptionResult>();
						childColumns.clear();
						if (mimo.getSubscriptions()!=null) {
							subscriptions.addAll(mimo.getSubscriptions());
						}
						for (MemberSubscriptionResult areadySubscription:subscriptions) {
							ChildColumnResponse alreadyChildColumn=new ChildColumnResponse();
							alreadyChildColumn.setColumn_id(areadySubscription.getEntity_id());
							alreadyChildColumn.setColumn_name(areadySubscription.getEntity_name());
							childColumns.add(alreadyChildColumn);
						}
						buildColumnTabs(childColumns);
						// Resets the column paging along with the switch back to the recommend
						// tab.
						pageNo=1;
						loadRecommendContent();
					}
				} else {
					Logger.logInfo("获取会员信息失败： " + (restResult != null ? restResult.getRet_msg() : null));
				}
			}
		});
	}
	
	/**
	 * 加载广告
	 */
	private void loadAdverts(String data_type) {
		// Cache key for this advert slot, shared by the lookup, the delete and the save.
		final Map conditions = new HashMap();
		conditions.put("aty", "info_list");
		conditions.put("data_type", data_type);
		// Cached adverts are shown first, then replaced by the network reply.
		List<CommonVo> list = cacheDao.findByColumns(conditions);
		if (list != null && list.size() > 0) {
			String val = list.get(0).getData();
			if (val != null) {
				RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(val,new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {}.getType());
				if (result != null && result.isSucceed()) {
					Map<String, List<AdvertResult>> adsMap = result.getData();
					if (adsMap != null) {
						// The reply is a map keyed by slot code, and only the list for this slot
						// is shown.
						showAdverts(adsMap.get(data_type));
					}
				}
			}
		}

		Request_Params params = new Request_Params(false);
		params.put("ccodes",data_type);
		final String finalData_Type = data_type;
		HttpHelper.post(this,AppConfig.advertsListUrl,params,new LoadingResponseHandler(this, true) {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The cache entry is deleted before parsing, so a failed reply leaves no
						// cached adverts for this slot.
						cacheDao.deleteByColumns(conditions);
						RestResult<Map<String, List<AdvertResult>>> result = JsonHelper.fromJson(content,
								new TypeToken<RestResult<Map<String, List<AdvertResult>>>>() {}.getType());
						if (result != null && result.isSucceed()) {
							Map<String, List<AdvertResult>> adsMap = result.getData();
							if (adsMap != null) {
								List<AdvertResult> advertResults = adsMap.get(finalData_Type);
								showAdverts(advertResults);
							}
							// The raw reply is saved only when the result succeeded.
							CommonVo commonVo = new CommonVo();
							commonVo.setAty("info_list");
							commonVo.setData(content);
							commonVo.setData_type(finalData_Type);
							cacheDao.save(commonVo);
						}
					}
				});
	}

	/**
	 * 显示广告
	 */
	private void showAdverts(List<AdvertResult> advertList){
		// A null or empty list clears the carousel. start runs either way.
		if (advertList != null && advertList.size() != 0) {
			((NetworkImageIndicatorView)carouselController.getView()).setAdverts(advertList,urlMappings);
		} else {
			((NetworkImageIndicatorView)carouselController.getView()).setAdverts(null,null);
		}
		carouselController.start();
		
	}

	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		switch (view.getId()) {
		// The start button checks for an empty session id; with none it opens login with flag 105,
		// otherwise it saves the themes.
		case R.id.btn_start:
			if (StringUtils.isEmpty(ApplicationWeekend.getSessionId(context))) {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("trunFlag", 105);
				startActivity(intent);
			} else {
				saveThemes();
			}
			break;
		case R.id.tv_add:
			if (!ApplicationWeekend.isLoggedIn(this)) {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("trunFlag", 105);
				startActivity(intent);
			}else {
				intent.setClass(this, ThemeAddActivity.class);
				// The current columns are passed on, and request code 100 is the one
				// onActivityResult handles.
				intent.putExtra("theme_list", (Serializable) childColumns);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.ll_pass:
			// Skipping leaves the picker without saving and shows the recommended columns (type
			// 1).
			showTopView(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only RESULT_OK for request 100 reloads member info and rebuilds the tabs; any other result
	 * is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 100:
				loadMemberInfo(2);
				break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Loads the next page when the list's last item becomes visible.
	 */
	public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Paging happens only on a column tab that still has more pages and has no request in
			// flight; the recommend tab never pages.
			if (hasMore) {
				if (currentColumnId!=-1 && !loading) {
					loadColumnContent(currentColumnId);
				}
			} else {
				// onRefreshComplete is posted to run after the current callback returns, not
				// called during it.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						infoListView.onRefreshComplete();
					}
				});
			}
		}
	}
}
