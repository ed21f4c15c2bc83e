/*
 * Shows the recap screen of a past activity: banner, summary text, HTML body, the price of its
 * first product, up to two travel notes and one comment. Each section follows the same
 * cache-then-network pattern. A row is read from the local CommonVo store by one of four key maps
 * and drawn at once, then a POST refreshes it, replaces the cached row and draws again. The
 * product load drives the rest, since travel notes and comments are queried by the product id it
 * yields. The detailLoaded and productLoaded flags keep error toasts quiet when cached content is
 * already on screen, and one inner listener routes every click.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageCarouselAdapter;
import com.zenmemex.travel.android.common.GalleryHorizontalScrollView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ActivityDetailResult;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * context, options and showShareMenu are used here without being declared, so they come from the
 * ShareDetailActivity hierarchy.
 */
public class HistoryActivityActivity extends ShareDetailActivity{
	
	private ImageView bannerImage;
	private TextView activityPriceText;
	private LinearLayout contentContainer;
	private WebView contentWebView;
	private TextView priceText;
	
	private ClickListener clickListener;
	private TextView contentText;
	private LinearLayout travelLayout1;
	private ImageView travelImage1;
	private TextView travelTitle1Text;
	private LinearLayout travelLayout2;
	private ImageView travelImage2;
	private TextView travelContent2Text;
	private Button allTravelButton;
	private Button allCommentButton;
	
	private LinearLayout commentLayout;
	private TextView commentUserNameText;
	private TextView commentTimeText;
	private TextView commentContentText;
	private LinearLayout noCommentLayout;
	private RelativeLayout noCommentRelativeLayout;
	private View travelInDetailLayout;
	
	private GalleryHorizontalScrollView commentGallery;
	
	/**
	 * Read from the "id" extra in onCreate; it is 0 when the extra is missing, and that 0 is still
	 * sent to the server and used as a cache key.
	 */
	private long activityId;
	/**
	 * Stays 0 until a cached or fetched product arrives; the all-travel button and the comment
	 * reload after adding a comment both check it before acting.
	 */
	private long productId;
	
	//活动分享相关的信息
	private String activityName;
	/**
	 * Together with activityName, filled by showActivityDetail and read only by the share button,
	 * so they are null until some detail has been drawn.
	 */
	private String shareReview;
	private String shareLogoUrl;
	
	/**
	 * Sent as entity_type_id with the comment query and passed to the comment list and comment add
	 * screens, so all three agree on the entity kind.
	 */
	private static final long commentEntityType = StateConst.CommentEntityType.ACTIVITY.getValue();
	
	/**
	 * The detail row is matched by data_id, while the other three maps match by refrence_id. The
	 * save code in each callback writes the same column values, so a lookup map and its save must
	 * change together.
	 */
	Map<String,Object> detailQueryParams=new HashMap<String,Object>();
	/**
	 * Set only when cached detail was drawn, not after a network success; the detail callbacks
	 * toast errors only while it is false.
	 */
	private boolean detailLoaded=false;
	Map<String,Object> travelQueryParams=new HashMap<String,Object>();
	Map<String,Object> commentQueryParams=new HashMap<String,Object>();
	Map<String,Object> productQueryParams=new HashMap<String,Object>();
	/**
	 * Same rule as detailLoaded, for the product section's failure toast.
	 */
	private boolean productLoaded=false;
	
	private CommonVoDao dataCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_activity);
		clickListener=new ClickListener();
		
		activityId=getIntent().getLongExtra("id", 0);
		
		// Created before the key maps and loads, because both load methods query it synchronously
		// before their requests go out.
		dataCache=new CommonVoDao(this);
		// The aty value is ActivityDetailActivity.CLASS_NAME, not this class's own name, so rows
		// stored here share keys with any code that uses that name, id and data_type.
		this.detailQueryParams.put("aty", ActivityDetailActivity.CLASS_NAME);
		this.detailQueryParams.put("data_id",this.activityId);
		this.detailQueryParams.put("data_type", "activity_detail");
		this.travelQueryParams.put("aty", ActivityDetailActivity.CLASS_NAME);
		this.travelQueryParams.put("refrence_id",this.activityId);
		this.travelQueryParams.put("data_type", "activity_travel");
		this.commentQueryParams.put("aty", ActivityDetailActivity.CLASS_NAME);
		this.commentQueryParams.put("refrence_id",this.activityId);
		this.commentQueryParams.put("data_type", "activity_comment");
		this.productQueryParams.put("aty", ActivityDetailActivity.CLASS_NAME);
		this.productQueryParams.put("refrence_id",this.activityId);
		this.productQueryParams.put("data_type", "activity_product");

		// Views must be bound first, since a cache hit is drawn synchronously inside the load
		// methods.
		saveIconToCache();
		// Detail and product load independently; travel notes and comments start only from
		// loadProducts, once a product id is known.
		loadActivityDetail(activityId);
		loadProducts(activityId);
	}
	
	/**
	 * Sets the title and right-hand share button, binds every view the show methods write into and
	 * wires clicks to the shared listener; it stores nothing in the cache itself.
	 */
	@SuppressLint("ResourceAsColor")
	private void saveIconToCache(){
		//设置标题
		setTitle("活动回顾");
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_share));
		setRight1ButtonColor(R.color.green);
		setRight1Button(clickListener);
		
		
		//大图
		bannerImage = (ImageView)findViewById(R.id.iv_banner);
		//活动价格
		activityPriceText=(TextView)findViewById(R.id.tv_activity_price);
		//内容容器
		contentContainer = (LinearLayout)findViewById(R.id.ll_activity_content);
		
		//价格
		priceText = (TextView)findViewById(R.id.tv_price);
		//内容
		contentText = (TextView)findViewById(R.id.tv_content);
		
		//评论布局
		commentLayout = (LinearLayout)findViewById(R.id.ll_comment);
		//评论为空布局
		noCommentLayout = (LinearLayout)findViewById(R.id.ll_no_comment);
		//无评论布局
		noCommentRelativeLayout = (RelativeLayout)findViewById(R.id.rl_no_comment);
		//查看所有评论
		allCommentButton=(Button)findViewById(R.id.btn_all_comment);
		//评论用户名
		commentUserNameText = (TextView)findViewById(R.id.tv_comment_user_name);
		//评论时间
		commentTimeText = (TextView)findViewById(R.id.tv_comment_time);
		//评论内容
		commentContentText = (TextView)findViewById(R.id.tv_comment_content);
		//监听查看所有评论
		allCommentButton.setOnClickListener(clickListener);
		//监听添加评论
		noCommentRelativeLayout.setOnClickListener(clickListener);
		
		//评论图片
		commentGallery = (GalleryHorizontalScrollView)findViewById(R.id.ghsv_comment);
		commentGallery.setViewCount(4);
		
		//WebView
		contentWebView = new WebView(context);
		// The body WebView is built in code and gets only a UTF-8 default encoding and hidden
		// scrollbars before being appended to the content container.
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		contentWebView.setHorizontalScrollBarEnabled(false);//禁止横向滚动
		contentWebView.setVerticalScrollBarEnabled(false);//禁止纵向滚动
		// MATCH_PARENT width with WRAP_CONTENT height lets the container grow to the height of the
		// loaded page.
		contentContainer.addView(contentWebView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		//游记列表
		//游记1图片
		travelImage1 = (ImageView)findViewById(R.id.iv_travel_image1);
		//游记2图片
		travelImage2 = (ImageView)findViewById(R.id.iv_travel_image2);
		//游记1内容
		travelTitle1Text = (TextView)findViewById(R.id.tv_travel_content1);
		//游记2内容
		travelContent2Text = (TextView)findViewById(R.id.tv_travel_content2);
		//游记1布局
		travelLayout1 = (LinearLayout)findViewById(R.id.ll_travel1);
		//游记2布局
		travelLayout2 = (LinearLayout)findViewById(R.id.ll_travel2);
		//查看其他游记
		allTravelButton = (Button)findViewById(R.id.btn_all_travel);
		
		//监听游记1
		travelLayout1.setOnClickListener(clickListener);
		//监听游记2
		travelLayout2.setOnClickListener(clickListener);
		//查看所有游记
		allTravelButton.setOnClickListener(clickListener);
		//游记包含布局
		travelInDetailLayout=findViewById(R.id.ll_travel_in_detail);
	}
	
	/**
	 * Draws the first cached detail row at once, then always posts the id to activityGetUrl; on
	 * success the cached row is dropped and, if the reply has data, redrawn and saved as the new
	 * cache.
	 */
	private void loadActivityDetail(long activityId){
		List<CommonVo> data_list=dataCache.findByColumns(detailQueryParams);
		if(data_list!=null && data_list.size()>0){
			String detail_data=data_list.get(0).getData();
			if(detail_data!=null){
				// The cached string is a whole raw reply, so it is parsed with the same RestResult
				// type as a network response.
				RestResult<ActivityDetailResult> restResult=JsonHelper.fromJson(detail_data, new TypeToken<RestResult<ActivityDetailResult>>(){}.getType());
				ActivityDetailResult result=restResult.getData();
				if(result!=null){
					this.showActivityDetail(result);
					this.detailLoaded=true;
				}
			}
		}
		Request_Params params=new Request_Params(true);
		params.put("id", String.valueOf(activityId));
		HttpHelper.post(this, AppConfig.activityGetUrl, params, new LoadingResponseHandler(this,true) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The old row is deleted before the reply is checked, so a failed or data-less
				// reply leaves no cached detail for the next visit.
				dataCache.deleteByColumns(detailQueryParams);
				RestResult<ActivityDetailResult> restResult=JsonHelper.fromJson(content, new TypeToken<RestResult<ActivityDetailResult>>(){}.getType());
				// A null result means the content could not be parsed; the handler returns with no
				// toast.
				if(restResult==null)return;
				if(restResult.isFailed()){
					if(!detailLoaded){
						ToastUtils.showToast(HistoryActivityActivity.this.context, restResult.getRet_msg());
					}
				}else{
					ActivityDetailResult result=restResult.getData();
					if(result!=null){
						showActivityDetail(result);
						CommonVo data=new CommonVo();
						data.setAty(ActivityDetailActivity.CLASS_NAME);
						// The raw content is stored rather than the parsed object, so the cache
						// path at the top parses it the same way.
						data.setData(content);
						// data_id, not refrence_id, because detailQueryParams looks this row up by
						// data_id.
						data.setData_id(HistoryActivityActivity.this.activityId);
						data.setData_type("activity_detail");
						dataCache.save(data);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(!detailLoaded){
					ToastUtils.showToast(HistoryActivityActivity.this.context, "获取活动详情失败，请稍候重试");
				}
			}
		});
	}
	
	/**
	 * Updates the share fields, banner image, summary text and WebView body from one detail
	 * result; it can run twice per open, once from cache and once from the network.
	 */
	private void showActivityDetail(final ActivityDetailResult activityDetail){
		String bannerUrl=activityDetail.getBanner_rsurl();
		String review = activityDetail.getReview();
		String content = activityDetail.getContent();
		activityName=activityDetail.getName();
		shareReview=review;
		shareLogoUrl=activityDetail.getLogo_rsurl();
		
		ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(bannerUrl), bannerImage, options);
		// Literal "/r/n" markers become <br/> before HTML parsing, and toString drops styling; for
		// example "Day1/r/nDay2" shows as two plain lines. A null summary shows as empty text.
		contentText.setText(Html.fromHtml(review == null ? "" :review.replace("/r/n", "<br/>")).toString());
		// The body is wrapped by wrapHtmlDocument and loaded with a null base URL, so it is
		// rendered only from the given markup.
		contentWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(content), "text/html; charset=UTF-8", "UTF-8", null);
	}
	
	/**
	 * Only the first product in the list is used: its id drives travel notes and comments, and its
	 * sale price fills both price views.
	 */
	private void loadProducts(long activityId){
		//优先从本地缓存中获取数据
		List<CommonVo> data_list=dataCache.findByColumns(productQueryParams);
		if(data_list!=null && data_list.size()>0){
			String product_data=data_list.get(0).getData();
			if(product_data!=null){
				RestResult<List<ActivityProductResult>> retresult=JsonHelper.fromJson(product_data, new TypeToken<RestResult<List<ActivityProductResult>>>(){}.getType());
				if(retresult.isSucceed()){
					List<ActivityProductResult> productResult=retresult.getData();
					if(productResult!=null && productResult.size()>0){
						ActivityProductResult product=productResult.get(0);
						if(product!=null){
							this.productId = product.getId();
							// A zero id skips the dependent travel-note and comment loads, but the
							// price is still shown.
							if(productId!=0){
								loadTravelNotes(productId);
								loadComments(productId);
							}
							String sale_price = AppUtils.formatPrice(String.valueOf(product.getSale_price()));
							this.priceText.setText(sale_price);//设置价格
							// Only activityPriceText gets the currency string prefix; priceText
							// shows the bare formatted price.
							this.activityPriceText.setText(getResources().getString(R.string.renminbi)+sale_price);
							this.productLoaded=true;
						}
					}
				}
			}
		}
		
		//显示完本地数据后，需再获取网络数据，更新数据缓存
		Request_Params params=new Request_Params(true);
		params.put("activity_id", String.valueOf(activityId));
		// Only onSuccess is overridden here, so network failures get whatever
		// LoadingResponseHandler does by default.
		HttpHelper.post(this, AppConfig.activityProductListUrl, params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dataCache.deleteByColumns(productQueryParams);
				RestResult<List<ActivityProductResult>> restResult=JsonHelper.fromJson(content, new TypeToken<RestResult<List<ActivityProductResult>>>(){}.getType());
				if(restResult==null)return;
				if(restResult.isFailed()){
					if(!productLoaded){
						ToastUtils.showToast(HistoryActivityActivity.this.context,restResult.getRet_msg());
					}
				}else{
					List<ActivityProductResult> productResult=restResult.getData();
					if(productResult!=null && productResult.size()>0){
						ActivityProductResult product=productResult.get(0);
						if(product!=null){
							productId = product.getId();
							// When both the cache and the network yield a nonzero id, travel notes
							// and comments are each requested twice per open, once per product
							// result.
							if(productId!=0){
								loadTravelNotes(productId);
								loadComments(productId);
							}
							String sale_price = AppUtils.formatPrice(String.valueOf(product.getSale_price()));
							priceText.setText(sale_price);//显示数据
							activityPriceText.setText(getResources().getString(R.string.renminbi)+sale_price);
							
							CommonVo data=new CommonVo();
							data.setAty(ActivityDetailActivity.CLASS_NAME);
							data.setData(content);
							// Keyed by activityId to match productQueryParams, even though the
							// list belongs to the activity.
							data.setRefrence_id(HistoryActivityActivity.this.activityId);
							data.setData_type("activity_product");
							dataCache.save(data);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Shows at most one comment for the product, from cache first and then from commentListUrl;
	 * called again from onActivityResult after a comment is added.
	 */
	private void loadComments(long productId){
		//优先从本地缓存中获取数据
		List<CommonVo> data_list=dataCache.findByColumns(commentQueryParams);
		if(data_list!=null && data_list.size()>0){
			String comment_data=data_list.get(0).getData();
			if(comment_data!=null){
				RestResult<List<CommentResult>> restResult=JsonHelper.fromJson(comment_data,new TypeToken<RestResult<List<CommentResult>>>(){}.getType());
		        if(restResult!=null && restResult.isSucceed()){
					this.showComment(restResult.getData());
		        }
			}
		}
		
		//显示完本地数据后，需再获取网络数据，更新数据缓存
		Request_Params params=new Request_Params(true);
		// Page 1 with size 1, because showComment draws only the first entry.
		params.put("page_no", "1");
		params.put("page_size", "1");
		params.put("entity_type_id", String.valueOf(commentEntityType));
		params.put("entity_id", Long.toString(productId));
		// The session id is sent with the comment query as zenmemex_sessid.
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
		HttpHelper.post(this, AppConfig.commentListUrl, params, new LoadingResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// This handler overrides the status-code variant of onSuccess, unlike the other
				// requests on this screen.
				super.onSuccess(statusCode, content);
				dataCache.deleteByColumns(commentQueryParams);
				RestResult<List<CommentResult>> restResult=JsonHelper.fromJson(content, new TypeToken<RestResult<List<CommentResult>>>(){}.getType());
		        if(restResult!=null && restResult.isSucceed()){
		        	List<CommentResult> commentResultList = restResult.getData();
					showComment(commentResultList);
					
					CommonVo data=new CommonVo();
					data.setAty(ActivityDetailActivity.CLASS_NAME);
					data.setData(content);
					// The request is by productId but the cached row is keyed by activityId,
					// matching commentQueryParams.
					data.setRefrence_id(activityId);
					data.setData_type("activity_comment");
					dataCache.save(data);
		        }
			}
		});
	}
	
	/**
	 * Null or empty input switches to the no-comment layout; otherwise the first comment's name,
	 * text, time and images are shown.
	 */
	private void showComment(List<CommentResult> commentResultList){
		if(commentResultList!=null && commentResultList.size()>0){
			CommentResult commentResult = commentResultList.get(0); 
			// The user name goes through maskPhoneNumber before display; null shows as empty.
			commentUserNameText.setText(commentResult.getUser_name()==null? "":AppUtils.maskPhoneNumber(commentResult.getUser_name()));
			commentContentText.setText(commentResult.getContent()==null?"":commentResult.getContent());
			commentTimeText.setText(AppUtils.formatRelativeTime(commentResult.getCreate_time()));
			// The gallery is shown only with at least one image URL, and a new adapter and click
			// listener are built on every call.
			if(commentResult.getImages() != null && commentResult.getImages().length != 0){
				commentGallery.setVisibility(View.VISIBLE);
				List<String> imageUrls = Arrays.asList(commentResult.getImages()); 
				ImageCarouselAdapter adapter = new ImageCarouselAdapter(context, imageUrls, ImageLoader.getInstance());
				commentGallery.setAdapter(adapter);
				commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(this, imageUrls));
			}else{
				commentGallery.setVisibility(View.GONE);
			}
			commentLayout.setVisibility(View.VISIBLE);
			noCommentLayout.setVisibility(View.GONE);
		}else{
			//显示无评论布局
			commentLayout.setVisibility(View.GONE);
			noCommentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载游记列表
	 * 取游记列表的前2条进行展示
	 */
	private void loadTravelNotes(long productId){
		//优先从本地缓存中获取数据
		List<CommonVo> data_list=dataCache.findByColumns(travelQueryParams);
		// Same cache-then-network pattern as comments: the cached reply is drawn only if it parses
		// and reports success.
		if(data_list!=null && data_list.size()>0){
			String travel_data=data_list.get(0).getData();
			if(travel_data!=null){
				RestResult<List<TravelNoteListResult>> restResult=JsonHelper.fromJson(travel_data,new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
		        if(restResult!=null && restResult.isSucceed()){
					this.showTravelNotes(restResult.getData());
		        }
			}
		}
		
		//显示完本地数据后，需再获取网络数据，更新数据缓存
		Request_Params params = new Request_Params(true);
		// Two notes per page, matching the two slots in showTravelNotes.
		params.put("page_no", "1");
		params.put("page_size", "2");
		// Unlike the other parameters, the product id is put as a long rather than a String.
		params.put("product_id", productId);
		params.put("states", "50");
		HttpHelper.post(this,AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {
	        @Override  
	        public void onSuccess(String content) {  
	            super.onSuccess(content);  
	            dataCache.deleteByColumns(travelQueryParams);
	            RestResult<List<TravelNoteListResult>> restResult=JsonHelper.fromJson(content, new TypeToken<RestResult<List<TravelNoteListResult>>>(){}.getType());
		        if(restResult!=null && restResult.isSucceed()){
		        	List<TravelNoteListResult> traveNote=restResult.getData();
					showTravelNotes(traveNote);
					
					CommonVo data=new CommonVo();
					data.setAty(ActivityDetailActivity.CLASS_NAME);
					data.setData(content);
					// Keyed by activityId to match travelQueryParams, though the query itself is
					// by product.
					data.setRefrence_id(activityId);
					data.setData_type("activity_travel");
					dataCache.save(data);
		        }
	        }  
	    });
	}
	
	/**
	 * Fills up to two note slots and stores each note as its layout's tag for the click listener;
	 * an empty or null list hides the whole travel section.
	 */
	private void showTravelNotes(List<TravelNoteListResult> travelNote){
		if(travelNote!=null && travelNote.size()>0){
			this.travelInDetailLayout.setVisibility(View.VISIBLE);
				
			TravelNoteListResult travelNote1 = travelNote.get(0);
				
			//显示第一条游记
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(travelNote1.getLogo_rsurl()), travelImage1, options);
			travelTitle1Text.setText(travelNote1.getTitle()==null?"":travelNote1.getTitle());
			// The click handler reads this tag to get the note id.
			this.travelLayout1.setTag(travelNote1);
			// The second slot needs exactly two notes; with one note it becomes INVISIBLE, which
			// still reserves its space, and any other count also hides it.
			if(travelNote.size()==2){
				this.travelLayout2.setVisibility(View.VISIBLE);
				TravelNoteListResult travelNote2=travelNote.get(1);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(travelNote2.getLogo_rsurl()), travelImage2, options);
				travelContent2Text.setText(travelNote2.getTitle()==null?"":travelNote2.getTitle());
				this.travelLayout2.setTag(travelNote2);
			}else{
				this.travelLayout2.setVisibility(View.INVISIBLE);
			}
		}else{
			this.travelInDetailLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * One listener for all clickable views, switched on view id; its intents read productId,
	 * activityId and the share fields as they stand at click time.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_all_comment://查看所有评论
				Intent intent_comment_list = new Intent();  
				intent_comment_list.setClass(HistoryActivityActivity.this, CommentListActivity.class);  
				intent_comment_list.putExtra("entity_id", productId);
				intent_comment_list.putExtra("entity_type_id", commentEntityType);
				startActivity(intent_comment_list); 
				break;
			case R.id.rl_no_comment://点击添加评论
				Intent intent_comment_add = new Intent();
				// Logged-out users go to login with request code 105 and trunFlag 105 instead of
				// the comment form.
				if(!ApplicationWeekend.isLoggedIn(context)){
					intent_comment_add.setClass(HistoryActivityActivity.this,LoginActivity.class);
					intent_comment_add.putExtra("trunFlag", 105);
					startActivityForResult(intent_comment_add, 105);
				}else{
					intent_comment_add.setClass(HistoryActivityActivity.this,CommentAddActivity.class);
					intent_comment_add.putExtra("entity_id", productId);
					intent_comment_add.putExtra("entity_type_id", commentEntityType);
					// Request code 110 is the one onActivityResult reacts to, reloading comments
					// after a successful add.
					startActivityForResult(intent_comment_add,110);
				}
				break;
			case R.id.btn_right1://分享活动详情
				// The share link is AppConfig.activityUrl formatted with the activity id, with the
				// name, summary and logo captured in showActivityDetail.
				showShareMenu(String.format(AppConfig.activityUrl,String.valueOf(activityId)),activityName,shareReview,shareLogoUrl);
				break;
			case R.id.ll_travel1:
			case R.id.ll_travel2:
				// The note comes from the tag set in showTravelNotes.
				TravelNoteListResult selectedTravelNote = (TravelNoteListResult) v.getTag();
				Intent intent=new Intent();
				intent.setClass(HistoryActivityActivity.this, TravelDetailActivity.class);
				intent.putExtra("travel_note_id", selectedTravelNote.getId());
				startActivity(intent);
				break;
			case R.id.btn_all_travel://查看其他游记
				// Guards against opening the full list before any product id has arrived.
				if(productId==0){
					ToastUtils.showToast(context, "未获取到产品id，请稍候重试");
					return;
				}
				Intent travel_list_intent = new Intent();
				travel_list_intent.setClass(HistoryActivityActivity.this,TravelListActivity.class);
				// The product id travels under the extra name "product_no".
				travel_list_intent.putExtra("product_no",productId);
				startActivity(travel_list_intent);
				break;
			default:break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 110 from the comment form is handled; the login result (105) passes through
		// without action, and comments reload only when a product id is known.
		switch (requestCode) {
			case 110:
				if (resultCode == Activity.RESULT_OK) {
					if (productId > 0) {
						loadComments(productId);//刷新评论列表
					}
				}
				break;
		}
	}
}
