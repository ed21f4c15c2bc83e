/*
 * Lists VIP member activities fetched from the server twelve at a time, shown in a list inside a
 * pull-to-refresh scroll view. initViews loads page 1, and a pull from the end calls
 * loadActivities(true) for the next page. pageNo is moved forward before each request and moved
 * back when a later page fails, is refused or comes back empty, so the next pull asks for the same
 * page again. Tapping an item opens its index_url in WebViewActivity.
 */
package com.zenmemex.travel.android.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.DetailActivity;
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

/**
 * VIP会员活动
 *
 */
public class VipActivityActivity extends DetailActivity {

    private PullToRefreshScrollView refreshLayout;
    private MyListView activityListView;
    /**
     * This list is shared with the adapter and changed in place, followed by notifyDataSetChanged,
     * so it must not be replaced by a new list.
     */
    private List<ActivityResult> activities;
    private VipActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_activity);

        initViews();
    }

    private void initViews() {
        setTitle("VIP会员活动");

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.prl_content);
        // Only pulling from the end is enabled, and that gesture reaches
        // LoadMoreListener.onPullUpToRefresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshLayout.setOnRefreshListener(new LoadMoreListener());

        activityListView = (MyListView) findViewById(R.id.lv_activity);
        activities = new ArrayList<>();
        adapter = new VipActivityAdapter(this, activities);
        activityListView.setAdapter(adapter);
        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityResult result = (ActivityResult) parent.getAdapter().getItem(position);

                Intent intent = new Intent(VipActivityActivity.this, WebViewActivity.class);
                intent.putExtra("url", result.getIndex_url());
                startActivity(intent);
            }
        });

        // The first load is page 1, which replaces the list contents.
        loadActivities(false);
    }

    /**
     * pageNo is the 1-based number of the page last requested.
     */
    private int pageNo = 1;
    private int pageSize = 12;

    /**
     * Example: with pageNo at 3, a pull-up requests page 4; if page 4 comes back empty, pageNo
     * drops back to 3.
     */
    private void loadActivities(boolean loadMore){
        if(loadMore){
            pageNo += 1;
        } else {
            pageNo = 1;
        }

        Request_Params params = new Request_Params(true);

        // The session id is read from preferences instead of checking login first.
        params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(context, "zenmemex_sessid"));

        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        //合作伙伴代码
        params.put("partner_id", 100);

        // The handler's second argument is true only for the first page.
        HttpHelper.post(context, AppConfig.activityListUrl, params, new LoadingResponseHandler((Activity)context, pageNo == 1){

            @Override
            public void onSuccess(int statusCode, String responseString) {
                RestResult<List<ActivityResult>> result = JsonHelper.fromJson(responseString, new TypeToken<RestResult<List<ActivityResult>>>(){}.getType());

                if(result != null){
                    if(result.isSucceed()){
                        List<ActivityResult> items = result.getData();
                        // Page 1 clears the list before adding, so reloading it does not duplicate
                        // rows.
                        if(pageNo == 1){
                            activities.clear();
                            activities.addAll(items);
                        } else {
                            // An empty later page restores pageNo and returns before the adapter
                            // refresh and before super.onSuccess runs.
                            if(items.size() < 1){
                                pageNo -= 1;
                                return;
                            }

                            activities.addAll(items);
                        }

                        adapter.notifyDataSetChanged();
                    } else if(pageNo > 1){
                        pageNo -= 1;
                    }
                } else if(pageNo > 1){
                    pageNo -= 1;
                }

                super.onSuccess(statusCode, responseString);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request for a later page also restores pageNo so the same page is asked
                // for next time.
                if(pageNo > 1){
                    pageNo -= 1;
                }
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The pull indicator is reset after every request, whatever its outcome.
                refreshLayout.onRefreshComplete();
            }

        });

    }

    /**
     * Connects the pull gesture to paging; pull-down is left empty because that mode is never
     * enabled.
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
