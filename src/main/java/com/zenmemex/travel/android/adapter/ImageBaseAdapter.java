/*
 * Base class for adapters that show network images: it gives subclasses one display setup that
 * caches in memory and on disk, decodes as RGB_565 and shows none_img for an empty URI or a failed
 * load.
 */
package com.zenmemex.travel.android.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;

/**
 * 描述: 带网络图片加载器的适配器基类
 */
public abstract class ImageBaseAdapter extends BaseAdapter {

    //网络图片加载配置
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.none_img).showImageOnFail(R.drawable.none_img).build();
}
