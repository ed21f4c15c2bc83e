/*
 * Shows a paged list of destination content items, loading each page first from a local cache and
 * then from the network. loadPage reads the cached JSON for the current page through CommonVoDao
 * and shows it at once, then posts the same page request. On success it rebuilds the shown list
 * from contentList, which holds only network results, and rewrites that page's cache row. Reaching
 * the last visible row asks for the next page, guarded by the loading flag that the request's
 * onFinish clears, and a row tap opens its URL through a matching URL mapping or else a web view.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestinationActivity extends ChanelActivity implements
		View.OnClickListener {
	private MyTextView tvCityLeft;
	private MyTextView tvCityArrow;
	private MyTextView tvHeadline;
	private TextView tvSearch;

	private PullToRefreshListView listView;

	private DestinationAdapter adapter;
	/**
	 * Holds every page received from the network, in order; after each later page the adapter's
	 * displayList is refilled from it.
	 */
	private List<ContentVo> contentList;
	/**
	 * The adapter's backing list; cache hits write into it directly so cached rows appear before
	 * the network answers.
	 */
	private List<ContentVo> displayList;
	private List<UrlMappingVo> urlMappings;

	/**
	 * pageNo is the page last requested: it moves forward before a load and moves back when that
	 * load yields nothing.
	 */
	private int pageNo = 1, pageSize = 10;
	/**
	 * True from the start of loadPage until the request finishes, so reaching the bottom again
	 * does not start a second request.
	 */
	private boolean loading;
	private CommonVoDao cacheDao;

	/**
	 * Column values that select this screen's rows in the cache table; data_page_no is set per
	 * page in loadPage.
	 */
	Map<String, Object> queryParams = new HashMap<String, Object>();// 缓存用的

	private UrlMappingDao urlMappingDao;
	private final String cacheKey = "destination_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination);

		cacheDao = new CommonVoDao(context);

		queryParams.put("aty", cacheKey);
		queryParams.put("data_type", cacheKey);

		urlMappingDao = new UrlMappingDao(context);
		urlMappings = urlMappingDao.findAll();

		handleBackPress();
	}

	/**
	 * Sets up the title, header views, list and row click handling, then loads page 1.
	 */
	private void handleBackPress() {
		setTitle("目的地");

		setLeftButton(false);

		tvCityLeft = (MyTextView) findViewById(R.id.view_destination_top_tv_left_1);
		tvCityArrow = (MyTextView) findViewById(R.id.view_destination_top_tv_left_2);
		tvHeadline = (MyTextView) findViewById(R.id.view_destination_top_tv_right_1);
		tvSearch = (TextView) findViewById(R.id.view_destination_top_tv_search);

		String city_name = (String) PreferencesHelper.getPreference(this,
				"city_name");
		// With no saved city the label keeps its layout text.
		if (!StringUtils.isEmpty(city_name)) {
			tvCityLeft.setText("我在" + city_name);
		}

		tvCityLeft.setOnClickListener(this);
		tvCityArrow.setText(getResources().getString(R.string.ico_arrows_s_down));

		tvHeadline.setOnClickListener(this);

		setRightDrawable(R.string.ico_search, tvSearch, 14, R.color.icon);

		tvSearch.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.activity_destination_prl);
		contentList = new ArrayList<ContentVo>();
		displayList = new ArrayList<ContentVo>();

		adapter = new DestinationAdapter(displayList);

		listView.setAdapter(adapter);
		// Pull gestures are off, so further pages come only from the last-item-visible callback.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LastItemVisibleListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContentVo vo = (ContentVo) parent.getAdapter()
						.getItem(position);
				UrlMappingVo urlMappingVo = UrlMappingVo.getUrlAction(
						urlMappings, vo.getUrl());
				if (urlMappingVo != null) {// 优先使用url映射跳转
					AppUtils.handleUrlAction(DestinationActivity.this, null,
							null, vo.getUrl(), urlMappingVo, urlMappings);
				} else {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", vo.getUrl());
					startActivity(intent);
				}
			}
		});

		loadPage(false);
	}

	public class LastItemVisibleListener implements
			PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// Ignores the callback while a page is in flight, so repeated bottom hits during one
			// request do not skip pages.
			if (loading) {
				return;
			}
			loadPage(true);
		}
	}

	/**
	 * next_page true moves to the following page and false restarts at page 1; for example, with
	 * pageNo 3, loadPage(false) requests page 1 and clears the shown list on a cache hit.
	 */
	private void loadPage(boolean next_page) {
		loading = true;
		if (next_page) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		queryParams.put("data_page_no", pageNo);
		// 查看本地缓存
		List<CommonVo> list = cacheDao.findByColumns(queryParams);
		// A cache hit shows that page right away: on page 1 it replaces the shown rows, on later
		// pages it appends them.
		if (list != null && list.size() > 0) {
			CommonVo _vo = list.get(0);
			String _data = _vo.getData();
			if (_data != null) {
				Type type = new TypeToken<RestResult<List<ContentVo>>>() {
				}.getType();
				RestResult<List<ContentVo>> response = (RestResult<List<ContentVo>>) JsonHelper
						.fromJson(_data, type);
				if (response != null && response.isSucceed()) {
					if (!next_page) {
						displayList.clear();
					}
					displayList.addAll(response.getData());
					adapter.notifyDataSetChanged();
				}
			}
		}

		Request_Params params = new Request_Params(false);
		params.put("column_id", "5600000");
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);

		// Captured for the callbacks so a page shown from cache keeps its number even when the
		// network fails. Example: pageNo 1, a scroll asks for page 2, there is no cache row and
		// the request fails, so pageNo returns to 1 and the next scroll asks for page 2 again;
		// with a cache row it stays 2 and the next scroll asks for page 3.
		final boolean fromCache = list != null && list.size() > 0;
		HttpHelper.post(this, AppConfig.contentListUrl, params,
				new LoadingResponseHandler((Activity) context, false) {
					@Override
					public void onFinish() {
						// 停止刷新
						super.onFinish();
						// Runs after success or failure and reopens paging for
						// LastItemVisibleListener.
						loading = false;
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Type type = new TypeToken<RestResult<List<ContentVo>>>() {
						}.getType();
						RestResult<List<ContentVo>> response = (RestResult<List<ContentVo>>) JsonHelper
								.fromJson(content, type);
						if (response != null) {
							if (response.isFailed()) {
								Logger.logInfo("失败： " + response.getRet_msg());
								if (pageNo > 1 && !fromCache) {
									pageNo--;
								}
								listView.onRefreshComplete();
								return;
							} else {
								// Page 1 resets both lists to the fresh data, dropping anything
								// shown from cache or from earlier pages.
								if (pageNo == 1) {
									contentList.clear();
									contentList.addAll(response.getData());
									displayList.clear();
									displayList.addAll(response.getData());
								} else {
									// An empty later page means there is no more data: pageNo
									// steps back and the method returns before the adapter, the
									// cache and super.onSuccess are touched.
									if (response.getData().size() < 1) {// 没有下页了
										pageNo--;
										return;
									}
									contentList.addAll(response.getData());
									// Rebuilding displayList from contentList replaces the rows a
									// cache hit appended for this page, so they are not shown
									// twice.
									displayList.clear();
									displayList.addAll(contentList);
								}
								adapter.notifyDataSetChanged();

								// The page's old cache row is deleted before the new one is saved,
								// keeping one cached response per page number.
								queryParams.put("data_page_no", pageNo);
								List<CommonVo> list = cacheDao
										.findByColumns(queryParams);
								// 删除缓存
								cacheDao.deleteByPage(pageNo,
										cacheKey, cacheKey);
								// 缓存数据
								CommonVo vo = new CommonVo();
								vo.setData_page_no(pageNo);
								vo.setAty(cacheKey);
								// The raw response JSON is stored, which is what the cache-hit
								// branch in loadPage parses back.
								vo.setData(content);
								vo.setData_type(cacheKey);
								cacheDao.save(vo);
							}
						}
						super.onSuccess(statusCode, content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure rolls back the page step only when no cache row was
						// shown for that page.
						if (pageNo > 1 && !fromCache) {
							pageNo--;
						}
						super.onFailure(error, content);
					}

				});
	}

	/**
	 * Binds ContentVo rows to item_destination views, reusing each row's ViewHolder through the
	 * view tag.
	 */
	class DestinationAdapter extends BaseAdapter {
		private List<ContentVo> items;
		private int imageWidth, imageHeight;

		public DestinationAdapter(List<ContentVo> items) {
			this.items = items;
			// The image size is derived once from the screen width, that width less 20dp, 682 and
			// 226; sizes[1] sets the row height, and both values go into the image URL.
			int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth,
					AppUtils.screenWidth - AppUtils.dpToPx(context, 20), 682,
					226);
			imageWidth = sizes[0];
			imageHeight = sizes[1];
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_destination, null);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.item_destination_rl);
				holder.image = (RoundedImageView) convertView
						.findViewById(R.id.item_destination_lciv);
				holder.routeLayout = (LinearLayout) convertView
						.findViewById(R.id.item_destination_ll_route);
				holder.routeCountView = (TextView) convertView
						.findViewById(R.id.item_destination_tv_route_count);

				// The row height is set only when a view is first inflated, because recycled views
				// already carry it.
				holder.layout.getLayoutParams().height = imageHeight;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String aurl = items.get(position).getPic_rsurl();
			String url = AppUtils.resizeImageUrl(aurl, imageWidth, imageHeight);
			ImageLoader.getInstance().displayImage(url, holder.image, options);

			String keywords = items.get(position).getKeywords();
			// Recycled views need the explicit GONE so a previous row's route badge does not stay
			// visible on a row without keywords.
			if(keywords != null){
				holder.routeLayout.setVisibility(View.VISIBLE);
				holder.routeCountView.setText(keywords + "条路线");
			}else{
				holder.routeLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout layout;
			RoundedImageView image;
			LinearLayout routeLayout;
			TextView routeCountView;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both city label ids open SelectCityActivity with request code 102, which
		// onActivityResult matches to update the label.
		switch (v.getId()) {
		case R.id.view_destination_top_tv_left_1:
		case R.id.view_destination_top_tv_left_2:
			intent.setClass(context, SelectCityActivity.class);
			startActivityForResult(intent, 102);
			break;
		case R.id.view_destination_top_tv_search:
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.view_destination_top_tv_right_1:
			intent.setClass(context, HeadlineActivity.class);
			((Activity) context).startActivity(intent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick under code 102 changes the city label, and the pick is not written
		// to preferences here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 102:
				String cityName = data.getStringExtra("cityName");
				tvCityLeft.setText("我在" + cityName);
				break;
			}
		}
	}
}
