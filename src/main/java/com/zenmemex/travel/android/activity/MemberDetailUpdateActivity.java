/*
 * Lets the logged-in member edit one profile field, chosen by a byte stored under
 * "update_category" in the launching intent's extras: 1 name, 2 gender, 4 password, 5 avatar, 6
 * car plate. setupCategory shows and fills the matching layout. The submit button then goes to
 * submitUpdate, except for the avatar, which goes first to uploadAvatar; its success calls
 * submitUpdate(5) with the URL the server returned. Avatar images come from the camera (request 1)
 * or the gallery (request 0) and pass through a crop with request 4, whose bitmap is written to
 * photo.png in external storage and kept in headFile. On a successful reply, handleUpdateResult
 * copies the change into the in-memory member and the stored record, returns result code 200 and
 * finishes.
 */
package com.zenmemex.travel.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.RoundImageView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.BitmapUtils;
import com.zenmemex.travel.android.utils.DialogHelper;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ResourceResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.functions.Action1;

/**
 * Single screen that edits one field per launch. Every method branches on the same category value,
 * so the layout shown, the request sent and the field copied back all stay in step.
 */
public class MemberDetailUpdateActivity extends DetailActivity implements View.OnClickListener {
    // 头像
    private RoundImageView headImage;
    private ImageView showHeadImage;

    /**
     * Read once in initViews and then used by onClick, submitUpdate and handleUpdateResult. Values
     * other than 1, 2, 4, 5 and 6 show no layout and send a request that carries only the session
     * id.
     */
    private byte category;// 分类

    private View headLayout;
    private View nameLayout;
    private View genderLayout;
    private View passwordLayout;
    private View carPlateLayout;

    private EditText nameEdit;// 姓名
    /**
     * Starts empty and is then loaded from the member's stored gender or set by
     * GenderCheckedListener. submitUpdate takes an empty value to mean "no gender chosen" and
     * finishes without a request.
     */
    private String genderLabel = "";// 性别

    /**
     * Stays null until a crop result arrives; uploadAvatar shows an error toast when it is still
     * null.
     */
    private File headFile;// 头像文件
    /**
     * Filled only by a successful upload and sent as avatar_rsurl by submitUpdate(5).
     */
    private String avatarUrl;

    private RadioGroup genderGroup;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView carPlateEdit;

    /**
     * Built lazily by showPicturePopup and reused afterwards. The take, select and cancel clicks
     * come only from its own views, so it exists whenever they fire.
     */
    private PopupWindow picturePopup; // 拍照，选择图片弹出框

    private Button submitButton;

    private String sessionId;

    private MemberInfoMode memberInfo = null;

    /**
     * Created on first use in handleUpdateResult.
     */
    private BaseDao<MemberInfoMode, Integer> memberDao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail_update);
        initData();
    }

    /**
     * When no member is logged in, only a toast appears: the views are never set up and the submit
     * button gets no listener.
     */
    private void initData() {
        memberInfo = ApplicationWeekend.getCurrentMember();
        if (memberInfo != null) {
            Bundle bundle = getIntent().getExtras();
            initViews(bundle);
        } else {
            ToastUtils.showToast(context, "获取信息失败,请重新登录");
        }
    }

    private void initViews(Bundle bundle) {

        setLeftButton(true);
        headLayout = findViewById(R.id.update_head);
        nameLayout = findViewById(R.id.update_name);
        genderLayout = findViewById(R.id.update_gender);
        passwordLayout = findViewById(R.id.update_pwd);
        carPlateLayout = findViewById(R.id.update_car_plate);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The extras must hold a Byte under this key; the cast and unboxing fail when the extras
        // or the value are missing.
        category = (Byte) bundle.get("update_category");

        setTitle(setupCategory(category));
        // Plain updates and the password change send this stored id, while uploadAvatar reads the
        // session id from ApplicationWeekend instead.
        sessionId = (String) PreferencesHelper.getPreference(this, "zenmemex_sessid");
    }

    /**
     * Finds and fills only the views of the chosen category, makes that one layout visible and
     * returns the screen title. The fields of other categories stay null, which is safe only
     * because later code branches on the same category.
     */
    private String setupCategory(byte category) {
        String title = "";
        switch (category) {
            case 1:
                nameEdit = (EditText) findViewById(R.id.et_update_name);
                nameEdit.setText(memberInfo.getName());
                nameLayout.setVisibility(View.VISIBLE);
                title = "修改姓名";
                break;
            case 2:
                genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
                genderLabel = memberInfo.getGender_label();
                // check() runs here, before the listener is attached, so preselecting the stored
                // gender does not fire GenderCheckedListener; genderLabel already holds the stored
                // value.
                if (!StringUtils.isEmpty(genderLabel)) {
                    if (genderLabel.equals("男")) {
                        genderGroup.check(R.id.rb_male);
                    } else {
                        genderGroup.check(R.id.rb_female);
                    }
                }
                genderGroup.setOnCheckedChangeListener(new GenderCheckedListener());
                genderLayout.setVisibility(View.VISIBLE);
                title = "修改性别";
                break;
            case 4:
                oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
                newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
                confirmPasswordEdit = (EditText) findViewById(R.id.et_new_password_confirm);
                passwordLayout.setVisibility(View.VISIBLE);
                title = "修改密码";
                break;
            case 5:

                // 相机权限申请
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (!aBoolean) {
                                    // Both dialog answers close this screen: "ok" first opens the
                                    // app settings, so the user can grant the camera permission
                                    // and come back.
                                    DialogHelper.showPermissionDialog(MemberDetailUpdateActivity.this, "在设置-应用-" + getResources()
                                            .getString(R.string.app_name) + "中开启"
                                            + "相机"
                                            + "权限，以正常使用" + getResources().getString(R.string.app_name) + "功能", new DialogHelper.PermissionCallback() {
                                        @Override
                                        public void onResult(boolean ok) {
                                            if (ok) {
                                                // 调整到权限设置页面
                                                AppUtils.openAppSettings(MemberDetailUpdateActivity.this);
                                                finish();
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });

                headLayout.setVisibility(View.VISIBLE);
                headImage = (RoundImageView) findViewById(R.id.iv_upload_head);
                // Shows the current avatar, or the default drawable when no URL is stored.
                // AppUtils turns the stored value into a loadable HTTP URL.
                String url = ApplicationWeekend.getCurrentMember().getAvatar_rsurl();
                if (StringUtils.isEmpty(url)) {
                    headImage.setImageResource(R.drawable.touxiang);
                } else {
                    ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url), headImage, options);
                }
                showHeadImage = (ImageView) findViewById(R.id.iv_show_upload_head);
                headImage.setOnClickListener(this);
                showHeadImage.setOnClickListener(this);
                title = "修改头像";
                break;
            case 6:
                carPlateEdit = (TextView) findViewById(R.id.et_update_car_plate);
                // A null or empty plate becomes "" so the field never shows the text "null".
                String carPlateText = StringUtils.isEmpty(memberInfo.getCar_plate())?"":memberInfo.getCar_plate();
                carPlateEdit.setText(carPlateText);
                carPlateLayout.setVisibility(View.VISIBLE);
                title = "修改车牌";
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FileOutputStream fos = null;// 存储头像流
        OutputStream outputStream = null;// 修改头像流

        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
                case 0: // 相册返回
                    // The final argument 4 makes the crop result come back to the crop branch
                    // below.
                    BitmapUtils.startPhotoZoom(this, data.getData(), 200, 200, 4);
                    break;
                case 1://拍照返回
                    if (AppUtils.isExternalStorageAvailable()) {// 判断是否有内存卡
                        // Same path that onClick passed to the camera as EXTRA_OUTPUT, so the full
                        // photo is read from there.
                        File file = new File(Environment.getExternalStorageDirectory() + "/photo.png");
                        BitmapUtils.startPhotoZoom(this, BitmapUtils.fileToUri(context, file), 200, 200, 4);
                    } else {
                        ToastUtils.showToast(context, "未找到存储卡，无法存储照片！");
                    }
                    break;
                case 4: // 裁剪返回
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // 获取头像
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                // 存储头像
                                File file = new File(Environment.getExternalStorageDirectory() + "/photo.png");
                                try {
                                    file.createNewFile();
                                    outputStream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument of 0 has no effect
                                    // on the output.
                                    photo.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                                    byte[] buffer = ((ByteArrayOutputStream) outputStream).toByteArray();
                                    fos = new FileOutputStream(file);
                                    fos.write(buffer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.close();
                                        }
                                        if (outputStream != null) {
                                            outputStream.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The preview is decoded from the written file, while the round
                                // head view shows the in-memory bitmap.
                                Bitmap b = BitmapFactory.decodeFile(file.toString());
                                showHeadImage.setImageBitmap(b);
                                // 显示头像
                                BitmapDrawable drawable = new BitmapDrawable(photo);
                                headImage.setImageDrawable(drawable);
                                // Set after the write attempt, whether or not the write succeeded;
                                // a later submit uploads this file.
                                headFile = file;// 头像文件
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交头像
     */
    private void uploadAvatar(File file) {
        if (file == null) {
            ToastUtils.showToast(this, "获取图片失败，请稍后重试！");
            return;
        }

        Request_Params params = new Request_Params(true);
        params.put("classify", 1);
        params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));

        // 文件mime类型
        String mimeType = "";
        String fileExt = AppUtils.getFileExtension(file);

        try {
            if (TextUtils.isEmpty(fileExt)) {
                // 未知mime类型
                params.put("file", file);
            } else {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
                params.put("file", file, mimeType);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        HttpHelper.post(this, AppConfig.uploadSaveUrl, params, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null parse result means the reply could not be read as a RestResult with a
                // ResourceResult payload.
                RestResult restResult = (RestResult) JsonHelper.fromJson(response, new TypeToken<RestResult<ResourceResult>>() {}.getType());
                if (restResult == null) {
                    ToastUtils.showToast(MemberDetailUpdateActivity.this, "上传头像失败，请稍后重试！");
                    return;
                }
                if (restResult.isSucceed()) {
                    // 服务器存放头像回传地址
                    avatarUrl = ((ResourceResult) restResult.getData()).getUrl();

                    // Saving the profile is the second step: the URL from the upload becomes
                    // avatar_rsurl in submitUpdate.
                    submitUpdate((byte) 5);
                } else {
                    ToastUtils.showToast(MemberDetailUpdateActivity.this, restResult.getRet_msg());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 提交修改
            case R.id.btn_submit:
                // The server needs the image URL before it can save the profile, so the avatar is
                // uploaded first.
                if (category == 5) {// 头像要先上传后保存
                    uploadAvatar(headFile);
                } else {
                    submitUpdate(category);
                }
                break;
            // 拍照
            case R.id.tv_take_picture:
                picturePopup.dismiss();
                Uri imageUri = null;
                // Without external storage no EXTRA_OUTPUT is set. The camera still opens, but its
                // result branch then only shows the no-storage toast.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (AppUtils.isExternalStorageAvailable()) {// 判断是否有内存卡
                    File imageFile = null;
                    try {
                        imageFile = new File(Environment.getExternalStorageDirectory(),
                                "photo.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (imageFile != null || imageFile.exists()) {
                        // Below Android N a plain file URI is used. From N on the camera app needs
                        // a content URI from the FileProvider registered under the package name
                        // plus ".fileprovider", and the read grant lets it use that URI.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            imageUri = Uri.fromFile(imageFile);// 拍出的照片临时存放地址
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        } else {
                            imageUri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", imageFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }
                startActivityForResult(intent, 1);
                break;
            // 选择图片
            case R.id.tv_select_picture:
                picturePopup.dismiss();
                // Any image type can be chosen; the result returns with request 0 and goes to the
                // crop.
                intent = new Intent();
                intent.setType("image/*");// 相片类型
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 0);
                break;
            // 取消选择图片
            case R.id.tv_cancel:
                picturePopup.dismiss();
                break;
            // 修改头像
            case R.id.iv_upload_head:
            case R.id.iv_show_upload_head:
                showPicturePopup();
                break;
            default:
                break;
        }
    }

    /**
     * 给用户一个选择拍照还是从相册选择照片的弹出框
     */
    private void showPicturePopup() {
        // The popup is inflated and wired once; this activity handles its three entries in
        // onClick.
        if (picturePopup == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            View view = factory.inflate(R.layout.popup_picture_source_select, null);
            view.findViewById(R.id.tv_take_picture).setOnClickListener(this);
            view.findViewById(R.id.tv_select_picture).setOnClickListener(this);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);

            picturePopup = new PopupWindow(view);
            picturePopup.setWidth(LayoutParams.MATCH_PARENT);
            picturePopup.setHeight(LayoutParams.WRAP_CONTENT);
            picturePopup.setFocusable(true);
            picturePopup.setAnimationStyle(R.style.PopupWindowAnimation);

            // The background drawable together with outside touch lets a tap outside the popup
            // close it.
            picturePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
            picturePopup.setOutsideTouchable(true);
            picturePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after the popup closes, undoing the 0.7 dimming
                    // applied when it is shown.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    picturePopup.dismiss();
                }
            });
        }

        // 默认使背景半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        // Anchored to the avatar image, so it only works on the avatar screen where headImage was
        // set.
        picturePopup.showAtLocation(headImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 提交保存修改信息
     */
    private void submitUpdate(byte category) {
        // 结果参数
        Request_Params params = new Request_Params(true);
        switch (category) {
        // 修改姓名
            case 1:
                params.put("name", nameEdit.getText().toString());
                break;
            // 性别
            case 2:
                // Empty here means no gender was stored and none was picked, so the screen closes
                // without a request.
                if (StringUtils.isEmpty(genderLabel)) {// 没有选择 表示未修改
                    finish();
                    return;
                }
                // The server codes gender as "0" for 男 and "1" for anything else, e.g. 女.
                if (genderLabel.equals("男")) {
                    params.put("gender", "0");// 男
                } else {
                    params.put("gender", "1");// 女
                }
                break;
            // 密码
            case 4:
                // Reuses the empty params and returns, so the update request below is not sent.
                submitPasswordChange(params);
                return;
            // 头像
            case 5:
                params.put("avatar_rsurl", avatarUrl);
                // The file name is fixed at "head.jpg", even though the uploaded file is a PNG
                // named photo.png.
                params.put("file_name", "head.jpg");
                break;
            // 车牌
            case 6:
                String carPlate = this.carPlateEdit.getText().toString().trim();
                // The plate is trimmed before the check, so surrounding spaces neither fail it nor
                // reach the server.
                boolean isNumberPlate = PhoneUtils.isCarPlate(carPlate);
                if(!isNumberPlate){
                    ToastUtils.showToast(context, "车牌号格式错误");
                    return;
                }
                params.put("car_plate", carPlate);
                break;
            default:
                break;
        }
        // Added after the switch, so every category that reaches this point carries the session
        // id.
        params.put("zenmemex_sessid", sessionId);
        HttpHelper.get(context, AppConfig.memberUpdateUrl, params, new LoadingResponseHandler((Activity) context, true) {

            @Override
            public void onSuccess(int statusCode, String response) {
                // The result is handled before the base handler's success step runs.
                handleUpdateResult(response);
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

        });
    }

    /**
     * 修改密码
     * 
     * @param params
     */
    private void submitPasswordChange(Request_Params params) {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // 检查密码是否满足要求
        if (StringUtils.isBlank(oldPassword)) {
            ToastUtils.showToast(context, "请输入原密码");
            return;
        }
        if (StringUtils.isBlank(newPassword)) {
            ToastUtils.showToast(context, "请输入新密码");
            return;
        }
        if (StringUtils.isBlank(confirmPassword)) {
            ToastUtils.showToast(context, "请再次输入新密码");
            return;
        } else if (!PhoneUtils.isValidPassword(newPassword)) {
            ToastUtils.showToast(context, "密码长度为6~16位");
            return;
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(context, "您两次输入的新密码不一致，请修改");
            return;
        }

        // The new password is sent once; the confirmation is checked only on the device.
        params.put("old_passwd", oldPassword);
        params.put("zenmemex_sessid", sessionId);
        params.put("new_passwd", newPassword);

        HttpHelper.post(context, AppConfig.memberPasswordUrl, params, new LoadingResponseHandler(this, true) {

            @Override
            public void onSuccess(int statusCode, String response) {
                handleUpdateResult(response);
                super.onSuccess(statusCode, response);
            }

        });
    }

    /**
     * 处理更新信息结果
     * 
     * @param response
     */
    private void handleUpdateResult(String response) {
        if (memberDao == null) {
            memberDao = new BaseDao<MemberInfoMode, Integer>(this, MemberInfoMode.class);
        }
        // Only the first record is used, because the store is treated as holding the current
        // member.
        MemberInfoMode updateMemberInfo = memberDao.findAll().get(0);

        if (updateMemberInfo == null) {
            updateMemberInfo = new MemberInfoMode();
        }

        RestResult restResult = (RestResult) JsonHelper.fromJson(response, new TypeToken<RestResult<MemberInfoMode>>() {}.getType());
        if (restResult.isSucceed()) {
            ToastUtils.showToast(context, "修改成功");

            // The password case falls to default: nothing is copied, but the unchanged record is
            // still saved and the screen finishes.
            switch (category) {
                // 姓名
                case 1:
                    memberInfo.setName(nameEdit.getText().toString());
                    updateMemberInfo.setName(memberInfo.getName());
                    break;
                // 性别
                case 2:
                    memberInfo.setGender_label(genderLabel);
                    updateMemberInfo.setGender_label(genderLabel);
                    break;
                // 头像
                case 5:
                    // The avatar URL is taken from the server's reply rather than from avatarUrl,
                    // so the stored value is whatever the server saved.
                    MemberInfoMode memberInfoMode = (MemberInfoMode) restResult.getData();
                    memberInfo.setAvatar_rsurl(memberInfoMode.getAvatar_rsurl().toString());
                    updateMemberInfo.setAvatar_rsurl(memberInfo.getAvatar_rsurl());
                    break;
                // 车牌
                case 6:
                    memberInfo.setCar_plate(carPlateEdit.getText().toString().trim());
                    updateMemberInfo.setCar_plate(memberInfo.getCar_plate());
                    break;
                default:
                    break;
            }

            memberDao.saveOrUpdate(updateMemberInfo);

            Intent intent = new Intent();
            intent.setClass(this, MemberDetailsActivity.class);
            // Result code 200 tells the calling screen that a field changed.
            setResult(200, intent);
            finish();
        } else {
            ToastUtils.showToast(context, restResult.getRet_msg());
        }

    }

    /**
     * Keeps genderLabel in step with the radio buttons on every user change, so submitUpdate and
     * handleUpdateResult read the chosen value.
     */
    class GenderCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (checkedId) {
                case R.id.rb_male:
                    genderLabel = "男";
                    break;
                case R.id.rb_female:
                    genderLabel = "女";
                    break;
                default:
                    break;
            }
        }

    }

}
