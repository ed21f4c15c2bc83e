/*
 * Lets the user write a comment on an entity named by the entity_id and entity_type_id extras,
 * attach pictures, and post it. On create it resets the static ImageUploadView state and asks for
 * camera permission. If permission is refused, a dialog follows and the screen closes whichever
 * way it is answered. Picked images arrive in onActivityResult, are shown in the current upload
 * view, and are uploaded right away. Publishing waits until no upload is running, then sends the
 * text and the uploaded image ids. On success it sets CommentListActivity.shouldRefresh and
 * finishes with RESULT_OK.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CommentResult;
import com.zenmemex.travel.android.vo.ResourceResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CommentAddActivity extends DetailActivity {
    private ClickListener clickListener;

    private long entityTypeId;
    private long entityId;

    private EditText contentEdit;
    private HorizontalScrollView uploadScroll;
    private String cacheDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);

        clickListener = new ClickListener();
        // Missing extras default to 0, and 0 is then sent to the server as the id.
        entityId = getIntent().getLongExtra("entity_id", 0);
        entityTypeId = getIntent().getLongExtra("entity_type_id", 0);
        // ImageUploadView keeps its views, upload state and current view statically, so it is
        // reset here and again in onDestroy to keep uploads from another screen out of this one.
        ImageUploadView.reset();


        // Folder that receives the compressed copies of picked images before upload. The cast
        // requires the preference to be stored as a String.
        cacheDir = (String) PreferencesHelper.getPreference(context, AppConfig.imgCacheDirName);

        // 初始化视图并显示自定义标题
        initViews();

        // 请求相机权限
        RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(this::onPermissionResult);
    }

    /**
     * Does nothing when permission is granted. On refusal, a positive answer opens the app
     * settings and then finishes, and a negative answer only finishes.
     */
    private void onPermissionResult(Boolean aBoolean) {
        if (!aBoolean) {
            DialogHelper.showPermissionDialog(CommentAddActivity.this, "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启相机权限，以正常使用" + getResources().getString(R.string.app_name) + "功能", new DialogHelper.PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        AppUtils.openAppSettings(CommentAddActivity.this);
                        finish();

                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("评论");
        setRight1Button(true);
        setRight1Button("发布");
        setRight1ButtonColor(R.color.green);
        setRight1Button(clickListener);

        contentEdit = findViewById(R.id.et_content);
        uploadScroll = findViewById(R.id.hsv_upload);
        uploadScroll.setPadding(AppUtils.dpToPx(this, 10), 0, AppUtils.dpToPx(this, 10), 0);
    }

    /**
     * Blank text only shows a toast. Otherwise the text and the id of every uploaded image are
     * sent in one request.
     */
    private void submitComment() {
        String content = contentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            Request_Params params = new Request_Params(true);
            params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
            params.put("entity_type_id", String.valueOf(entityTypeId));
            params.put("entity_id", Long.toString(entityId));
            params.put("content", content);
            int index = 0;
            // Images become image_ids[0], image_ids[1] and so on, in the map's key-set order. If
            // any view is still uploading, the method returns after a toast and sends nothing,
            // discarding the params built so far.
            for (ImageUploadView view : ImageUploadView.getViewMap().keySet()) {
                if (view.isUploading()) {
                    ToastUtils.showToast(context, "图片正在上传，请稍候");
                    return;
                }
                params.put("image_ids[" + (index++) + "]", ImageUploadView.getViewMap().get(view).getId());
            }

            HttpHelper.get(this, AppConfig.commentAddUrl, params,
                    new LoadingResponseHandler(this, true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            RestResult<CommentResult> result = (RestResult<CommentResult>) JsonHelper.fromJson(responseBody, new TypeToken<RestResult<CommentResult>>() {
                            }.getType());
                            // A body that fails to parse is ignored: no toast, and the screen
                            // stays open.
                            if (result == null) return;
                            if (result.isFailed()) {
                                ToastUtils.showToast(CommentAddActivity.this.context, result.getRet_msg());
                            } else {
                                // CommentListActivity reads this static flag in onResume, goes
                                // back to page 1 and reloads.
                                CommentListActivity.shouldRefresh = true;
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            ToastUtils.showToast(CommentAddActivity.this.context, "发表评论失败，请稍候重试");
                        }
                    });
        } else
            ToastUtils.showToast(context, "请输入评论内容");
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_right1:
                    // This checks the global uploading set first, and submitComment checks each
                    // view again, so a post cannot start mid-upload.
                    if (ImageUploadView.getUploading().size() > 0)
                        ToastUtils.showToast(context, "图片正在上传，请稍等");
                    else
                        submitComment();
                    break;
            }
        }
    }

    /**
     * Description: 选择图片之后返回的方法
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            // Only request code 111 is handled. A cancelled pick or a null intent changes nothing.
            case 111:
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    Bitmap bitmap = null;
                    try {
                        // Decodes at most about a third of the screen size to limit memory. If the
                        // file cannot be found, bitmap stays null and the pick is dropped.
                        bitmap = AppUtils.decodeBitmapFromUriSampled(context, selectedImage, AppUtils.screenWidth / 3, AppUtils.screenHeight / 3);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        final ImageUploadView view = ImageUploadView.getCurrentView();
                        view.setImage(bitmap);
                        // Posted so the scroll runs after the new image is laid out, bringing the
                        // rightmost slot into view.
                        uploadScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        });

                        String filePath = AppUtils.getFilePathFromUri(context, selectedImage);

                        long resourceType = 1, category = 2;
                        // Upload type 1 compresses the bitmap into a cache file and deletes it
                        // after upload. Type 0 uploads the picked file itself and keeps it. Any
                        // other type shows the image but uploads nothing.
                        if (view.getUploadType() == 1) {
                            // For "/pics/a.jpg", lastIndexOf gives 5 and the name is "a.jpg". A
                            // path with no slash, or only a leading one (index 0 or less), is
                            // saved as "upload.jpg".
                            int index = filePath.lastIndexOf("/");
                            String uploadFileName;
                            if (index > 0)
                                uploadFileName = filePath.substring(index + 1);
                            else
                                uploadFileName = "upload.jpg";
                            InputStream compressedStream = AppUtils.compressToStream(bitmap);
                            File uploadFile = AppUtils.saveStreamToFile(cacheDir, uploadFileName, compressedStream);

                            view.setDeleteFileOnFinish(true);
                            view.upload(resourceType, category, 0, uploadFile, false);
                        } else if (view.getUploadType() == 0) {
                            File uploadFile = new File(filePath);
                            view.setDeleteFileOnFinish(false);
                            view.upload(resourceType, category, 0, uploadFile, false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static upload state so it does not leak into the next screen that uses
        // ImageUploadView.
        ImageUploadView.reset();
    }
}
