/*
 * Shows group tours as rows with a logo, name, group size, price and state label, plus share and
 * detail buttons. getView reuses a cached holder, then rebinds both click listeners to the tour at
 * that position, so a recycled row always acts on its current tour. The share button hands the
 * tour's link, name and logo to the hosting screen. The detail button opens the detail screen with
 * the tour's id and view link. The context passed in is used both for inflation and as the screen
 * that receives these calls.
 */
package com.zenmemex.travel.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.PackageTourDetailActivity;
import com.zenmemex.travel.android.activity.ShareDetailActivity;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.PackageTourResult;

import java.util.List;

/**
 * Images are loaded with the options field inherited from ImageBaseAdapter.
 */
public class PackageTourAdapter extends ImageBaseAdapter {

    class PackageTourViewHolder {
        ImageView logo;
        TextView name;
        TextView people;
        LinearLayout priceLayout;
        TextView price;
        TextView status;
        Button shareButton;
        Button detailButton;
    }

    /**
     * Must be the hosting activity: the share handler casts it to ShareDetailActivity, and the
     * detail handler casts it to Activity.
     */
    private Context context;

    private List<PackageTourResult> packages;

    public PackageTourAdapter(Context context, List<PackageTourResult> packages) {
        super();
        this.context = context;
        this.packages = packages;

    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PackageTourViewHolder pHolder;
        // Only a fresh row has its views looked up; a recycled row gets them back from its tag.
        if (view == null) {
            pHolder = new PackageTourViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_package_tour, null);
            pHolder.logo = (ImageView) view
                    .findViewById(R.id.item_package_tour_iv_logo);
            pHolder.name = (TextView) view
                    .findViewById(R.id.item_package_tour_tv_name);
            pHolder.people = (TextView) view
                    .findViewById(R.id.item_package_tour_tv_people);
            pHolder.priceLayout = (LinearLayout) view
                    .findViewById(R.id.item_package_tour_ll_price);
            pHolder.price = (TextView) view
                    .findViewById(R.id.item_package_tour_tv_price);
            pHolder.status = (TextView) view
                    .findViewById(R.id.item_package_tour_tv_status);
            pHolder.shareButton = (Button) view
                    .findViewById(R.id.item_package_tour_btn_share);
            pHolder.detailButton = (Button) view
                    .findViewById(R.id.item_package_tour_btn_detail);

            view.setTag(pHolder);
        } else {
            pHolder = (PackageTourViewHolder) view.getTag();
        }

       // Declared final so that the listeners below refer to this position's tour, even after the
       // row is recycled for another position.
       final PackageTourResult tour =  packages.get(position);
        pHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null text fields become empty strings before sharing, and the product name
                // serves as both title and description. The id has no such guard and must be
                // present.
                String url = tour.getView_url() == null ? "" : tour.getView_url();
                String title = tour.getProduct_name() == null ? "" : tour.getProduct_name();
                String descr = tour.getProduct_name() == null ? "" : tour.getProduct_name();
                String picUrl = tour.getLogo_rsurl() == null ? "" : tour.getLogo_rsurl();
                String id = tour.getId().toString();
                ((ShareDetailActivity)context).showShareMenuWithImage(url,title,descr,picUrl,id);
            }
        });

        pHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PackageTourDetailActivity.class);
                // The detail screen receives the id as a string plus the view link, which may be
                // null.
                intent.putExtra("id",tour.getId().toString());
                intent.putExtra("view_url",tour.getView_url());
                ((Activity)context).startActivity(intent);
            }
        });

        String logo = packages.get(position).getLogo_rsurl();
        // A missing logo falls back to the bundled placeholder image; otherwise the URL passes
        // through AppUtils.resizeImageUrl before loading.
        if(StringUtils.isEmpty(logo)){
            pHolder.logo.setImageResource(R.drawable.none_img);
        }else{
            logo = AppUtils.resizeImageUrl(logo);
            ImageLoader.getInstance().displayImage(logo,pHolder.logo,options);
        }

        pHolder.name.setText(packages.get(position).getProduct_name());
        Integer num = packages.get(position).getSetup_group_number();
        // A group size of 12 gives "12人团"; a null size leaves the label empty.
        String people = num  == null ? "" : num + "人团";
        pHolder.people.setText(people);
        // The whole price block is hidden when there is no group price and shown again otherwise,
        // because rows are reused.
        if(packages.get(position).getGroup_price() != null){
            pHolder.priceLayout.setVisibility(View.VISIBLE);
            pHolder.price.setText(packages.get(position).getGroup_price().toString());
        }else{
            pHolder.priceLayout.setVisibility(View.GONE);
        }
        pHolder.status.setText(packages.get(position).getState_label());

        return view;
    }
}
