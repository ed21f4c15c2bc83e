/*
 * A LinearLayout holding one image slot: tapping the "add" text asks for camera permission, then a
 * dialog offers original or compressed upload, and either choice opens the system image picker
 * through the host Activity. setImage and upload are not called inside this class, so the code
 * that handles the picked image must call them. UploadCallback shows a wait overlay, records the
 * server result in viewMap and, on success, appends a fresh slot to the parent until maxCount
 * children exist. The static fields currentView, selectedBitmaps, viewMap, uploading and
 * canAddView are shared by every instance so a screen can find the tapped slot and collect
 * results, and reset() empties all of them.
 */
package com.zenmemex.travel.android.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PictureActivity;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ResourceResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 上传图片View
 */

public class ImageUploadView extends LinearLayout {

    /**
     * Shared by all instances: onStart adds this view and onFinish removes it, so getUploading
     * lists the slots with a request in flight.
     */
    private static List<ImageUploadView> uploading = new ArrayList<>();

    private boolean isUploading;// 是否在上传(上传是个异步操作，onFinish()时重置状态)

    // TextView+ImageView+View+ProgressBar
    private ImageView ivAdd;
    private MyTextView tvAdd;
    private ProgressBar progressBar;
    private ImageView ivDelete;
    private View waitView;

    /**
     * context and attributeSet are kept so addNextView and the delete branch can build sibling
     * slots with the same XML attributes.
     */
    private Context context;
    private AttributeSet attributeSet;

    private UploadListener uploadListener;
    /**
     * Time of the last tap on an already filled image, used to require a second tap within 1500 ms
     * before opening the preview.
     */
    private long lastClickTime = 0;
    /**
     * Created only after camera permission is granted; the two upload-mode buttons dismiss it.
     */
    private AlertDialog tipDialog;

    // xml设置
    private boolean showAddText = true;// 是否显示"添加图片"文字
    private int columns = 4;
    private int itemHeight;
    private boolean canRemove = true;// 是否可以移除ImageView
    /**
     * Set by the dialog buttons and only exposed through getUploadType; this class never branches
     * on it.
     */
    private int uploadType;// 上传方式：0原图，1压缩
    /**
     * When true, onFinish deletes the uploaded file once the request ends.
     */
    private boolean deleteFileOnFinish = false;
    /**
     * Parameters of the last upload, reused when upload is called with reUpload and cleared after
     * a successful response.
     */
    private Request_Params requestParams;
    /**
     * Compared with the parent's total child count, so any other children in the same parent count
     * toward the limit.
     */
    private int maxCount = 5; // 最大数量，超过将无法添加更多ImageView

    private static ImageUploadView currentView; // 当前触发的View
    private static List<Bitmap> selectedBitmaps = new ArrayList<>();//已经选中的图片源
    private static Map<ImageUploadView, ResourceResult> viewMap = new LinkedHashMap<>();// 【已经】上传成功的附件数据
    private Bitmap currentBitmap; // 这个ImageView对应的图片源

    public ImageUploadView(Context context) {
        this(context, null);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("InflateParams")
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.attributeSet = attrs;
        // Must exist before inflateView, which attaches it to the add image, add text and delete
        // icon.
        clickListener = new ClickListener();
        // Values are read by position 0 to 3, so those indices must line up with the entries of
        // the ImageUploadView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageUploadView);
        showAddText = a.getBoolean(0, showAddText);
        columns = a.getInt(1, columns);
        // Defaults to 100 dp and only takes effect when columns is 1 or less.
        itemHeight = a.getDimensionPixelSize(2, AppUtils.dpToPx(context, 100.0F));
        canRemove = a.getBoolean(3, canRemove);


        // Inflation reads columns, showAddText and itemHeight, so the attributes have to be read
        // before this call.
        addView(inflateView());

        a.recycle();
    }

    //填充布局
    @SuppressLint("InflateParams")
    private View inflateView() {
        // Inflated with a null root, so the layout's own root params are dropped and explicit
        // params are set below.
        View view = LayoutInflater.from(context).inflate(R.layout.uplaod_img, null);
        tvAdd = (MyTextView) view.findViewById(R.id.tv_add);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivDelete = (ImageView) view.findViewById(R.id.tv_del);
        waitView = view.findViewById(R.id.view_wait);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Keeps the delete icon drawn above the image.
        ivDelete.bringToFront();
        ivAdd.setOnClickListener(clickListener);
        tvAdd.setOnClickListener(clickListener);
        ivDelete.setOnClickListener(clickListener);

        // Square cells sized to a column share: with screenWidth 1080 and columns 4, each slot is
        // 270 by 270 px; columns of 1 or less gives full width by itemHeight.
        if (columns > 1) {
            view.setLayoutParams(new LayoutParams(AppUtils.screenWidth / columns, AppUtils.screenWidth / columns));
        } else {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }

        if (!showAddText) {
            tvAdd.setVisibility(GONE);
        }
        return view;
    }

    /**
     * 设置图片
     */
    public void setImage(Bitmap bitmap) {
        if (showAddText) {
            tvAdd.setVisibility(GONE);// 消失"图片添加"文字
        }
        ivAdd.setVisibility(VISIBLE);
        ivAdd.setImageBitmap(bitmap);
        currentBitmap = bitmap;
        // Every call appends to the shared list; the preview screen's start position is this
        // bitmap's index in it.
        selectedBitmaps.add(currentBitmap);
    }

    /**
     * 重置状态
     */
    public void clearImage() {
        if (showAddText) {
            tvAdd.setVisibility(VISIBLE);// 显示"图片添加"文字
        }
        ivAdd.setVisibility(GONE);
        ivAdd.setImageBitmap(null);
        selectedBitmaps.remove(currentBitmap);
        currentBitmap = null;

        ivDelete.setVisibility(GONE);// 删除按钮
        waitView.setVisibility(GONE);// 等待图标
        // Drops this slot's upload result so getViewMap no longer reports it.
        viewMap.remove(this);// 移除已上传的数据

        if (uploadListener != null) {
            uploadListener.onImageCleared(ImageUploadView.this);
        }
    }

    public ImageView getIvAdd() {
        return ivAdd;
    }

    /**
     * Shared flag set to false when addNextView finds the parent full; the delete branch uses it
     * to put back an empty slot.
     */
    private static boolean canAddView = true;

    // 在后面添加一个View,最多添加四次
    public void addNextView() {
        // Requires the view to be attached to a ViewGroup parent.
        ViewGroup parent = (ViewGroup) getParent();
        // With maxCount 5 and 3 children, a fourth slot is added; with 5 children nothing is added
        // and canAddView becomes false.
        if (parent.getChildCount() < maxCount) {
            // The new slot is built with the stored attributes, so it gets the same columns, text
            // and removal settings.
            ImageUploadView imageView = new ImageUploadView(context, attributeSet);
            parent.addView(imageView);
            canAddView = true;
        } else {
            canAddView = false;
        }
    }

    /**
     * 用于上传图片或文件
     *
     * @param classify     上传类型
     * @param entityTypeId 实体模块编号
     * @param entityId     实体编号，大于0时才传
     * @param file         需要上传的文件
     * @param reUpload     重新上传（是否复用上次请求参数）
     */
    public void upload(long classify, long entityTypeId, long entityId, File file, boolean reUpload) {
        // Because requestParams is cleared on success, reUpload resends the parameters of the last
        // attempt that did not succeed.
        Request_Params requestParams = reUpload ? this.requestParams : new Request_Params(true);
        if (!reUpload) {
            requestParams.put("classify", Long.toString(classify));
            requestParams.put("entity_type_id", Long.toString(entityTypeId));
            // entity_id is sent only when it is positive.
            if (entityId > 0) requestParams.put("entity_id", Long.toString(entityId));
            requestParams.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            // With no extension the file is attached without a MIME type; otherwise MimeTypeMap
            // maps it, for example "jpg" to "image/jpeg".
            String extension = AppUtils.getFileExtension(file);
            try {
                if (TextUtils.isEmpty(extension))
                    requestParams.put("file", file);
                else {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    requestParams.put("file", file, mimeType);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        this.requestParams = requestParams;
        // The callback receives the file so onFinish can delete it when deleteFileOnFinish is set.
        HttpHelper.post(context, AppConfig.uploadSaveUrl, requestParams, new UploadCallback(file));
    }

    public void setDeleteFileOnFinish(boolean deleteFileOnFinish) {
        this.deleteFileOnFinish = deleteFileOnFinish;
    }

    public int getUploadType() {
        return uploadType;
    }

    //自定义监听器
    public interface UploadListener {
        void onUploadSuccess(ImageUploadView view, ResourceResult result);

        void onImageCleared(ImageUploadView view);
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    // 点击分发
    private ClickListener clickListener;

    /**
     * A single instance handles this slot's three child views and the two dialog buttons,
     * switching on view id.
     */
    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Every click records this slot, so getCurrentView returns the one last clicked, for
            // example the one that opened the picker.
            currentView = ImageUploadView.this;
            final ViewGroup parent = (ViewGroup) getParent();

            switch (v.getId()) {
                case R.id.iv_add: {
                    // Taps do nothing until an image is set; taps at 0 and 1000 ms open the
                    // preview, while taps at 0 and 2000 ms only restart the timer.
                    if (currentBitmap != null) {
                        // 1.5秒内再次点击才打开大图
                        if (System.currentTimeMillis() - lastClickTime > 1500) {
                            lastClickTime = System.currentTimeMillis();
                            return;
                        }
                        Intent intent = new Intent(context, PictureActivity.class);
                        Bundle bundle = new Bundle();
                        // PictureActivity receives the shared list itself plus this bitmap's index
                        // in it.
                        int position = selectedBitmaps.indexOf(currentBitmap);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        PictureActivity.bitmaps = selectedBitmaps;
                        ((Activity) context).startActivity(intent);
                    }
                    break;
                }
                case R.id.tv_add: {
                    // On grant the upload-mode dialog is shown; on denial a dialog offers to open
                    // the app's settings.
                    RxPermissions.getInstance(getContext()).request(Manifest.permission.CAMERA)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    handlePermission(aBoolean);
                                }

                                public void handlePermission(Boolean granted) {
                                    if (granted) {
                                        tipDialog = new AlertDialog.Builder(getContext()).create();
                                        tipDialog.show();
                                        Window window = tipDialog.getWindow();
                                        window.setContentView(R.layout.view_upload_tip_dialog);
                                        // The dialog buttons reuse this listener and are handled
                                        // by the btn_original and btn_compress cases.
                                        window.findViewById(R.id.btn_original).setOnClickListener(ClickListener.this);
                                        window.findViewById(R.id.btn_compress).setOnClickListener(ClickListener.this);
                                    } else {
                                        DialogHelper.showPermissionDialog(getContext(), "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启相机权限，以正常使用" + getResources().getString(R.string.app_name) + "功能", new DialogHelper.PermissionCallback() {
                                            @Override
                                            public void onResult(boolean userAgreed) {
                                                if (userAgreed) {
                                                    AppUtils.openAppSettings((Activity) getContext());
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                    break;
                }
                case R.id.tv_del: {
                    int childCount = parent.getChildCount();
                    // Removes the whole slot when other children exist and removal is allowed;
                    // otherwise it is emptied in place by clearImage.
                    if (childCount > 1 && canRemove) {
                        ivAdd.setImageBitmap(null);
                        selectedBitmaps.remove(currentBitmap);
                        currentBitmap = null;
                        viewMap.remove(ImageUploadView.this);
                        // Unlike the clearImage path, this branch does not call onImageCleared.
                        parent.removeView(ImageUploadView.this);

                        // maxCount时被移除时，需要添加一张，以继续添加图片
                        if (childCount == maxCount && !canAddView) {
                            ImageUploadView imageView = new ImageUploadView(context, attributeSet);
                            parent.addView(imageView);
                            canAddView = true;
                        }
                    } else {
                        clearImage();
                    }
                    break;
                }

                ///////////////////// 上传方式 //////////////////////////////////
                case R.id.btn_original: {
                    // 0 means original image.
                    uploadType = 0;
                    // The picker result goes to the host Activity's onActivityResult with request
                    // code 111, not to this view.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) context).startActivityForResult(intent, 111);
                    // tipDialog is set here because these buttons receive their listener only
                    // inside that dialog.
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    break;
                }
                case R.id.btn_compress: {
                    // 1 means compressed.
                    uploadType = 1;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity) context).startActivityForResult(intent, 111);
                    if (tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Per-request handler that updates the outer view's widgets and the shared static collections.
     */
    class UploadCallback extends LoadingResponseHandler {
        private File file;

        public UploadCallback(File file) {
            this.file = file;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Marks the slot busy and drops any earlier result, so a re-upload never leaves a
            // stale viewMap entry.
            uploading.add(ImageUploadView.this);
            waitView.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            ivAdd.setClickable(false);
            viewMap.remove(ImageUploadView.this);
            isUploading = true;
        }

        @Override
        public void onSuccess(int statusCode, String response) {
            super.onSuccess(statusCode, response);
            // The TypeToken keeps the generic RestResult<ResourceResult> type during parsing.
            RestResult<ResourceResult> result = (RestResult<ResourceResult>) JsonHelper.fromJson(response, new TypeToken<RestResult<ResourceResult>>() {
            }.getType());
            if (result != null && result.isSucceed()) {
                ResourceResult data = result.getData();
                viewMap.put(ImageUploadView.this, data);
                requestParams = null;
                // The progress bar stays visible here until onFinish hides it.
                waitView.setVisibility(GONE);
                ivDelete.setVisibility(VISIBLE);

                // 添加下一张View（当子View数量小于maxCount）
                if (canRemove) {
                    addNextView();
                }

                if (uploadListener != null) {
                    uploadListener.onUploadSuccess(ImageUploadView.this, data);
                }
            } else {
                // A null or unsuccessful result empties the slot and shows the server's ret_msg,
                // or a default message when parsing gave null.
                progressBar.setVisibility(GONE);
                clearImage();
                ToastUtils.showToast(context, result != null ? result.getRet_msg() : "上传附件失败，请稍候重试");
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            clearImage();
            String message = "上传附件失败，请稍候重试";
            if (content != null) {
                // A "Too Large" response body gets a hint to use compressed upload.
                if (content.contains("Too Large")) {
                    message = "图片太大，请使用压缩上传";
                }
            }
            ToastUtils.showToast(context, message);
        }

        @Override
        public void onFinish() {
            // Restores clickability, hides the progress bar and leaves the shared uploading list.
            super.onFinish();
            ivAdd.setClickable(true);
            progressBar.setVisibility(GONE);
            uploading.remove(ImageUploadView.this);
            isUploading = false;

            // The file is deleted only when the flag is set and the file still exists.
            if (file != null && file.exists() && deleteFileOnFinish) {
                file.delete();
            }
        }
    }

    /////////////////////////////// 外部调用方法 ////////////////////////////////////////////
    public static ImageUploadView getCurrentView() {//得到当前触发的View
        return currentView;
    }

    public static Map<ImageUploadView, ResourceResult> getViewMap() {//图片资源对象(以View为键)
        return viewMap;
    }

    public static List<ImageUploadView> getUploading() {//得到正在上传中的图片
        return uploading;
    }

    public boolean isUploading() {//判断图片是否上传中
        return isUploading;
    }

    /**
     * Clears only the shared static state; views and their instance fields keep their images and
     * settings.
     */
    public static void reset() {//清空
        viewMap.clear();
        currentView = null;
        selectedBitmaps.clear();
        uploading.clear();
        canAddView = true;
    }
}
