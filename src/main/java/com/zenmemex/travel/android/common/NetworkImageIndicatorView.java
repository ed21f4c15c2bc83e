/*
 * An ImageIndicatorView whose pages are images loaded from URLs with Universal Image Loader and
 * whose clicks map back to advert records. setAdverts stores the adverts, takes one file URL from
 * each in order and hands them to setupLayoutByImageUrl. That method rebuilds the page views, or
 * hides the view when there are none. Because pages and adverts share the same order,
 * ItemClickListener can resolve a clicked position to its AdvertResult and pass it to the
 * subclass's onAdvertClick.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.AdvertResult;
import com.zenmemex.travel.android.vo.UrlMappingVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：ImageIndicatorView子类 为了从网络加载广告图片
 */
public abstract class NetworkImageIndicatorView extends ImageIndicatorView {

    private List<UrlMappingVo> urlMappings;
    /**
     * Starts empty and is replaced by setAdverts; clicked positions index into it.
     */
    private List<AdvertResult> advertResults = new ArrayList<AdvertResult>();
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;

    public NetworkImageIndicatorView(Context context) {
        super(context);
        initItemClickListener();
    }

    public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemClickListener();
    }
    private void initItemClickListener() {
        setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements OnItemClickListener {

        AdvertResult clickedAdvert;
        @Override
        public void onItemClick(View v, int position) {
            // The position matches the advert index because setAdverts adds one page per advert in
            // list order; null entries are not reported.
            clickedAdvert = advertResults.get(position);
            if (clickedAdvert != null) {
                onAdvertClick(clickedAdvert);
            }
        }

    }

    public abstract void onAdvertClick(AdvertResult clickedAdvert);
    /**
     * The options are read when pages are built, so only later calls to setAdverts or
     * setupLayoutByImageUrl use them.
     */
    public void setImageLoader(ImageLoader imageLoader,DisplayImageOptions displayImageOptions){
        this.imageLoader = imageLoader;
        this.displayOptions = displayImageOptions;
    }
    public void setupLayoutByImageUrl(List<String> contentUrl) {
        if (contentUrl == null) {
            throw new NullPointerException();
        }
        ImageView imageView;
        int size = contentUrl.size();
        if (size > 0) {
            // Non-empty input makes a hidden view visible again and replaces all previous pages.
            if(getVisibility() == ImageIndicatorView.GONE){
                setVisibility(ImageIndicatorView.VISIBLE);
            }
            getViewList().clear();
            // All pages share one LayoutParams sized from the screen width, and each URL is
            // rewritten to request that same pixel size.
            int[] scaledSize = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 1000, 538);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(scaledSize[0], scaledSize[1]);
            for (int index = 0; index < size; index++) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(layoutParam);
                String imageUrl = AppUtils.resizeImageUrl(contentUrl.get(index),(float) scaledSize[0],(float) scaledSize[1]);
                ImageLoader.getInstance().displayImage(imageUrl,imageView,displayOptions);
                addViewItem(imageView);
            }
        } else {
            // Empty input drops the page list and hides the whole view.
            setViewList(null);
            setVisibility(ImageIndicatorView.GONE);
        }
    }

    public List<AdvertResult> getContentVos_(){
        return advertResults;
    }

    public void setAdverts(List<AdvertResult> advertResults,final List<UrlMappingVo> urlMappings){
        this.advertResults = advertResults;
        this.urlMappings = urlMappings;
        List<String> imgUrl = new ArrayList<String>();
        // A null list yields no URLs, so the view is hidden, yet show is still called afterwards.
        for(int i=0;advertResults != null && i<advertResults.size();i++) {
            imgUrl.add(advertResults.get(i).getFile_rsurl());
        }
        setupLayoutByImageUrl(imgUrl);
        show();
    }
}
