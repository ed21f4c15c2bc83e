/*
 * Shows a drop-down list of partners to pick from, with the currently selected one drawn in green.
 * The constructor builds the list through the inner adapter and wires the item click. That click
 * either just closes the popup or hands the picked partner to the listener set by
 * setPartnerSelectListener and then closes. Each overridden show method dims the host window to
 * 0.75 alpha before showing, and dismiss restores it to 1.0, so every opening path pairs with the
 * same reset.
 */
package com.zenmemex.travel.android.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.LoginResult;

import java.util.List;

/**
 * 合作商选择列表弹出层
 */
public class PartnerListPopupWindow extends PopupWindow
{
    /**
     * Passed to AppUtils.setWindowAlpha on show and dismiss, and used by the adapter to inflate
     * rows and read colors.
     */
    private Context context;
    private View contentView;
    private PartnerSelectListener listener;// 合作商选择回调接口对象

    /**
     * 适用于从合作商列表中选择合作商
     * @param selectedPartnerId 当前选中的合作商
     */
    @SuppressLint("InflateParams")
    public PartnerListPopupWindow(Context context, final List<LoginResult.PartnerType> partners, final Long selectedPartnerId){
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_member_center_partner_list, null);

        // 初始化合作商列表
        ListView lv_partner = (ListView) contentView.findViewById(R.id.lv_partner);
        PartnerAdapter adapter = new PartnerAdapter(partners, selectedPartnerId);
        lv_partner.setAdapter(adapter);
        lv_partner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes without a callback when no partner is selected, when the tapped
                // row has no id, or when its id equals the selected one. For example, with 7
                // selected, tapping 7 only closes.
                if (selectedPartnerId == null// 选择当前合作商时只关闭弹出层
                    || partners.get(position).getPartner_id() == null
                    || selectedPartnerId.longValue() == partners.get(position).getPartner_id()){
                    dismiss();
                }
                else{
                    // With no listener set, tapping a different partner does nothing and the popup
                    // stays open. With one set, the callback runs before dismiss.
                    if (listener != null){
                        listener.onPartnerSelected(partners.get(position));// 回调通知
                        dismiss();
                    }
                }
            }
        });

        setContentView(contentView);
        // Width is two thirds of AppUtils.screenWidth in integer math, so 1080 px gives 720. The
        // adapter gives each row the same width.
        setWidth(AppUtils.screenWidth * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
        setFocusable(true);// 设置弹出窗体可点击
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));// 实例化一个ColorDrawable颜色为透明
        // With focus and a non-null background, this lets a touch outside the popup dismiss it.
        // That goes through the overridden dismiss, so the window alpha is restored.
        setOutsideTouchable(true);
    }

    @Override
    public void showAsDropDown(View anchor)
    {
        // Alpha is lowered before showing. Every overridden show path does the same, so dismiss
        // can always reset it to 1.0.
        AppUtils.setWindowAlpha(context, 0.75f);
        super.showAsDropDown(anchor);
    }
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
    {
        AppUtils.setWindowAlpha(context, 0.75f);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y){
        AppUtils.setWindowAlpha(context, 0.75f);
        super.showAtLocation(anchor, gravity, x, y);
    }

    @Override
    public void dismiss(){
        // Full opacity returns after the window is gone, whether it closed from an item click or
        // an outside touch.
        super.dismiss();
        AppUtils.setWindowAlpha(context, 1.0f);
    }

    /**
     * 合作商选择回调接口
     */
    public interface PartnerSelectListener{
        void onPartnerSelected(LoginResult.PartnerType partner);
    }
    public void setPartnerSelectListener(PartnerSelectListener listener){
        this.listener = listener;
    }

    /**
     * Binds each partner to a centered text row. It keeps its own references to the list and
     * selected id given at construction, so later changes to the selection are not reflected.
     */
    class PartnerAdapter extends BaseAdapter{
        private List<LoginResult.PartnerType> partners;
        private Long selectedPartnerId;
        public PartnerAdapter(List<LoginResult.PartnerType> partners, Long selectedPartnerId){
            this.partners = partners;
            this.selectedPartnerId = selectedPartnerId;
        }
        @Override
        public int getCount() {
            return partners.size();
        }

        @Override
        public Object getItem(int position) {
            return partners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PartnerViewHolder vh;
            if (convertView == null) {
                vh = new PartnerViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_textview_in_center, parent, false);
                // The cast holds because inflating with the ListView as parent, but not attached,
                // gives the row layout params generated by that list.
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.width = AppUtils.screenWidth * 2 / 3;
                convertView.setLayoutParams(params);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_partner_name);
                convertView.setTag(vh);
            }
            else{
                vh = (PartnerViewHolder) convertView.getTag();
            }

            LoginResult.PartnerType partner = partners.get(position);
            vh.nameView.setText(partner.getPartner_name());
            // 选中状态
            if (partner.getPartner_id() != null && selectedPartnerId != null && partner.getPartner_id().longValue() == selectedPartnerId.longValue()){
                vh.nameView.setTextColor(context.getResources().getColor(R.color.green));
            }
            else{
                vh.nameView.setTextColor(context.getResources().getColor(R.color.black));
            }
            return convertView;
        }
        class PartnerViewHolder{// 复用item时保存的控件
            TextView nameView;// 合作商名字
        }
    }
}
