/*
 * Binds ChildColumnResponse themes to item_more_theme rows that show only each column name,
 * reusing recycled rows through a holder kept in the view tag. The adapter keeps the list it is
 * given rather than a copy, so changes to that list appear once the list is refreshed.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.List;

/**
 * 更多页面主题列表适配器
 */
public class ThemeListAdapter extends BaseAdapter {

    private List<ChildColumnResponse> themes;
    private Context context;


    public ThemeListAdapter(Context context,List<ChildColumnResponse> themes){
        this.context = context;
        this.themes = themes;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        if(null == convertView){
            holder = new ThemeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_theme, null);
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.ll);
            holder.title = (TextView)convertView.findViewById(R.id.tv_theme);
            convertView.setTag(holder);
        }else{
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // Every bind rewrites the title, so a recycled row never keeps the previous theme.
        holder.title.setText(themes.get(position).getColumn_name());
        return convertView;
    }

    class ThemeViewHolder{
        /**
         * Looked up and cached, but not changed while binding.
         */
        RelativeLayout layout;
        TextView title;
    }
}
