/*
 * Displays VIP activities as banner images sized from the screen width, and shows an ended mask
 * over activities whose end time has passed.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivelor.luc.view.LCountImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ActivityResult;

import java.util.Date;
import java.util.List;

public class VipActivityAdapter extends ImageBaseAdapter {
    private List<ActivityResult> results;
    private Context context;
    /**
     * Computed once in the constructor and used both for the image view's height and for the
     * resized banner URL.
     */
    private int imageWidth, imageHeight;

    public VipActivityAdapter(Context context, List<ActivityResult> results) {
        this.context = context;
        this.results = results;
        // Width is 448/480 of the screen and height is 0.462 of that width, in integer arithmetic:
        // a 1080-pixel screen gives 1080*448/480 = 1008 and 1008*462/1000 = 465.
        imageWidth = AppUtils.screenWidth * 448 / 480;
        imageHeight = imageWidth * 462 / 1000;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_activity, null);
            vh.image = convertView.findViewById(R.id.iv_logo);
            vh.endedMask = convertView.findViewById(R.id.rl_jieshu);
            // Only the height is forced, and it is set once per inflated row because recycled rows
            // keep it.
            vh.image.getLayoutParams().height = imageHeight;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ActivityResult singleActivity = results.get(position);
        // The image is requested at the same width and height the view uses.
        String imgUrl = AppUtils.resizeImageUrl(singleActivity.getBanner_rsurl(), imageWidth, imageHeight);
        ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(imgUrl), vh.image, options);
        if (singleActivity.getEnd_time() != null) {
            // The end time is compared with the current time at bind time, so an activity that
            // ends while visible shows the mask only after its row is bound again.
            if (singleActivity.getEnd_time().before(new Date())) {
                vh.endedMask.setVisibility(View.VISIBLE);
            } else {
                vh.endedMask.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        LCountImageView image;
        RelativeLayout endedMask;
    }
}
