/*
 * Shows one travel note with its images and latest comment, for the note id passed in the
 * launching intent. Each load first draws any cached JSON reply found through CommonVoDao, then
 * posts to the server. A successful reply replaces the cached row and redraws, so cached content
 * can be on screen until the network answers. The note's state decides which title-bar buttons
 * appear and whether the comment section is loaded. One shared ClickListener sends taps to
 * sharing, publishing, editing, the comment screens or a reload, and the static needRefresh flag
 * lets other screens force a reload on the next onResume.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageCarouselAdapter;
import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.listener.ImageShowClickListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.TravelNoteListResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult.Image;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelDetailActivity extends ShareDetailActivity
{
    /**
     * Static, so other screens can set it without holding this activity; onResume clears it and
     * reloads when it is true.
     */
    public static boolean needRefresh;
    /**
     * Read once from the enum and sent with every comment request and to the comment screens, so
     * all of them use the same entity type.
     */
    private static final long commentEntityTypeId = StateConst.CommentEntityType.TRAVEL
            .getValue();

    private LinearLayout imageContainer;
    private RoundImageView headImageView;
    private TextView titleView, userNameView, contentView;
    private MyTextView timeView;
    private LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * Falls back to 0 when the extra is missing; used as the request id and as the cache key for
     * both detail and comments.
     */
    private long travelNoteId;
    private TravelNoteListResult travelNote;
    private String travelTitle;
    /**
     * Set by showDetail and read by onClick, so the first right button shares or publishes
     * according to the last note drawn.
     */
    private int travelState;
    private LinearLayout commentLayout;

    private LinearLayout commentContainer, noCommentContainer;
    private Button allCommentButton;
    private RelativeLayout noCommentLayout;
    private TextView commentUserNameView, commentTimeView, commentContentView;
    private GalleryHorizontalScrollView commentGallery;
    private TextView noCommentTextView;
    
    private MultiStateView stateView;
    private CommonVoDao cacheDao;
    /**
     * Filter for the cached detail row. onSuccess saves a row with the same aty, data_id and
     * data_type, so findByColumns and deleteByColumns match it.
     */
    Map<String, Object> detailCacheColumns = new HashMap<String, Object>();
    /**
     * True only when the current loadDetail call drew a note from cache; onFailure reads it to
     * decide whether to show the no-network state.
     */
    private boolean hasCachedDetail = false;
    /**
     * Filter for the cached comment row, keyed by refrence_id, the field loadComments sets when it
     * saves a comment reply.
     */
    Map<String, Object> commentCacheColumns = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);

        // Created before saveIconToCache, which attaches it to the state view, comment views and
        // buttons.
        clickListener = new ClickListener();
        inflater = LayoutInflater.from(context);
        travelNoteId = getIntent().getLongExtra("travel_note_id", 0);
        // Clears a true value left by an earlier instance, so the first onResume does not start a
        // second load on top of the one below.
        needRefresh = false;
        cacheDao = new CommonVoDao(this);
        
        // The filters must be filled before loadDetail runs, because it queries the cache with
        // them straight away.
        detailCacheColumns.put("aty", "travel_detail_activity");
        detailCacheColumns.put("data_id", travelNoteId);
        detailCacheColumns.put("data_type", "travel_detail");
        
        commentCacheColumns.put("aty", "travel_detail_activity");
        commentCacheColumns.put("refrence_id", travelNoteId);
        commentCacheColumns.put("data_type", "travel_detail");
        
        // Views must be bound before loadDetail, since both the cache path and the network handler
        // write to them.
        saveIconToCache();
        loadDetail(travelNoteId,true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (needRefresh)
        {
            needRefresh = false;
            // Passing false skips the loading overlay, so the current content stays visible while
            // the note is fetched again.
            loadDetail(travelNoteId,false);
        }
    }

    @SuppressLint({ "ResourceAsColor", "InflateParams" })
    private void saveIconToCache()
    {
        setTitle("游记");
        stateView = (MultiStateView)findViewById(R.id.view_multiState);
        stateView.setRefreshListener(clickListener);
        imageContainer = (LinearLayout)findViewById(R.id.ll_images);
        headImageView = (RoundImageView)findViewById(R.id.iv_head);
        titleView = (TextView)findViewById(R.id.tv_travel_title);
        userNameView = (TextView)findViewById(R.id.tv_user_name);
        timeView = (MyTextView)findViewById(R.id.tv_time);
        contentView = (TextView)findViewById(R.id.tv_content);
        imageContainer.removeAllViews();
        
        commentLayout = (LinearLayout)findViewById(R.id.ly_comment);
        commentContainer = (LinearLayout)findViewById(R.id.ll_comment);
        noCommentContainer = (LinearLayout)findViewById(R.id.ll_no_comment);

        noCommentLayout = (RelativeLayout)findViewById(R.id.rl_no_comment);
        allCommentButton = (Button)findViewById(R.id.btn_all_comment);
        commentUserNameView = (TextView)findViewById(R.id.tv_comment_user_name);
        commentTimeView = (TextView)findViewById(R.id.tv_comment_time);
        commentContentView = (TextView)findViewById(R.id.tv_comment_content);

        allCommentButton.setOnClickListener(clickListener);
        noCommentLayout.setOnClickListener(clickListener);
        commentGallery = (GalleryHorizontalScrollView)findViewById(R.id.ghsv_comment);
        // The comment gallery is given a view count of 4 before any adapter is set.
        commentGallery.setViewCount(4);
        noCommentTextView = (TextView)findViewById(R.id.tv_no_text);
        noCommentTextView.setText("发表一下您宝贵的评论");

    }

    private void loadDetail(final long travelNoteId,final boolean isLoadCache)
    {
    	// Only the first load or a retry shows the loading overlay; refreshes from onResume keep
    	// the current screen.
    	if(isLoadCache){
    		stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
    	}
    	
    	List<CommonVo>  cachedVo = cacheDao.findByColumns(detailCacheColumns);
    	// Reset on each call, so onFailure reflects only this attempt and not an earlier cache
    	// hit.
    	hasCachedDetail = false;
    	if(cachedVo != null && cachedVo.size() > 0){
    		// Only the first matching row is read; its data is a full raw server reply.
    		String cacheData = cachedVo.get(0).getData();
    		if(cacheData != null){
    			Type type = new TypeToken<RestResult<TravelNoteListResult>>() {}.getType();
    			RestResult<TravelNoteListResult> result = JsonHelper.fromJson(cacheData, type);
    			// The cache holds the raw reply string, so it parses with the same RestResult type
    			// as the network reply.
    			if(result != null && result.isSucceed()){
    				stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                	travelNote = result.getData();
                    travelTitle = travelNote.getTitle();
                    showDetail(travelNote,true);
                    hasCachedDetail = true;
    			}
    		}
    	}
    	
        // The request is sent even after a cache hit, so cached content is always followed by a
        // fresh copy when the server answers.
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(travelNoteId));
        // The handler's second argument is true only for refreshes, when isLoadCache is false.
        HttpHelper.post(this, AppConfig.travelNotesGetUrl, params,
                new LoadingResponseHandler(this,isLoadCache ? false : true)
                {
                    @Override
                    public void onSuccess(String data)
                    {
                        super.onSuccess(data);
                        // The old row is deleted before the reply is parsed. A reply that fails to
                        // parse or reports an error therefore leaves no cached row, and the next
                        // open goes straight to the network.
                        cacheDao.deleteByColumns(detailCacheColumns);
                        @SuppressWarnings("serial")
                        Type type = new TypeToken<RestResult<TravelNoteListResult>>()
                        {
                        }.getType();
                        RestResult<TravelNoteListResult> result = JsonHelper.fromJson(data,
                                type);
                        if (result == null)
                        {
                            stateView.showErrorState(1, "获取游记详情失败");
                        }
                        else if (result.isSucceed())
                        {
                        	// Content state is set before the null check; if the note turns out to
                        	// be null, the state is switched to the error view just below.
                        	stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                        	travelNote = result.getData();
                            if (travelNote != null)
                            {
                                travelTitle = travelNote.getTitle();
                                showDetail(travelNote,false);
                                
                                // The raw reply string is stored, not the parsed note, so the
                                // cache path can parse it with the same type.
                                CommonVo cacheVo = new CommonVo();
	                            cacheVo.setAty("travel_detail_activity");
	                            cacheVo.setData(data);
	                            cacheVo.setData_id(travelNoteId);
	                            cacheVo.setData_type("travel_detail");
	                            cacheDao.save(cacheVo);
                            }
                            else
                            {
                            	stateView.showErrorState(1, "获取游记详情失败");
                            }
                        }
                        else
                        {
                        	// The server's message is shown unless it is empty; otherwise the
                        	// fixed failure text is used.
                        	stateView.showErrorState(1, StringUtils.isEmpty(result.getRet_msg())?"获取游记详情失败":result.getRet_msg());
                        }
                    }

                    @Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// The no-network view appears only when nothing is on screen, meaning a
						// first load with no cache. A failed refresh, or a failure after a cache
						// hit, leaves the current content in place.
						if(isLoadCache && !hasCachedDetail){
							stateView.setViewState(MultiStateView.VIEW_STATE_NO_NET);
						}
					}
                    
                });
    }

    @SuppressLint({ "InflateParams", "ResourceAsColor" })
    private void showDetail(TravelNoteListResult note,boolean isLoadCache)
    {
    	// Both buttons are hidden first, so a redraw after a state change does not keep buttons
    	// from the previous state.
    	setRight1Button(false);
		setRight2Button(false);
        travelState = note.getState();
        // Hidden by default; only state 50 shows the comment section.
        commentLayout.setVisibility(View.GONE);
        
        // State 50 gets a share button and loads comments. Since showDetail can run twice per
        // load, once from cache and once from the network, loadComments can run twice as well.
        if(travelState == 50)
        {
            setRight1Button(true);
            setRight1Button(getResources().getString(R.string.ico_share));
            setRight1ButtonColor(R.color.green);
            setRight1Button(clickListener);
            commentLayout.setVisibility(View.VISIBLE);
            loadComments(travelNoteId);
        }
        else if(travelState == 0)
        {
        	setRight1Button(false);
        }
        else if (travelState == 10
                || travelState == -25)
        {
        	// Publish and edit buttons are added only when drawing a network reply, never from
        	// cache, so they act on the note's current state.
        	if(!isLoadCache){
        		setRight1Button(true);
                setRight1Button("发布");
                setRight1ButtonColor(R.color.green);
                setRight1Button(clickListener);
                
                setRight2Button(true);
                setRight2Button("编辑");
                setRight2ButtonColor(R.color.green);
                setRight2Button(clickListener);
        	}
        }
        // The head icon is requested at the pixel size of 48dp, through a URL resized to that
        // width and height.
        int iconSize = AppUtils.dpToPx(this, 48);
        ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(note.getLogo_rsurl(), iconSize, iconSize),
                headImageView, options);
        titleView.setText(note.getTitle() == null ? "" : note.getTitle());
        // Uses user_name passed to maskString with 1 and 1 if present, otherwise intro3 with 4 and
        // 2, otherwise an empty name after the label.
        userNameView.setText("作者  "
                + (note.getUser_name() == null ? note.getIntro3() == null ? ""
                        : AppUtils.maskString(note.getIntro3(), 4, 2) : AppUtils.maskString(
                        note.getUser_name(), 1, 1)));
        // Date pattern gives the date followed by the full weekday name, prefixed by an icon
        // string; a null create time leaves the view empty.
        timeView.setText((note.getCreate_time() == null ? "" : getResources().getString(R.string.ico_pc_seckill)+" "+AppUtils.formatDate(note.getCreate_time(), "yyyy.MM.dd  EEEE")));
        contentView.setText(note.getContent() == null ? ""
                : android.text.Html.fromHtml(note.getContent()));
        // Cleared on every call, because a cache draw followed by a network draw would otherwise
        // add each image twice.
        imageContainer.removeAllViews();
        List<Image> images = note.getImages();
        if (images != null && images.size() > 0)
        {
            for (Image imageVo : images)
            {
                // Null entries in the image list are skipped instead of inflating an empty row.
                if (imageVo == null)
                {
                    continue;
                }
                View view = inflater.inflate(R.layout.item_travel_detail_image, null);
                ImageView imageView = (ImageView)view.findViewById(R.id.iv_image);
                TextView descView = (TextView)view.findViewById(R.id.tv_image_desc);
                // Every image is requested through a URL resized to 720 by 405.
                ImageLoader.getInstance().displayImage(AppUtils.resizeImageUrl(imageVo.getUrl(), 720, 405), imageView,
                        options);
                descView.setText(imageVo.getDescribe() == null ? "" : android.text.Html
                        .fromHtml(imageVo.getDescribe()));
                // The full-screen viewer is attached only when the image has a URL.
                if (imageVo.getUrl() != null)
                {
                    imageView.setOnClickListener(new ImageShowClickListener(this, imageVo
                            .getUrl()));
                }
                imageContainer.addView(view);
            }
        }
    }

    private void publishTravel()
    {
        // Sends a GET to the save URL with the session id, the note id and state 2. On success it
        // marks the member travel list for refresh and closes this screen; every other outcome
        // shows a toast.
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("id", String.valueOf(travelNoteId));
        params.put("state", String.valueOf(2));
        HttpHelper.get(this, AppConfig.travelNotesSaveUrl, params,
                new LoadingResponseHandler(this, true)
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String data)
                    {
                        super.onSuccess(statusCode, headers, data);
                        @SuppressLint("ResourceAsColor")
                        Type type = new TypeToken<RestResult<Object>>()
                        {
                        }.getType();
                        RestResult<Object> result = JsonHelper.fromJson(data, type);
                        if (result != null && result.isSucceed())
                        {
                            ToastUtils.showToast(TravelDetailActivity.this.context, "发布游记成功");
                            // Lets the member travel list reload itself on its next resume, since
                            // this screen finishes immediately afterwards.
                            MemberTravelListActivity.needRefresh = true;
                            finish();
                        }
                        else
                        {
                            // A parsed but failed reply shows the server's message; an unparseable
                            // reply shows the fixed retry text.
                            ToastUtils.showToast(TravelDetailActivity.this.context, result == null ? "发布游记失败，请稍候重试" : result.getRet_msg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        super.onFailure(error, content);
                        ToastUtils.showToast(TravelDetailActivity.this.context, "发布游记失败，请稍候重试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 110, used when adding a comment, is handled. The login request 105
        // from onClick passes through the switch with no action.
        switch(requestCode)
        {
        case 110:
            if (resultCode == Activity.RESULT_OK)
            {
                // Reloads the single latest comment once a comment has been added.
                loadComments(travelNoteId);
            }
            break;
        }
    }
    
	/**从缓存读取上一次结果*/
    private void loadComments(long entity_id)
    {
		//get the cached vo from cache when enter the page.
		List<CommonVo>  cachedVo = cacheDao.findByColumns(commentCacheColumns);
		// Cached comments are shown first, before the network request below; as with the detail,
		// only the first matching row is read.
		if(cachedVo != null && cachedVo.size() > 0){
			String cacheData = cachedVo.get(0).getData();
			if(cacheData != null)
			{
				Type type = new TypeToken<RestResult<List<CommentResult>>>() {}.getType();
				RestResult<List<CommentResult>> cachedResult = JsonHelper.fromJson(cacheData, type);
				List<CommentResult> cachedComments = cachedResult.getData();
				showComments(cachedComments);
			}
		}
        Request_Params params = new Request_Params(true);
        // Page 1 with page size 1 fetches a single comment, the only one showComments displays.
        params.put("page_no", "1");
        params.put("page_size", "1");
        params.put("entity_type_id", String.valueOf(commentEntityTypeId));
        params.put("entity_id", Long.toString(entity_id));
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        HttpHelper.post(this, AppConfig.commentListUrl, params, new LoadingResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, String data)
            {
                super.onSuccess(statusCode, data);
                // The cached row is deleted as soon as a reply arrives, before checking whether it
                // succeeded.
                cacheDao.deleteByColumns(commentCacheColumns);
                @SuppressWarnings("serial")
                Type type = new TypeToken<RestResult<List<CommentResult>>>()
                {
                }.getType();
                RestResult<List<CommentResult>> result = JsonHelper.fromJson(data, type);
                if (result != null && result.isSucceed())
                {
                    List<CommentResult> comments = result.getData();
                    showComments(comments);
                    
                    CommonVo cacheVo = new CommonVo();
                    cacheVo.setAty("travel_detail_activity");
                    cacheVo.setData(data);
                    // Keyed by refrence_id to match commentCacheColumns, so the next loadComments
                    // finds this row.
                    cacheVo.setRefrence_id(travelNoteId);
                    cacheVo.setData_type("travel_detail");
                    cacheDao.save(cacheVo);
                }
            }
        });

    }

    private void showComments(List<CommentResult> comments)
    {
        // A null or empty list shows the no-comment block, whose tap opens login or the comment
        // form.
        if (comments != null && comments.size() > 0)
        {
            // Only the first comment is shown; the all-comments button opens the full list.
            CommentResult commentResult = comments.get(0);
            // The user name goes through maskPhoneNumber before display.
            commentUserNameView.setText(commentResult.getUser_name() == null ? "" : AppUtils.maskPhoneNumber(commentResult.getUser_name()));
            commentContentView.setText(commentResult.getContent() == null ? "" : commentResult
                    .getContent());
            commentTimeView.setText(AppUtils.formatRelativeTime(commentResult.getCreate_time()));

            // The gallery is hidden when the comment has no images, so no empty strip is left on
            // screen.
            if (commentResult.getImages() == null || commentResult.getImages().length == 0)
            {
                commentGallery.setVisibility(View.GONE);
            }
            else
            {
                commentGallery.setVisibility(View.VISIBLE);
                // A new adapter and item listener are built on each call, so images from the
                // previous draw are replaced.
                List<String> imageList = Arrays.asList(commentResult.getImages());
                ImageCarouselAdapter adapter = new ImageCarouselAdapter(context, imageList,
                        ImageLoader.getInstance());
                commentGallery.setAdapter(adapter);
                commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(this,
                        imageList));
            }
            commentContainer.setVisibility(View.VISIBLE);
            noCommentContainer.setVisibility(View.GONE);
        }
        else
        {
            commentContainer.setVisibility(View.GONE);
            noCommentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles taps for the state view, comment views and title-bar buttons, choosing the action by
     * view id.
     */
    class ClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            switch(v.getId())
            {
            case R.id.btn_all_comment: // 查看全部点评
                intent.setClass(TravelDetailActivity.this, CommentListActivity.class);
                intent.putExtra("entity_id", travelNoteId);
                intent.putExtra("entity_type_id", commentEntityTypeId);
                startActivity(intent);
                break;
            case R.id.rl_no_comment: // 暂无点评
                // Users who are not logged in go to login with request code 105. Logged-in users
                // open the comment form with 110, whose result reloads comments in
                // onActivityResult.
                if (!ApplicationWeekend.isLoggedIn(context))
                {
                    intent.setClass(TravelDetailActivity.this, LoginActivity.class);
                    intent.putExtra("trunFlag", 105);
                    startActivityForResult(intent, 105);
                }
                else
                {
                    intent.setClass(TravelDetailActivity.this, CommentAddActivity.class);
                    intent.putExtra("entity_id", travelNoteId);
                    intent.putExtra("entity_type_id", commentEntityTypeId);
                    startActivityForResult(intent, 110);
                }
                break;
            case R.id.btn_right1:
                // The same button shares when the state is 50 and publishes when it is 10 or -25;
                // any other state makes the tap do nothing.
                if (travelState == 50)
                {
                    // The note id is formatted into the share URL template, and the title saved by
                    // loadDetail becomes the share title.
                    String url = String.format(AppConfig.travelNotesUrl, String.valueOf(travelNoteId));
                    showShareMenu(url, travelTitle, "", "");
                }
                else if (travelState == 10
                        || travelState == -25)
                {
                    publishTravel();
                }
                break;
            case R.id.btn_right2:
                // Opens the editor for this note. Reloading on return depends on the editor
                // setting needRefresh, which onResume checks.
                intent.putExtra("travel_note_id", travelNoteId);
                intent.setClass(TravelDetailActivity.this, TravelEditActivity.class);
                startActivity(intent);
                break;
            case R.id.view_multiState:
            // The state view's refresh and any unlisted id both reload with the loading overlay,
            // like a first load.
            default:
            	loadDetail(travelNoteId,true);
                break;
            }
        }

    }
}
