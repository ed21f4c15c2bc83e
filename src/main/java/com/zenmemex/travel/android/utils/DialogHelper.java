/*
 * Builds the app's custom alert dialogs and decides whether the current member may book a product.
 * checkReservationAccess reads membership and verification state from ApplicationWeekend and, when
 * access is refused, opens one of the VIP dialogs with a message and an optional follow-up Intent.
 * Every dialog is shown first, and then the window's content is replaced with an app layout whose
 * views get texts and click listeners. Each button dismisses its own dialog.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.MemberRealnameVerifyActivity;
import com.zenmemex.travel.android.navigation.VariantHelper;
import com.zenmemex.travel.android.vo.MemberInfoMode;

/** 
 * @ClassName: DialogHelper 
 * @Description: 共享弹窗管理
 */
public class DialogHelper {
	/**
	 * This shows the VIP prompt with a confirm action. Confirm starts the given intent, or the VIP
	 * screen when the intent is null, and then dismisses.
	 */
	public static  void showVipDialog(final Activity activity, String title, final Intent intent) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window wind = dialog.getWindow();
		// show() must come before setContentView, because showing an AlertDialog installs its own
		// layout into the window and would replace a view set earlier.
		dialog.show();
		wind.setContentView(R.layout.view_join_vip_dialog);
		TextView tv_content = (TextView) wind.findViewById(R.id.tv_content);
		tv_content.setText(title == null ? "" : title);
		// 取消按钮
		TextView tv_cancel = (TextView) wind.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// 确定按钮
		TextView tv_sure = (TextView) wind.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(intent != null) {
					activity.startActivity(intent);
				} else {
					VariantHelper.startVipActivity(activity);
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Same layout as the three-argument version, but both buttons only dismiss, so the message is
	 * purely informational.
	 */
	public static void showVipDialog(final Activity activity, String title) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		Window wind = dialog.getWindow();
		dialog.show();
		wind.setContentView(R.layout.view_join_vip_dialog);
		TextView tv_content = (TextView) wind.findViewById(R.id.tv_content);
		tv_content.setText(title == null ? "" : title);
		// 取消按钮
		TextView tv_cancel = (TextView) wind.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// 确定按钮
		TextView tv_sure = (TextView) wind.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	// 验证预定按钮权限
	public static boolean checkReservationAccess(Activity activity, int prodcutLevel) {
		// The member is dereferenced only in the 21/22 branch, and only after isVipMember() is
		// true, because of short-circuit evaluation.
		MemberInfoMode memberMode = ApplicationWeekend.getCurrentMember();
		// Level 1 requires VIP only. Levels 21 and 22 require VIP plus certification. Any other
		// level falls through and is allowed.
		if (1 == prodcutLevel) { // 仅限VIP会员
			if (ApplicationWeekend.isVipMember()) {
				return true;
			} else {
				String description = "该产品须是VIP会员方可预定";
				showVipDialog(activity, description + "\n立即加入VIP?", null);
				return false;
			}
		} else if (21 == prodcutLevel || 22 == prodcutLevel) { // 需要认证
			// A VIP member whose is_certified is 1 passes. A non-VIP member gets the join-VIP
			// prompt before certification is ever checked.
			if (ApplicationWeekend.isVipMember() && memberMode.getIs_certified().intValue() == 1) {
				return true;
			} else if (!ApplicationWeekend.isVipMember()) {
				String description = "该产品须是VIP会员方可预定";
				showVipDialog(activity, description + "\n立即加入VIP?", null);
				return false;
			} else if (1 != memberMode.getIs_certified().intValue()) {
				String description = "该产品须实名认证后方可预定";
				// 未认证
				if (memberMode.getReal_state() != null && memberMode.getReal_state().intValue() == 0) { // 有申请认证
					showVipDialog(activity, description + "\n认证审核中");
				} else if (memberMode.getReal_state() != null
						&& memberMode.getReal_state().intValue() == -50) { // 被拒绝
					showVipDialog(activity, description + "\n审核不通过，请重新认证", new Intent(activity, MemberRealnameVerifyActivity.class));
				} else {
					showVipDialog(activity, description + "\n立即验证?", new Intent(activity, MemberRealnameVerifyActivity.class));
				}
				return false;
			}
		}
		// This is reached for levels other than 1, 21 and 22, and cannot be reached from the 21/22
		// branch, because its three conditions cover every case.
		return true;
	}
	
	/**
	 * @Title: showWarmPromptDialog 
	 * @Description: 退出提示去支付弹窗
	 * @param @param activity
	 * @return void
	 */
	public static void showWarmPromptDialog(final Activity activity) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_dialog);

		View tv_update_title = window
				.findViewById(R.id.tv_update_title);
		tv_update_title.setVisibility(View.GONE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dlg_title);
		tv_title.setText(activity.getResources().getString(R.string.dialog_warm_prompt));
		TextView tv_content = (TextView) window.findViewById(R.id.tv_dlg_content);
		tv_content.setText(activity.getResources().getString(R.string.dialog_content_continue));

		// The view with id tv_dlg_cancel carries the "continue" text here. Clicking it dismisses
		// the dialog and finishes the activity.
		TextView yes = (TextView) window.findViewById(R.id.tv_dlg_cancel);
		yes.setText(activity.getResources().getString(R.string.dialog_continue));
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		// The view with id tv_dlg_sure carries the cancel text here and only dismisses, which
		// keeps the user on the activity.
		TextView no = (TextView) window.findViewById(R.id.tv_dlg_sure);
		no.setText(activity.getResources().getString(R.string.dialog_cancel));
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * This receives true when the user picks the settings button and false for cancel.
	 */
	public interface PermissionCallback {
		void onResult(boolean ok);
	}
	/** 
	 * @Title: showPermissionDialog 
	 * @Description: 权限申请
	 * @param @param context
	 * @param @param content
	 * @param @param callback
	 * @return void
	 */
	public static void showPermissionDialog(Context context, String content, final PermissionCallback callback) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.view_dialog);
		
		View tv_update_title = window.findViewById(R.id.tv_update_title);
		tv_update_title.setVisibility(View.GONE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_dlg_title);
		tv_title.setText("权限申请");
		TextView tv_content = (TextView) window.findViewById(R.id.tv_dlg_content);
		tv_content.setText(content);
		TextView yes = (TextView) window.findViewById(R.id.tv_dlg_cancel);
		yes.setText("取消");
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					// The callback runs before dismiss, so it sees the dialog still showing.
					callback.onResult(false);
				}
				dialog.dismiss();
			}
		});
		TextView no = (TextView) window.findViewById(R.id.tv_dlg_sure);
		no.setText("设置");
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.onResult(true);
				}
				dialog.dismiss();
			}
		});
	}
   
}
