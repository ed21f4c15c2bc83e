/*
 * Turns a list of adverts into a page indicator with one image page per advert, and forwards page
 * clicks to a subclass. setAdvertData stores the adverts, takes each one's file URL in order, and
 * passes the URLs to setupLayoutByImageUrl. That method builds one screen-wide, center-cropped
 * ImageView per URL and has the image loader fill it asynchronously. Because pages are built in
 * the same order as the adverts, a click at a page position is looked up directly in the stored
 * advert list.
 */
package com.zenmemex.travel.android.common.mygallery;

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

public abstract class MyNetworkImageIndicatorView extends MyImageIndicatorView {
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;
    /**
     * Starts empty and is replaced by each setAdvertData call; the click listener indexes it by
     * page position.
     */
    private List<AdvertResult> advertResults = new ArrayList<AdvertResult>();
    private List<UrlMappingVo> urlMappingVos;

    public MyNetworkImageIndicatorView(Context context) {
        super(context);
        // Both constructors install the advert click listener, so every instance forwards page
        // clicks to onAdvertClick.
        setupClickListener();
    }

    public MyNetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnItemClickListener(new AdvertItemClickListener());
    }


    public void setImageLoader(ImageLoader loader, DisplayImageOptions options) {
        imageLoader = loader;
        displayOptions = options;
    }

    public void setupLayoutByImageUrl(List<String> imageUrlList) {
        // A null list is rejected, while an empty list hides the view instead.
        if (null == imageUrlList) {
            throw new NullPointerException();
        }

        final int imageCount = imageUrlList.size();
        if (imageCount > 0) {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }

            // setup with image urls.
            getViewList().clear();
            // Width and height come from the screen width and a 1000×515 ratio; size[1] sets the
            // page height and both values size the requested image URL.
            int[] size = AppUtils.computeScaledSize(AppUtils.screenWidth, AppUtils.screenWidth, 1000, 515);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(AppUtils.screenWidth, size[1]);
            for (int i = 0; i < imageCount; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);

                String url = AppUtils.resizeImageUrl(imageUrlList.get(i), (float) size[0], (float) size[1]);
                ImageLoader.getInstance().displayImage(url, imageView, displayOptions);

                addViewItem(imageView);
            }
        } else {
            // With no images the view list is dropped and the view is collapsed with GONE.
            setViewList(null);
            setVisibility(View.GONE);
        }
    }


    public List<AdvertResult> getContentVos_() {
        return advertResults;
    }

    public void setAdvertData(List<AdvertResult> contentVos, List<UrlMappingVo> urlMappingVos) {
        this.advertResults = contentVos;
        this.urlMappingVos = urlMappingVos;

        List<String> imgUrls = new ArrayList<>();
        // A null advert list yields no URLs, so the view ends up hidden.
        for (int i = 0; contentVos != null && i < contentVos.size(); i++) {
            imgUrls.add(contentVos.get(i).getFile_rsurl());
        }
        setupLayoutByImageUrl(imgUrls);
        show();
    }

    /**
     * Called when an advertisement was clicked.
     */
    public abstract void onAdvertClick(AdvertResult advertResult);

    class AdvertItemClickListener implements ItemClickListener {
        AdvertResult advert;

        @Override
        public void onItemClick(View view, int position) {
            // Position i maps to advert i because setAdvertData built page i from advert i; null
            // entries are ignored.
            this.advert = advertResults.get(position);
            if (null != advert) {
                onAdvertClick(advert);
            }
        }
    }

}
