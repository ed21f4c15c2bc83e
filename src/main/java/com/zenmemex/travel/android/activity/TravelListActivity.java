/*
 * Shows the published travel notes of one product as a paged pull-to-refresh list, opening a
 * note's detail screen on tap. Each page is first drawn from a local cache row if one exists, and
 * then fetched from the server. The network result replaces those cached rows on screen and
 * becomes the new cache for that page. pageNo, fromCache and cacheRows carry state from loadPage
 * into its response handler, and the loading and hasMore flags gate the load-more trigger.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指定产品的游记列表
 */
public class TravelListActivity extends DetailActivity {
    private PullToRefreshListView listView;
    /**
     * The list the adapter shows; the adapter holds this same list object, so changes here appear
     * after notifyDataSetChanged.
     */
    private List<TravelNoteListResult> notes = new ArrayList<TravelNoteListResult>();
    /**
     * Holds only pages returned by the network. notes is what the adapter shows and may also
     * hold cache rows.
     */
    private List<TravelNoteListResult> cachedNotes = new ArrayList<TravelNoteListResult>();// 从网络加载的数据
    private TravelNoteAdapter adapter;
    private LoadMoreListener loadMoreListener = null;
    private String productNo;
    /**
     * Set to true when a request starts and to false once a page returns fewer than ten rows,
     * which stops further load-more calls.
     */
    public boolean hasMore;
    /**
     * The next page to fetch. When a cached page is shown, it is advanced early, and the response
     * handler steps back by one to refer to the page it fetched.
     */
    private int pageNo;
    private boolean fromCache = false;
    /**
     * Number of cached rows appended for the current page, removed from the end of notes when the
     * network rows arrive.
     */
    private int cacheRows = 0;
    /**
     * True while a request is in flight, so reaching the last row does not start a second request
     * for the same page.
     */
    private boolean loading = false;

    private CommonVoDao dao;
    /**
     * Columns identifying this screen's cache rows for one product; data_page_no is updated before
     * every lookup, so one row is stored per page.
     */
    Map<String, Object> queryParams = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_list);
        // A missing extra gives "0"; the same string is parsed back to a long when a page is
        // cached.
        productNo = String.valueOf(getIntent().getLongExtra("product_no", 0));
        pageNo = 1;
        dao = new CommonVoDao(this);
        queryParams.put("aty", "travel_list_activity");
        queryParams.put("data_type", "travel_list");
        queryParams.put("refrence_id", productNo);
        initViews();
        loadPage(true);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("游记");
        listView = (PullToRefreshListView) findViewById(R.id.prl_travel_list);
        adapter = new TravelNoteAdapter(notes);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnRefreshListener(new PullDownRefreshListener());
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setEmptyView(null);
        loadMoreListener = new LoadMoreListener();
        listView.setOnLastItemVisibleListener(loadMoreListener);
    }

    private void loadPage(final boolean showProgress) {
        queryParams.put("data_page_no", pageNo);
        List<CommonVo> vos = dao.findByColumns(queryParams);
        fromCache = false;
        // Shows a cached copy of this page right away, if it parses as a successful reply with
        // data, before the network request goes out.
        if (vos != null && vos.size() > 0) {// 先从缓存加载
            String oldVal = vos.get(0).getData();
            if (oldVal != null) {// 更新旧数据
                Type type = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType();
                RestResult<List<TravelNoteListResult>> oldResult = (RestResult<List<TravelNoteListResult>>) JsonHelper.fromJson(oldVal, type);
                if (oldResult != null && oldResult.isSucceed()) {
                    List<TravelNoteListResult> oldnotes = oldResult.getData();
                    if (oldnotes != null) {
                        // Page 1 starts a fresh list, so earlier rows from a previous refresh are
                        // dropped.
                        if (pageNo == 1) {
                            notes.clear();
                            cachedNotes.clear();
                        }
                        notes.addAll(oldnotes);
                        adapter.notifyDataSetChanged();
                        pageNo++;
                        fromCache = true;
                        cacheRows = oldnotes.size();
                    }
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("page_size", "10");
        // Both branches name the same page: with a cached page 2, pageNo is already 3 and 3 - 1 =
        // 2 is requested.
        params.put("page_no", String.valueOf(fromCache ? pageNo - 1 : pageNo));
        params.put("product_no", productNo);
        params.put("states", "50");
        hasMore = true;
        loading = true;
        HttpHelper.post(TravelListActivity.this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler(
                TravelListActivity.this, showProgress) {

            @Override
            public void onSuccess(int failureCode, String content) {
                super.onSuccess(failureCode, content);
                // 清空数据
                dao.deleteByColumns(queryParams);
                Type type = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
                }.getType();
                RestResult<List<TravelNoteListResult>> result = (RestResult<List<TravelNoteListResult>>) JsonHelper.fromJson(content, type);
                if (result != null && result.isSucceed()) {
                    List<TravelNoteListResult> list = result.getData();
                    if (list != null) {
                        // Page size is 10, so a full page assumes more may follow and 7 rows marks
                        // the end.
                        hasMore = list.size() >= 10;
                        int currentPage = (fromCache ? pageNo - 1 : pageNo);
                        if (currentPage == 1) {// 清空之前的缓存数据
                            notes.clear();
                            cachedNotes.clear();
                        }
                        cachedNotes.addAll(list);
                        // The cache rows shown for this page are replaced by the network rows.
                        notes.subList(Math.max(0, notes.size() - (fromCache ? cacheRows : 0)), notes.size()).clear();
                        notes.addAll(list);

                        // 更新缓存
                        CommonVo vo = new CommonVo();
                        // The raw reply is stored as the cache for this page number, to be shown
                        // first on the next visit.
                        vo.setData_page_no(currentPage);
                        vo.setAty("travel_list_activity");
                        vo.setData(content);
                        vo.setData_type("travel_list");
                        vo.setRefrence_id(Long.parseLong(productNo));
                        dao.save(vo);

                        // When the cache already advanced pageNo, advancing again would skip a
                        // page.
                        if (!fromCache) {// 不是缓存数据，则当前页加1，下次才加载下一页
                            pageNo++;
                        }
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so load-more is enabled again and the pull
                // indicator is always released.
                loading = false;
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

        });
    }

    class TravelNoteAdapter extends BaseAdapter {
        private List<TravelNoteListResult> items;
        private LayoutInflater inflater;

        public TravelNoteAdapter(List<TravelNoteListResult> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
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
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored in the view's tag, so the four child
            // views are looked up only once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_travelnote, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_note_title);
                holder.authorView = (TextView) convertView.findViewById(R.id.tv_note_uer_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_note_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TravelNoteListResult note = items.get(position);
            String imageUrl = note.getLogo_rsurl();
            String origiinalImageUrl = AppUtils.resizeImageUrl(imageUrl, 720.0F, 405.0F);
            ImageLoader.getInstance().displayImage(origiinalImageUrl, holder.imageView, options);
            holder.titleView.setText(note.getTitle() == null ? "" : note.getTitle());
            // A non-null user name is passed through maskPhoneNumber before display, and the
            // creation time is shown as year.month.day.
            holder.authorView.setText("作者  "
                    + (note.getUser_name() == null ? "" : AppUtils.maskPhoneNumber(note.getUser_name())));
            holder.timeView.setText(AppUtils.formatDate(note.getCreate_time(),
                    "yyyy.MM.dd"));
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView authorView;
            TextView timeView;
        }
    }

    class PullDownRefreshListener extends OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to page 1 makes loadPage and its response handler clear the list before
            // adding rows.
            pageNo = 1;
            loadPage(false);
        }

    }

    public class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Both checks stop a repeat request: loading while one is in flight, hasMore once a
            // short page has arrived.
            if (hasMore && !loading) {
                loadPage(false);
            }
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is shifted down by one before indexing notes, and the chosen
            // note's id is passed as the "travel_note_id" extra.
            TravelNoteListResult note = notes.get(position - 1);
            Intent intent = new Intent();
            intent.setClass(TravelListActivity.this, TravelDetailActivity.class);
            intent.putExtra("travel_note_id", note.getId());
            startActivity(intent);
        }
    }
}
