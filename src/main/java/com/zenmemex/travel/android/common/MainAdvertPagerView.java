/*
 * Builds a horizontal row of advert items from a list of AdvertResult. Each item is inflated from
 * a layout, sized to a fifth of the screen width and filled with the advert's text and a 44 dp
 * thumbnail. When a listener is given, a tap reports the item's index and advert. All items are
 * built once, in the constructor.
 */
package com.zenmemex.travel.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.AdvertResult;

import java.util.ArrayList;
import java.util.List;

public class MainAdvertPagerView extends LinearLayout {

	private List<AdvertResult> adverts;

	private ImageLoader imageLoader;

	private OnItemClickListener itemClickListener;

	private DisplayImageOptions imageOptions;

	private int thumbSize;// 缩放图片大小

	public MainAdvertPagerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	public MainAdvertPagerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainAdvertPagerView(Context context, List<AdvertResult> adverts,
			ImageLoader imageLoader, OnItemClickListener itemClickListener) {
		super(context);

		this.adverts = adverts;
		this.imageLoader = imageLoader;
		this.itemClickListener = itemClickListener;

		initViews(context);

	}

	@SuppressLint("InflateParams")
	private void initViews(Context context) {

		setOrientation(HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The constructors that take attributes never set adverts, so they reach this point with
		// null and build an empty row.
		if (adverts == null) {
			adverts = new ArrayList<AdvertResult>();
		}

		// 图片加载的参数
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.noneimg_yuan)
				.showImageOnFail(R.drawable.noneimg_yuan).build();

		// Thumbnail edge length in pixels, passed as both width and height to resizeImageUrl to
		// get a square image URL.
		thumbSize = AppUtils.dpToPx(context, 44);

		AdvertResult advert = null;
		LinearLayout pagerItem = null;
		ImageView pic = null;
		TextView advertText = null;

		LayoutInflater inflater = LayoutInflater.from(context);

		for (int i = 0; i < adverts.size(); i++) {
			pagerItem = (LinearLayout) inflater.inflate(
					R.layout.item_main_advert, null);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The width is fixed at AppUtils.screenWidth / 5, replacing WRAP_CONTENT, so five
			// items span one screen width.
			param.width = AppUtils.screenWidth / 5;
			pagerItem.setLayoutParams(param);

			// 图片
			pic = (ImageView) pagerItem.findViewById(R.id.iv_pic);

			advertText = (TextView) pagerItem.findViewById(R.id.tv_advert);

			advert = adverts.get(i);

			advertText.setText(advert.getContent());

			// 缩放图片url地址
			String picUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(),
					thumbSize, thumbSize);
			// 图片
			ImageLoader.getInstance().displayImage(picUrl, pic, imageOptions);

			// 点击事件
			if (itemClickListener != null) {
				// Attached only when a listener was passed in. Each handler keeps its own index
				// and advert, so the callback knows which item was tapped.
				pagerItem.setOnClickListener(new ClickListener(i, advert));
			}

			addView(pagerItem);
		}

	}

	class ClickListener implements OnClickListener {
		private int position;

		private AdvertResult advert;

		public ClickListener(int position, AdvertResult advert) {
			this.position = position;
			this.advert = advert;
		}

		public void onClick(View v) {

			if (itemClickListener != null) {

				itemClickListener.onClick(v, this.position, this.advert);
			}

		}
	}

	public interface OnItemClickListener {
		public void onClick(View view, int index, Object item);
	}

}
