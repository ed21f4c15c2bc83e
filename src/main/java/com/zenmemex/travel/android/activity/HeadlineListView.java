/*
 * A LinearLayout that shows a pull-to-refresh, paged list of content items for one column, or for
 * three columns merged when the column id is "ALL". setColumn maps the column id to a cache data
 * type and loads page 1. loadList first shows that page from a cached server response keyed by
 * aty, data_type and data_page_no, then posts the same page request; a success replaces page 1 or
 * appends a later page and saves the raw response as that page's cache entry. pageNo and loading
 * are shared by loadList, its callbacks and the listeners, and failures or empty later pages roll
 * pageNo back. setColumn must run before any scroll or refresh, because every load dereferences
 * columnId.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.HeadlineAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.db.UrlMappingDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadlineListView extends LinearLayout {
    private LayoutInflater inflater;
    private Context context;

    private MultiStateView multiStateView;
    private PullToRefreshListView listView;
    private LinearLayout nullLayout;
    private TextView nullText;
    private HeadlineAdapter adapter;

    /**
     * items is the list the adapter holds, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<ContentVo> items;  //实际显示的列表
    /**
     * Accumulates every page returned by the server; for pages after the first, items is rebuilt
     * from it.
     */
    private List<ContentVo> cachedItems;  //缓存数据

    private String dataType, columnId;     //缓存中的数据类型和所请求的栏目 id
    /**
     * Incremented before a further page is requested and decremented when that page fails or comes
     * back empty, so the next scroll asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * True from the start of loadList until onFinish; LastItemVisibleListener checks it so only
     * one next-page request runs at a time.
     */
    private boolean loading;

    /**
     * Lookup keys for the cache: aty is fixed in the constructor, data_type is set by setColumn
     * and data_page_no by each load.
     */
    Map<String, Object> params = new HashMap<String, Object>();
    private final String recommendListKey = "recommend_list";  //缓存中数据的key的名字
    private final String travelsListKey = "travels_list";
    private final String moodListKey = "mood_list";
    private final String knowledgeListKey = "knowledge_list";
    private AdapterView.OnItemClickListener itemClickListener; //ListView 的点击事件
    private CommonVoDao cacheDao;   //操作缓存数据的实例
    private UrlMappingDao urlMappingDao; //操作 UrlMapping 表的实例
    private List<UrlMappingVo> urlMappings;  //数据库中全部的 UrlMappingVo

    public HeadlineListView(Context context) {
        super(context);

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Column names are compared with equals on the item's value, so each item needs a
                // non-null column name.
                ContentVo vo = (ContentVo) adapterView.getAdapter().getItem(position);
                //如果所点击列表项对应的是游记，则跳转到 TravelDetailActivity
                if (vo.getColumn_name().equals("游记")) {
                    Intent intent = new Intent();
                    intent.setClass(HeadlineListView.this.context, TravelDetailActivity.class);
                    // Travel notes are opened with the key "travel_note_id"; every other column
                    // uses "contentId" plus "columnName".
                    intent.putExtra("travel_note_id", vo.getContent_id());
                    ((Activity) (HeadlineListView.this.context)).startActivity(intent);
                } else {
                    //否则，则跳转到 HeadlineDetailActivity
                    Intent intent = new Intent(HeadlineListView.this.context, HeadlineDetailActivity.class);
                    intent.putExtra("contentId", vo.getContent_id());
                    intent.putExtra("columnName", vo.getColumn_name());
                    ((Activity) (HeadlineListView.this.context)).startActivity(intent);
                }
            }
        };

        // These run before initView assigns this.context, which is fine because the click listener
        // reads this.context only when an item is clicked.
        cacheDao = new CommonVoDao(context);  //实例化 CommonVoDao
        params.put("aty", "headline_list");  //将 aty 放入 params 中
        urlMappingDao = new UrlMappingDao(context);  //实例化 UrlMappingDao
        urlMappings = urlMappingDao.findAll(); //获取数据库中全部的 UrlMappingVo

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

        // Inflated without a parent and attached through addView at the end of initView.
        View headlineView = inflater.inflate(R.layout.view_headline, null);

        multiStateView = (MultiStateView) headlineView.findViewById(R.id.view_headline_multiState);
        // The error view's retry click does nothing, so a retry here comes only from pull-down or
        // scrolling.
        multiStateView.setRefreshListener(new ClickListener());

        nullLayout = (LinearLayout) headlineView.findViewById(R.id.view_headline_ll_null);  //ListView 的空布局
        nullText = (TextView) headlineView.findViewById(R.id.view_headline_tv_null);  //空布局里的文本
        listView = (PullToRefreshListView) headlineView.findViewById(R.id.view_headline_prl);  //可以下拉刷新的 ListView 

        items = new ArrayList<>();   //存放实际要显示到 ListView 上的数据列表
        cachedItems = new ArrayList<>();   //存放已加载的全部数据

        adapter = new HeadlineAdapter(context, items);
        // Pulling up is disabled; further pages come from LastItemVisibleListener instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  //只允许下拉刷新
        listView.setOnItemClickListener(itemClickListener);  //ListView 的点击事件
        listView.setOnLastItemVisibleListener(new LastItemVisibleListener()); //当 ListView 滚动到底部的时候，加载下一页
        listView.setOnRefreshListener(new ListRefreshListener());  //ListView 下拉刷新
        listView.setAdapter(adapter);  // 设置适配器
        listView.setEmptyView(nullLayout);

        addView(headlineView);
    }

    /**
     * 设置 ListView 应该显示哪种数据
     *
     * @param columnId 游记的 id 为 "3100000", 心情为 "5820000", 攻略为 5830000;
     */
    public void setColumn(String columnId) {
        this.columnId = columnId;
        //根据栏目 id 确定缓存中的数据类型
        if (columnId.equals("3100000")) {
            // For example "5820000" gives mood_list; any other id, including "ALL", gives
            // recommend_list.
            dataType = travelsListKey;
        } else if (columnId.equals("5820000")) {
            dataType = moodListKey;
        } else if (columnId.equals("5830000")) {
            dataType = knowledgeListKey;
        } else {
            dataType = recommendListKey;
        }

        // data_type ties each cache row to this column, so columns do not read each other's cached
        // pages.
        params.put("data_type", dataType);  //设置数据请求成功后缓存的数据列表名字

        loadList(columnId, false); //从服务器加载第一页的数据
    }

    /**
     * 先从缓存、再从服务器加载列表数据（使用当前设置的栏目 id）
     *
     * @param columnId  所加载的数据对应的 id
     * @param isLoadNew 是否加载下一页的新数据
     */
    public void loadList(final String columnId, boolean isLoadNew) {
        loading = true;
        // For example, with pageNo 2 a further load requests page 3, while a reload always resets
        // to page 1.
        if (isLoadNew) {
            pageNo = pageNo + 1;
        } else {
            pageNo = 1;
        }

        //从缓存中获取并显示数据
        params.put("data_page_no", pageNo);  //设置请求页码数
        // A match exists only if an earlier successful response for the same data type and page
        // was saved.
        List<CommonVo> cachedList = cacheDao.findByColumns(params); //从缓存中获取保存的列表数据(原来在缓存中已保存过一个 CommonVo)
        if (cachedList != null && cachedList.size() > 0) {
            String cachedData = cachedList.get(0).getData();   //获取缓存中 CommonVo 的 data 字段,即获取缓存中的列表数据
            if (cachedData != null) {   //如果 data 不为空
                RestResult<Map<String, List<ContentVo>>> restResult = (RestResult<Map<String, List<ContentVo>>>) JsonHelper.fromJson(cachedData, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());
                if (restResult != null && restResult.isSucceed()) {  //如果请求由没有出错(成功了)
                    // A reload replaces the shown rows with the cached page, while a further page
                    // is appended after them.
                    if (!isLoadNew) {
                        items.clear();
                    } //首先清空要显示的列表以保持和缓存中的数据一致
                    //从缓存中读取到 Map<String, List<ContentVo>> 后,根据所在的页面(所请求的数据),从将对应的数据放到要显示的列表中
                    List<ContentVo> cachedItems = new ArrayList<>();
                    // The three columns are merged in a fixed order, travel then mood then
                    // knowledge, so rows are grouped by column rather than interleaved.
                    if (this.columnId.equals("ALL")) { //ALL 表示全部栏目
                        List<ContentVo> travelList = restResult.getData().get("3100000");
                        if (travelList != null && travelList.size() > 0) {
                            cachedItems.addAll(travelList);  //将游记数据列表添加到 cachedItems 中
                        }
                        List<ContentVo> moodList = restResult.getData().get("5820000");
                        if (moodList != null && moodList.size() > 0) {
                            cachedItems.addAll(moodList);  //将心情数据列表添加到 cachedItems 中
                        }
                        List<ContentVo> knowledgeList = restResult.getData().get("5830000");
                        if (knowledgeList != null && knowledgeList.size() > 0) {
                            cachedItems.addAll(knowledgeList);  //将攻略数据列表添加到 cachedItems 中
                        }
                    } else {
                        cachedItems = restResult.getData().get(this.columnId);  //将所请求的列表添加到 cachedItems 中
                    }
                    // Adds the local list declared above, not the cachedItems field, so cached
                    // rows are shown without entering the accumulated server list.
                    items.addAll(cachedItems); //将 cachedItems 添加到 items 中
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // 从服务器加载新数据
        Request_Params params2 = new Request_Params(false);
        // Column ids are sent as indexed form fields, three for "ALL" and one otherwise.
        if (this.columnId.equals("ALL")) { //加载全部(游记 心情 攻略)三种数据
            params2.put("column_id[0]", "3100000"); //设置第一个数据
            params2.put("column_id[1]", "5820000");
            params2.put("column_id[2]", "5830000");
        } else {
            params2.put("column_id[0]", this.columnId);
        }
        params2.put("page_no", pageNo);
        params2.put("page_size", pageSize);

        // Captured for the callbacks: only a page that was not already shown from cache is rolled
        // back when its request fails.
        final boolean fromCache = cachedList != null && cachedList.size() > 0;
        HttpHelper.post(context, AppConfig.contentBatchListUrl, params2, new LoadingResponseHandler((Activity) context, false) {
            @Override
            public void onSuccess(int statusCode, String content) {
                RestResult<Map<String, List<ContentVo>>> restResult = (RestResult<Map<String, List<ContentVo>>>) JsonHelper.fromJson(content, new TypeToken<RestResult<Map<String, List<ContentVo>>>>() {
                }.getType());

                if (restResult != null) {
                    // On a failed result a further page not shown from cache is rolled back; nothing is cached.
                    if (restResult.isFailed()) {
                        //服务器返回失败时记录日志并结束刷新
                        Logger.logInfo("失败： " + restResult.getRet_msg());
                        // Example: page 3 has no cache and the server reports failure, so pageNo
                        // goes back to 2 and the next scroll asks for page 3 again.
                        if (pageNo > 1 && !fromCache) {
                            pageNo = pageNo - 1;
                        }
                        listView.onRefreshComplete();
                        // Returns before caching and before super.onSuccess.
                        return;
                    }

                    //如果 restResult 没出错，则将它的数据添加到临时的 tempList 中
                    List<ContentVo> tempList = new ArrayList<>();
                    // The same merge as the cache path, so cached and fresh pages have the same
                    // layout.
                    if (HeadlineListView.this.columnId.equals("ALL")) {
                        List<ContentVo> travelList = restResult.getData().get("3100000");
                        if (travelList != null && travelList.size() > 0) {
                            tempList.addAll(travelList);  //将游记数据列表添加到 tempList 中
                        }
                        List<ContentVo> moodList = restResult.getData().get("5820000");
                        if (moodList != null && moodList.size() > 0) {
                            tempList.addAll(moodList);  //将心情数据列表添加到 tempList 中
                        }
                        List<ContentVo> knowledgeList = restResult.getData().get("5830000");
                        if (knowledgeList != null && knowledgeList.size() > 0) {
                            tempList.addAll(knowledgeList);  //将攻略数据列表添加到 tempList 中
                        }
                    } else {
                        tempList = restResult.getData().get(HeadlineListView.this.columnId);
                    }

                    //把获取到的数据分页读到显示列表中，适合上拉加载的情况
                    if (pageNo == 1) {
                        // Page 1 replaces both lists, dropping any rows shown from cache and any
                        // pages loaded earlier.
                        cachedItems.clear();
                        cachedItems.addAll(tempList);
                        items.clear();
                        items.addAll(tempList);
                    } else {
                        // 如果是上拉加载，但服务器没有返回任何数据说明没有更多的数据了，将 pageNo 减回来
                        if (tempList.size() < 1) {
                            // Returns with no refresh, no cache write and no call to
                            // super.onSuccess.
                            pageNo = pageNo - 1;
                            return;
                        }
                        cachedItems.addAll(tempList);
                        items.clear();
                        // items is rebuilt from the accumulated list. Example: page 1 showed 10
                        // rows and a cached page 2 added 10 more, making 20; when the server
                        // returns 10 for page 2, cachedItems holds 20 and items is reset to those
                        // 20.
                        items.addAll(cachedItems);
                    }
                    adapter.notifyDataSetChanged();   //当列表删除或改变数据后刷新列表

                    //将 CommonVo 存入缓存
                    params.put("data_page_no", pageNo);
                    cacheDao.findByColumns(params);
                    // The page's old entry is deleted before the new one is saved, so the next
                    // load of this page reads this response.
                    cacheDao.deleteByPage(pageNo, "headline_list", dataType);
                    CommonVo headlineCachedData = new CommonVo();
                    headlineCachedData.setData_page_no(pageNo);
                    headlineCachedData.setAty("headline_list");  //类似身份证号
                    // Stores the raw JSON, which loadList parses again with the same TypeToken.
                    headlineCachedData.setData(content);
                    headlineCachedData.setData_type(dataType);
                    cacheDao.save(headlineCachedData);

                }

                super.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Same rollback rule as a failed result: only a further page that was not shown
                // from cache steps back.
                if (pageNo > 1 && !fromCache) {
                    pageNo = pageNo - 1;
                }
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clearing the flag here lets the next scroll to the bottom request another page;
                // the pull indicator is stopped as well.
                loading = false;
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * ListView 滚动到底部时触发的事件监听器
     */
    public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (loading) {
                return;
            }
            // Uses the field columnId, so it always pages the column chosen by setColumn.
            loadList(columnId, true); //加载下一页数据
        }
    }

    /**
     * ListView 下拉刷新的监听器
     */
    class ListRefreshListener extends OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down reloads page 1, shows the cache first and then replaces the list with
            // the server's page 1.
            loadList(columnId, false);
        }

        /**
         * Never called while the mode is PULL_FROM_START.
         */
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
    }

    /**
     * MultiStateView 的刷新点击监听器（不做任何处理）
     */
    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
