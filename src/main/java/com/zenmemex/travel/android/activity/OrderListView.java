/*
 * Shows one state-filtered list of the member's orders with pull-to-refresh. It serves the local
 * TradeDao cache first, then replaces it with the server's copy. setFilter must be called before
 * any load, since it supplies the state, the DAO and the label used in messages, and starts the
 * first load. loadData, the pull and last-item listeners and TradeListCallback share pageNo,
 * hasMore, isLoading and the two trade lists. The view registers on the default Bus when built, so
 * the owner must call unregisterBus.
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
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.OrderListAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.db.TradeDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.OnRefreshListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.BusEvent;
import com.zenmemex.travel.android.vo.TradeResult;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListView extends LinearLayout {

    private PullToRefreshListView listView;
    private OrderListAdapter adapter;

    public OrderListView(Context context) {
        super(context);
        Bus.getDefault().register(this);
        init(context);
    }

    public void unregisterBus() {
        Bus.getDefault().unregister(this);
    }

    private Context context;
    private LayoutInflater inflater;
    private TextView emptyText;
    private LinearLayout emptyLayout;

    /**
     * Rows taken from the local cache and still on screen; TradeListCallback removes exactly these
     * from trades when the server page they stand for arrives.
     */
    private List<TradeResult> newTrades = new ArrayList<TradeResult>();
    /**
     * Backing list given to the adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same list.
     */
    private List<TradeResult> trades = new ArrayList<TradeResult>();
    private LastItemVisibleListener lastItemListener;
    /**
     * Next page to fetch, starting at 1; loadData and TradeListCallback both advance it, so it
     * ends one past the last page shown.
     */
    private int pageNo = 1;
    /**
     * True when the rows just shown came from cache, which makes the network request fetch that
     * same page again instead of the next one.
     */
    private boolean hasMore = false;
    /**
     * Set when a request is sent and cleared in onFinish; only the last-item listener consults it.
     */
    private boolean isLoading = false;
    private String orderTypeName;
    private String useState;                  // 在订单页面需要传递的参数
    private TradeDao tradeDao;                // 从本地存取数据库操作
    private MultiStateView multiStateView;

    /**
     * Order number saved by the last row click, read later by markOrderCancelled.
     */
    private String currentOrderNo = null;     // 当前操作的订单序列号

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.view_pullrefresh, null);

        multiStateView = (MultiStateView) layout.findViewById(R.id.view_multiState);
        multiStateView.setRefreshListener(new ClickListener());
        emptyLayout = (LinearLayout) layout.findViewById(R.id.ll_null);
        emptyText = (TextView) layout.findViewById(R.id.tv_null);

        listView = (PullToRefreshListView) layout.findViewById(R.id.prl);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new OrderListAdapter(trades, context);
        adapter.setListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onDetailClick(Long id, String number) {
                Intent intent = new Intent(context, OrderDetailsNewActivity.class);
                // A null id opens nothing; otherwise the detail screen starts for a result with
                // request code 100, as a row click does.
                if (id != null) {
                    intent.putExtra("id", Long.toString(id));
                    intent.putExtra("from", MemberOrderNewActivity.class.getSimpleName());
                    ((Activity) context).startActivityForResult(intent, 100);
                }
            }

            @Override
            public void onCancelClick(Long id, int p) {
                OrderListView.this.cancelOrder(id, p);
            }

            @Override
            public void onPayClick(TradeResult trade) {
                OrderListView.this.payOrder(trade);
            }

            @Override
            public void onGroupShareClick(TradeResult.GroupOrder groupOrder) {
                // The host must be a ShareDetailActivity or this cast throws. Null product fields
                // are passed as empty strings, and the product name fills both middle arguments.
                ShareDetailActivity sda = (ShareDetailActivity) context;
                sda.showShareMenuWithImage(
                        groupOrder.getView_url() != null ? groupOrder.getView_url() : "",
                        groupOrder.getProduct_name() != null ? groupOrder.getProduct_name() : "",
                        groupOrder.getProduct_name() != null ? groupOrder.getProduct_name() : "",
                        groupOrder.getLogo_rsurl() != null ? groupOrder.getLogo_rsurl() : "",
                        groupOrder.getId().toString());
            }

            @Override
            public void onGroupDetailClick(TradeResult.GroupOrder groupOrder) {
                Intent pt = new Intent(context, PackageTourDetailActivity.class);
                pt.putExtra("id", groupOrder.getId().toString());
                pt.putExtra("view_url", groupOrder.getView_url());
                ((Activity) context).startActivity(pt);
            }

            @Override
            public void onBookingClick(Long skuId) {
                // A null skuId does nothing.
                if (skuId != null) {
                    Intent intent = new Intent(context, ProductBookingOrderActivity.class);
                    intent.putExtra("sku_id", skuId);
                    ((Activity) context).startActivity(intent);
                }
            }
        });

        listView.setOnItemClickListener(itemClickListener);
        lastItemListener = new LastItemVisibleListener();
        listView.setOnLastItemVisibleListener(lastItemListener);
        listView.setOnRefreshListener(new PullRefreshListener());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyLayout);

        this.addView(layout);
    }


    // 从本地存储获取数据并更新界面
    private void loadData(boolean showLoading) {

        // The full-screen loading state is used only for the first load from setFilter; pull and
        // scroll loads pass false and keep the list visible.
        if (showLoading) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }

        // These keys select the cached rows for this state, user and page. The same map goes to
        // the callback, which may reuse it to delete that page.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("use_state", useState);
        params.put("uId", BaseVo.getuId());
        params.put("page_no", ""+ pageNo);

        // 先从本地读取数据并使用
        hasMore = false;
        // hasMore is reset first, so it ends true only when the cache has rows for pageNo.
        List<TradeResult> localTrades = tradeDao.findByColumns(params);
        if (localTrades != null && localTrades.size() > 0) {
            if (showLoading) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            }
            if (pageNo == 1) {
                trades.clear();
                newTrades.clear();
            }
            trades.addAll(localTrades);
            newTrades.addAll(localTrades);
            adapter.notifyDataSetChanged();
            // Cache hit trace: with pageNo 1 and ten cached rows, the rows are shown, pageNo
            // becomes 2 and hasMore turns true. The request below then asks for page 1 again to
            // refresh those rows.
            pageNo ++;
            hasMore = true;
        }

        // 然后再从网络加载最新数据
        Request_Params reqParams = new Request_Params(true);
        reqParams.put("zenmemex_sessid", (String) PreferencesHelper
                        .getPreference(context, "zenmemex_sessid"));
        // Without a cache hit, pageNo has not moved and is requested as is. With a hit it has
        // moved ahead by one, so subtracting one fetches the page just shown from cache.
        reqParams.put("page_no", String.valueOf(hasMore ? (pageNo - 1) : pageNo));
        reqParams.put("page_size", "10");
        reqParams.put("state_classify", useState);

        isLoading = true;
        // hasMore is copied by value into the callback's isLoadMore, so a later loadData cannot
        // change how this response is merged.
        HttpHelper.post(context, AppConfig.orderListUrl, reqParams,
                new TradeListCallback(hasMore, params, showLoading));

    }

    // 订单状态发生变更时，刷新对应的订单
    @BusReceiver
    public void onFavorEvent(BusEvent.TradeStateChangeEvent event) {
        // Only the first trade with the event's id is changed, then the loop stops; if this list
        // holds no such trade, neither the list nor the database is touched.
        for (TradeResult trade : trades) {
            if (trade.getId().longValue() == event.getTradeId()) {
                trade.setState(event.getState());
                trade.setState_label(event.getStateLabel());
                adapter.notifyDataSetChanged();

                TradeDao dao = new TradeDao(context);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("id", event.getTradeId());
                // The lookup is by id alone, so every stored copy of the order gets the new state
                // and label, whatever state page it was saved under.
                List<TradeResult> myTrades = dao.findByColumns(params);
                for (TradeResult temp : myTrades) {
                    temp.setState_label(event.getStateLabel());
                    temp.setState(event.getState());
                    dao.update(temp);
                }

                break;
            }
        }
    }

    class PullRefreshListener extends OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down starts over at page 1 with empty lists, so cached page 1 reappears, if
            // present, before the server reply.
            pageNo = 1;
            trades.clear();
            newTrades.clear();
            // 更新数据
            loadData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false);
        }
    }

    /**
     * 监听滚动条到底事件
     */
    public class LastItemVisibleListener implements
            PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Skipped while a request is outstanding, so reaching the end again does not send the
            // same page twice.
            if (!isLoading) {
                loadData(false);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            Intent intent = new Intent(context, OrderDetailsNewActivity.class);
            // The list position is one ahead of the trades index, so position 1 reads trades[0].
            Long orderId = trades.get(position - 1).getId();
            currentOrderNo = trades.get(position - 1).getOrder_no();
            if (orderId != null) {
                intent.putExtra("id", Long.toString(orderId));
                intent.putExtra("from", MemberOrderNewActivity.class.getSimpleName());
                ((Activity) context).startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * 加载个人订单列表
     */
    class TradeListCallback extends LoadingResponseHandler {
        /**
         * Copy of hasMore at request time: true means cached rows for the requested page are on
         * screen and must be swapped for the server rows.
         */
        private boolean isLoadMore;
        private boolean showLoading;
        private Map<String, Object> requestParams;

        public TradeListCallback(boolean isLoadMore, Map<String, Object> reqParams, boolean showLoading) {
            this.isLoadMore = isLoadMore;
            this.requestParams = reqParams;
            this.showLoading = showLoading;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            RestResult<List<TradeResult>> resultResponse = (RestResult<List<TradeResult>>)
                    JsonHelper.fromJson(content, new TypeToken<RestResult<List<TradeResult>>>() {}.getType());
            // For an unparsable body, the error state shows only on a full-screen first load;
            // otherwise the current rows stay.
            if (resultResponse == null) {
                if (showLoading && !isLoadMore) {
                    multiStateView.showErrorState(1, "获取" + orderTypeName + "失败");
                }
                return;
            }
            if (resultResponse.isSucceed()) {
                if (showLoading && !isLoadMore) {
                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                }
                List<TradeResult> myTrades = resultResponse.getData();
                if (myTrades == null) {
                    myTrades = new ArrayList<TradeResult>();
                }
                // A cache hit already advanced pageNo, so one is subtracted to get the page this
                // response belongs to.
                int currentPageNo = isLoadMore ? (pageNo - 1) : pageNo;
                // Page 1 replaces everything: both lists and the stored rows for this state are
                // cleared before the new rows go in.
                if (currentPageNo == 1) {
                    trades.clear();
                    newTrades.clear();
                    tradeDao.clearByUseState(useState);// 刷新时先清空本地数据库的
                }
                if (isLoadMore) {
                    // For later pages, the cached rows shown for this page are removed so the
                    // server rows take their place without duplicates.
                    trades.removeAll(newTrades);
                    newTrades.clear();
                }
                trades.addAll(myTrades);
                adapter.notifyDataSetChanged();

                // 存入本地数据库
                if ((pageNo != 1 && myTrades == null) || myTrades.size() < 1) {
                    requestParams.put("page_no", String.valueOf(isLoadMore ? (pageNo - 1) : pageNo));
                    tradeDao.deleteByColumns(requestParams);
                } else {
                    int sPageNo = isLoadMore ? (pageNo - 1) : pageNo;
                    tradeDao.saveTrades(myTrades, useState, sPageNo);
                }

                // Only a fresh fetch advances pageNo here, because a cache hit already advanced it
                // in loadData. For example, page 1 fetched without cache leaves pageNo at 2.
                if (!isLoadMore) {
                    pageNo++;
                }
            } else {
                if (showLoading && !isLoadMore) {
                    multiStateView.showErrorState(1,
                            StringUtils.isEmpty(resultResponse.getRet_msg()) ? "获取" + orderTypeName + "失败" : resultResponse.getRet_msg());
                }
            }
            // Runs after merging in every branch except an unparsable body, which returns early.
            super.onSuccess(statusCode, content);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (showLoading && !isLoadMore) {
                // Any cached rows stay on screen; the no-network state appears only on a
                // full-screen first load.
                multiStateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Releases the isLoading guard and stops the list's refresh indicator.
            isLoadMore = false;
            isLoading = false;
            listView.onRefreshComplete();
        }
    }


    // [刷新 菊花] 无网络时的点击刷新监听
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only when the host is MemberOrderNewActivity, by calling its initWeiboApi; in
            // any other host the tap does nothing.
            if (((Activity) OrderListView.this.context) instanceof MemberOrderNewActivity) {
                MemberOrderNewActivity memberOrderNewActivity = (MemberOrderNewActivity) ((Activity) OrderListView.this.context);
                memberOrderNewActivity.initWeiboApi();
            }
        }
    }

    // 取消订单操作
    private void cancelOrder(final Long orderId, int p) {
        Request_Params params = new Request_Params();
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", orderId);

        // p indexes trades directly, with no header offset, unlike the row click path.
        final int position = p;
        HttpHelper.get(context, AppConfig.orderCancelUrl, params, new LoadingResponseHandler((Activity) context, true) {
            @Override
            public void onSuccess(int httpStatus, Header[] headers, String orgString) {

                RestResult<Object> result = (RestResult<Object>)
                        JsonHelper.fromJson(orgString, new TypeToken<RestResult<Object>>() {}.getType());

                if (result != null && result.isSucceed()) {
                    ToastUtils.showToast(context, "取消成功");
                    // 不需要刷新全部数据，直接更新对应Item
                    trades.get(position).setState(-1);
                    trades.get(position).setState_label("已取消");
                    adapter.notifyDataSetChanged();

                    TradeDao dao = new TradeDao(context);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", orderId);
                    List<TradeResult> myTrades = dao.findByColumns(params);
                    for (TradeResult temp : myTrades) {
                        temp.setState_label("已取消");
                        temp.setState(-1);
                        dao.update(temp);
                    }
                    // The other state pages hold the same order: tell them as the detail screen does.
                    BusEvent.TradeStateChangeEvent event = new BusEvent.TradeStateChangeEvent();
                    // This view is registered on the Bus too, so it receives the event as well and
                    // writes the same state and label again.
                    event.setTradeId(orderId);
                    event.setState(-1);
                    event.setStateLabel("已取消");
                    Bus.getDefault().post(event);
                } else {
                    ToastUtils.showToast(context, "取消失败：" + (result != null ? result.getRet_msg() : ""));
                }
                super.onSuccess(httpStatus, headers, orgString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 支付订单：跳转到支付窗口
     */
    private void payOrder(TradeResult trade) {
        Intent intent = new Intent();
        intent.setClass(context, PayForActivity.class);
        intent.putExtra("trade_id", trade.getId());
        ((Activity) context).startActivity(intent);
    }

    public void setFilter(String stateFilter, TradeDao dao, String typeName) {
        this.useState = stateFilter;
        this.tradeDao = dao;
        // Paging and both lists are reset before loading, so switching filters never mixes in rows
        // from the previous state.
        pageNo = 1;
        trades.clear();
        newTrades.clear();
        hasMore = false;
        this.orderTypeName = typeName;
        emptyText.setText("暂无任何" + typeName + "哦~");

        // 更新数据
        loadData(true);
    }

    /**
     * 将当前操作的订单标记为已取消
     */
    public void markOrderCancelled() {
        // Only state_label changes, not state. currentOrderNo is the order number saved by the
        // last row click, and the adapter is refreshed once after the loop.
        for (TradeResult tr : trades) {
            if (tr.getOrder_no() == currentOrderNo) {
                tr.setState_label("订单已取消");
            }
        }
        adapter.notifyDataSetChanged();
    }
}
