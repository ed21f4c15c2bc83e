/*
 * Shows a paged comment list for one entity, merging an offline cache with server pages.
 * loadComments first shows a cached page matching this activity, data type, entity and page
 * number. It then posts a request for the same page, and the answer replaces that page's cache row
 * and rebuilds the visible list. pageNo holds the next page to load, loadSeq drops answers to
 * superseded requests, and canLoadMore gates loading more on reaching the last item. A pull-down
 * resets to page 1, as does onResume after CommentAddActivity sets shouldRefresh. The right button
 * leads to login or to CommentAddActivity.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageCarouselAdapter;
import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;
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

public class CommentListActivity extends DetailActivity {
    /**
     * Static so that CommentAddActivity can ask this screen to reload after a successful post.
     */
    public static boolean shouldRefresh;
    private RelativeLayout emptyView;
    private PullToRefreshListView listView;
    private CommentAdapter adapter;
    /**
     * Holds only pages that came from the server. On each response, comments is rebuilt from it,
     * which drops rows that came only from the cache.
     */
    private List<CommentResult> allComments = new ArrayList<>();
    private List<CommentResult> comments = new ArrayList<>();

    /**
     * Next page to load. It advances once per page, either at the cache hit or at the server
     * answer, never both.
     */
    private int pageNo;
    /**
     * Bumped by each loadComments. A handler whose captured seq no longer matches leaves the list
     * and canLoadMore untouched.
     */
    private int loadSeq;
    public boolean canLoadMore;
    private long entityTypeId;
    private long entityId;
    /**
     * True when this call already showed the page from cache and advanced pageNo. The request then
     * uses pageNo - 1 as the page it is fetching.
     */
    private boolean fromCache = false;
    private ClickListener clickListener;
    private LastItemVisibleListener lastItemListener;
    /**
     * Column values for finding and deleting cache rows. data_page_no is overwritten by every
     * load, so it always names the page being fetched.
     */
    Map<String, Object> queryParams = new HashMap<>();
    private CommonVoDao cacheDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);

        clickListener = new ClickListener();
        pageNo = 1;
        entityId = getIntent().getLongExtra("entity_id", 0);
        entityTypeId = getIntent().getLongExtra("entity_type_id", 0);
        // Clears a flag left over from an earlier instance so it does not trigger an extra reload
        // in onResume.
        shouldRefresh = false;
        cacheDao = new CommonVoDao(this);
        queryParams.put("aty", "comment_list_activity");
        queryParams.put("data_type", "comment_list");
        queryParams.put("refrence_id", entityId);


        initViews();

        // Only this first load passes true for showDialog. Reloads from onResume, pull-down and
        // scrolling pass false.
        loadComments(entityId, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldRefresh) {
            shouldRefresh = false;
            pageNo = 1;
            // Reloading from page 1 clears both lists when the data arrives, so the new comment
            // appears in place.
            loadComments(entityId, false);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("评论");
        setRight1Button(true);
        setRight1Button("添加评论");
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        emptyView = findViewById(R.id.rl_no_content);
        listView = findViewById(R.id.prl_comment_list);
        lastItemListener = new LastItemVisibleListener();
        listView.setAdapter(adapter = new CommentAdapter(comments));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(null);
        listView.setOnRefreshListener(new PullRefreshListener());
        listView.setPullToRefreshOverScrollEnabled(false);
        listView.setEmptyView(null);
        // Reaching the last item loads the next page, but only while canLoadMore allows it.
        listView.setOnLastItemVisibleListener(lastItemListener);
    }

    private void loadComments(final long entityId, final boolean showDialog) {
        // Example: with pageNo 1 and a cache hit, the cached page 1 is shown, pageNo becomes 2,
        // and page_no 1 is requested. With a cache miss, page 1 is requested and pageNo becomes 2
        // on the response.
        queryParams.put("data_page_no", pageNo);
        //读取缓存的离线数据
        List<CommonVo> vos = cacheDao.findByColumns(queryParams);
        fromCache = false;
        if (vos != null && vos.size() > 0) {
            String json = vos.get(0).getData();
            if (json != null) {
                RestResult<List<CommentResult>> result = (RestResult<List<CommentResult>>) JsonHelper.fromJson(json, new TypeToken<RestResult<List<CommentResult>>>() {
                }.getType());
                if (result != null && result.isSucceed()) {
                    // "评论" is two characters, so the span from index 2 shrinks the space and the
                    // total count to 0.6 size.
                    Spannable sp = new SpannableString("评论 " + result.getTotal_count());
                    sp.setSpan(new RelativeSizeSpan(0.6f), 2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setTitle(sp);
                    List<CommentResult> commentList = result.getData();
                    if (commentList != null) {
                        // A cached page 1 replaces everything. A later cached page is appended to
                        // comments only, until the server answer rebuilds it.
                        if (pageNo == 1) {
                            comments.clear();
                            allComments.clear();
                        }
                        comments.addAll(commentList);
                        adapter.notifyDataSetChanged();
                        pageNo++;
                        fromCache = true;
                    }
                }
            }

        }

        Request_Params params = new Request_Params(true);
        // The same page that the cache lookup used, whether or not pageNo has already advanced.
        params.put("page_no", String.valueOf(fromCache ? pageNo - 1 : pageNo));
        params.put("page_size", "10");
        params.put("entity_type_id", String.valueOf(entityTypeId));
        params.put("entity_id", Long.toString(entityId));
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

        // Blocks scroll-triggered loads until this request finishes, so one page is never fetched
        // twice at once.
        canLoadMore = false;
        final int seq = ++loadSeq;
        HttpHelper.post(this, AppConfig.commentListUrl, params,
                new LoadingResponseHandler(this, showDialog) {
                    private boolean reachedEnd;

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {
                        super.onSuccess(statusCode, responseBody);
                        // Stale answers skip the cache and list work. Their onFinish still
                        // refreshes the adapter and ends the pull animation.
                        if (seq != loadSeq)
                            return;
                        //清除之前的离线数据
                        cacheDao.deleteByColumns(queryParams);

                        RestResult<List<CommentResult>> result = (RestResult<List<CommentResult>>) JsonHelper.fromJson(responseBody, new TypeToken<RestResult<List<CommentResult>>>() {
                        }.getType());
                        if (result != null && result.isSucceed()) {
                            Spannable sp = new SpannableString("评论 " + result.getTotal_count());
                            sp.setSpan(new RelativeSizeSpan(0.6f), 2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setTitle(sp);

                            List<CommentResult> commentList = result.getData();
                            if (commentList != null) {
                                // An empty page marks the end, and onFinish then leaves
                                // canLoadMore false.
                                reachedEnd = commentList.isEmpty();
                                // The page number this request asked for. Page 1 restarts both
                                // lists.
                                int count = fromCache ? pageNo - 1 : pageNo;
                                if (count == 1) {
                                    comments.clear();
                                    allComments.clear();
                                }
                                allComments.addAll(commentList);
                                comments.clear();
                                comments.addAll(allComments);
                                //得到评论内容保存到缓存
                                CommonVo cache = new CommonVo();
                                // Saves the row under the requested page number so the next lookup
                                // with the same queryParams finds it.
                                if (fromCache) {
                                    cache.setData_page_no(pageNo - 1);
                                } else {
                                    cache.setData_page_no(pageNo);
                                }
                                cache.setAty("comment_list_activity");
                                cache.setData(responseBody);
                                cache.setData_type("comment_list");
                                cache.setRefrence_id(entityId);
                                cacheDao.save(cache);

                                // After a cache hit, pageNo was already advanced at the cached
                                // step.
                                if (!fromCache)
                                    pageNo++;
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (seq == loadSeq)
                            canLoadMore = !reachedEnd;
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }
                });

    }

    /**
     * 下拉式列表的刷新监听
     */
    class PullRefreshListener extends OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Page 1 makes both the cache step and the server answer clear the lists before
            // filling them.
            pageNo = 1;
            loadComments(entityId, false);
        }
    }

    public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // False while a request is in flight or after an empty page was received.
            if (canLoadMore) {
                loadComments(entityId, false);
            }
        }
    }

    /**
     * Holds the activity's comments list by reference, so changes made by loadComments appear
     * after notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {
        private List<CommentResult> items;
        protected LayoutInflater inflater; // 视图容器
        private int margin;

        public CommentAdapter(List<CommentResult> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);

            margin = AppUtils.dpToPx(context, 16);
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and looked up once per row and then reused through the tag. The
            // bind code below must therefore set every field and visibility on every call.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_comment, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                // The cast only works if ll_item's parent in item_comment is a LinearLayout. The
                // margin is 16dp on all four sides.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                params.bottomMargin = margin;
                params.topMargin = margin;
                params.leftMargin = margin;
                params.rightMargin = margin;
                holder.itemLayout.setLayoutParams(params);

                holder.userNameView = convertView.findViewById(R.id.tv_comment_user_name);
                holder.timeView = convertView.findViewById(R.id.tv_comment_time);
                holder.contentView = convertView.findViewById(R.id.tv_comment_content);
                holder.imagesView = convertView.findViewById(R.id.ghsv_comment);
                holder.imagesView.setViewCount(4);

                holder.childLayout = convertView.findViewById(R.id.ll_child);
                holder.childTimeView = convertView.findViewById(R.id.tv_child_time);
                holder.childContentView = convertView.findViewById(R.id.tv_child_content);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            CommentResult indexCommentResult = items.get(position);
            // A user name goes through maskPhoneNumber before display, and null shows as empty.
            holder.userNameView.setText(indexCommentResult.getUser_name() == null ? "" : AppUtils.maskPhoneNumber(indexCommentResult.getUser_name()));
            holder.contentView.setText(indexCommentResult.getContent() == null ? "" : indexCommentResult.getContent());
            holder.timeView.setText(AppUtils.formatRelativeTime(indexCommentResult.getCreate_time()));

            // Builds a fresh carousel adapter on each bind. A recycled row without images is
            // hidden so it does not show the pictures of an earlier row.
            if (indexCommentResult.getImages() != null && indexCommentResult.getImages().length != 0) {
                holder.imagesView.setVisibility(View.VISIBLE);
                List<String> imageUrlList = Arrays.asList(indexCommentResult.getImages());
                ImageCarouselAdapter _adapter = new ImageCarouselAdapter(context, imageUrlList, ImageLoader.getInstance());
                holder.imagesView.setAdapter(_adapter);
                holder.imagesView.setOnItemClickListener(new HScrollViewOnItemListener(CommentListActivity.this, imageUrlList));

            } else
                holder.imagesView.setVisibility(View.GONE);

            // Only the first child comment is shown, and only its time and content.
            List<CommentResult> childResults = indexCommentResult.getChildren();
            if (childResults != null && childResults.size() > 0) {
                holder.childLayout.setVisibility(View.VISIBLE);
                CommentResult child = childResults.get(0);
                holder.childTimeView.setText(AppUtils.formatRelativeTime(child.getCreate_time()));
                holder.childContentView.setText(child.getContent() == null ? "" : child.getContent());
            } else
                holder.childLayout.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Swapping visibility here keeps the empty placeholder in step with every change to the
         * data, since all updates go through this method.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            if (items == null || items.size() == 0) {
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
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_right1:
                    // Logged-out users go to LoginActivity for a result with request code 105,
                    // which is also passed as the trunFlag extra.
                    if (!ApplicationWeekend.isLoggedIn(context)) {
                        Intent intent = new Intent();
                        intent.setClass(CommentListActivity.this, LoginActivity.class);
                        intent.putExtra("trunFlag", 105);
                        startActivityForResult(intent, 105);
                    } else {
                        // Passes the same two extras that CommentAddActivity reads. Its success
                        // sets shouldRefresh for onResume.
                        Intent intent = new Intent(CommentListActivity.this, CommentAddActivity.class);
                        intent.putExtra("entity_type_id", entityTypeId);
                        intent.putExtra("entity_id", entityId);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
