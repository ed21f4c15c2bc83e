/*
 * Binds a list of AdvertResult entries to rows that each show an image, a content line and a
 * description line. The constructor fixes one image size for every row from the screen width.
 * getView applies that size to each newly inflated ImageView and reuses it when requesting resized
 * network images. displayType is set once per adapter and decides whether each advert's file_rsurl
 * is read as a local drawable id or as an image URL.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.AdvertResult;

import java.util.List;

/**
 * 类名：AdvertAdapter
 * <br/>
 * 功能：
 *      服务项目列表适配器
 * <br/>
 */
public class AdvertAdapter extends BaseAdapter {
    /**
     * Mode values that getView compares against displayType; with any other value the image is
     * left untouched, so a recycled row keeps its previous picture.
     */
    private final static int TYPE_RESOURCE_ID = 2;                          // 本地图片
    private final static int TYPE_IMAGE_URL = 4;                            // 网络图片
    private List<AdvertResult> adverts;                                     // 广告列表
    private Context context;
    private int displayType;
    private int itemWidth;
    private int itemHeight;
    private DisplayImageOptions displayOptions;

    public AdvertAdapter(Context context, List<AdvertResult> adverts, int displayType) {
        this.adverts = adverts;
        this.context = context;
        this.displayType = displayType;

        // Shared by every network load: cached in memory and on disk, decoded as RGB_565, with the
        // same placeholder for an empty URL and for a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.noneimg_yuan)
                .showImageOnFail(R.drawable.noneimg_yuan)
                .build();

        // Screen width minus 80dp, split five ways; e.g. a 1080px screen where 80dp is 240px gives
        // 840 / 5 = 168px, which computeScaledSize then turns into the width and height pair
        // stored below.
        itemWidth = AppUtils.screenWidth - AppUtils.dpToPx(context, 80);
        itemWidth /= 5;
        int[] sizes = AppUtils.computeScaledSize(AppUtils.screenWidth, itemWidth, 1, 1);
        itemWidth = sizes[0];
        itemHeight = sizes[1];
    }

    @Override
    public int getCount() {
        return adverts.size();
    }

    @Override
    public Object getItem(int position) {
        return adverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_advert_v6, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.describe = (TextView) convertView.findViewById(R.id.tv_desc);
            // Size is set only when the view is first inflated; recycled views keep it because
            // every row uses the same itemWidth and itemHeight.
            holder.image.getLayoutParams().width = itemWidth;
            holder.image.getLayoutParams().height = itemHeight;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdvertResult advert = adverts.get(position);
        holder.content.setText(advert.getContent() == null ? "" : advert.getContent());
        holder.describe.setText(advert.getDescribe() == null ? "" : advert.getDescribe());

        if (displayType == TYPE_RESOURCE_ID) {
            // In resource mode file_rsurl must hold the drawable id as decimal text, because it is
            // parsed with Integer.parseInt.
            holder.image.setImageResource(Integer.parseInt(advert.getFile_rsurl()));
        } else if (displayType == TYPE_IMAGE_URL) {
            String imageUrl = AppUtils.resizeImageUrl(advert.getFile_rsurl(), itemWidth, itemHeight);
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, displayOptions);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView content;
        TextView describe;
    }
}
