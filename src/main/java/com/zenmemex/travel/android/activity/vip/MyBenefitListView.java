/*
 * A pull-to-refresh list of benefit bookings for one state filter, used as one page of
 * MyBenefitActivity. `setTabState` stores the filter and starts the first load; `loadData` posts a
 * paged request, and `BenefitListCallback` parses the reply into `benefits`, which
 * `BenefitAdapter` displays, then advances `pageNo`. The `requesting` flag is set in `loadData`
 * and cleared in the callback's `onFinish`, so last-item and pull-up events cannot start a second
 * request while one is outstanding. Row actions from the adapter open booking or ticket screens,
 * or confirm a cancellation and update that row in place. The constructor registers with the bus,
 * so the host must call `unregisterBus`.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mcxiaoke.bus.Bus;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.MainV6Activity;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.MemberOrderNewActivity;
import com.zenmemex.travel.android.adapter.BenefitAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.db.TradeDao;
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
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBenefitListView extends LinearLayout {

	private LinearLayout emptyView;
	private TextView emptyText;
	private MultiStateView stateView;
	private PullToRefreshListView listView;
	private BenefitAdapter adapter;
	private Context context;
	private List<BenefitResponse> benefits = new ArrayList<>();
	private LayoutInflater inflater;

	/**
	 * The next page to request; it starts at 1 and goes up by one after each successful load that
	 * is not a load-more.
	 */
	private int pageNo = 1;
	private boolean loadingMore = false;
	/**
	 * True from `loadData` until `onFinish`; the last-item and pull-up handlers return early while
	 * it is set.
	 */
	private boolean requesting = false;
	/**
	 * Must be set through `setTabState` before any load, because `loadData` dereferences it; the
	 * empty string sends no filter.
	 */
	private String state;
	private String pendingLabel = null;
	private String label;

	private LastItemListener lastItemListener;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	public MyBenefitListView(Context context) {
		super(context);
		// Stays registered until `unregisterBus` is called; MyBenefitActivity does this in
		// `onDestroy`.
		Bus.getDefault().register(this);
		// Read once here, before `initView`, and later passed to `AppUtils.openUrl` when a buy
		// link is clicked.
		urlMappings = new UrlMappingDao(context).findAll();
		initView(context);
	}

	public void unregisterBus() {
		Bus.getDefault().unregister(this);
	}

	private void initView(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, then attached as this layout's only child by `addView` at the
		// end.
		View v = inflater.inflate(R.layout.view_pullrefresh, null);

		//多种状态切换的view
		stateView = (MultiStateView) v.findViewById(R.id.view_multiState);
		stateView.setRefreshListener(new ClickListener());
		emptyView = (LinearLayout) v.findViewById(R.id.ll_null);
		emptyText= (TextView) v.findViewById(R.id.tv_null);
		listView = (PullToRefreshListView) v.findViewById(R.id.prl);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new BenefitAdapter(benefits, context);
		adapter.setListener(new BenefitAdapter.BenefitActionListener(){

			@Override
			public void onBenefitCancel(final Long id, final int position) {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.view_dialog);
				window.findViewById(R.id.tv_update_title).setVisibility(GONE);
				((TextView)window.findViewById(R.id.tv_dlg_title)).setText(context.getResources().getString(R.string.dialog_warm_prompt));
				((TextView)window.findViewById(R.id.tv_dlg_content)).setText(context.getResources().getString(R.string.dialog_content_cancel_booking));
				TextView cancel = (TextView) window.findViewById(R.id.tv_dlg_cancel);
				cancel.setText(context.getResources().getString(R.string.dialog_think_again));
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				TextView sure = (TextView) window.findViewById(R.id.tv_dlg_sure);
				sure.setText(context.getResources().getString(R.string.dialog_sure));
				sure.setTextColor(ContextCompat.getColor(context, R.color.black));
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// 取消预约
						cancelBooking(id, position);
					}
				});
			}

			@Override
			public void onBuyLinkClick(String url) {
				// A null or empty link opens MainV6Activity; otherwise the link is routed through
				// `AppUtils.openUrl`, whose cast requires the host context to be
				// MyBenefitActivity.
				if(url == null || "".equals(url)) {
					Intent intent = new Intent(context, MainV6Activity.class);
					context.startActivity(intent);
				} else {
					AppUtils.openUrl((MyBenefitActivity) context, url, urlMappings);
				}
			}

			@Override
			public void onBenefitBooking(BenefitResponse benefit) {
				// The booking screen receives the SKU, product name and base type, plus `from` =
				// "list" to mark where it was opened from.
				Intent it = new Intent(context, FreeScenicSpotBookingActivity.class);
				it.putExtra("sku_id", benefit.getSku_id());
				it.putExtra("product_name", benefit.getProduct_name());
				it.putExtra("base_type", benefit.getBase_type());
				it.putExtra("from","list");
				context.startActivity(it);
			}

			@Override
			public void onBenefitTicket(BenefitResponse benefit) {
				Intent it= new Intent(context, TakeTicketActivity.class);
				it.putExtra("obj", benefit);
				((MyBenefitActivity)context).startActivityForResult(it, 301);
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		lastItemListener = new LastItemListener();
		listView.setOnLastItemVisibleListener(lastItemListener);
		listView.setOnRefreshListener(new PullRefreshListenerImpl());
		listView.setAdapter(adapter);
		// The list control shows this view whenever the adapter holds no rows.
		listView.setEmptyView(emptyView);
		addView(v);
	}

	private List<UrlMappingVo> urlMappings;

	/**
	 * Clears and notifies before fetching so stale rows vanish at once; `loadData(false)` leaves
	 * the state view alone if this request fails.
	 */
	public void reload() {
		pageNo = 1;
		benefits.clear();
		adapter.notifyDataSetChanged();
		loadData(false);
	}

	/**
	 * On success the row at `pos` is changed locally to state -50 with the cancelled label, not
	 * refetched; on an unsuccessful reply the server message, if any, is shown in a toast.
	 */
	private void cancelBooking(Long id, final int pos) {
		Request_Params params = new Request_Params(true);
		params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
		params.put("id", id);
		HttpHelper.get(context, AppConfig.reserveCancelUrl, params, new LoadingResponseHandler((Activity) context, false) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				RestResult<Object> restResult = (RestResult<Object>) JsonHelper.fromJson(content, new TypeToken<RestResult<Object>>() {
				}.getType());
				if (restResult != null && restResult.isSucceed()) {
					ToastUtils.showToast(context, "取消成功");
					benefits.get(pos).setState(-50);
					benefits.get(pos).setState_label("已取消");
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast(context, "取消失败：" + (restResult == null ? "" : restResult.getRet_msg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * `clear` reaches the callback as `showState`, which decides whether a failure on the first
	 * page is shown as an error or no-network state.
	 */
	private void loadData(boolean clear) {
		Map<String, Object> params = new HashMap<String, Object>();
		Request_Params requestParams = new Request_Params(true);
		requestParams.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
		// With `loadingMore` false this is `pageNo`; for example, after the first page succeeds
		// `pageNo` is 2, so the next call requests page 2.
		requestParams.put("page_no", loadingMore ? (pageNo - 1) + "" : pageNo + "");
		requestParams.put("page_size", "10");
		if(!state.equals("")){
			requestParams.put("state",state);
		}
		// Set before posting, so an event that arrives before the reply returns early.
		requesting = true;
		HttpHelper.post(context, AppConfig.reserveListUrl, requestParams, new BenefitListCallback(loadingMore, params, clear));
	}

	public class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
		@Override
		public void onLastItemVisible() {
			// Scrolling to the bottom during a request is ignored; the next page is fetched by a
			// later scroll once `onFinish` has cleared the flag.
			if (requesting) {
				return;
			}
			loadData(false);
		}
	}

	/**
	 * Resets paging to page 1 and empties the rows, then loads with `showState` true so a
	 * first-load failure appears in the state view.
	 */
	public void setTabState(String state, TradeDao tradeDao, String label) {
		this.state = state;
		pageNo = 1;
		benefits.clear();
		loadingMore = false;
		this.label = label;
		emptyText.setText("暂无任何"+label+"哦~");
		loadData(true);
	}

	class PullRefreshListenerImpl extends OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The same reset as `reload`, started by a pull-down gesture.
			pageNo = 1;
			benefits.clear();
			adapter.notifyDataSetChanged();
			loadData(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A request in flight ends the indicator in its onFinish.
			if (requesting) {
				return;
			}
			// Requests `pageNo`, which already points to the page after the last one loaded.
			loadData(false);
		}
	}

	class BenefitListCallback extends LoadingResponseHandler {

		private boolean isLoadMore;
		private Map<String, Object> params;
		private boolean showState;

		public BenefitListCallback(boolean isLoadMore, Map<String, Object> params, boolean showState) {
			this.isLoadMore = isLoadMore;
			this.params = params;
			this.showState = showState;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		/**
		 * A null parse or an unsuccessful reply changes no rows; a first-load error goes to the
		 * state view only when `showState` is set and this is not a load-more.
		 */
		@Override
		public void onSuccess(int statusCode, String content) {
			RestResult<List<BenefitResponse>> restResult = (RestResult<List<BenefitResponse>>) JsonHelper.fromJson(content, new TypeToken<RestResult<List<BenefitResponse>>>() {
			}.getType());
			if (restResult == null) {
				if (showState && !isLoadMore) {
					stateView.showErrorState(1, "获取"+label+"失败");
				}
			} else {
				if (!restResult.isSucceed()) {
					if (showState && !isLoadMore) {
						stateView.showErrorState(1, StringUtils.isEmpty(restResult.getRet_msg()) ? "获取"+label+"失败" : restResult.getRet_msg());
					}
					super.onSuccess(statusCode, content);
					return;
				}
				if (showState && !isLoadMore) {
					stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
				}
				List<BenefitResponse> newData = restResult.getData();
				// Trace: `setTabState` sets `pageNo` to 1, so this branch clears, the rows are
				// added and `pageNo` becomes 2; the next load requests page 2, skips the clear and
				// appends.
				if ((isLoadMore ? pageNo - 1 : pageNo) == 1) {
					benefits.clear();
				}
				if (isLoadMore) {

				}
				benefits.addAll(newData);
				adapter.notifyDataSetChanged();
				if (!isLoadMore) {
					pageNo++;
				}
				super.onSuccess(statusCode, content);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// Only the first load of a tab switches to the no-network view; other failed loads
			// keep the rows already shown.
			if (showState && !isLoadMore) {
				stateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			isLoadMore = false;
			requesting = false;
			listView.onRefreshComplete();
		}
	}

	class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// In MemberOrderNewActivity the retry click calls the host; elsewhere it reloads page 1.
			if ((Activity) context instanceof MemberOrderNewActivity) {
				((MemberOrderNewActivity) (Activity) context).initWeiboApi();
			} else {
				// Page 1 is reloaded with `showState` true so the state view reflects the outcome
				// of the retry.
				pageNo = 1;
				loadData(true);
			}
		}
	}

}
