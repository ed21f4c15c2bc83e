package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.travel.android.R;

public class ToastUtils {
	
	/**
	 * 创建一个Toast提示框
	 * 
	 * @param context
	 * @param text  提示文字
	 * @param imgId 图标资源，0 表示不显示图标
	 */
	public static void showToast(Context context, String text, int imgId) {
		// The context must be an Activity, because it is cast to get the inflater and the llToast
		// root.
		text = text == null ? "" : text;
		LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
		View mToastView = layoutInflater.inflate(R.layout.view_toast, (ViewGroup) ((Activity) context).findViewById(R.id.llToast));
		// Passing 0 hides the icon view, and any other value is used as its image resource.
		if (imgId != 0) {
			ImageView imageView = (ImageView) mToastView.findViewById(R.id.tvImageToast);
			imageView.setImageResource(imgId);
		} else {
			mToastView.findViewById(R.id.tvImageToast).setVisibility(View.GONE);
		}
		
		TextView tvTextToast = (TextView) mToastView.findViewById(R.id.tvTextToast);
		tvTextToast.setText(text);
		
		// The toast shows the inflated custom view for the short duration.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mToastView);
		toast.show();
	}
	
	public static void showToast(Context context, String text) {
		showToast(context, text, 0);
	}
	
}
