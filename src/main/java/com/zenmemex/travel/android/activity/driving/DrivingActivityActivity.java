/*
 * Shows a pull-to-refresh list of driving-tour products, with a header view, filled from the
 * product search endpoint. onCreate sets the layout, then initView wires the header and adapter
 * before making the first loadProducts call. The response handler clears the shared products list
 * on page 1, appends each page's products, advances pageNo and refreshes the adapter. The adapter
 * was built over that same list, so the new items appear in it.
 */
package com.zenmemex.travel.android.activity.driving;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.adapter.DrivingProductAdapter;
import com.zenmemex.travel.android.common.MListView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.MPullToRefreshListView;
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

public class DrivingActivityActivity extends ShareDetailActivity implements View.OnClickListener {

	private DrivingProductAdapter adapter;
	private MPullToRefreshListView listView;
	/**
	 * Owned by the activity and handed to the adapter, so results must be added to this same
	 * instance rather than replacing it; a new list would leave the adapter showing the old one.
	 */
	private List<ProductsResult> products = new ArrayList<ProductsResult>();
	/**
	 * 1-based number of the page requested next; page 1 is the case that clears the list before
	 * appending.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private boolean hasMore;
	/**
	 * Sent as the search tag filter; loadProducts leaves the parameter out when this is empty.
	 */
	private String tags = "自驾游";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_activity);
		initView();
	}

	private void initView() {
		setTitle("自驾线路");
		View headerView = getLayoutInflater().inflate(
				R.layout.view_driving_activity_top, null);
		listView = (MPullToRefreshListView) findViewById(R.id.prl);
		MListView mListView = listView.getRefreshableView();
		// The header is added before setAdapter is called, because older ListView versions need
		// headers in place before an adapter is set.
		mListView.addHeaderView(headerView);

		adapter = new DrivingProductAdapter(context, products);
		listView.setAdapter(adapter);

		loadProducts();

	}

	@Override
	public void onClick(View view) {
	}

	private void loadProducts() {
		Request_Params params = new Request_Params(false);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		if (!StringUtils.isEmpty(tags)) {
			params.put("tags", tags);
		}

		// Posts the search for page pageNo; the handler's second argument is true only for the
		// first page.
		HttpHelper.post(context, AppConfig.productSearchUrl, params,
				new LoadingResponseHandler(this, pageNo == 1) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// The response is parsed as a RestResult wrapping SearchResultVo. A
							// failed result only shows its ret_msg as a toast, leaving the list
							// and pageNo untouched.
							Type type = new TypeToken<RestResult<SearchResultVo>>() {
							}.getType();
							RestResult<SearchResultVo> result = (RestResult<SearchResultVo>) JsonHelper
									.fromJson(response, type);
							if (result != null) {
								if (result.isFailed()) {
									ToastUtils.showToast(DrivingActivityActivity.this.context,
											result.getRet_msg());
								} else {
									// A page-1 response replaces the list instead of extending it.
									if (pageNo == 1) {
										products.clear();
									}
									List<ProductsResult> list = result
											.getData().getProducts();
									// A full page of 10 marks that more data may exist: 10 items
									// gives true, 7 gives false.
									hasMore = list.size() >= 10;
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
						// Stops the list's refresh indicator once the request has ended.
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

}
