/*
 * A LinearLayout that shows a paged, pull-to-refresh list of comments for one entity, loaded from
 * a local cache first and then from the server. setEntity must be called before anything loads,
 * because it supplies the ids used in both the cache key and the request. The initial load,
 * reload, pull-down and reaching the last item all go through loadComments, and they share pageNo,
 * hasMore and loading to track paging. The inner adapter draws displayedComments and switches
 * between the list and an empty view. The add button opens login or comment entry with
 * startActivityForResult, so the view needs an Activity context.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.CommentAddActivity;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.adapter.ImageCarouselAdapter;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCommentListView extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private View rootView;
	private RelativeLayout emptyView;
	private PullToRefreshListView listView;
	private Button addButton;
	private CommentAdapter adapter;
	/**
	 * Holds the comment pages received from the server; displayedComments is the list the adapter
	 * keeps by reference, so it is cleared and refilled in place, never reassigned.
	 */
	private List<CommentResult> comments = new ArrayList<CommentResult>();
	private List<CommentResult> displayedComments = new ArrayList<CommentResult>();
	/**
	 * The next page to fetch, starting at 1; it goes up once per loaded page, whether that page
	 * came from the cache or the network.
	 */
	private int pageNo;
	private boolean hasMore;
	/**
	 * Set just before each request and cleared in onFinish, so the last-item listener cannot start
	 * a second request while one is pending.
	 */
	private boolean loading;
	private LastItemVisibleListener lastItemListener;
	private long entityId;
	private long entityTypeId;
	private CommonVoDao commentDao;
	/**
	 * Cache lookup key: two fixed type keys, the reference id set in setEntity, and a page number
	 * that loadComments updates before each lookup.
	 */
	private Map<String, Object> queryParams = new HashMap<String, Object>();
	/**
	 * True when the page just looked up was shown from cache, which moves pageNo ahead before the
	 * network reply arrives.
	 */
	private boolean usingCache = false;
	private CountListener countListener;

	public ProductCommentListView(Context context) {
		this(context, null);
	}

	public ProductCommentListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Inflated without a parent, so its layout params are set by hand further down before
		// addView.
		this.rootView = this.inflater.inflate(R.layout.view_product_comment_list,
				null);
		this.pageNo = 1;
		commentDao = new CommonVoDao(this.context);
		// These values match what onSuccess writes through setAty and setData_type, so saved
		// responses can be found again by findByColumns.
		queryParams.put("aty", "comment_list_activity");
		queryParams.put("data_type", "comment_list");

		emptyView = (RelativeLayout) rootView
				.findViewById(R.id.rl_no_content);

		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.prl_comment_list);
		lastItemListener = new LastItemVisibleListener();
		adapter = new CommentAdapter(displayedComments);
		listView.setAdapter(adapter);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(null);
		listView.setOnRefreshListener(new PullDownRefreshListener());
		listView.setPullToRefreshOverScrollEnabled(false);
		// The empty state is handled by CommentAdapter.notifyDataSetChanged, which toggles
		// emptyView and the list.
		listView.setEmptyView(null);
		listView.setOnLastItemVisibleListener(lastItemListener);

		LayoutParams rootViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.rootView.setLayoutParams(rootViewParams);

		addButton = (Button) rootView.findViewById(R.id.btn_add);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Both branches cast context to Activity and use request code 105 for login or 110
				// for adding a comment; the results go to that Activity.
				if (!ApplicationWeekend.isLoggedIn(ProductCommentListView.this.context)) {
					intent.setClass(ProductCommentListView.this.context,
							LoginActivity.class);
					intent.putExtra("trunFlag", 105);
					((Activity) ProductCommentListView.this.context)
							.startActivityForResult(intent, 105);
				} else {
					intent.setClass(ProductCommentListView.this.context,
							CommentAddActivity.class);
					intent.putExtra("entity_id", entityId);
					intent.putExtra("entity_type_id", entityTypeId);
					((Activity) ProductCommentListView.this.context)
							.startActivityForResult(intent, 110);
				}
			}
		});
		this.addView(rootView);
	}

	/**
	 * Stores the ids and starts a load at the current pageNo. That is 1 on a new view, but
	 * setEntity does not reset pageNo on later calls.
	 */
	public void setEntity(long entityId, long entityTypeId) {
		this.entityId = entityId;
		this.entityTypeId = entityTypeId;
		queryParams.put("refrence_id", entityId);
		loadComments(entityId);
	}

	/**
	 * Going back to page 1 makes the next result clear both comment lists instead of appending.
	 */
	public void reload() {
		pageNo = 1;
		loadComments(this.entityId);
	}

	private void loadComments(long productId) {
		// The page number is part of the cache key, so each page has its own cached row.
		queryParams.put("data_page_no", pageNo);
		List<CommonVo> cachedList = this.commentDao
				.findByColumns(queryParams);
		// Reset on every call, so a cache miss on this page sends a normal network request that
		// advances pageNo itself.
		usingCache = false;
		if (cachedList != null && cachedList.size() > 0) {
			String data = cachedList.get(0).getData();
			if (data != null) {
				RestResult<List<CommentResult>> commentResult = JsonHelper
						.fromJson(
								data,
								new TypeToken<RestResult<List<CommentResult>>>() {
								}.getType());
				if (commentResult != null && commentResult.isSucceed()) {
					List<CommentResult> dataList = commentResult.getData();
					if (dataList != null) {
						if (this.countListener != null) {
							countListener.onCountChanged(commentResult.getTotal_count());
						}
						// A cached page 1 replaces what is shown; later cached pages are appended.
						if (pageNo == 1) {
							displayedComments.clear();
							comments.clear();
						}
						displayedComments.addAll(dataList);
						adapter.notifyDataSetChanged();
						pageNo++;
						usingCache = true;
					}
				}
			}
		}

		// Both branches point at the page just looked up. With pageNo 2 and a cache hit, pageNo
		// becomes 3 and requestPage is 3 - 1 = 2; with a miss, pageNo stays 2 and requestPage is
		// 2.
		final int requestPage = usingCache ? (pageNo - 1) : pageNo;
		// Captured per request because the next loadComments call changes usingCache before this
		// reply may arrive.
		final boolean requestFromCache = usingCache;
		// A copy, so the callback deletes cache rows for its own page even after queryParams has
		// moved on to another page number.
		final Map<String, Object> requestColumns = new HashMap<String, Object>(queryParams);
		Request_Params params = new Request_Params(true);
		params.put("page_no", String.valueOf(requestPage));
		params.put("page_size", "10");
		params.put("entity_type_id", String.valueOf(entityTypeId));
		params.put("entity_id", Long.toString(entityId));
		params.put("zenmemex_sessid",
				ApplicationWeekend.getSessionId(this.context));
		// Left true until a successful reply works out the real value, so a failed request still
		// lets scrolling try again.
		hasMore = true;
		loading = true;
		HttpHelper.post(this.context, AppConfig.commentListUrl, params,
				new LoadingResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String response) {
						super.onSuccess(statusCode, response);
						// The cached row for this page is removed before the reply is parsed, so a
						// reply that does not parse leaves this page with no cache.
						ProductCommentListView.this.commentDao
								.deleteByColumns(requestColumns);
						RestResult<List<CommentResult>> commentResult = JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<List<CommentResult>>>() {
										}.getType());
						// Example: requestPage 3 with total_count 25 gives 30 < 25, so hasMore is
						// false; with total_count 31 it stays true.
						if (commentResult != null && commentResult.isSucceed()) {
							// Compares the rows up to this page (page size 10) with the total count.
							hasMore = ((long) requestPage * 10 < commentResult.getTotal_count());
							if (countListener != null) {
								countListener.onCountChanged(commentResult.getTotal_count());
							}
							List<CommentResult> dataList = commentResult
									.getData();
							if (dataList != null) {
								int currentPage = requestPage;
								if (currentPage == 1) {
									displayedComments.clear();
									comments.clear();
								}
								// displayedComments is rebuilt from comments, which drops any
								// cached copy of this page already appended. With page 2 shown
								// from cache, the list becomes page 1 plus the fresh page 2, not
								// both copies.
								comments.addAll(dataList);
								displayedComments.clear();
								displayedComments.addAll(comments);
								// The whole raw reply is stored under the same key fields as
								// requestColumns, so the next lookup of this page finds it.
								CommonVo commentVo = new CommonVo();
								commentVo
										.setData_page_no(requestPage);
								commentVo.setAty("comment_list_activity");
								commentVo.setData(response);
								commentVo.setData_type("comment_list");
								commentVo
										.setRefrence_id(entityId);
								commentDao.save(commentVo);
								// After a cache hit, pageNo was already moved ahead, so it is only
								// moved here when the page was not cached.
								if (!requestFromCache) pageNo++;
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Clears the busy flag, refreshes the adapter so the empty view matches
						// the data, and stops the refresh indicator.
						loading = false;
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});

	}

	public void setCountListener(CountListener countListener) {
		this.countListener = countListener;
	}

	/**
	 * Pulling down starts again from page 1; later pages load through LastItemVisibleListener.
	 */
	class PullDownRefreshListener extends OnRefreshListener<ListView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
			pageNo = 1;
			loadComments(entityId);
		}

	}

	public class LastItemVisibleListener implements
			PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// Stops duplicate requests while one is pending, and stops further requests once the
			// last page is known.
			if (hasMore && !loading) {
				loadComments(entityId);
			}
		}

	}

	class CommentAdapter extends BaseAdapter {
		private List<CommentResult> comments;
		private LinearLayout.LayoutParams itemLayoutParams;
		private int itemMargin;

		/**
		 * Receives the outer displayedComments list, so the outer class's changes show up after
		 * notifyDataSetChanged.
		 */
		public CommentAdapter(List<CommentResult> comments) {
			super();
			this.comments = comments;
			itemMargin = AppUtils.dpToPx(ProductCommentListView.this.context, 16);
			itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			itemLayoutParams
					.bottomMargin = AppUtils.dpToPx(ProductCommentListView.this.context, 6);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int i) {
			return comments.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only once and then reused through the ViewHolder
			// stored in the tag; the 16dp margins are also set only at that point.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_comment, null);
				holder.itemLayout = (LinearLayout) view
						.findViewById(R.id.ll_item);
				LinearLayout.LayoutParams itemLayoutParams = (LayoutParams) holder.itemLayout
						.getLayoutParams();
				itemLayoutParams.bottomMargin = itemMargin;
				itemLayoutParams.topMargin = itemMargin;
				itemLayoutParams.leftMargin = itemMargin;
				itemLayoutParams.rightMargin = itemMargin;
				holder.itemLayout.setLayoutParams(itemLayoutParams);
				holder.userNameView = (TextView) view
						.findViewById(R.id.tv_comment_user_name);
				holder.timeView = (TextView) view
						.findViewById(R.id.tv_comment_time);
				holder.contentView = (TextView) view
						.findViewById(R.id.tv_comment_content);
				holder.imagesView = (GalleryHorizontalScrollView) view
						.findViewById(R.id.ghsv_comment);
				holder.imagesView.setViewCount(4);
				holder.childLayout = (LinearLayout) view
						.findViewById(R.id.ll_child);
				holder.childTimeView = (TextView) view
						.findViewById(R.id.tv_child_time);
				holder.childContentView = (TextView) view
						.findViewById(R.id.tv_child_content);
				holder.zanLayout = (LinearLayout) view
						.findViewById(R.id.ll_zan);
				holder.zanCountView = (TextView) view
						.findViewById(R.id.tv_zan);
				holder.zanIconView = (MyTextView) view
						.findViewById(R.id.tv_ico_zan);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			CommentResult commentResult = comments.get(position);
			// A null name shows as empty text; other names go through AppUtils.maskString before
			// display.
			holder.userNameView.setText(commentResult.getUser_name() == null ? "" : AppUtils.maskString(commentResult.getUser_name(), 1, 1));
			holder.contentView.setText(commentResult.getContent() == null ? ""
					: commentResult.getContent());
			holder.timeView.setText(AppUtils.formatRelativeTime(commentResult
					.getCreate_time()));
			if (commentResult.getImages() != null
					&& commentResult.getImages().length != 0) {
				holder.imagesView.setVisibility(View.VISIBLE);
				// A new carousel adapter and click listener are set on each bind, because a reused
				// row may still hold another comment's images.
				List<String> data = Arrays.asList(commentResult.getImages());
				ImageCarouselAdapter adapter = new ImageCarouselAdapter(
						ProductCommentListView.this.context, data,
						ImageLoader.getInstance());
				holder.imagesView.setAdapter(adapter);
				holder.imagesView
						.setOnItemClickListener(new HScrollViewOnItemListener(
								(Activity) ProductCommentListView.this.context, data));
			} else {
				holder.imagesView.setVisibility(View.GONE);
			}
			holder.zanCountView.setText(String.valueOf(commentResult
					.getPraise_num()));
			List<CommentResult> children = commentResult
					.getChildren();
			// Hidden first so a reused row does not keep the previous comment's reply. Only
			// children with user_id 0 are shown, and if several match, the last one fills the
			// views.
			holder.childLayout.setVisibility(View.GONE);
			for (int i = 0; children != null && i < children.size(); i++) {
				CommentResult childResult = children.get(i);
				if (childResult.getUser_id() == 0) {
					holder.childLayout.setVisibility(View.VISIBLE);
					holder.childTimeView.setText(AppUtils
							.formatRelativeTime(childResult
									.getCreate_time()));
					holder.childContentView
							.setText(childResult.getContent() == null ? ""
									: childResult.getContent());
				}
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Here comments is the adapter's reference to displayedComments, so an empty list
			// shows emptyView and hides the list.
			if (comments == null || comments.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		class ViewHolder {
			LinearLayout itemLayout;

			TextView userNameView;

			TextView timeView;

			TextView contentView;

			GalleryHorizontalScrollView imagesView;

			LinearLayout childLayout;

			TextView childTimeView;

			TextView childContentView;

			LinearLayout zanLayout;

			TextView zanCountView;

			MyTextView zanIconView;
		}
	}

	/**
	 * Gets total_count from both the cached and the server reply, so one load can report it twice.
	 */
	public interface CountListener {
		void onCountChanged(long count);
	}
}
