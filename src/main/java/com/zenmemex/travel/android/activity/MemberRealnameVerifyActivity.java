/*
 * Handles a member's real-name verification. A certified member sees masked details only.
 * Otherwise a form asks for mobile, name, ID-card number and photos of both card sides. Tapping a
 * card slot sets isFrontCard and opens a popup to take or pick a photo. onActivityResult passes
 * the image to handleSelectedImage, which shows and uploads it, and the upload listener stores the
 * returned resource id. submitVerify checks the fields and both ids, posts them, and on success
 * rewrites the stored member and shows a dialog that returns RESULT_OK to the caller.
 */
package com.zenmemex.travel.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.ImageUploadView;
import com.zenmemex.travel.android.db.BaseDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PhoneUtils;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.BaseVo;
import com.zenmemex.travel.android.vo.MemberInfoMode;
import com.zenmemex.travel.android.vo.ResourceResult;

import java.io.File;
import java.sql.SQLException;

/**
 * Description:实名认证
 * 
 */
public class MemberRealnameVerifyActivity extends DetailActivity {

	private EditText nameEdit;
	private EditText idCardEdit;
	private LinearLayout frontCardLayout;
	private LinearLayout backCardLayout;
	private ImageUploadView frontCardUpload;
	private ImageUploadView backCardUpload;
	private ImageView headImage;
	private TextView mobileView;
	private PopupWindow sourcePopup;
	private ViewOnClickListener cardClickListener;

	/**
	 * Zero means no uploaded image for that side. Both ids are set by upload callbacks, reset to 0
	 * when the image is cleared, and required non-zero by submitVerify.
	 */
	private long frontResourceId;
	private long backResourceId;

	private BaseDao<MemberInfoMode, Integer> memberDao = null;
	private MemberInfoMode memberCache = null;
	private MemberInfoMode memberInfo;
	/**
	 * Records which slot opened the popup. The photo result arrives later through
	 * onActivityResult, and handleSelectedImage reads this flag to choose the front or back views
	 * and id.
	 */
	private boolean isFrontCard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_realname_verify);

		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		{

			setTitle("实名认证");

		}
		memberInfo = ApplicationWeekend.getCurrentMember();

		headImage = (ImageView) findViewById(R.id.iv_head);
		TextView headText = (TextView) findViewById(R.id.tv_head);

		frontCardLayout = (LinearLayout) findViewById(R.id.authentication_ll_card_1);
		backCardLayout = (LinearLayout) findViewById(R.id.authentication_ll_card_2);
		frontCardUpload = (ImageUploadView) findViewById(R.id.authentication_iv_card_1);
		backCardUpload = (ImageUploadView) findViewById(R.id.authentication_iv_card_2);

		cardClickListener = new ViewOnClickListener();
		frontCardLayout.setOnClickListener(cardClickListener);
		backCardLayout.setOnClickListener(cardClickListener);

		// In the certified branch the form fields stay null and btn_verify gets no listener, so
		// submitVerify can only be reached from the else branch.
		if(memberInfo.getIs_certified() == 1){
			TextView userName = (TextView) findViewById(R.id.tv_username);
			TextView idCardNo = (TextView) findViewById(R.id.tv_id_card_no);
			TextView phoneNo = (TextView) findViewById(R.id.tv_phone);
			phoneNo.setText(AppUtils.maskString(memberInfo.getMobile(),4,2));
			userName.setText(AppUtils.maskString(memberInfo.getName(),1,1));
			headImage.setImageResource(R.drawable.renzheng_img2);
			findViewById(R.id.ll_verify).setVisibility(View.GONE);
			headText.setText("你已通过实名认证");
		}else{
			headText.setText("认证后享受更多会员权益");
			headImage.setImageResource(R.drawable.renzheng_img1);
			findViewById(R.id.ll_no_verify).setVisibility(View.GONE);
			mobileView = (TextView) findViewById(R.id.et_mobile);
			mobileView.setText(memberInfo.getMobile());
			nameEdit = (EditText) findViewById(R.id.et_name);

			idCardEdit = (EditText) findViewById(R.id.et_idCardNo);
			findViewById(R.id.btn_verify).setOnClickListener(new ClickListener());
		}
	}

	/**
	 * 提交实名认证
	 */
	private void submitVerify() {
		// Checks stop at the first failure and show one toast. Text fields are checked before the
		// photo ids, so input errors are reported before missing uploads.
		String mobile = mobileView.getText().toString();
		if(StringUtils.isEmpty(mobile)){
			ToastUtils.showToast(context,"手机号码不能为空");
			return;
		}
		if(!PhoneUtils.isMobileNumber(mobile)){
			ToastUtils.showToast(context,"手机号码输入错误");
			return;
		}
		String userName = nameEdit.getText().toString().trim();
		if(StringUtils.isEmpty(userName)){
			ToastUtils.showToast(context,"姓名不能为空");
			return;
		}
		String idCardNo = idCardEdit.getText().toString();
		if(StringUtils.isEmpty(idCardNo)){
			ToastUtils.showToast(context,"身份证号不能为空");
			return;
		}
		if(!PhoneUtils.isValidIdCard(idCardNo)){
			ToastUtils.showToast(context,"身份证号输入错误");
			return;
		}
		if(frontResourceId == 0){
			ToastUtils.showToast(context,"请上传身份证正面照");
			return;
		}
		if(backResourceId == 0){
			ToastUtils.showToast(context,"请上传身份证背面照");
			return;
		}
		Request_Params params = new Request_Params(true);
		params.put("mobile", mobile);
		params.put("user_name", userName);
		params.put("id_card_no", idCardNo);
		params.put("zenmemex_sessid", (String) PreferencesHelper.getPreference(this, "zenmemex_sessid"));
		// Both ids are sent as one comma-joined string, front first: ids 12 and 34 become "12,34".
		params.put("resource_ids", frontResourceId + "," + backResourceId);
		HttpHelper.post(this, AppConfig.memberRealnameVerifyUrl, params, new LoadingResponseHandler(this, true) {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtils.showToast(context, "实名认证失败，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// If parsing yields null, no toast is shown; only the base handler's onSuccess
				// runs.
				RestResult<MemberInfoMode> restResult = (RestResult<MemberInfoMode>) JsonHelper.fromJson(content,
						new TypeToken<RestResult<MemberInfoMode>>() {
						}.getType());
				if (null != restResult) {
					if (restResult.isSucceed()) {
						showSuccessDialog();
						MemberInfoMode memberInfo = ApplicationWeekend.getCurrentMember();
						// The current member is changed in place, then the member table is emptied
						// and this one record saved, so the local store ends with just this
						// member.
						memberInfo.setReal_state(0);
						try {
							BaseDao<MemberInfoMode, Integer> memberDao = new BaseDao<MemberInfoMode,Integer>(context,MemberInfoMode.class);
							memberDao.deleteAll(MemberInfoMode.class);
							memberDao.save(memberInfo);
							ApplicationWeekend.updateVipState(memberInfo);
							BaseVo.setuId(memberInfo.getId().toString());
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showToast(
								context,
								restResult.getRet_msg() == null ? "认证失败"
										: "认证失败：" + restResult.getRet_msg());
					}
				}
				// The base handler runs after the result is handled, in every branch.
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The button stays disabled from onStart until onFinish, so repeated taps can't
				// send overlapping requests.
				findViewById(R.id.btn_verify).setEnabled(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				findViewById(R.id.btn_verify).setEnabled(true);
			}
		});
	}

	/**
	 * 成功对话框
	 */
	private void showSuccessDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		final Window window = dialog.getWindow();
		dialog.show();
		// The custom layout is set on the window after show(), because the AlertDialog installs
		// its own content when first shown and would replace any earlier content.
		window.setContentView(R.layout.view_authentication_dialog);
		window.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, MemberCenterActivity.class);
				intent.putExtra("isSuccess", true);

				// The caller gets RESULT_OK with isSuccess set to true before this screen
				// finishes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * 显示图片选择／拍照弹出窗.
	 */
	private void showPhotoSourcePopup() {
		// The popup is built once and reused. Its three rows share cardClickListener with the two
		// card slots, so one onClick covers both the slots and the popup choices.
		if (null == sourcePopup) {
			View popView = LayoutInflater.from(context).inflate(R.layout.popup_picture_source_select, null);
			popView.findViewById(R.id.tv_take_picture).setOnClickListener(cardClickListener);
			popView.findViewById(R.id.tv_select_picture).setOnClickListener(cardClickListener);
			popView.findViewById(R.id.tv_cancel).setOnClickListener(cardClickListener);

			sourcePopup = new PopupWindow(popView);
			sourcePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			sourcePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			sourcePopup.setFocusable(true);
			sourcePopup.setAnimationStyle(R.style.PopupWindowAnimation);
			sourcePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
			sourcePopup.setOutsideTouchable(true);
			sourcePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores full opacity, undoing the 0.7 dimming applied each time the popup
					// is shown.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);

					sourcePopup.dismiss();
				}
			});
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		// 设置弹出窗口显示的位置
		sourcePopup.showAtLocation(headImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The default intent picks from the gallery and is used by the select row. The
			// take-picture case replaces it with a camera intent.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			switch (v.getId()) {
			case R.id.authentication_ll_card_1:

				isFrontCard = true;
				showPhotoSourcePopup();
				break;
			case R.id.authentication_ll_card_2:

				isFrontCard = false;
				showPhotoSourcePopup();
				break;
			case R.id.tv_take_picture:

				sourcePopup.dismiss();

				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// When external storage is available, the camera writes to photo.jpg there, which
				// onActivityResult reads back under request 107. Without it no output file is
				// given, and the result is handled only if that file already exists.
				if (AppUtils.isExternalStorageAvailable()) {
					File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				}

				// 107 and 111 must match the cases in onActivityResult, which route camera and
				// gallery results differently.
				startActivityForResult(intent, 107);
				break;
			case R.id.tv_select_picture:

				sourcePopup.dismiss();

				startActivityForResult(intent, 111);
				break;
			case R.id.tv_cancel:

				sourcePopup.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_verify:
				
				submitVerify();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// For the camera request, data is not checked. The image is handled when the capture
		// returns RESULT_OK and photo.jpg exists.
		case 107:
			try {
				File cameraFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
				if (resultCode == RESULT_OK && cameraFile.exists()) {
					handleSelectedImage(Uri.fromFile(cameraFile));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("实名认证", "拍照上传照片发生异常：" + e.getMessage());
			}
			break;
		case 111:

			// A gallery result needs both RESULT_OK and a non-null intent, because the chosen
			// image's Uri comes from data.getData().
			if (null != data && resultCode == RESULT_OK) {
				handleSelectedImage(data.getData());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择的照片
	 * 
	 * @param fileUri
	 */
	private void handleSelectedImage(Uri fileUri) {
		// The bitmap is decoded within screen dimensions and used only as a preview. If it is
		// null, nothing is shown or uploaded and the side's resource id keeps its previous value.
		Bitmap bitmap = AppUtils.decodeBitmapFromUri(context, fileUri, AppUtils.screenWidth, AppUtils.screenHeight);
		if (null != bitmap) {
			// The upload sends the file at this resolved path, not the decoded bitmap.
			String filePath = AppUtils.getFilePathFromUri(context, fileUri);
			if (isFrontCard) {
				frontCardLayout.setVisibility(View.GONE);
				frontCardUpload.setVisibility(View.VISIBLE);
				frontCardUpload.setImage(bitmap);
				// A new listener replaces the old one on each pick. A null result leaves
				// frontResourceId unchanged.
				frontCardUpload.setUploadListener(new ImageUploadView.UploadListener() {
					
					@Override
					public void onUploadSuccess(ImageUploadView imageUpload, ResourceResult data) {
						if(null != data){
							frontResourceId = data.getId();
						}
					}
					
					@Override
					public void onImageCleared(ImageUploadView imageUpload) {
						// Clearing brings back the placeholder slot and zeroes the id, so
						// submitVerify requires a new upload for this side.
						frontCardLayout.setVisibility(View.VISIBLE);
						frontCardUpload.setVisibility(View.GONE);
						frontResourceId = 0;
					}
				});
				File imageFile = new File(filePath);
				// Keeps the picked or captured file in place after the upload ends.
				frontCardUpload.setDeleteFileOnFinish(false);
				frontCardUpload.upload(4,2,0,imageFile,false);
			} else {
				// Mirrors the front branch using the back views and backResourceId.
				backCardLayout.setVisibility(View.GONE);
				backCardUpload.setVisibility(View.VISIBLE);
				backCardUpload.setImage(bitmap);
				backCardUpload.setUploadListener(new ImageUploadView.UploadListener() {
					
					@Override
					public void onUploadSuccess(ImageUploadView imageUpload, ResourceResult data) {
						if(null != data){
							backResourceId = data.getId();
						}
					}
					
					@Override
					public void onImageCleared(ImageUploadView imageUpload) {
						backCardLayout.setVisibility(View.VISIBLE);
						backCardUpload.setVisibility(View.GONE);
						backResourceId = 0;
					}
				});
				File imageFile = new File(filePath);
				backCardUpload.setDeleteFileOnFinish(false);
				backCardUpload.upload(4,2,0,imageFile,false);
			}
		}
	}
}
