/*
 * Shows a paged list of activities fetched from the server and opens a tapped entry's page in
 * WebViewActivity. onCreate builds the views, and the first page is then loaded. Pulling up from
 * the bottom calls loadActivities(true) to fetch the next page. The page counter is shared by all
 * requests: it is moved before each request and moved back when a later page fails, comes back
 * unsuccessful or comes back empty, so the next pull asks for the same page again.
 */
package com.zenmemex.travel.android.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.ChanelActivity;
import com.zenmemex.travel.android.activity.WebViewActivity;
import com.zenmemex.travel.android.adapter.VipActivityAdapter;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshScrollView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.ActivityResult;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends ChanelActivity {
    private PullToRefreshScrollView refreshView;
    private MyListView listView;

    private List<ActivityResult> activities;
    private VipActivityAdapter adapter;

    /**
     * One-based number of the last page requested; it is reset to 1 for a fresh load and raised by
     * one for each pull-up.
     */
    private int page = 1;
    /**
     * Number of entries asked for per request, sent as page_size.
     */
    private int pageSize = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_activity);
        // Sets the title and the pull-to-refresh view, binds the list adapter and starts the
        // first-page load.
        handleBackPress();
    }

    private void handleBackPress() {
        setTitle("发现精彩");
        setLeftButton(false);

        refreshView = (PullToRefreshScrollView) findViewById(R.id.prl_content);
        // Only a pull from the bottom end triggers a refresh, so only onPullUpToRefresh in
        // LoadMoreListener does any work.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.setOnRefreshListener(new LoadMoreListener());

        listView = (MyListView) findViewById(R.id.lv_activity);
        // The adapter holds this same list, so responses change it in place and then call
        // notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
        activities = new ArrayList<>();
        adapter = new VipActivityAdapter(this, activities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at the tapped position, and its index_url is
                // passed to WebViewActivity under the extra "url".
                ActivityResult item = (ActivityResult) parent.getAdapter().getItem(position);
                Intent intent = new Intent(DiscoverActivity.this, WebViewActivity.class);
                intent.putExtra("url", item.getIndex_url());
                startActivity(intent);
            }
        });

        loadActivities(false);
    }

    /**
     * Sets the page before sending the request: load-more raises it, and anything else resets it
     * to 1. For example, at page 3 a pull-up requests page 4; if that request fails, onFailure
     * sets it back to 3.
     */
    private void loadActivities(boolean isLoadMode) {
        if (isLoadMode)
            page++;
        else
            page = 1;
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));
        params.put("page_no", page);
        params.put("page_size", pageSize);
        params.put("partner_id", 10);
        // The loading dialog appears only for the first page, so a pull-up shows just the pull
        // indicator.
        boolean showDialog = page == 1;
        HttpHelper.post(context, AppConfig.activityListUrl, params, new LoadingResponseHandler((Activity)context, showDialog) {
            @Override
            public void onSuccess(int statusCode, String response) {
                RestResult<List<ActivityResult>> result = JsonHelper.fromJson(response, new TypeToken<RestResult<List<ActivityResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    List<ActivityResult> orders = result.getData();
                    // A first-page response replaces the whole list, while a later page is
                    // appended after what is already shown.
                    if (page == 1) {
                        activities.clear();
                        activities.addAll(orders);
                    } else {
                        // an empty page means there is nothing more to load
                        if (orders.size() < 1) {
                            // Moves the counter back so the next pull asks for this page again;
                            // the early return skips the adapter refresh and super.onSuccess.
                            page--;
                            return;
                        }
                        activities.addAll(orders);
                    }
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (page > 1)
                    page--;
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The pull indicator is reset in onFinish, which runs whatever the outcome of the
                // request.
                refreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Pull handler for refreshView; pulling down does nothing, because the mode only allows pulls
     * from the end.
     */
    class LoadMoreListener extends OnRefreshListener<ScrollView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            loadActivities(true);
        }
    }
}
