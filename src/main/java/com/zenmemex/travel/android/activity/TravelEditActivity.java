/*
 * Lets the user edit one existing travel note: it loads the note's title, text and images from the
 * server, lets the user remove images or add new ones from the device, and sends the whole note
 * back as either published or saved. Each image row's description field is the key in
 * imageResources, which maps it to the uploaded resource for that row; submitNote walks this map
 * to build indexed image parameters. The flow of adding an image runs from the add button through
 * a choice dialog and a system picker to onActivityResult, and then through addLocalImage to an
 * ImageUploadView upload. At most five image rows keep the add button visible.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.listener.ImageShowClickListener;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ResourceResult;
import com.zenmemex.travel.android.vo.TravelNoteListResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑游记
 */
public class TravelEditActivity extends DetailActivity {

    /**
     * Read from the "travel_note_id" intent extra, with 0 when the extra is absent, and sent as
     * "id" both when loading the note and when saving it.
     */
    private long noteId;// 游记id

    private LinearLayout imagesContainer;
    private LinearLayout addImageButton;
    private EditText contentEdit;
    private EditText titleEdit;

    private AlertDialog uploadDialog;// 上传文件时的弹出框

    private LayoutInflater inflater;
    /**
     * Set by the dialog buttons before the picker starts, and read later in addLocalImage when the
     * picked image comes back, so the choice outlives the dialog.
     */
    private int uploadMode;// 0 上传原图，1 上传压缩图
    /**
     * Read from preferences under the key AppConfig.imgCacheDirName and passed as the first
     * argument to saveStreamToFile when a compressed copy is written.
     */
    private String sessionId;

    private ClickListener clickListener;

    /**
     * Insertion order matters: submitNote numbers images in this order and uses the first entry as
     * the note's cover. Only rows whose image is on the server appear here; a newly added row
     * enters only once its upload succeeds.
     */
    private Map<EditText, ResourceResult> imageResources = new LinkedHashMap<EditText, ResourceResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_edit);
        clickListener = new ClickListener();
        inflater = LayoutInflater.from(context);
        noteId = getIntent().getLongExtra("travel_note_id", 0);
        sessionId = (String) PreferencesHelper.getPreference(context, AppConfig.imgCacheDirName);

        initViews();
        // Must run after initViews, because the response handler fills the views that initViews
        // looks up.
        loadNote(noteId);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        setTitle("编辑游记");
        setRight1Button(true);
        setRight1ButtonColor(R.color.green);
        setRight1Button("发布");
        setRight1Button(clickListener);
        setRight2Button(true);
        setRight2ButtonColor(R.color.green);
        setRight2Button("保存");
        setRight2Button(clickListener);
        imagesContainer = (LinearLayout) findViewById(R.id.ll_travel_images);
        addImageButton = (LinearLayout) findViewById(R.id.ll_add_image);
        contentEdit = (EditText) findViewById(R.id.tv_content);
        titleEdit = (EditText) findViewById(R.id.tv_travel_title);

        addImageButton.setOnClickListener(clickListener);
    }

    /**
     * Posts the id and, on a successful reply, hands the parsed note to showNote; every other
     * outcome only shows a toast.
     */
    private void loadNote(long id) {
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(id));
        HttpHelper.post(this, AppConfig.travelNotesGetUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Type type = new TypeToken<RestResult<TravelNoteListResult>>() {
                }.getType();
                // A null result means the reply could not be parsed, which gets the generic
                // failure toast instead of the server's message.
                RestResult<TravelNoteListResult> result = (RestResult<TravelNoteListResult>) JsonHelper.fromJson(content, type);
                if (result != null) {
                    if (result.isSucceed()) {
                        TravelNoteListResult note = result.getData();
                        showNote(note);
                    } else {
                        ToastUtils.showToast(context, result.getRet_msg());
                    }
                } else {
                    ToastUtils.showToast(context, "获取游记详情失败");
                }
            };

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                ToastUtils.showToast(context, "获取游记详情失败");
            };

        });
    }

    @SuppressLint("InflateParams")
    private void showNote(TravelNoteListResult note) {
        titleEdit.setText(note.getTitle() == null ? "" : note.getTitle());
        contentEdit.setText(note.getContent() == null ? "" : note.getContent());
        // Clearing first keeps a second load from stacking duplicate rows, but imageResources is
        // not cleared here, so earlier keys stay in the map.
        imagesContainer.removeAllViews();
        List<TravelNoteListResult.Image> images = note.getImages();
        // With five or more images the add button is hidden; with one to four it is shown; with
        // none its visibility is left as it was.
        if (images != null && images.size() > 0) {// 总共显示5张
            if (images.size() >= 5) {
                addImageButton.setVisibility(View.GONE);
            } else {
                addImageButton.setVisibility(View.VISIBLE);
            }
            for (final TravelNoteListResult.Image image : images) {
                if (image != null) {
                    final View itemView = inflater.inflate(R.layout.item_travel_edit_image, null);
                    ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
                    final EditText descEdit = (EditText) itemView.findViewById(R.id.tv_image_desc);
                    ImageView deleteView = (ImageView) itemView.findViewById(R.id.tv_del);

                    // The row shows a 720 by 405 resized version, while a tap opens the full URL.
                    String thumbnail = AppUtils.resizeImageUrl(image.getUrl(), 720.0F, 405.0F);
                    ImageLoader.getInstance().displayImage(thumbnail, imageView, options);
                    if (image.getDescribe() != null) {
                        // Descriptions are rendered as HTML, so submitNote later sends the plain
                        // text of the rendered field, not the original markup.
                        descEdit.setText(Html.fromHtml(image.getDescribe()));
                    }
                    imageView.setOnClickListener(new ImageShowClickListener(this, image.getUrl()));
                    deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removing the map entry drops this image from the next submit; the
                            // check that follows uses the new child count, so going from five rows
                            // to four shows the add button again.
                            imageResources.remove(descEdit);
                            imagesContainer.removeView(itemView);
                            if (imagesContainer.getChildCount() >= 5) {
                                addImageButton.setVisibility(View.GONE);
                            } else {
                                addImageButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    if (imagesContainer.getVisibility() == View.GONE) {
                        imagesContainer.setVisibility(View.VISIBLE);
                    }
                    imagesContainer.addView(itemView);
                    // Existing images are recorded without an upload; the name is set to the image
                    // URL, which is what submitNote sends as logo_rsurl if this row comes first.
                    ResourceResult resource = new ResourceResult();
                    resource.setId(image.getId());
                    resource.setUrl(image.getUrl());
                    resource.setDescribe(image.getDescribe());
                    resource.setName(image.getUrl());
                    imageResources.put(descEdit, resource);
                }
            }
        }

    }

    /**
     * 发布，保存
     * 
     * @param state 2 发布，1 保存
     */
    private void submitNote(final int state) {
        // Blocks submitting while any ImageUploadView is still uploading, since that row's
        // resource has not yet entered imageResources and would be left out.
        for (ImageUploadView v : ImageUploadView.getViewMap().keySet()) {
            if (v.isUploading()) {
                ToastUtils.showToast(context, "图片正在上传，请稍候");
                return;
            }
        }
        // A row whose upload has not succeeded does not count, so a note with only pending images
        // is rejected here.
        if (imageResources.size() < 1) {
            ToastUtils.showToast(context, "至少添加一张图片");
            return;
        }
        Request_Params params = new Request_Params(true);
        params.put("id", String.valueOf(noteId));
        // The session value comes from ApplicationWeekend, not from the sessionId field read in
        // onCreate.
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(context));
        params.put("title", titleEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("state", String.valueOf(state));
        int imageIndex = 0;
        // For two images this sends images[0].id, images[0].describe, images[1].id and
        // images[1].describe; each description is read from its row's field at submit time, so
        // edits made after loading are included.
        for (EditText view : imageResources.keySet()) {
            params.put("images[" + imageIndex + "].id", String.valueOf(imageResources.get(view).getId()));
            params.put("images[" + imageIndex + "].describe", String.valueOf(view.getText().toString()));
            // The first image in insertion order becomes the cover; for a loaded image this is its
            // URL, for an uploaded one whatever name the upload result carries.
            if (imageIndex == 0) {
                params.put("logo_rsurl", imageResources.get(view).getName());
            }
            imageIndex++;
        }

        HttpHelper.post(TravelEditActivity.this, AppConfig.travelNotesSaveUrl, params,
                new LoadingResponseHandler(TravelEditActivity.this, true) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        Type type = new TypeToken<RestResult<Object>>() {
                        }.getType();
                        RestResult<Object> result = (RestResult<Object>) JsonHelper.fromJson(content, type);
                        // On success the list and detail screens are flagged to reload, and this
                        // screen closes.
                        if (result != null && result.isSucceed()) {
                            String word = "";
                            // State 2 words the toast as publishing and state 1 as editing; any
                            // other state leaves just the common suffix.
                            if (state == 2) {
                                word += "发布";
                            }
                            if (state == 1) {
                                word += "编辑";
                            }
                            ToastUtils.showToast(context, (word + "游记成功"));
                            MemberTravelListActivity.needRefresh = true;
                            TravelDetailActivity.needRefresh = true;
                            finish();
                        } else {
                            // A parsed error shows the server's message; an unparsable reply shows
                            // a generic retry message.
                            ToastUtils.showToast(context, result != null ? result.getRet_msg() : "操作失败，请稍候重试");
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        // The same state-to-word mapping as on success, so a failed publish and a
                        // failed save give different toasts.
                        String word = "";
                        if (state == 2) {
                            word += "发布";
                        }
                        if (state == 1) {
                            word += "编辑";
                        }
                        ToastUtils.showToast(context, (word + "游记失败，请稍候重试"));
                    }
                });
    }

    /**
     * One listener serves the title-bar buttons, the add button and the two buttons inside the
     * upload dialog, telling them apart by view id.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_right1:
                submitNote(2);
                break;
            case R.id.btn_right2:
                submitNote(1);
                break;
            // A new dialog is built on every tap; its buttons are wired to this same listener,
            // which is why the two cases below can dismiss it through the field.
            case R.id.ll_add_image:
                uploadDialog = new AlertDialog.Builder(context).create();
                uploadDialog.show();
                Window win = uploadDialog.getWindow();
                win.setContentView(R.layout.view_upload_tip_dialog);
                Button originalBtn = (Button) win.findViewById(R.id.btn_original);
                // The content view is set after show(), since the dialog window is used here only
                // once it is showing.
                originalBtn.setOnClickListener(this);
                Button compressBtn = (Button) win.findViewById(R.id.btn_compress);
                compressBtn.setOnClickListener(this);
                break;
            case R.id.btn_original:// 上传原图
                uploadMode = 0;
                Intent originalIntent = new Intent();
                originalIntent.setType("image/*");
                originalIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 111 is the one onActivityResult checks, so both upload choices end
                // in the same handler and differ only by uploadMode.
                startActivityForResult(originalIntent, 111);
                if (uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                break;
            case R.id.btn_compress:// 上传压缩图
                uploadMode = 1;
                Intent compressIntent = new Intent();
                compressIntent.setType("image/*");
                compressIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(compressIntent, 111);

                if (uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 111:
            // -1 is Activity.RESULT_OK; a cancelled pick or missing data adds nothing.
            if (resultCode == -1 && data != null) {
                addLocalImage(data.getData());
            }
            break;
        }
    }

    /**
     * Decodes the picked image scaled to the screen size, adds a row for it at once, and starts
     * the upload; an image that fails to decode adds no row.
     */
    @SuppressLint("InflateParams")
    private void addLocalImage(Uri uri) {
        Bitmap bm;
        bm = AppUtils.decodeBitmapFromUri(context, uri, AppUtils.screenWidth, AppUtils.screenHeight);
        if (bm != null) {
            final View itemView = inflater.inflate(R.layout.item_add_travel_image, null);
            ImageUploadView imageView = (ImageUploadView) itemView.findViewById(R.id.iv_upload_image);
            final EditText descEdit = (EditText) itemView.findViewById(R.id.tv_image_desc);
            imageView.setImage(bm);
            String path = AppUtils.getFilePathFromUri(context, uri);

            if (imagesContainer.getVisibility() == View.GONE) {
                imagesContainer.setVisibility(View.VISIBLE);
            }
            // The row appears before the upload ends, so the child count used for the five-image
            // limit includes rows still uploading.
            imagesContainer.addView(itemView);
            imageView.setUploadListener(new ImageUploadView.UploadListener() {
                @Override
                public void onUploadSuccess(ImageUploadView view, ResourceResult resource) {
                    // Only now does the row become part of the note; its description field is the
                    // key, matching the scheme used for loaded images.
                    imageResources.put(descEdit, resource);
                    if (imagesContainer.getChildCount() >= 5) {
                        addImageButton.setVisibility(View.GONE);
                    } else {
                        addImageButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onImageCleared(ImageUploadView view) {
                    // Called when the user clears the image: the row and its map entry go
                    // together, and the add button is shown again below five rows.
                    imageResources.remove(descEdit);
                    imagesContainer.removeView(itemView);
                    if (imagesContainer.getChildCount() < 5) {
                        addImageButton.setVisibility(View.VISIBLE);
                    } else {
                        addImageButton.setVisibility(View.GONE);
                    }
                }
            });
            if (uploadMode == 1) { // 上传压缩图片
                // The upload name is the last path segment, so "/sdcard/DCIM/a.jpg" gives "a.jpg";
                // a path with no slash, or only a leading one, keeps "upload.jpg".
                String imgName = "upload.jpg";
                int position = path.lastIndexOf("/");
                if (position > 0) {
                    imgName = path.substring(position + 1);
                }
                InputStream ips = AppUtils.compressToStream(bm);
                File originalFile = AppUtils.saveStreamToFile(sessionId, imgName, ips);
                // The compressed copy is a temporary file and is deleted after the upload, while
                // the uncompressed branch below keeps the user's own file.
                imageView.setDeleteFileOnFinish(true);
                imageView.upload(1L, 2L, 0L, originalFile, false);
            } else if (uploadMode == 0) {
                // 上传原图
                File file = new File(path);
                imageView.setDeleteFileOnFinish(false);
                imageView.upload(1L, 2L, 0L, file, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getViewMap is read as a class-wide map in submitNote, so it is reset when this screen is
        // destroyed.
        ImageUploadView.reset();
    }

}
