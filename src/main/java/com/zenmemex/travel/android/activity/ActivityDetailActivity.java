/*
 * Shows one activity's detail screen: the activity id comes from the launching intent, and four
 * query maps key this screen's rows in the local CommonVoDao cache. Each loader first binds any
 * cached JSON at once, then posts to the server; on a successful reply it deletes the cached row
 * and, when the reply holds data, saves the raw response again. The detail and product loads start
 * in onCreate, and the product reply supplies productId, which then starts the travel-note and
 * first-comment loads. The flags detailLoaded and productLoaded keep error toasts from showing
 * once cached content is on screen. A single ClickListener routes taps to comments, login, sharing
 * and travel notes, and onActivityResult reloads the comment after one is added.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import com.zenmemex.travel.android.common.RoundImageView;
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

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情
 * 
 */
@SuppressWarnings("deprecation")
public class ActivityDetailActivity extends ShareDetailActivity {

	/**
	 * Stored as the "aty" column in every cache query and saved row, so the cached rows belong to
	 * this screen.
	 */
	public final static String CLASS_NAME = ActivityDetailActivity.class.getSimpleName();

	/**
	 * Sent with the comment list request and passed to the comment list and comment add screens,
	 * so all three use the same entity type.
	 */
	private static final long COMMENT_ENTITY_TYPE = StateConst.CommentEntityType.ACTIVITY.getValue();

	// Intent requestCode
	private static final int LOGIN_REQUEST_CODE = 105;
	/**
	 * LOGIN_REQUEST_CODE is also sent to the login screen as the "trunFlag" extra, but
	 * onActivityResult only acts on COMMENT_ADD_REQUEST_CODE.
	 */
	private static final int COMMENT_ADD_REQUEST_CODE = 110;

	// detail
	private RoundImageView headImage;
	private TextView titleView;
	private TextView userNameView;
	private TextView timeView;
	private TextView locationView;
	private LinearLayout contentLayout;
	/**
	 * Built in code rather than taken from the layout, then added into contentLayout.
	 */
	private WebView introWebView;
	private TextView priceView;
	private Button submitButton;
	// comment
	private LinearLayout commentLayout;
	private LinearLayout noCommentLayout;
	private RelativeLayout noCommentContainer;
	private TextView commentUserNameView;
	private TextView commentTimeView;
	private TextView commentContentView;
	private Button allCommentButton;
	private GalleryHorizontalScrollView commentGallery;

	// travel
	private ImageView travelImage1;
	private ImageView travelImage2;
	private TextView travelContent1;
	private TextView travelContent2;
	private LinearLayout travelLayout1;
	private LinearLayout travelLayout2;
	private Button allTravelButton;
	// 游记列表的外层View
	private View travelContainer;

	/**
	 * One instance serves every clickable view on the screen and picks the action by view id.
	 */
	private ClickListener clickListener;

	// 查询活动详情的条件
	Map<String, Object> detailQuery = new HashMap<String, Object>();

	// 查询游记列表的条件
	Map<String, Object> travelQuery = new HashMap<String, Object>();

	// 查询点评列表的条件
	Map<String, Object> commentQuery = new HashMap<String, Object>();

	// 查询活动产品的条件
	Map<String, Object> productQuery = new HashMap<String, Object>();

	/**
	 * Holds the cached JSON replies; the query maps above must match the columns set on the rows
	 * saved here, or find and delete will miss them.
	 */
	private CommonVoDao cacheDao;
	/**
	 * Read from the "id" extra and defaults to 0 when the extra is absent; every query map and the
	 * detail and product requests use it.
	 */
	private long activityId;

	// 分享用的活动名称、简介和图片
	private String activityName;
	/**
	 * Filled only by bindDetail, so a share tap before any detail is bound passes null name, intro
	 * and logo.
	 */
	private String activityIntro;
	private String activityLogoUrl;

	// 活动详情是否加载
	private boolean detailLoaded;

	/**
	 * From the "is_history" extra; when true, the title reads as a review and the submit button is
	 * disabled instead of being wired to the listener.
	 */
	private boolean isHistory;

	/**
	 * Stays 0 until a product is bound; a value of 0 skips the travel and comment loads and blocks
	 * the all-travel button.
	 */
	private long productId;

	/**
	 * Views must be looked up before the loaders run, because the loaders bind cached data
	 * synchronously in the same call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);

		clickListener = new ClickListener();

		Intent intent = getIntent();
		activityId = intent.getLongExtra("id", 0);

		cacheDao = new CommonVoDao(this);
		isHistory = getIntent().getBooleanExtra("is_history", false);

		// The detail row is keyed by data_id, while the travel, comment and product rows are keyed
		// by refrence_id; each must match the column set on the CommonVo saved in the matching
		// loader.
		detailQuery.put("aty", CLASS_NAME);
		detailQuery.put("data_id", activityId);
		detailQuery.put("data_type", "activity_detail");

		travelQuery.put("aty", CLASS_NAME);
		travelQuery.put("refrence_id", activityId);
		travelQuery.put("data_type", "activity_travel");

		commentQuery.put("aty", CLASS_NAME);
		commentQuery.put("refrence_id", activityId);
		commentQuery.put("data_type", "activity_comment");

		productQuery.put("aty", CLASS_NAME);
		productQuery.put("refrence_id", activityId);
		productQuery.put("data_type", "activity_product");

		// Despite its name, this sets the title, wires the share button and finds all the views,
		// so it has to run before loadDetail and loadProducts.
		saveIconToCache();

		loadDetail(activityId);

		loadProducts(activityId);
	}

	/**
	 * Every view reference used later in this class is assigned here.
	 */
	@SuppressLint("ResourceAsColor")
	private void saveIconToCache() {

		if (isHistory) {
			setTitle("活动回顾");
		} else {
			setTitle("活动");
		}

		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_share));
		setRight1ButtonColor(R.color.green);
		setRight1Button(clickListener);

		headImage = (RoundImageView) findViewById(R.id.iv_head);
		titleView = (TextView) findViewById(R.id.tv_activity_title);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		timeView = (TextView) findViewById(R.id.tv_activity_time);
		locationView = (TextView) findViewById(R.id.tv_activity_location);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		priceView = (TextView) findViewById(R.id.tv_price);
		submitButton = (Button) findViewById(R.id.btn_submit);
		if (isHistory) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setOnClickListener(clickListener);
		}

		commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
		noCommentLayout = (LinearLayout) findViewById(R.id.ll_no_comment);
		noCommentContainer = (RelativeLayout) findViewById(R.id.rl_no_comment);
		allCommentButton = (Button) findViewById(R.id.btn_all_comment);
		commentUserNameView = (TextView) findViewById(R.id.tv_comment_user_name);
		commentTimeView = (TextView) findViewById(R.id.tv_comment_time);
		commentContentView = (TextView) findViewById(R.id.tv_comment_content);
		allCommentButton.setOnClickListener(clickListener);
		noCommentContainer.setOnClickListener(clickListener);
		commentGallery = (GalleryHorizontalScrollView) findViewById(R.id.ghsv_comment);
		commentGallery.setViewCount(4);

		// Built with the inherited context, with full width and wrapping height so its height
		// follows the rendered intro.
		introWebView = new WebView(context);
		introWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		introWebView.setHorizontalScrollBarEnabled(false);
		introWebView.setVerticalScrollBarEnabled(false);
		contentLayout.addView(introWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT));

		travelImage1 = (ImageView) findViewById(R.id.iv_travel_image1);
		travelImage2 = (ImageView) findViewById(R.id.iv_travel_image2);

		travelContent1 = (TextView) findViewById(R.id.tv_travel_content1);
		travelContent2 = (TextView) findViewById(R.id.tv_travel_content2);
		travelLayout1 = (LinearLayout) findViewById(R.id.ll_travel1);
		travelLayout2 = (LinearLayout) findViewById(R.id.ll_travel2);
		allTravelButton = (Button) findViewById(R.id.btn_all_travel);

		travelLayout1.setOnClickListener(clickListener);
		travelLayout2.setOnClickListener(clickListener);
		allTravelButton.setOnClickListener(clickListener);

		travelContainer = findViewById(R.id.ll_travel_in_detail);
	}

	/**
	 * Binds the cached detail first and sets detailLoaded. The network reply then rebinds the
	 * views and replaces the cache, so the screen shows stale data until fresh data arrives.
	 */
	private void loadDetail(final long activityId) {

		// 先取缓存
		List<CommonVo> result = cacheDao.findByColumns(detailQuery);
		if (result != null && result.size() > 0) {
			String data = result.get(0).getData();
			if (data != null) {
				Type jsonType = new TypeToken<RestResult<ActivityDetailResult>>() {
				}.getType();
				RestResult<ActivityDetailResult> restResult = JsonHelper.fromJson(data, jsonType);
				ActivityDetailResult dateResult = restResult.getData();
				if (dateResult != null) {
					bindDetail(dateResult);
					// Once cached content is shown, later server failures stay silent instead of
					// toasting.
					detailLoaded = true;
				}
			}
		}

		// 加载网络
		Request_Params params = new Request_Params(true);
		params.put("id", String.valueOf(activityId));

		HttpHelper.post(this, AppConfig.activityGetUrl, params, new LoadingResponseHandler(this, true) {

			@Override
			public void onSuccess(String response) {

				super.onSuccess(response);

				// 清除原数据
				cacheDao.deleteByColumns(detailQuery);

				Type jsonType = new TypeToken<RestResult<ActivityDetailResult>>() {
				}.getType();
				RestResult<ActivityDetailResult> result = JsonHelper.fromJson(response, jsonType);
				// A reply that cannot be parsed ends here with no toast.
				if (result == null) return;
				if (result.isFailed()) {
					if (!detailLoaded) {
						ToastUtils.showToast(context, result.getRet_msg());
					}
					return;
				}
				ActivityDetailResult dateResult = result.getData();
				if (dateResult != null) {

					bindDetail(dateResult);

					// The saved row carries aty, data_id and data_type, the three keys in
					// detailQuery, so the next visit finds it.
					CommonVo vo = new CommonVo();
					vo.setAty(CLASS_NAME);
					vo.setData(response);
					vo.setData_id(activityId);
					vo.setData_type("activity_detail");
					cacheDao.save(vo);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {

				super.onFailure(e, response);
				if (!detailLoaded) {
					ToastUtils.showToast(context, "获取活动详情失败，请稍候重试");
				}

			}
		});
	}

	/**
	 * Maps server fields onto the views: tag_name fills the user-name view and slogan fills the
	 * location view. It also keeps the name, intro and logo for sharing.
	 */
	private void bindDetail(ActivityDetailResult dateResult) {

		String logoUrl = dateResult.getLogo_rsurl();
		String title = dateResult.getName();
		String name = dateResult.getTag_name();
		String time = dateResult.getPlay_time();
		String location = dateResult.getSlogan();
		String intro = dateResult.getIntro();
		String reg = dateResult.getRegulation();

		activityName = title;
		activityIntro = dateResult.getIntro();
		activityLogoUrl = dateResult.getLogo_rsurl();

		ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(logoUrl), headImage, options);
		titleView.setText(title == null ? "" : title);
		userNameView.setText(name == null ? "" : name);
		timeView.setText(time == null ? "" : time);
		locationView.setText(location == null ? "" : location);
		// Intro and regulation are wrapped into one HTML document and loaded with no base URL, so
		// relative links in them do not resolve.
		introWebView.loadDataWithBaseURL(null, AppUtils.wrapHtmlDocument(new String[] { intro, reg }), "text/html; charset=UTF-8", "UTF-8", null);

	}

	/**
	 * Plays the same role for products that detailLoaded plays for the detail: it suppresses the
	 * failure toast once cached data is shown.
	 */
	private boolean productLoaded = false;

	// 加载活动产品
	private void loadProducts(final long activityId) {

		// 先取缓存
		List<CommonVo> voList = cacheDao.findByColumns(productQuery);
		if (voList != null && voList.size() > 0) {
			String data = voList.get(0).getData();
			if (data != null) {
				Type jsonType = new TypeToken<RestResult<List<ActivityProductResult>>>() {
				}.getType();
				RestResult<List<ActivityProductResult>> restResult = JsonHelper.fromJson(data, jsonType);
				if (restResult.isSucceed()) {
					List<ActivityProductResult> productList = restResult.getData();
					if (productList != null && productList.size() > 0) {
						ActivityProductResult product = productList.get(0);
						if (product != null) {
							productId = product.getId();
							// A product with id 0 still shows its price but starts neither the
							// travel-note load nor the comment load.
							if (productId != 0) {
								loadTravelNotes(productId);
								loadComments(productId);
							}
							priceView.setText(AppUtils.formatPrice(String.valueOf(product.getSale_price())));
							productLoaded = true;
						}
					}
				}
			}
		}

		Request_Params params = new Request_Params(true);
		params.put("activity_id", String.valueOf(activityId));
		// Unlike the detail load, this handler is built with no arguments and has no onFailure
		// override, so a network failure shows nothing.
		HttpHelper.post(this, AppConfig.activityProductListUrl, params, new LoadingResponseHandler() {

			@Override
			public void onSuccess(String response) {

				// 清除原数据
				cacheDao.deleteByColumns(productQuery);

				Type jsonType = new TypeToken<RestResult<List<ActivityProductResult>>>() {
				}.getType();
				RestResult<List<ActivityProductResult>> result = JsonHelper.fromJson(response, jsonType);
				if (result == null) return;
				// The failure message is toasted only when no cached product was bound.
				if (result.isFailed()) {
					if (!productLoaded) {
						ToastUtils.showToast(context, result.getRet_msg());
					}
					return;
				}

				List<ActivityProductResult> productList = result.getData();
				if (productList != null && productList.size() > 0) {
					ActivityProductResult product = productList.get(0);
					if (product != null) {
						productId = product.getId();
						if (productId != 0) {
							// 加载游记
							loadTravelNotes(productId);
							// 加载评论
							loadComments(productId);
						}
						// 显示价格
						priceView.setText(AppUtils.formatPrice(String.valueOf(product.getSale_price())));

						// Saved only when the list has a non-null first element; an empty list
						// leaves the cache cleared.
						CommonVo vo = new CommonVo();
						vo.setAty(CLASS_NAME);
						vo.setData(response);
						vo.setRefrence_id(activityId);
						vo.setData_type("activity_product");
						cacheDao.save(vo);
					}
				}
			}
		});
	}

	// 加载第一条评论
	private void loadComments(long entityId) {

		// 先取缓存
		List<CommonVo> voList = cacheDao.findByColumns(commentQuery);
		if (voList != null && voList.size() > 0) {
			String data = voList.get(0).getData();
			if (data != null) {
				Type jsonType = new TypeToken<RestResult<List<CommentResult>>>() {
				}.getType();
				RestResult<List<CommentResult>> restResult = JsonHelper.fromJson(data, jsonType);
				if (restResult != null && restResult.isSucceed()) {
					List<CommentResult> commentList = restResult.getData();
					showComments(commentList);
				}
			}
		}

		// 加载第一条评论
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "1");
		params.put("entity_type_id", String.valueOf(COMMENT_ENTITY_TYPE));
		params.put("entity_id", Long.toString(entityId));
		// The session id is sent so the server can tie the request to the logged-in user.
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));

		HttpHelper.post(this, AppConfig.commentListUrl, params, new LoadingResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String response) {

				super.onSuccess(statusCode, response);

				// 清除原数据
				cacheDao.deleteByColumns(commentQuery);

				Type jsonType = new TypeToken<RestResult<List<CommentResult>>>() {
				}.getType();
				RestResult<List<CommentResult>> restResult = JsonHelper.fromJson(response, jsonType);
				if (restResult != null && restResult.isSucceed()) {
					List<CommentResult> commentList = restResult.getData();
					showComments(commentList);

					CommonVo vo = new CommonVo();
					vo.setAty(CLASS_NAME);
					vo.setData(response);
					// refrence_id is set to activityId, not entityId, to match commentQuery.
					vo.setRefrence_id(activityId);
					vo.setData_type("activity_comment");
					cacheDao.save(vo);
				}

			}

		});
	}

	/**
	 * A null or empty list hides the comment block and shows the empty state, whose container
	 * doubles as the add-comment tap target. Otherwise the first comment is shown, with its user
	 * name passed through maskPhoneNumber.
	 */
	private void showComments(List<CommentResult> commentList) {

		if (commentList != null && commentList.size() > 0) {
			CommentResult comment = commentList.get(0);
			commentUserNameView.setText(comment.getUser_name() == null ? "" : AppUtils.maskPhoneNumber(comment
			        .getUser_name()));
			commentContentView.setText(comment.getContent() == null ? "" : comment.getContent());
			commentTimeView.setText(AppUtils.formatTime(comment.getCreate_time()));
			// The image gallery is hidden when the comment has no images, so a previously bound
			// comment's images do not linger.
			if (comment.getImages() == null || comment.getImages().length == 0) {
				commentGallery.setVisibility(View.GONE);
			} else {
				commentGallery.setVisibility(View.VISIBLE);
				List<String> imageList = Arrays.asList(comment.getImages());
				ImageCarouselAdapter carouselAdapter = new ImageCarouselAdapter(context,
				        imageList, ImageLoader.getInstance());
				commentGallery.setAdapter(carouselAdapter);
				// Here this is the activity itself, since the method is not inside the listener
				// class.
				commentGallery.setOnItemClickListener(new HScrollViewOnItemListener(this,
				        imageList));
			}

			commentLayout.setVisibility(View.VISIBLE);
			noCommentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.GONE);
			noCommentLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Requests up to two notes for the product, filtered by the states parameter. The cache row is
	 * keyed by activityId, like the other loaders.
	 */
	private void loadTravelNotes(long productId) {

		// 取缓存
		List<CommonVo> voList = cacheDao.findByColumns(travelQuery);
		if (voList != null && voList.size() > 0) {
			String data = voList.get(0).getData();
			if (data != null) {
				Type type = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
				}.getType();
				RestResult<List<TravelNoteListResult>> restResult = JsonHelper.fromJson(data, type);
				if (restResult != null && restResult.isSucceed()) {
					List<TravelNoteListResult> travelNoteList = restResult.getData();
					showTravelNotes(travelNoteList);
				}
			}
		}

		// 加载游记
		Request_Params params = new Request_Params(true);
		params.put("page_no", "1");
		params.put("page_size", "2");
		params.put("product_id", productId);
		params.put("states", "50");

		HttpHelper.post(this, AppConfig.travelNotesListUrl, params, new LoadingResponseHandler() {

			@Override
			public void onSuccess(String response) {

				super.onSuccess(response);

				// 清除原数据
				cacheDao.deleteByColumns(travelQuery);

				Type jsonType = new TypeToken<RestResult<List<TravelNoteListResult>>>() {
				}.getType();
				RestResult<List<TravelNoteListResult>> result = JsonHelper.fromJson(response,
				        jsonType);
				if (result != null && result.isSucceed()) {
					List<TravelNoteListResult> travelNoteList = result.getData();
					showTravelNotes(travelNoteList);

					CommonVo vo = new CommonVo();
					vo.setAty(CLASS_NAME);
					vo.setData(response);
					vo.setRefrence_id(activityId);
					vo.setData_type("activity_travel");
					cacheDao.save(vo);
				}
			}

		});
	}

	/**
	 * Fills up to two note slots and stores each note as its layout's tag, which is what the click
	 * handler reads. For example, a one-note list shows slot 1 and makes slot 2 INVISIBLE, so the
	 * space is kept; an empty list hides the whole travel section.
	 */
	private void showTravelNotes(List<TravelNoteListResult> travelNoteList) {

		if (travelNoteList != null && travelNoteList.size() > 0) {

			travelContainer.setVisibility(View.VISIBLE);

			TravelNoteListResult travelNote = travelNoteList.get(0);
			ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(travelNote.getLogo_rsurl()), travelImage1,
			        options);
			travelContent1.setText(travelNote.getTitle() == null ? "" : travelNote.getTitle());
			travelLayout1.setTag(travelNote);

			// The second slot is shown only when the list has exactly two notes.
			if (travelNoteList.size() == 2) {
				travelLayout2.setVisibility(View.VISIBLE);
				travelNote = travelNoteList.get(1);
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(travelNote.getLogo_rsurl()), travelImage2,
				        options);
				travelContent2.setText(travelNote.getTitle() == null ? "" : travelNote.getTitle());
				travelLayout2.setTag(travelNote);
			} else {
				travelLayout2.setVisibility(View.INVISIBLE);
			}

		} else {
			travelContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles every clickable view on this screen and dispatches on the view's id.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btn_all_comment:
				// 查看所有评论
				Intent allCommentIntent = new Intent();
				allCommentIntent.setClass(ActivityDetailActivity.this, CommentListActivity.class);
				// productId may still be 0 here; no guard exists for the comment buttons.
				allCommentIntent.putExtra("entity_id", productId);
				allCommentIntent.putExtra("entity_type_id", COMMENT_ENTITY_TYPE);
				startActivity(allCommentIntent);
				break;

			// 我要点评
			case R.id.rl_no_comment:
				Intent intent = new Intent();
				// 判断是存在登录
				Boolean isLoggedIn = ApplicationWeekend.isLoggedIn(context);
				if (!isLoggedIn) {
					intent.setClass(ActivityDetailActivity.this, LoginActivity.class);
					intent.putExtra("trunFlag", LOGIN_REQUEST_CODE);
					startActivityForResult(intent, LOGIN_REQUEST_CODE);
				} else {
					intent.setClass(ActivityDetailActivity.this, CommentAddActivity.class);
					intent.putExtra("entity_id", productId);
					intent.putExtra("entity_type_id", COMMENT_ENTITY_TYPE);
					startActivityForResult(intent, COMMENT_ADD_REQUEST_CODE);
				}

				break;

			case R.id.btn_right1:

				// The share link is built by formatting activityId into AppConfig.activityUrl.
				showShareMenu(String.format(AppConfig.activityUrl, String.valueOf(activityId)),
				        activityName, activityIntro, activityLogoUrl);
				break;

			case R.id.ll_travel1:
			case R.id.ll_travel2:

				// The tag is the TravelNoteListResult bound by showTravelNotes for this slot.
				TravelNoteListResult travelNote = (TravelNoteListResult) v.getTag();
				Intent travelIntent = new Intent();
				travelIntent.setClass(ActivityDetailActivity.this, TravelDetailActivity.class);
				travelIntent.putExtra("travel_note_id", travelNote.getId());
				startActivity(travelIntent);
				break;

			case R.id.btn_all_travel:

				// Guards against opening the list before the product reply has supplied an id.
				if (productId == 0) {
					ToastUtils.showToast(context, "未获取到产品id，请稍候重试");
					break;
				}
				// 查看全部游记
				Intent allTravelIntent = new Intent();
				allTravelIntent.setClass(ActivityDetailActivity.this, TravelListActivity.class);
				// The product id is passed under the "product_no" key.
				allTravelIntent.putExtra("product_no", productId);
				startActivity(allTravelIntent);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Only a successful comment add is handled, and it refetches the first comment when a product
	 * id is known; results from the login screen are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case COMMENT_ADD_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (productId > 0) {
					loadComments(productId);
				}
			}

			break;
		}
	}

}
