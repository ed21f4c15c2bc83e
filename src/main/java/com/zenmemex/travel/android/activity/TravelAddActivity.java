/*
 * Lets a signed-in user write a travel note with a title, body text and up to five captioned
 * images, then save or publish it to the server. The user picks images from the system picker,
 * either as the original file or as a compressed copy. Each picked image gets its own upload view
 * and caption box; only images whose upload succeeds are recorded for submission. On submit, the
 * inputs are checked, the form fields and indexed image entries are posted, and the activity
 * closes on success. The camera permission is requested on start, and refusing it ends the
 * activity.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ResourceResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

public class TravelAddActivity extends DetailActivity {
    /**
     * One instance serves the two toolbar buttons, the add-image row and the buttons inside the
     * picker-choice dialog, switching on the clicked view's id.
     */
    private ClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Kept in a field so the picker branches of the click listener can dismiss the dialog opened
     * by the add-image branch.
     */
    private AlertDialog dialog;
    /**
     * 0 means upload the picked file as is, 1 means upload a compressed copy; set when a dialog
     * button is clicked, before the picker opens, and read later in addImage when the result
     * returns.
     */
    private int pickMode;
    private String imageCacheDir;
    /**
     * Maps each image's caption box to its upload result, filled only on upload success. The
     * linked map keeps insertion order, so the first image to finish uploading becomes images[0]
     * and supplies the cover name in saveTravel.
     */
    private Map<EditText, ResourceResult> selectedImages = new LinkedHashMap<>();

    private LinearLayout imagesLayout;
    private LinearLayout addImageLayout;
    private EditText contentEdit;
    private EditText titleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_add);

        clickListener = new ClickListener();
        inflater = LayoutInflater.from(context);
        imageCacheDir = (String) PreferencesHelper.getPreference(context, AppConfig.imgCacheDirName);

        initViews();

        // If the camera permission is refused, a dialog explains how to enable it. Both answers
        // finish the activity; agreeing opens the app settings first.
        RxPermissions.getInstance(this)
                .request(new String[]{Manifest.permission.CAMERA})
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean granted) {
                        onPermissionResult(granted);
                    }
                    public void onPermissionResult(Boolean granted) {
                        if (!granted) {
                            DialogHelper.showPermissionDialog(TravelAddActivity.this, "在设置-应用-" + getResources().getString(R.string.app_name) + "中开启相机权限，以正常使用" + getResources().getString(R.string.app_name) + "功能",
                                    new DialogHelper.PermissionCallback() {
                                @Override
                                public void onResult(boolean flag) {
                                    if (flag) {
                                        AppUtils.openAppSettings(TravelAddActivity.this);
                                        TravelAddActivity.this.finish();
                                    }else {
                                        TravelAddActivity.this.finish();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("添加游记");

        setRight1Button(true);
        setRight1ButtonColor(R.color.green);
        setRight1Button("发布");
        setRight1Button(clickListener);

        setRight2Button(true);
        setRight2ButtonColor(R.color.green);
        setRight2Button("保存");
        setRight2Button(clickListener);

        imagesLayout = (LinearLayout) findViewById(R.id.ll_travel_images);
        addImageLayout = (LinearLayout) findViewById(R.id.ll_add_image);
        contentEdit = (EditText) findViewById(R.id.tv_content);
        titleEdit = (EditText) findViewById(R.id.tv_travel_title);

        addImageLayout.setOnClickListener(clickListener);
    }

    /**
     * state is 2 for publish and 1 for save, as passed by the click listener. Checks run in order
     * and the first failure shows a toast and returns: any upload still running, empty title,
     * empty content, no uploaded image.
     */
    private void saveTravel(int state){
        // The view map is static and shared by every ImageUploadView, which is why onDestroy
        // resets it.
        Set<ImageUploadView> set = ImageUploadView.getViewMap().keySet();
        for (ImageUploadView item : set) {
            if (item.isUploading()){
                ToastUtils.showToast(context, "图片正在上传，请稍候");
                return;
            }
        }

        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title)){
            ToastUtils.showToast(context, "请输入游记标题");
            return;
        }

        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)){
            ToastUtils.showToast(context, "请输入游记内容");
            return;
        }

        if (selectedImages.size() < 1){
            ToastUtils.showToast(context, "至少添加一张图片");
            return;
        }

        Request_Params params = new Request_Params(true);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("title", title);
        params.put("content", content);
        params.put("state", String.valueOf(state));

        // Example with two uploaded images: this sends images[0].id, images[0].describe,
        // images[1].id, images[1].describe, and logo_rsurl from the first image's name.
        int index = 0;
        Set<EditText> editKeys = selectedImages.keySet();
        for (EditText key : editKeys) {
            params.put("images[" + index + "].id", String.valueOf(selectedImages.get(key).getId()));
            params.put("images[" + index + "].describe", key.getText().toString());
            if (index == 0) {
                params.put("logo_rsurl", selectedImages.get(key).getName());
            }
            index++;
        }

        HttpHelper.post(this, AppConfig.travelNotesSaveUrl, params,
                new LoadingResponseHandler(this, true){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);

                // A null parse result falls through silently, so the activity stays open with no
                // message.
                Type type = new TypeToken<RestResult<Object>>(){}.getType();
                RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(response, type);
                if (result != null){
                    if (result.isSucceed()){
                        // Builds the action word for the toast: state 2 gives the publish word,
                        // state 1 the save word, and any other value an empty string.
                        String status = state == 2 ? "发布" : "";
                        status = state == 1 ? "保存" : status;
                        ToastUtils.showToast(TravelAddActivity.this.context, status + "游记成功");
                        // Flags the member's list screen to reload, so the new note appears when
                        // the user returns to it.
                        MemberTravelListActivity.needRefresh = true;
                        TravelAddActivity.this.finish();
                    }else {
                        ToastUtils.showToast(TravelAddActivity.this.context, result.getRet_msg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                String status = state == 2 ? "发布" : "";
                status = state == 1 ? "保存" : status;
                ToastUtils.showToast(TravelAddActivity.this.context, status + "游记失败，请稍候重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 111 is used by both picker buttons; pickMode, not the code, tells
            // addImage which upload path to take.
            case 111:
                if (resultCode == RESULT_OK && data != null){
                    addImage(data.getData());
                }
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void addImage(Uri uri){
        // The bitmap is decoded at screen size for display and for the compressed upload. If
        // decoding fails, nothing is added and no message is shown.
        Bitmap bitmap = AppUtils.decodeBitmapFromUri(context, uri, AppUtils.screenWidth, AppUtils.screenHeight);
        if (bitmap != null) {
            final View itemView = inflater.inflate(R.layout.item_add_travel_image, null);
            final ImageUploadView uploadView = (ImageUploadView) itemView.findViewById(R.id.iv_upload_image);
            final EditText descEdit = (EditText) itemView.findViewById(R.id.tv_image_desc);
            uploadView.setImage(bitmap);

            String filePath = AppUtils.getFilePathFromUri(context, uri);

            // The images container is shown on the first added image.
            if (imagesLayout.getVisibility() == View.GONE){
                imagesLayout.setVisibility(View.VISIBLE);
            }
            imagesLayout.addView(itemView);
            uploadView.setUploadListener(new ImageUploadView.UploadListener() {
                @Override
                public void onUploadSuccess(ImageUploadView view, ResourceResult result) {
                    // The image is counted for submission only once its upload succeeds. An image
                    // still uploading, or one whose upload failed, has a row but no map entry.
                    selectedImages.put(descEdit, result);
                    // The row count includes this row, so with five rows the add-image row is
                    // hidden and the user cannot pick more. The add row's visibility changes only
                    // in these two callbacks.
                    if (imagesLayout.getChildCount() >= 5){
                        addImageLayout.setVisibility(View.GONE);
                    }else {
                        addImageLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onImageCleared(ImageUploadView view) {
                    selectedImages.remove(descEdit);
                    imagesLayout.removeView(itemView);

                    if (imagesLayout.getChildCount() >= 5){
                        addImageLayout.setVisibility(View.GONE);
                    }else {
                        addImageLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (pickMode == 1){
                // Keeps the picked file's name for the cached copy. For example, "/sdcard/a.jpg"
                // gives index 7 and "a.jpg"; a path with no slash, or with a slash only at
                // position 0, falls back to "upload.jpg".
                int index = filePath.lastIndexOf("/");
                String newFilename = index > 0 ? filePath.substring(index + 1) : "upload.jpg";
                InputStream inputStream = AppUtils.compressToStream(bitmap);
                File file = AppUtils.saveStreamToFile(imageCacheDir, newFilename, inputStream);
                // The compressed copy is a temporary file in the image cache directory, so it is
                // marked for deletion once its upload ends.
                uploadView.setDeleteFileOnFinish(true);
                uploadView.upload(1, 2, 0, file, false);
            }else if (pickMode == 0){
                File file = new File(filePath);
                // The original file belongs to the user and must not be deleted after upload.
                uploadView.setDeleteFileOnFinish(false);
                uploadView.upload(1, 2, 0, file, false);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();  
        // Clears the static registry so upload views from this screen are not seen by later
        // screens' uploading checks.
        ImageUploadView.reset();
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_right1:
                    // Publish sends state 2; the save button sends state 1.
                    saveTravel(2);
                    break;
                case R.id.btn_right2:
                    saveTravel(1);
                    break;
                case R.id.ll_add_image:
                    // A fresh dialog is built on each tap and stored in the field, replacing any
                    // earlier one.
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    // The custom layout is set after show(), so the AlertDialog's own content does
                    // not overwrite it.
                    window.setContentView(R.layout.view_upload_tip_dialog);
                    Button btnOriginal = (Button) window.findViewById(R.id.btn_original);
                    // The dialog buttons reuse this listener and are routed to the btn_original
                    // and btn_compress cases below.
                    btnOriginal.setOnClickListener(this);
                    Button btnCompress = (Button) window.findViewById(R.id.btn_compress);
                    btnCompress.setOnClickListener(this);

                    break;
                case R.id.btn_original:
                    // Choosing the original file sets pickMode 0 before opening the picker, so
                    // addImage uploads the file itself with no copy made.
                    pickMode = 0;

                    Intent intent = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent.setType("image/*");
                    /* 使用Intent.ACTION_GET_CONTENT这个Action */
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    /* 取得相片后返回本画面 */
                    startActivityForResult(intent, 111);

                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }

                    break;
                case R.id.btn_compress:
                    // Choosing the compressed option sets pickMode 1, so addImage saves a
                    // compressed copy to the cache directory and uploads that copy instead.
                    pickMode = 1;

                    Intent intent1 = new Intent();
                    /* 开启Pictures画面Type设定为image */
                    intent1.setType("image/*");
                    /* 使用Intent.ACTION_GET_CONTENT这个Action */
                    intent1.setAction(Intent.ACTION_GET_CONTENT);
                    /* 取得相片后返回本画面 */
                    startActivityForResult(intent1, 111);

                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }

                    break;
            }
        }
    }

}
