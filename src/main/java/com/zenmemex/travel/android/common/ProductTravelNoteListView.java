/*
 * Lists travel notes for one product in a pull-to-refresh list and pages through them 10 at a
 * time. Each page is first filled from a locally cached copy of an earlier server response, when
 * one exists, and the same page is then requested from the server. The server rows replace the
 * cached rows, and the raw response is stored as the new cache entry. pageNo, fromCache,
 * cacheRows, hasMore and loading are shared between getTravelList, its response callback and the
 * list listeners, which trigger further pages. A CountListener receives the total count from both
 * the cached and the server result, and an empty view replaces the list whenever noteList is
 * empty.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.activity.TravelAddActivity;
import com.zenmemex.travel.android.activity.TravelDetailActivity;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductTravelNoteListView extends LinearLayout {
	private View layoutView;
	private RelativeLayout emptyView;
	private PullToRefreshListView listView;
	private NoteAdapter adapter;
	private List<TravelNoteListResult> noteList;
	/**
	 * Next page to load, starting at 1. The cache path increments it before the server request is
	 * made, so the request and the callback use pageNo − 1 when fromCache is true.
	 */
	private int pageNo;
	private Button addButton;
	/**
	 * Set true before every request and lowered only when a successful response has fewer than 10
	 * rows.
	 */
	private boolean hasMore;
	/**
	 * True from the request start until onFinish; LastItemListener uses it to avoid starting a
	 * second load.
	 */
	private boolean loading;
	private CommonVoDao noteDao;
	private long productId;
	private CountListener countListener;
	/** 全部的游记 **/
	private List<TravelNoteListResult> allNotes;

	private LastItemListener lastItemListener = null;

	/**
	 * Whether the current page was first filled from cache; the response callback reads it to pick
	 * the page number and how many rows to replace.
	 */
	private boolean fromCache = false;
	/**
	 * Number of rows appended from cache for the current page, later removed from the tail of
	 * noteList when server rows arrive.
	 */
	private int cacheRows = 0;

	/**
	 * Column filter for the cache table; refrence_id and data_page_no are updated before each
	 * lookup and reused by deleteByColumns in the callback.
	 */
	private Map<String, Object> requestParams = new HashMap<String, Object>();

	public ProductTravelNoteListView(Context context) {
		this(context, null);
	}

	public ProductTravelNoteListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductTravelNoteListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		allNotes = new ArrayList<TravelNoteListResult>();
		noteList = new ArrayList<TravelNoteListResult>();
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// Inflated without a parent, so MATCH_PARENT layout params are set explicitly before
		// addView.
		layoutView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_product_travel_note_list, null);
		pageNo = 1;
		noteDao = new CommonVoDao(getContext());
		requestParams.put("aty", "travel_list_activity");
		requestParams.put("data_type", "travel_list");

		listView = (PullToRefreshListView) layoutView
				.findViewById(R.id.prl_travel_list);
		adapter = new NoteAdapter(noteList);

		listView.setAdapter(adapter);
		// Both pull directions are enabled, but only the pull-down callback is overridden below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new RefreshListener());
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setEmptyView(null);
		listView.setOnItemClickListener(new ItemClickListener());
		lastItemListener = new LastItemListener();
		listView.setOnLastItemVisibleListener(lastItemListener);

		emptyView = (RelativeLayout) layoutView.findViewById(R.id.ll_no_travel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(params);

		addButton = (Button) layoutView.findViewById(R.id.btn_add);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Logged-out users go to the login screen with request code 105. Both branches
				// cast the context to Activity, so this view must live in an Activity.
				if (!ApplicationWeekend.isLoggedIn(getContext())) {
					intent.setClass(getContext(), LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					((Activity) getContext()).startActivityForResult(intent,
							105);
				} else {
					intent.setClass(getContext(), TravelAddActivity.class);
					((Activity) getContext()).startActivity(intent);
				}
			}
		});

		this.addView(layoutView);
	}

	/**
	 * Stores the product in both the cache filter and the request fields before loading the
	 * current page.
	 */
	public void loadByProductId(long productId) {
		requestParams.put("refrence_id", productId);
		this.productId = productId;
		getTravelList();
	}

	private void getTravelList() {
		requestParams.put("data_page_no", pageNo);
		// A cache hit uses only the first matching row. A hit that fails to parse, is not
		// successful or has null data leaves fromCache false, and the server page is then
		// requested under the unchanged pageNo.
		List<CommonVo> vos = noteDao.findByColumns(requestParams);
		fromCache = false;
		List<TravelNoteListResult> data;
		if (vos != null && vos.size() > 0) {

			String json = vos.get(0).getData();

			if (json != null) {
				RestResult<List<TravelNoteListResult>> result = JsonHelper
						.fromJson(
								json,
								new TypeToken<RestResult<List<TravelNoteListResult>>>() {
								}.getType());

				if (result != null && result.isSucceed()) {
					data = result.getData();
					if (data != null) {
						if (countListener != null) {
							countListener.onCountChanged(result.getTotal_count());
						}

						// Page 1 clears the lists so a fresh load does not append to old rows.
						if (pageNo == 1) {
							noteList.clear();
							allNotes.clear();
						}
						noteList.addAll(data);
						adapter.notifyDataSetChanged();
						pageNo++;
						fromCache = true;
						cacheRows = data.size();
					}
				}
			}
		}

		Request_Params params = new Request_Params(true);
		params.put("page_size", "10");
		// With a cache hit pageNo has already advanced, so the same page shown from cache is the
		// one requested.
		params.put("page_no", String.valueOf(fromCache ? pageNo - 1 : pageNo));
		params.put("product_id", productId);
		hasMore = true;
		loading = true;

		HttpHelper.post(getContext(), AppConfig.travelNotesListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// The old cache row for this page is deleted before parsing, so an
						// unparsable or failed response also leaves no cache for the page.
						noteDao.deleteByColumns(requestParams);
						RestResult<List<TravelNoteListResult>> result = JsonHelper
								.fromJson(
										content,
										new TypeToken<RestResult<List<TravelNoteListResult>>>() {
										}.getType());
						if (result != null && result.isSucceed()) {
							if (countListener != null) {
								countListener.onCountChanged(result.getTotal_count());
							}
							List<TravelNoteListResult> data = result.getData();
							if (data != null) {
								// A full page of 10 implies more may follow; a shorter page stops
								// LastItemListener from loading further.
								hasMore = (data.size() >= 10);
								if ((fromCache ? (pageNo - 1) : pageNo) == 1) {
									noteList.clear();
									allNotes.clear();
								}
								// allNotes collects server pages only. The cache rows shown for
								// this page are replaced by the server rows.
								allNotes.addAll(data);
								// Drops the cached rows for this page and appends the server rows.
								// For example, page 2 cached with 10 rows gives noteList 20 and
								// pageNo 3; a 10-row response removes indices 10–19 and appends
								// 10, so the list has 20 rows again.
								noteList.subList(Math.max(0, noteList.size() - (fromCache ? cacheRows : 0)), noteList.size()).clear();
								noteList.addAll(data);

								// The raw response text is stored under the same page and product,
								// so the next lookup for this page returns it.
								CommonVo vo = new CommonVo();
								vo.setData_page_no(fromCache ? (pageNo - 1)
										: pageNo);
								vo.setAty("travel_list_activity");
								vo.setData(content);
								vo.setData_type("travel_list");
								vo.setRefrence_id(productId);
								noteDao.save(vo);

								// The cache path already advanced pageNo, so it is incremented
								// here only when there was no cache hit.
								if (!fromCache)
									pageNo++;
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, clearing loading and ending the refresh
						// indicator, and the empty view is updated via notifyDataSetChanged.
						loading = false;
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * Holds the same list object as noteList, so changes to noteList appear after
	 * notifyDataSetChanged.
	 */
	class NoteAdapter extends BaseAdapter {
		private List<TravelNoteListResult> notes;
		private LayoutInflater inflater;

		public NoteAdapter(List<TravelNoteListResult> notes) {
			this.notes = notes;
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_travelnote, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_note_title);
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.tv_note_uer_name);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_note_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TravelNoteListResult note = notes.get(position);

			// resizeImageUrl
			ImageLoader.getInstance().displayImage(
					AppUtils.resizeImageUrl(note.getLogo_rsurl(), 720.0F, 405.0F),
					holder.image,
					new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.showImageForEmptyUri(R.drawable.none_img)
							.showImageOnFail(R.drawable.none_img)
							.build());

			holder.titleText.setText(note.getTitle() == null ? "" : note
					.getTitle());
			// A null user_name falls back to intro3 masked with (4, 2); a non-null user_name is
			// masked with (1, 1); if both are null the text after the prefix is empty.
			holder.userNameText
					.setText("作者  "
							+ (note.getUser_name() == null ? (note.getIntro3() == null ? ""
									: AppUtils.maskString(note.getIntro3(), 4,
											2))
									: AppUtils.maskString(note.getUser_name(),
											1, 1)));
			holder.timeText.setText(AppUtils.formatDate(
					note.getCreate_time(), "yyyy.MM.dd"));

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView titleText;
			TextView userNameText;
			TextView timeText;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Reads the outer noteList rather than the adapter's copy of the reference, so the
			// empty view appears whenever no rows are loaded.
			if (noteList == null || noteList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	class RefreshListener extends OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page 1; the cache and server handling then clear the lists
			// before adding rows.
			pageNo = 1;
			getTravelList();
		}

	}

	public class LastItemListener implements
			PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Ignored while a request is in flight, and when the last page was short.
			if (loading) {
				return;
			}
			if (hasMore) {
				getTravelList();
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// List position 1 is treated as noteList index 0, so positions are shifted by one.
			TravelNoteListResult notelistJson = noteList.get(position - 1);

			Intent intent = new Intent();
			intent.setClass(getContext(), TravelDetailActivity.class);
			intent.putExtra("travel_note_id", notelistJson.getId());

			((Activity) getContext()).startActivity(intent);

		}

	}

	public void setCountListener(CountListener listener) {
		this.countListener = listener;
	}

	public interface CountListener {
		/**
		 * May be called twice per page, first with the cached total and then with the server
		 * total.
		 */
		void onCountChanged(long count);
	}
}
