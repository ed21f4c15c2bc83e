/*
 * Lists driving-tour products that match a tag passed in the launching intent, and loads further
 * pages as the user scrolls to the end. Pull gestures are disabled, so after initView's first
 * loadProducts call, LastItemVisibleListener is the only trigger. The loading flag is set when a
 * request starts and cleared in onFinish, which stops the listener from starting overlapping
 * requests. hasMore is computed from each response's size and decides whether reaching the end
 * fetches the next pageNo or just ends the refresh state.
 */
package com.zenmemex.travel.android.activity.driving;

import android.os.Bundle;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.adapter.DrivingProductAdapter;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ProductsResult;
import com.zenmemex.travel.android.vo.SearchResultVo;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZenmemexDrivingActivity extends DetailActivity {

	/**
	 * Read from the "tags" intent extra; when it is null or empty, no tag filter is sent.
	 */
	private String tags;
	private int pageNo = 1;
	private int pageSize = 10;
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	private boolean hasMore;
	/**
	 * True from the start of a request until its onFinish.
	 */
	private boolean loading;
	private DrivingProductAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zenmemex_driving);
		this.tags = getIntent().getStringExtra("tags");
		initView();
	}

	private void initView() {
		setTitle("畅行自驾游");
		listView = (PullToRefreshListView) findViewById(R.id.prl);
		// DISABLED turns off pull gestures; paging happens through the last-item listener instead.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LastItemVisibleListener());

		// 总列表
		adapter = new DrivingProductAdapter(context, products);
		listView.setAdapter(adapter);
		loadProducts();
	}

	private void loadProducts() {
		// Set before posting, so a last-item event during the request is ignored.
		loading = true;
		Request_Params params = new Request_Params(false);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		if (!StringUtils.isEmpty(tags)) {
			params.put("tags", tags);
		}

		HttpHelper.post(context, AppConfig.productSearchUrl, params,
				new LoadingResponseHandler(this, pageNo == 1) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							Type type = new TypeToken<RestResult<SearchResultVo>>() {
							}.getType();
							RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper
									.fromJson(response, type);
							if (result != null) {
								if (result.isFailed()) {
									ToastUtils.showToast(ZenmemexDrivingActivity.this.context,
											result.getRet_msg());
								} else {
									if (pageNo == 1) {
										products.clear();
									}
									List<ProductsResult> list = result
											.getData().getProducts();
									// Fewer than 10 items means this was the last page. A last
									// page of exactly 10 leads to one more request, which returns
									// nothing and sets this to false.
									hasMore = list.size() >= 10;
									// Incremented only on success, so a failed page is requested
									// again with the same number on the next trigger.
									pageNo++;
									products.addAll(list);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Cleared here rather than in onSuccess, so a failed request also frees
						// further paging.
						loading = false;
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});
	}

	// 总列表刷新监听事件
	public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Drops the event while a page is in flight, so scrolling at the end doesn't start
			// duplicate requests for the same pageNo.
			if (loading) {
				return;
			}
			if (hasMore) {
				loadProducts();
			} else {
				// With no more pages, the refresh-complete call is posted to the current thread's
				// message queue, so it runs after this callback returns rather than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		}
	}

}
