/*
 * Shows a paged list of activities under a banner header, serving each page first from the local
 * ActivityDao cache and then replacing it with the server's copy. loadActivities reads the cached
 * rows for pageNo, shows them and advances pageNo, then posts a list request. ActivityListCallback
 * merges the reply into the shared activities list, rewrites or deletes that cached page and
 * advances pageNo if needed. Pull-down restarts from page 1, while pull-up and reaching the last
 * row ask for the next page. The adapter shows a month header on the first row of each start
 * month, and tapping a row opens its index URL in WebViewActivity.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelor.luc.view.LCountImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.LabelView;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.db.ActivityDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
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
import com.zenmemex.travel.android.vo.ActivityResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现：活动列表
 */
public class FoundNewActivity extends ChanelActivity {

	private PullToRefreshListView refreshList;
	private ActivityListAdapter adapter;

	List<ActivityResult> activities = new ArrayList<ActivityResult>(); // 所有活动列表数据集合
	/**
	 * Rows of the most recent page that came from the cache; the callback removes exactly these
	 * from activities before adding the server's rows for that page, so a cached page is replaced
	 * rather than shown twice.
	 */
	List<ActivityResult> latestPage = new ArrayList<ActivityResult>();
	private ActivityLastItemListener lastItemListener;
	/**
	 * Next page to read from the cache, starting at 1. It moves on once per page, either right
	 * after a cache hit or in the callback after a network-only load, and pull-down resets it to
	 * 1.
	 */
	private int pageNo = 1;

	// 历史活动需缓存活动与中文链接映射
	private UrlMappingDao urlMappingDao;
	private ActivityDao activityDao;

	private List<UrlMappingVo> urlMappings;
	/**
	 * True only between a cache hit in loadActivities and the end of that request; its value when
	 * the request is posted tells the callback whether pageNo was already advanced.
	 */
	private boolean loading;
	/**
	 * Set while a list request is in flight and cleared in onFinish; the last-item listener checks
	 * it so scrolling does not stack requests.
	 */
	private boolean requesting;
	private MultiStateView stateView; // 状态显示视图
	private RelativeLayout addActivityLayout; // 添加活动


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_new);
		// 初始化视图
		handleBackPress();
		loadActivities(true);
	}

	private void handleBackPress() {
		setTitle("发现");
		setLeftButton(false);
		refreshList = (PullToRefreshListView) findViewById(R.id.prl);
		// 添加逸游圈
		Button btn_add_activity = (Button) findViewById(R.id.btn_add_activity);
		btn_add_activity.setOnClickListener(new ClickListener());
		//设置按钮色彩
		btn_add_activity.setOnTouchListener(new TouchHighlightListener());
		stateView = (MultiStateView) findViewById(R.id.view_multiState);
		// The same ClickListener serves the add button and the state view; any view id other than
		// the add button triggers a full reload.
		stateView.setRefreshListener(new ClickListener());
		//添加逸游圈布局
		addActivityLayout = (RelativeLayout) findViewById(R.id.rl_add_activity);
		
		activityDao = new ActivityDao(context);
		urlMappingDao = new UrlMappingDao(context);
		urlMappings = urlMappingDao.findAll();
		// The adapter holds the same list object as the activities field, so clears and adds on
		// the field show up after notifyDataSetChanged.
		adapter = new ActivityListAdapter(activities);
		
		lastItemListener = new ActivityLastItemListener();
		refreshList.setOnLastItemVisibleListener(lastItemListener);
		refreshList.setAdapter(adapter);

		//添加头视图
		LCountImageView headImgView = new LCountImageView(FoundNewActivity.this);
		headImgView.setBackgroundResource(R.drawable.faxian_bg);
		refreshList.getRefreshableView().setEmptyView(findViewById(R.id.layout_no_info_tip));
	   refreshList.getRefreshableView().addHeaderView(headImgView);

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		refreshList.setOnRefreshListener(new PullRefreshListener());

		refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions 0 and 1 are treated as header rows, so the data index is position
				// minus 2; a tap on position 2 opens activities[0].
				if (position >= 2) {
					ActivityResult activity = activities.get(position - 2);
					Intent intent = new Intent(FoundNewActivity.this.context, WebViewActivity.class);
					intent.putExtra("url", activity.getIndex_url());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * When init is true, stateView goes to loading first and the callback may switch it to content
	 * or an error. With pageNo at 3 and page 3 cached, the cached rows are shown, pageNo becomes
	 * 4, loading is true and page 3 is requested. The callback then swaps the cached rows for the
	 * server rows. Without a cached page, pageNo stays 3, page 3 is requested and the callback
	 * advances pageNo.
	 */
	private void loadActivities(boolean init) {
		if (init) {
			stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		}
		// Cleared first so the flag from an earlier call cannot mark this request as a cache hit.
		this.loading = false;
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("page_no", "" + pageNo);
		// The cache is looked up by page number as a string; the same map goes to the callback,
		// which uses it to delete that page if the server returns no rows.
		List<ActivityResult> lstActivities = activityDao.findByColumns(requestParams);
		if (lstActivities != null && lstActivities.size() > 0) {
			if (init) {
				stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
			}
			// Page 1 replaces the whole list; later pages append.
			if (pageNo == 1) {
				this.activities.clear();
				this.latestPage.clear();
			}
			this.activities.addAll(lstActivities);
			this.latestPage.addAll(lstActivities);
			this.adapter.notifyDataSetChanged();
			this.pageNo++;
			this.loading = true;
		}
		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid",(String)PreferencesHelper.getPreference(context, "zenmemex_sessid"));
		// After a cache hit pageNo has already moved on, so the page just shown (pageNo - 1) is
		// requested again; otherwise the current pageNo is requested.
		params.put("page_no", this.loading ? this.pageNo - 1 + "" : this.pageNo + "");
		params.put("page_size", "10");
		this.requesting = true;
		HttpHelper.post(context, AppConfig.activityListUrl, params, new ActivityListCallback(loading, requestParams, init));

	}

	/**
	 * Binds activities to rows with a picture sized to the screen, a start date and an optional
	 * month header. monthPositions must be rebuilt before rows are drawn, which the
	 * notifyDataSetChanged override does.
	 */
	@SuppressLint("SimpleDateFormat")
	class ActivityListAdapter extends BaseAdapter {

		@SuppressLint("UseSparseArrays")
		private Map<Integer, View> viewCache = new HashMap<Integer, View>();
		private List<ActivityResult> activities;
		private int imageWidth;
		private int imageHeight;
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		String headerText = "";
		/**
		 * Maps each year.month key to the index of the first activity starting in that month.
		 */
		Map<String, Integer> monthPositions = new HashMap<String, Integer>();

		public ActivityListAdapter(List<ActivityResult> lstTimeLines) {
			this.activities = lstTimeLines;
			// Integer arithmetic: a 1080-pixel-wide screen gives a width of 1080*448/480 = 1008
			// and a height of 1008*462/1000 = 465.
			this.imageWidth = AppUtils.screenWidth * 448 / 480;
			this.imageHeight = this.imageWidth * 462 / 1000;
		}

		@Override
		public void notifyDataSetChanged() {
			// 更新时间轮廓
			monthPositions.clear();
			// Only the first index per month is kept, so with items 0 and 1 in one month and item
			// 2 in the next, the map holds 0 and 2. Items without a start time are skipped and
			// never get a header.
			for (int i = 0; i < activities.size(); i++) {
				Date date = activities.get(i).getStart_time();
				if (date != null) {
					String yearMonth = yearFormat.format(date) + "." + monthFormat.format(date);
					if (!monthPositions.containsKey(yearMonth)) {
						monthPositions.put(yearMonth, i);
					}
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			LCountImageView pictureView; // 活动图片圈
			TextView introText;  // 图片说明
			TextView titleText;  // 标题
			TextView timeText;   // 时间
			TextView dayText;    // 日子
			TextView monthText;  // 引导时间月份
			LinearLayout monthHeader; // 月份标题
			RelativeLayout endedMark;
			RelativeLayout divider;
			RelativeLayout pictureLayout;
			LabelView labelView;   //角标
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(FoundNewActivity.this.context).inflate(R.layout.item_past_new_activities, null);
				holder.pictureView = (LCountImageView) convertView.findViewById(R.id.iv_pic_rsurl);
				holder.introText = (TextView) convertView.findViewById(R.id.tv_intro1);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
				holder.monthText = (TextView) convertView.findViewById(R.id.tv_mouth);
				holder.monthHeader = (LinearLayout) convertView.findViewById(R.id.ll_top);
				holder.endedMark = (RelativeLayout) convertView.findViewById(R.id.rl_jieshu);
				holder.divider = (RelativeLayout) convertView.findViewById(R.id.rl_line);
				holder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pic_rsurl);
				holder.labelView = (LabelView)convertView. findViewById(R.id.label_view);

				// The picture area's height is fixed once per inflated row from the computed image
				// height.
				holder.pictureLayout.getLayoutParams().height = this.imageHeight;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ActivityResult activity = activities.get(position);
			// The banner URL is sized to the computed width and height before the image is loaded.
			String url = AppUtils.resizeImageUrl(activity.getBanner_rsurl(), (float) this.imageWidth, (float) this.imageHeight);
			ImageLoader.getInstance().displayImage(url, holder.pictureView, BaseActivity.options);
			//最后一项无横线
			if (position == activities.size()) {
				convertView.findViewById(R.id.view).setVisibility(View.GONE);
			}
			//官方活动角标
			if(activity.getInitiator().equalsIgnoreCase("official")){
				holder.labelView.setVisibility(View.VISIBLE);
			}else{
				holder.labelView.setVisibility(View.GONE);
			}
			
			//活动说明
			if("".equals(activity.getIntro())){
				holder.introText.setVisibility(View.GONE);
			}else{
				String intro = activity.getIntro();
				String plainText=Html.fromHtml(intro).toString();
				String hid=plainText.trim();
				holder.introText.setText(hid);
				holder.introText.setVisibility(View.VISIBLE);
			}
			

			holder.titleText.setText(activity.getName()); // 活动标题

			Date date = activity.getStart_time();
			if (date != null) {
				boolean me = false;
				// A row gets a month header when its position is a stored first-of-month index.
				// The divider is hidden on row 0 so the list does not start with a line, and rows
				// that do not start a month hide both.
				for (int i = 0; i < monthPositions.size(); i++) {
					if (monthPositions.containsValue(position)) {
						holder.monthHeader.setVisibility(View.VISIBLE);
						holder.monthText.setText(monthFormat.format(date) + "月");
						if (position == 0) {
							holder.divider.setVisibility(View.GONE);
						} else {
							holder.divider.setVisibility(View.VISIBLE);
						}
						me = true;
						break;
					}
				}
				if (!me) {
					holder.monthHeader.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
				holder.timeText.setText(yearFormat.format(date) + "." + monthFormat.format(date) + ".");
				holder.dayText.setText(dayFormat.format(date));
			}
			// Rows whose end time has already passed show the ended mark; with no end time, the
			// mark keeps whatever visibility the reused row had.
			if (activity.getEnd_time() != null) {
				if (activity.getEnd_time().before(new Date())) {
					holder.endedMark.setVisibility(View.VISIBLE);
				} else {
					holder.endedMark.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Highlights the add area while it is pressed and restores orange on release; returning false
	 * lets the button still receive its click.
	 */
	class TouchHighlightListener implements View.OnTouchListener{
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			//设置按钮色彩
			if(arg1.getAction()==MotionEvent.ACTION_DOWN) addActivityLayout.setBackgroundColor(Color.parseColor("#fff700"));
			if(arg1.getAction()==MotionEvent.ACTION_UP) addActivityLayout.setBackgroundColor(getResources().getColor(R.color.orange));
			return false;
		}
	}
	
	/**
	 * 点击事件处理
	 */
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				
				/*添加逸游圈*/
				case R.id.btn_add_activity:
					Intent intent = new Intent();
					// 有登录判断登录,没登陆进入登陆界面
					if (!ApplicationWeekend.isLoggedIn(context)) {
						intent.setClass(FoundNewActivity.this, LoginActivity.class);
						FoundNewActivity.this.startActivityForResult(intent, 105);
					}else{
						intent.setClass(FoundNewActivity.this,LaunchedActivities.class);
						FoundNewActivity.this.startActivity(intent);
					}
					break;
				
				/*加载所有*/
				default:
					loadActivities(true);
					break;
			}
		}
	}

	/**
	 * Handles one list request. loadMore records whether loadActivities already advanced pageNo
	 * after a cache hit, requestParams is the cache key map for that page, and showState limits
	 * stateView changes to the initial load.
	 */
	class ActivityListCallback extends LoadingResponseHandler {

		private boolean loadMore;
		private Map<String, Object> requestParams;
		private boolean showState;

		public ActivityListCallback(boolean loadMore, Map<String, Object> requestParams, boolean showState) {
			this.loadMore = loadMore;
			this.requestParams = requestParams;
			this.showState = showState;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			Type typeOfT = new TypeToken<RestResult<List<ActivityResult>>>() {
			}.getType();
			RestResult<List<ActivityResult>> result = JsonHelper.fromJson(content, typeOfT);
			// If the reply cannot be parsed, the list is left unchanged, and only an initial load
			// without a cache hit shows the error.
			if (result == null) {
				if (this.showState && !this.loadMore) {
					stateView.showErrorState(1, "获取活动列表失败");
				}
				return;
			}
			if (result.isSucceed()) {
				if (this.showState && !this.loadMore) {
					stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
				}
				List<ActivityResult> lstActivities = result.getData();
				if (lstActivities == null) {
					lstActivities = new ArrayList<ActivityResult>();
				}
				// Finds the page this request was for: pageNo - 1 after a cache hit, otherwise
				// pageNo.
				int curPageNo = this.loadMore ? pageNo - 1 : pageNo;
				// A fresh page 1 drops every row shown and the whole cache, so stale pages cannot
				// reappear.
				if (curPageNo == 1) {
					activities.clear();
					latestPage.clear();
					activityDao.deleteAll();
				}
				// The cached rows of this page are removed before the server rows are added, so
				// the server's copy takes their place at the end of the list.
				if (this.loadMore) {
					activities.removeAll(latestPage);
					latestPage.clear();
				}
				activities.addAll(lstActivities);
				adapter.notifyDataSetChanged();
				// An empty page deletes that page's cached rows, with page_no rewritten to the
				// page this request was for; a non-empty page is saved under that page number.
				if ((pageNo != 1 && lstActivities == null) || lstActivities.size() < 1) {
					this.requestParams.put("page_no", this.loadMore ? pageNo - 1 + "" : pageNo + "");
					activityDao.deleteByColumns(this.requestParams);
				} else {
					activityDao.saveActivities(lstActivities, (this.loadMore ? pageNo - 1 : pageNo));
				}
				// pageNo was not advanced for a network-only load, so it moves on here after any
				// successful reply, empty pages included.
				if (!this.loadMore) {
					pageNo++;
				}
			} else {
				String msg = StringUtils.isEmpty(result.getRet_msg()) ? "获取活动列表失败" : result.getRet_msg();
				if (this.showState && !this.loadMore) {
					stateView.showErrorState(1, msg);
				}
			}
			super.onSuccess(statusCode, content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// A network failure changes stateView only for the initial load without a cache hit;
			// rows already shown stay on screen.
			if (this.showState && !this.loadMore) {
				stateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both flags are cleared and the refresh is completed after success and failure alike,
			// so the next scroll or pull can start a request.
			loading = false;
			requesting = false;
			refreshList.onRefreshComplete();
		}
	}

	/**
	 * 列表刷新监听
	 */
	class PullRefreshListener extends OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting pageNo and clearing the lists before loading makes loadActivities read
			// page 1 from the cache and rebuild the list from it.
			pageNo = 1;
			activities.clear();
			latestPage.clear();
			adapter.notifyDataSetChanged();
			loadActivities(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up is not gated by requesting, unlike the last-item listener.
			loadActivities(false);
		}
	}

	public class ActivityLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			if (!requesting) {
				loadActivities(false);
			}
		}
	}

}
