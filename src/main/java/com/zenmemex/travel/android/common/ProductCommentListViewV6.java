/*
 * Shows a product's comments in pages of five, with an entry form for adding a new one. getComment
 * first draws page 1 from a local CommonVoDao row, then posts to the comment list URL; on success
 * it replaces that cached row and toggles the "more" footer. Tapping the footer loads the next
 * page, and refreshComments restarts from page 1. Submitting sends logged-out users to
 * LoginActivity; otherwise it sends the text plus uploaded image ids, prepends the returned
 * comment and rebuilds the form. Image picks go through handleImageResult, which uploads through
 * ImageUploadView's class-level state. That state is reset whenever the form is rebuilt.
 */
package com.zenmemex.travel.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.LoginActivity;
import com.zenmemex.travel.android.adapter.ImageCarouselAdapter;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.listener.HScrollViewOnItemListener;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ResourceResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品评论
 */
public class ProductCommentListViewV6 extends FrameLayout implements View.OnClickListener {

    /**
     * Entity type sent with both list and add requests, so every comment this view reads or writes
     * belongs to products.
     */
    private static final long commentEntityType = StateConst.CommentEntityType.PRODUCT.getValue();
    /**
     * Set only through setProductId; it stays 0 until then, and both the cache key and the
     * requests use it.
     */
    private long productId;

    private int avatarSize; // 用户头像尺寸

    private LinearLayout commentList;
    private TextView moreCommentView;

    private RoundImageView userLogo;
    private TextView userName;
    private EditText commentInput;
    private Button addCommentButton;
    private TextView countText;
    private HorizontalScrollView uploadScroll;  // 上传图片
    private String uploadDir;

    private LinearLayout moreContainer; // 加载更多
    private FrameLayout addCommentContainer; // 发表评论

    /**
     * Column/value pairs used to find and delete the cached page in CommonVoDao. The keys aty,
     * data_type, refrence_id and data_page_no match the fields getComment writes on the saved
     * CommonVo.
     */
    private Map<String, Object> requestParams = new HashMap<>();
    private CommonVoDao cacheDb;
    /**
     * One-based page index; the footer click increments it and refreshComments resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Created lazily on the first customer-service reply and shared by every comment row after
     * that.
     */
    private ForegroundColorSpan replySpan;

    /**
     * Passed to ImageLoader for avatars; it holds whatever setOptions last supplied, so images
     * shown before that call get the value of that moment.
     */
    private DisplayImageOptions displayOptions;

    public ProductCommentListViewV6(Context context) {
        super(context);
        initView(context);
    }

    public ProductCommentListViewV6(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProductCommentListViewV6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Avatar size in pixels, used both for the member's logo and for each comment's logo when
        // resizing image URLs.
        avatarSize = AppUtils.dpToPx(context, 48.0F);

        // The fixed part of the cache key; setProductId and getComment add the product id and the
        // page number.
        requestParams.put("aty", "comment_list_activity");
        requestParams.put("data_type", "comment_list");
        cacheDb = new CommonVoDao(context);

        View itemView = LayoutInflater.from(context).inflate(R.layout.view_product_comment_list_v6, this, false);
        commentList = (LinearLayout) itemView.findViewById(R.id.ll_comments);
        moreCommentView = (TextView) itemView.findViewById(R.id.tv_more_comment);
        moreCommentView.setOnClickListener(this);

        // The form container only exists inside this inflated layout, so the view must be attached
        // and looked up before resetAddCommentView runs.
        addView(itemView);

        // ImageUploadView keeps its selections in class-level state, so it is cleared here to stop
        // another screen's images being submitted with this form.
        ImageUploadView.reset();
        uploadDir = (String) PreferencesHelper.getPreference(context, AppConfig.imgCacheDirName);

        moreContainer = (LinearLayout) itemView.findViewById(R.id.ll_more);
        addCommentContainer = (FrameLayout) itemView.findViewById(R.id.fl_add_comment);

        resetAddCommentView();
    }

    /**
     * 重置添加评论视图
     */
    public void resetAddCommentView() {
        // Replaces the whole form with a freshly inflated one, which drops the typed text and the
        // old upload thumbnails. The field references below are re-bound to the new views.
        addCommentContainer.removeAllViews();
        ImageUploadView.reset();

        View addCommentView = LayoutInflater.from(getContext()).inflate(R.layout.view_product_add_comment_v6, addCommentContainer, false);
        addCommentContainer.addView(addCommentView);

        uploadScroll = (HorizontalScrollView) addCommentView.findViewById(R.id.hsv_upload);
        userLogo = (RoundImageView) addCommentView.findViewById(R.id.iv_user_logo);
        commentInput = (EditText) addCommentView.findViewById(R.id.et_content);
        userName = (TextView) addCommentView.findViewById(R.id.tv_user_name);
        countText = (TextView) addCommentView.findViewById(R.id.tv_count_size);

        addCommentButton = (Button) addCommentView.findViewById(R.id.btn_add_comment);
        addCommentButton.setOnClickListener(this);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against 200, e.g. 12 characters gives
                // "12/200"; this listener only displays the count.
                countText.setText(s.toString().length() + "/200");
            }
        });
        refreshUserInfo();
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // With no member the default touxiang image is shown; a member without an avatar URL gets
        // none_img instead.
        MemberInfoMode user = ApplicationWeekend.getCurrentMember();
        if (user != null) {
            if (TextUtils.isEmpty(user.getAvatar_rsurl())) {
                userLogo.setImageResource(R.drawable.none_img);
            } else {
                String logoUrl = AppUtils.resizeImageUrl(user.getAvatar_rsurl(), (float) avatarSize, (float) avatarSize);
                ImageLoader.getInstance().displayImage(logoUrl, userLogo, displayOptions);
            }
            userName.setText(user.getName() == null ? "" : user.getName());
        } else {
            userLogo.setImageResource(R.drawable.touxiang);
            userName.setText("");
        }
    }

    public void setProductId(long productId) {
        this.productId = productId;
        // Also stored in the cache key so page 1 is looked up per product; call this before
        // getComment.
        requestParams.put("refrence_id", productId);
    }

    /**
     * Used after a successful submit so the new comment appears at the top without reloading the
     * list.
     */
    private void prependComment(CommentResult comment) {
        LinearLayout commentItem = createCommentView(comment);
        commentList.addView(commentItem, 0);
    }

    private void showComments(List<CommentResult> comments) {
        // Page 1 replaces what is shown, so the network result replaces rows drawn from the cache;
        // later pages are appended.
        if (pageNo == 1) {
            clearComments();
        }
        for (CommentResult comment : comments) {
            LinearLayout commentItem = createCommentView(comment);
            commentList.addView(commentItem);
        }
    }

    private LinearLayout createCommentView(CommentResult comment) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_product_comment_v6, commentList, false);
        RoundImageView iv_logo = (RoundImageView) view.findViewById(R.id.iv_logo);
        TextView iv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView iv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
        TextView tv_child = (TextView) view.findViewById(R.id.tv_child);
        GalleryHorizontalScrollView ghsv = (GalleryHorizontalScrollView) view.findViewById(R.id.ghsv_comment);

        String logoUrl = AppUtils.resizeImageUrl(comment.getLogo_rsurl(), (float) avatarSize, (float) avatarSize);
        ImageLoader.getInstance().displayImage(logoUrl, iv_logo, displayOptions);
        iv_content.setText(comment.getContent() == null ? "" : comment.getContent());
        iv_time.setText(comment.getCreate_time() == null ? "" : AppUtils.formatDate(comment.getCreate_time(), "yyyy.MM.dd HH:mm"));
        // User names are passed through AppUtils.maskString with arguments 1 and 1 before display.
        tv_user.setText(comment.getUser_name() == null ? "" : AppUtils.maskString(comment.getUser_name(), 1, 1));

        List<CommentResult> childes = comment.getChildren();
        if (childes == null || childes.size() == 0) {
            tv_child.setVisibility(View.GONE);
        } else {
            // Only children with user_id 0 and non-null content are shown, as a customer-service
            // reply. Each match overwrites tv_child, so the last matching child wins. If none
            // match, tv_child keeps its layout default.
            for (int position = 0; childes != null && position < childes.size(); position++) {
                CommentResult item = childes.get(position);
                if (item.getUser_id() == 0 && item.getContent() != null) {
                    tv_child.setVisibility(View.VISIBLE);
                    if (replySpan == null) {
                        replySpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
                    }
                    SpannableStringBuilder spb = new SpannableStringBuilder("【客服回复】：" + item.getContent());
                    // The span covers characters 0 to 7, which is exactly the seven-character
                    // prefix "【客服回复】：", so only that label is coloured.
                    spb.setSpan(replySpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_child.setText(spb);
                }
            }
        }

        if (comment.getImages() == null || comment.getImages().length == 0) {
            ghsv.setVisibility(View.GONE);
        } else {
            // Comments with images get a three-slot carousel, and tapping an item opens it through
            // HScrollViewOnItemListener. That listener needs the Context to be an Activity.
            ghsv.setViewCount(3);
            ghsv.setVisibility(View.VISIBLE);
            List<String> arg = Arrays.asList(comment.getImages());
            ghsv.setAdapter(new ImageCarouselAdapter(getContext(), arg, ImageLoader.getInstance()));
            ghsv.setOnItemClickListener(new HScrollViewOnItemListener((Activity) getContext(), arg));
        }
        return view;
    }

    public void clearComments() {
        commentList.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_comment:
                pageNo++;
                getComment();
                break;
            case R.id.btn_add_comment:
                // Logged-out users are sent to LoginActivity with request code 105 and the same
                // value in trunFlag. The Context must be an Activity for this cast.
                if (!ApplicationWeekend.isLoggedIn(getContext())) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    intent.putExtra("trunFlag", 105);
                    ((Activity) getContext()).startActivityForResult(intent, 105);
                } else {
                    submitComment();
                }
                break;
        }
    }

    public void getComment() {
        // The page number is written into the cache key before the lookup, so only page 1 is ever
        // read from the cache.
        requestParams.put("data_page_no", pageNo);
        if (pageNo == 1) {
            // For page 1 the cached response is drawn at once. The network request below still
            // runs, and its page-1 result replaces those rows.
            List<CommonVo> list = cacheDb.findByColumns(requestParams);
            if (list != null && list.size() > 0) {
                CommonVo commonVo = list.get(0);
                String dataStr = commonVo.getData();
                if (dataStr != null) {
                    RestResult result = JsonHelper.fromJson(dataStr, new TypeToken<RestResult<List<CommentResult>>>() {}.getType());
                    if (result != null && result.isSucceed()) {
                        List<CommentResult> commentVos = (List<CommentResult>) result.getData();
                        if (commentVos != null) {
                            showComments(commentVos);
                        }
                    }
                }
            }
        }
        Request_Params params = new Request_Params(true);
        params.put("page_no", pageNo);
        // Page size 5 here matches the hasNext test below: a full page of five means there may be
        // more.
        params.put("page_size", 5L);
        params.put("entity_type_id", commentEntityType);
        params.put("entity_id", productId);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(getContext()));
        HttpHelper.post(getContext(), AppConfig.commentListUrl, params, new LoadingResponseHandler((Activity) getContext(), true) {
            @Override
            public void onSuccess(int statusCode, String data) {
                super.onSuccess(statusCode, data);
                // Removes the cached row for the current key before parsing, even when the
                // response is not a success.
                cacheDb.deleteByColumns(requestParams);
                RestResult result = JsonHelper.fromJson(data, new TypeToken<RestResult<List<CommentResult>>>() {}.getType());
                if (result == null || !result.isSucceed()) {
                    return;
                }
                List<CommentResult> commentVos = (List<CommentResult>) result.getData();
                // A page of exactly five shows "展开更多...." and keeps the footer clickable; three
                // items, for example, show "已无更多" and unhook the click.
                boolean hasNext = commentVos != null && commentVos.size() >= 5;
                if (hasNext) {
                    moreCommentView.setText("展开更多....");
                    moreCommentView.setOnClickListener(ProductCommentListViewV6.this);
                } else {
                    moreCommentView.setOnClickListener(null);
                    moreCommentView.setText("已无更多");
                    // The footer is hidden only when the first page is empty; on later pages it
                    // stays visible with the no-more text.
                    if (pageNo == 1 && (commentVos == null || commentVos.size() == 0)) {
                        moreContainer.setVisibility(View.GONE);
                    } else {
                        moreContainer.setVisibility(View.VISIBLE);
                    }
                }
                if (commentVos != null) {
                    showComments(commentVos);
                    // Only page 1 is saved, using the raw response text, with the same column
                    // values that requestParams used for the lookup.
                    if (pageNo == 1) {
                        CommonVo commonVo = new CommonVo();
                        commonVo.setData_page_no(pageNo);
                        commonVo.setAty("comment_list_activity");
                        commonVo.setData(data);
                        commonVo.setData_type("comment_list");
                        commonVo.setRefrence_id(productId);
                        cacheDb.save(commonVo);
                    }
                }
            }
        });
    }

    private void submitComment() {
        String content = commentInput.getText().toString();
        // Empty text is rejected before any request; there is no length check here.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getContext(), "请输入评论内容");
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(getContext()));
        params.put("entity_type_id", String.valueOf(commentEntityType));
        params.put("entity_id", Long.toString(productId));
        params.put("content", content);
        int index = 0;

        // Each image held in ImageUploadView's map becomes image_ids[0], image_ids[1], and so on.
        // If any image is still uploading, nothing is sent and a toast asks the user to wait.
        for (ImageUploadView key : ImageUploadView.getViewMap().keySet()) {
            if (key.isUploading()) {
                ToastUtils.showToast(getContext(), "图片正在上传，请稍候");
                return;
            }
            params.put("image_ids[" + String.valueOf(index) + "]", ImageUploadView.getViewMap().get(key).getId());
            index++;
        }

        HttpHelper.get(getContext(), AppConfig.commentAddUrl, params, new LoadingResponseHandler((Activity) getContext(), true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String data) {
                RestResult result = JsonHelper.fromJson(data, new TypeToken<RestResult<CommentResult>>() {}.getType());
                if (result == null) {
                    ToastUtils.showToast(ProductCommentListViewV6.this.getContext(), "发表评论失败，请稍候重试");
                } else if (result.isFailed()) {
                    ToastUtils.showToast(ProductCommentListViewV6.this.getContext(), result.getRet_msg());
                } else {
                    // On success the server's comment is shown first, and the form is rebuilt,
                    // which also clears the upload state.
                    prependComment((CommentResult) result.getData());
                    ToastUtils.showToast(ProductCommentListViewV6.this.getContext(), "添加评论成功！");
                    commentInput.setText("");
                    resetAddCommentView();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.showToast(ProductCommentListViewV6.this.getContext(), "发表评论失败，请稍候重试");
            }

            @Override
            public void onStart() {
                super.onStart();
                // The button stays disabled while the request runs, so a second tap cannot send a
                // duplicate comment.
                addCommentButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                addCommentButton.setEnabled(true);
            }
        });
    }

    /** After a login: shows the member on the comment form and loads the comments again from page 1. */
    public void refreshComments() {
        refreshUserInfo();
        pageNo = 1;
        getComment();
    }

    public void handleImageResult(Intent data) {
        Uri uri = data.getData();
        Bitmap bmp = null;
        try {
            // Decodes the picked image sampled to at most a third of the screen in each dimension;
            // a missing file leaves bmp null and the method returns.
            int maxWidth = AppUtils.screenWidth / 3;
            int maxHeight = AppUtils.screenHeight / 3;
            bmp = AppUtils.decodeBitmapFromUriSampled(getContext(), uri, maxWidth, maxHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bmp == null) return;
        // The bitmap goes to whichever ImageUploadView is current in the class-level state.
        ImageUploadView view = ImageUploadView.getCurrentView();
        view.setImage(bmp);
        String path = AppUtils.getFilePathFromUri(getContext(), uri);
        view.setUploadListener(new ImageUploadView.UploadListener() {
            @Override
            public void onUploadSuccess(ImageUploadView view, ResourceResult rs) {
                uploadScroll.postDelayed(new Runnable() {
                    public void run() {
                        // After a successful upload the thumbnail strip is scrolled to its right
                        // end, 200 ms later so layout can finish first.
                        uploadScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }, 200L);
            }

            @Override
            public void onImageCleared(ImageUploadView view) {

            }
        });
        if (view.getUploadType() == 1) {
            // 压缩后另存为临时文件再上传
            int start = path.lastIndexOf("/");
            String filename;
            if (start > 0) {
                filename = path.substring(start + 1);
            } else {
                filename = "upload.jpg";
            }
            // Upload type 1 sends a compressed copy written to uploadDir, deleted when the upload
            // finishes; type 0 sends the original file and keeps it.
            InputStream is = AppUtils.compressToStream(bmp);
            File tmpFile = AppUtils.saveStreamToFile(uploadDir, filename, is);
            view.setDeleteFileOnFinish(true);
            view.upload(1L, 2L, 0L, tmpFile, false);
        } else if (view.getUploadType() == 0) {
            File file = new File(path);
            view.setDeleteFileOnFinish(false);
            view.upload(1L, 2L, 0L, file, false);
        }
    }

    /**
     * Call this before images load so avatars use the given options.
     */
    public void setOptions(DisplayImageOptions options) {
        this.displayOptions = options;
    }
}
