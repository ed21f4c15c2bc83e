/*
 * Shows the user's themes as rows and supports an editing mode in which each row gets a delete
 * button and one row can be marked and moved. startEditing turns editing on, tells the
 * ThemeActionListener once on that change and marks a position. moveItem reorders the backing list
 * in place and keeps the mark on the moved item, while clearSelection drops the mark. Each of
 * these refreshes the list, and getView draws the marked row as an invisible, empty slot.
 * Deletions are only reported to the listener, which decides what happens to the list.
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
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.vo.ChildColumnResponse;

import java.util.List;

/**
 * 我的主题 适配器
 */
public class MyThemeAdapter extends BaseAdapter {

    /**
     * Index of the marked row, or -1 when none is marked.
     */
    private int selectedPosition = -1; //编辑list中某一项
    private boolean editing; //是否是编辑状态
    private List<ChildColumnResponse> themes;
    private ThemeActionListener listener;
    private Context context;

    public MyThemeAdapter(Context context, List<ChildColumnResponse> themes,ThemeActionListener listener) {
        this.context = context;
        this.themes = themes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    public ChildColumnResponse getChild(int position){
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyThemeViewHolder holder;
        if (null == convertView) {
            holder = new MyThemeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_theme, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.ll);
            holder.title = (TextView) convertView.findViewById(R.id.tv_theme);
            holder.deleteButton = (MyTextView) convertView.findViewById(R.id.mtv_del);
            convertView.setTag(holder);
        } else {
            holder = (MyThemeAdapter.MyThemeViewHolder) convertView.getTag();
        }
        // The marked row keeps its space but is made invisible with empty text; other rows show
        // the column name.
        if (position != selectedPosition) {
            holder.layout.setVisibility(View.VISIBLE);
            holder.title.setText(themes.get(position).getColumn_name());
        } else {
            holder.layout.setVisibility(View.INVISIBLE);

            holder.title.setText("");
        }
        holder.title.setId(position);
        // The delete handler captures position, so it is reattached on every bind; when not
        // editing the button is only hidden.
        if (editing) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != listener){
                        listener.onThemeDelete(themes.get(position));
                    }
                }
            });
        }else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Calls onEditStateChanged(true) only on the call that turns editing on; later calls only move
     * the mark.
     */
    public void startEditing(int position){
        if(!editing){
            editing = true;
            if(null != listener){
                listener.onEditStateChanged(true);
            }
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }
    public void clearSelection() {
        selectedPosition =  -1;
        notifyDataSetChanged();
    }
    /**
     * Moves the item at oldPosition to newPosition. Example with [A,B,C,D,E], moving 1 to 3: B is
     * inserted at 4, giving [A,B,C,D,B,E], then index 1 is removed, giving [A,C,D,B,E]. Moving 3
     * to 1: D is inserted at 1, shifting the old D to 4, which is then removed, giving
     * [A,D,B,C,E]. Equal positions leave the list unchanged.
     */
    public void moveItem(int oldPosition,int newPosition) {
        if (oldPosition < newPosition) {
            themes.add(newPosition+1, getChild(oldPosition));
            this.themes.remove(oldPosition);
        } else if (oldPosition > newPosition) {
            themes.add(newPosition, getChild(oldPosition));
            this.themes.remove(oldPosition+1);
        }
        selectedPosition = newPosition;
        notifyDataSetChanged();
    }
    public boolean isEditing(){
        return this.editing;
    }
    /**
     * Unlike startEditing, this sets the flag without calling the listener or refreshing the list.
     */
    public void setEditing(boolean editing){
        this.editing = editing;
    }

    public static abstract class ThemeActionListener{
        public abstract void onThemeDelete(ChildColumnResponse theme);//删除掉某一主题
        public abstract void onEditStateChanged(boolean editing);//编辑状态改变了
    }

    class MyThemeViewHolder {
        RelativeLayout layout;
        TextView title;
        MyTextView deleteButton;
    }
}
