/*
 * A full-width bottom sheet that offers six share targets in a grid and reports a tapped icon to
 * the ShareItemListener. The constructor fills the items list in display order, hands it to
 * ShareAdapter, and sets the animation style and a transparent background. A touch released above
 * the sheet's inner layout closes it through dismissIfShowing. platform is the only ShareItem
 * field that is public outside this class. The host window's alpha is left unchanged.
 */
package com.zenmemex.travel.android.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享popupWindow弹出层
 *
 */
public class SharePopupWindow  extends PopupWindow{

    View contentView = null;
    private MyGridView gridView;
    private ShareItemListener listener;
    private ShareAdapter adapter;

    /**
     * 第三方平台
     */
    private List<ShareItem> items = new ArrayList<ShareItem>();

    public SharePopupWindow(final Activity context){
        super(context);
        contentView = View.inflate(context, R.layout.popup_share, null);
        gridView = (MyGridView) contentView.findViewById(R.id.popup_share_mygridview);

        //微信朋友圈
        ShareItem item=new ShareItem();
        item.title="朋友圈";
        item.iconResId=R.string.ico_friends;
        // Platform strings are what a listener receives in ShareItem.platform. Color is a
        // "#rrggbb" string parsed by Color.parseColor on every bind, so a malformed value throws
        // when the row is bound.
        item.platform= "WechatMoments";
        item.color = "#0ec1a1";
        items.add(item);
        //微信好友
        item=new ShareItem();
        item.title="微信好友";
        item.iconResId=R.string.ico_wechat;
        item.platform= "Wechat";
        item.color= "#12cb4a";
        items.add(item);
        //QQ好友
        item=new ShareItem();
        item.title="QQ";
        item.iconResId=R.string.ico_qq;
        item.platform= "QQ";
        item.color= "#13c7ee";
        items.add(item);
        //QQ空间
        item=new ShareItem();
        item.title="QQ空间";
        item.iconResId=R.string.ico_space;
        item.platform= "QZONE";
        item.color= "#f1ab15";
        items.add(item);
        //新浪微博
        item=new ShareItem();
        item.title="新浪";
        item.iconResId=R.string.ico_sina;
        item.platform= "sina";
        item.color= "#ee3a1c";
        items.add(item);

        item=new ShareItem();
        item.title="其他";
        item.iconResId=R.string.ico_more;
        item.platform= "qita";
        item.color= "#999999";
        items.add(item);

        // The adapter gets this same list, so the order of the six adds above is the grid order.
        adapter = new ShareAdapter(context, items);
        gridView.setAdapter(adapter);

        this.setContentView(contentView);
        //设置布局参数
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupWindowAnimation);
        // ColorDrawable(0x00) is fully transparent, so only the inflated layout is seen over the
        // screen.
        ColorDrawable cl = new ColorDrawable(0x00);
        this.setBackgroundDrawable(cl);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of popup_share_ll is read at touch time in contentView coordinates, the
                // same frame as event.getY. A release above it, in the empty strip, dismisses.
                int top = contentView.findViewById(R.id.popup_share_ll).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismissIfShowing();
                    }
                }
                // Returning true for every event consumes all touches that reach the content view,
                // including ACTION_DOWN, so the rest of the gesture keeps arriving here.
                return true;
            }
        });
    }
    //关闭提示窗口
    public void dismissIfShowing() {
        // The isShowing check makes repeated calls harmless.
        if (this != null && this.isShowing()) {
            this.dismiss();
        }
    }
    public void setShareListener(ShareItemListener listener){
        this.listener = listener;
    }

    public interface ShareItemListener{
        public void onShareItemClick(ShareItem item);
    }

    /**
     * The adapter reads the outer listener field at click time, so a listener set after the popup
     * is built still takes effect.
     */
    class ShareAdapter extends BaseAdapter {
        public Context context;
        public List<ShareItem> items;

        public ShareAdapter(Context context, List<ShareItem> items){
            super();
            this.context = context;
            this.items = items;
        }



        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShareViewHolder holder;
            if(convertView==null){
                convertView = View.inflate(context, R.layout.item_share, null);
                holder=new ShareViewHolder();
                holder.iconView = (MyTextView) convertView.findViewById(R.id.item_share_iv_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_share_tv_name);
                //绑定控件
                convertView.setTag(holder);
            }else{
                holder= (ShareViewHolder) convertView.getTag();
            }

            final ShareItem item = items.get(position);
            //初始化数据
            holder.iconView.setText(context.getResources().getString(item.iconResId));
            holder.iconView.setTextColor(Color.parseColor(item.color));
            holder.nameView.setText(item.title);

            // Only the icon is clickable, not the name. The click listener is replaced on each
            // bind, so a recycled view reports the item at its current position.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) listener.onShareItemClick(item);
                }
            });

            return convertView;
        }
    }

    /**
     * Data holder for one grid entry. title, iconResId and color are private but still readable by
     * the enclosing popup's adapter.
     */
    public class ShareItem{
        private String title;
        private int iconResId;
        public String platform;
        private String color;
    }

    static class ShareViewHolder{
        MyTextView iconView;
        TextView nameView;
    }
}
