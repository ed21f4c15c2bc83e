/*
 * Fills item_my_benefit rows from a list of BenefitResponse records: serial number, creation date,
 * logo, product name, state, sales occasion, ticket date, travel or check-in date and count. The
 * state label, with spaces removed, decides which of the cancel, ticket, booking and buy buttons
 * show and whether the dash line shows; the delete button is hidden in every state. Button presses
 * go to the BenefitActionListener set through setListener and are dropped while it is null. Rows
 * are reused through a holder in the view tag, so getView resets every field on each bind.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.BenefitResponse;

import java.util.Date;
import java.util.List;

public class BenefitAdapter extends ImageBaseAdapter {
	
	/**
	 * Holds a row's child views once they are found; stored as the row's tag and read back when
	 * the row is recycled.
	 */
	class BenefitViewHolder {
		TextView tvSerialNo;
		TextView tvCreateTime;
		ImageView ivLogo;
		TextView tvProductName;
		TextView tvState;
		TextView tvSalesOccasion;
		TextView tvDateTitle;
		TextView tvReserveStartTime;
		TextView tvTravelDate;
		TextView tvAmount;
		View lineDash;
		Button btnCancel;
		Button btnDelete;
		Button btnTicket;
		Button btnBooking;
		Button btnBuy;
	}
	
	private Context context;
	private List<BenefitResponse> benefits;
	private ForegroundColorSpan highlightSpan;
	private BenefitActionListener listener;
	
	/**
	 * The click handlers read this field at press time, so rows already on screen use a listener
	 * set later.
	 */
	public void setListener(BenefitActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the button presses. onBenefitCancel gets the record id and the row position,
	 * onBuyLinkClick gets only the out_buy_link string, and the other two get the whole record.
	 */
	public abstract static class BenefitActionListener {
		public abstract void onBenefitCancel(Long benefitId, int pos);
		public abstract void onBenefitBooking(BenefitResponse vo);
		public abstract void onBenefitTicket(BenefitResponse vo);
		public abstract void onBuyLinkClick(String buyUrl);
	}

	public BenefitAdapter(List<BenefitResponse> benefits, Context context) {
		this.context = context;
		// Sets up the shared ImageLoader with the default configuration before any row calls
		// displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		
		this.benefits = benefits;
		this.highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
	}
	
	@Override
	public int getCount() {
		return benefits.size();
	}

	@Override
	public Object getItem(int index) {
		return benefits.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BenefitViewHolder viewHolder;
        if (convertView == null) {
        	viewHolder = new BenefitViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_benefit, null);

            viewHolder.tvSerialNo = (TextView)convertView.findViewById(R.id.tv_benefit_no);
            viewHolder.tvCreateTime = (TextView)convertView.findViewById(R.id.tv_benefit_create_time);
            viewHolder.ivLogo = (ImageView)convertView.findViewById(R.id.iv_benefit_logo);
            viewHolder.tvProductName = (TextView)convertView.findViewById(R.id.tv_benefit_name);
            viewHolder.tvState = (TextView)convertView.findViewById(R.id.tv_state);
            viewHolder.tvSalesOccasion = (TextView) convertView.findViewById(R.id.tv_sales_occasion_name);
            viewHolder.tvDateTitle = (TextView)convertView.findViewById(R.id.tv_date_title);
            viewHolder.tvReserveStartTime = (TextView)convertView.findViewById(R.id.tv_reserve_start_time);
            viewHolder.tvTravelDate = (TextView)convertView.findViewById(R.id.tv_travel_date);
            viewHolder.tvAmount = (TextView)convertView.findViewById(R.id.tv_amount);
            viewHolder.lineDash = convertView.findViewById(R.id.line_dash);
            viewHolder.btnCancel = (Button)convertView.findViewById(R.id.btn_cancel);
        	viewHolder.btnDelete = (Button)convertView.findViewById(R.id.btn_del);
        	viewHolder.btnTicket = (Button)convertView.findViewById(R.id.btn_ticket);
        	viewHolder.btnBooking = (Button)convertView.findViewById(R.id.btn_booking);
        	viewHolder.btnBuy = (Button)convertView.findViewById(R.id.btn_buy);
        	
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (BenefitViewHolder)convertView.getTag();
        }
        
        final BenefitResponse benefit = benefits.get(position);
        viewHolder.tvSerialNo.setText(benefit.getSerial_no());
        Date date = new Date();
        // The create time is used as epoch milliseconds through Date.setTime and shown in
        // year-month-day form.
        date.setTime(benefit.getCreate_time());
        viewHolder.tvCreateTime.setText(AppUtils.formatDate(date, "yyyy-MM-dd"));
        if (StringUtils.isEmpty(benefit.getLogo_rsurl())) {
        	viewHolder.ivLogo.setImageResource(R.drawable.none_img);
        } else {
        	ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(benefit.getLogo_rsurl()), viewHolder.ivLogo,options);
        }
        viewHolder.tvProductName.setText(benefit.getProduct_name());
        viewHolder.tvState.setText((!benefit.getState_label().equals("")) ? benefit.getState_label() : "");
        
        // 销售产品名
        String salesOccasionName = benefit.getSales_occasion_name();
        // Any non-null name, even an empty one, makes the view visible again. A null name uses
        // INVISIBLE, which keeps the view's space in the layout.
        if (salesOccasionName != null) {
        	viewHolder.tvSalesOccasion.setVisibility(View.VISIBLE);
        	viewHolder.tvSalesOccasion.setText(salesOccasionName);
        } else {
        	viewHolder.tvSalesOccasion.setVisibility(View.INVISIBLE);
        	
        }
        // 获取领票时间
        Date reserveStartDate = new Date();
        reserveStartDate.setTime(benefit.getReserve_start_time());
        // Default ticket-date text; for the 已受理 and 待领票 states it is overwritten further down with
        // a 当天 suffix.
        viewHolder.tvReserveStartTime.setText("领票时间：" + AppUtils.formatDate(reserveStartDate, "yyyy-MM-dd"));
        // 出游日期
        Date tourDate = new Date();
        tourDate.setTime(benefit.getTour_date());
        viewHolder.tvTravelDate.setText(AppUtils.formatDate(tourDate, "yyyy-MM-dd"));
        // 出游数量(酒店的场合为间数)
        if ("hotel".equals(benefit.getBase_type())) {
        	// Hotel products label the date as the check-in date and count rooms with 间. Every
        	// other base type, null included, labels it as the travel date and counts with 张, so a
        	// count of 2 shows 2张.
        	viewHolder.tvDateTitle.setText("入住日期：");
        	viewHolder.tvAmount.setText(benefit.getBs_product_count() + "间");
        }
        else {
        	viewHolder.tvDateTitle.setText("出游日期：");
        	viewHolder.tvAmount.setText(benefit.getBs_product_count() + "张");
        }
        
        // 按钮显示控制
        String stateLabel = benefit.getState_label().replace(" ", "");
        // Labels are compared with all spaces stripped, so "待 领票" still matches 待领票. Every branch
        // sets all six views, because a recycled row keeps whatever visibility its previous item
        // left. 已受理 shows cancel and buy.
        if (stateLabel.equals("已受理")) {
        	viewHolder.btnCancel.setVisibility(View.VISIBLE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.GONE);
        	viewHolder.btnBooking.setVisibility(View.GONE);
        	viewHolder.btnBuy.setVisibility(View.VISIBLE);
        	viewHolder.lineDash.setVisibility(View.VISIBLE);
        }
        else if (stateLabel.equals("待领票")) {
        	// 待领票 shows cancel, ticket and buy.
        	viewHolder.btnCancel.setVisibility(View.VISIBLE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.VISIBLE);
        	viewHolder.btnBooking.setVisibility(View.GONE);
        	viewHolder.btnBuy.setVisibility(View.VISIBLE);
        	viewHolder.lineDash.setVisibility(View.VISIBLE);
        }
        else if (stateLabel.equals("已过期")) {
        	// 已过期 shows only booking, as does 已取消 below.
        	viewHolder.btnCancel.setVisibility(View.GONE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.GONE);
        	viewHolder.btnBooking.setVisibility(View.VISIBLE);
        	viewHolder.btnBuy.setVisibility(View.GONE);
        	viewHolder.lineDash.setVisibility(View.VISIBLE);
        }
        else if (stateLabel.equals("待出游") || stateLabel.equals("已出游")) {
        	// 待出游 and 已出游 show only buy.
        	viewHolder.btnCancel.setVisibility(View.GONE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.GONE);
        	viewHolder.btnBooking.setVisibility(View.GONE);
        	viewHolder.btnBuy.setVisibility(View.VISIBLE);
        	viewHolder.lineDash.setVisibility(View.VISIBLE);
        }
        else if (stateLabel.equals("已取消")) {
        	viewHolder.btnCancel.setVisibility(View.GONE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.GONE);
        	viewHolder.btnBooking.setVisibility(View.VISIBLE);
        	viewHolder.btnBuy.setVisibility(View.GONE);
        	viewHolder.lineDash.setVisibility(View.VISIBLE);
        }
        else {
        	// Any other label, including an empty one, hides every button and the dash line.
        	viewHolder.btnCancel.setVisibility(View.GONE);
        	viewHolder.btnDelete.setVisibility(View.GONE);
        	viewHolder.btnTicket.setVisibility(View.GONE);
        	viewHolder.btnBooking.setVisibility(View.GONE);
        	viewHolder.btnBuy.setVisibility(View.GONE);
        	viewHolder.lineDash.setVisibility(View.GONE);
        }
        
        // 特殊处理(已受理・待领票)
        if (stateLabel.equals("已受理") || stateLabel.equals("待领票")) {
        	// Runs after the default text is set, so only these two states get the 当天 suffix,
        	// giving 领票时间：, then the formatted date, then 当天.
        	viewHolder.tvReserveStartTime.setText("领票时间：" + AppUtils.formatDate(reserveStartDate, "yyyy-MM-dd") + "当天");
        }
        
        // 取消
        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Handlers are replaced on every bind, so they capture the benefit and position of
				// the item now shown, not those of the row's earlier item.
				if (listener != null) {
					listener.onBenefitCancel(benefit.getId(), position);
				}
			}
		});
        
        // 预订
        viewHolder.btnBooking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBenefitBooking(benefit);
				}
			}
		});
        
        // 领票
        viewHolder.btnTicket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBenefitTicket(benefit);
				}
			}
		});
        
        // 购票
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBuyLinkClick(benefit.getOut_buy_link());
				}
			}
		});

        return convertView;
	}

}
