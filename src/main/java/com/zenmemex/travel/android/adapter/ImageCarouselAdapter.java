/*
 * Shows a list of image paths as square thumbnails a quarter of the screen wide, with a 6dp right
 * margin after each but the last. getView2, an override from AbstractItemAdapter, uses the context
 * and items list held there. The thumbnail views are built in code instead of being inflated. Each
 * path loads through the ImageLoader singleton with the options built in the constructor.
 */
package com.zenmemex.travel.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;

import java.util.List;

public class ImageCarouselAdapter extends AbstractItemAdapter {
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private int margin;
	
	class CarouselViewHolder {
		ImageView image;
	}
	
	public ImageCarouselAdapter(Context context, List items, ImageLoader imageLoader) {
		super(context, items);
		
		margin = AppUtils.dpToPx(context, 6);
		this.imageLoader = imageLoader;
		
		// Thumbnails are cached in memory and on disk and decoded as RGB_565. An empty or failing
		// URL shows noneimg_yuan.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.noneimg_yuan)
		.showImageOnFail(R.drawable.noneimg_yuan)
		.build();
	}	

	@SuppressLint("InflateParams")
	@Override
	public View getView2(int position, View convertView, ViewGroup parent) {
		CarouselViewHolder viewHolder;
		
        if (convertView == null) {
        	viewHolder = new CarouselViewHolder();
            convertView = createImageView();
            
            viewHolder.image = (ImageView)convertView;
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (CarouselViewHolder)convertView.getTag();
        }
        
        // The cast relies on the LinearLayout params set in createImageView. The margin is reset
        // on each bind because a recycled view may have held the last item before; with 5 items,
        // only position 4 gets 0.
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams)viewHolder.image.getLayoutParams();
        if (position == items.size() - 1) {
        	imageParams.rightMargin = 0;
        } else {
        	imageParams.rightMargin = margin;
        }
        viewHolder.image.setLayoutParams(imageParams);
        
        // Every item is cast to String; any other element type throws ClassCastException here.
        String imageUrl = (String)items.get(position);
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(imageUrl), viewHolder.image, displayOptions);
        
		return convertView;
	}
	
	private ImageView createImageView() {
		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ivLP.rightMargin = margin;
		// Both sizes override MATCH_PARENT with a quarter of the screen width, for example 270px
		// square on a 1080px-wide screen.
		ivLP.width = AppUtils.screenWidth / 4;
		ivLP.height = AppUtils.screenWidth / 4;
		iv.setLayoutParams(ivLP);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

}
