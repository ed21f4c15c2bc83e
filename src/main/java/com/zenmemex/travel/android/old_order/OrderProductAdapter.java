/*
 * Binds TradeOldResult rows to item_order_subitem views. It reads the list passed to its
 * constructor directly, so callers change that list and then call notifyDataSetChanged. Row views
 * are recycled through a ViewHolder stored as the view's tag. Each row shows a logo or
 * placeholder, the trade number, state text, price, the name with a colored prefix, and a type
 * label.
 */
package com.zenmemex.travel.android.old_order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ImageBaseAdapter;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class OrderProductAdapter extends ImageBaseAdapter {

	private Context context;
	private List<TradeOldResult> trades;
	private ForegroundColorSpan span;
	/**
	 * The prefix colored by span ahead of each trade name; it is only ever the empty string here,
	 * so the span covers zero characters.
	 */
	private String orderTypeStr = "";
	public OrderProductAdapter(List<TradeOldResult> trades, Context context) {
		this.context = context;
		// Each construction initializes the shared ImageLoader singleton with the default
		// configuration for this context.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		this.trades = trades;
		span=new ForegroundColorSpan(context.getResources().getColor(R.color.red));
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they carry no link to the trade itself.
		return position;
	}

	@Override
	@SuppressLint("UseValueOf")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
				R.layout.item_order_subitem, null);
			
			holder.tvTradeNo=(TextView) convertView.findViewById(R.id.tv_trade_no);
			holder.tvTradeType=(TextView) convertView.findViewById(R.id.tv_trade_type); 
			holder.ivLogo=(ImageView) convertView.findViewById(R.id.iv_trade_logo); 
			holder.tvTradeName=(TextView) convertView.findViewById(R.id.tv_trade_name);
			holder.tvMemberState=(TextView) convertView.findViewById(R.id.tv_member_state_str); 
			holder.tvTotalPrice=(TextView) convertView.findViewById(R.id.tv_total_price); 
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		TradeOldResult bean=trades.get(position);
		if (StringUtils.isEmpty(bean.getTrade_logo())) {
			holder.ivLogo.setImageResource(R.drawable.none_img);
		} else {
		// The image address is the result of formatRating on the logo followed by the logo itself;
		// options is not declared in this class.
		ImageLoader.getInstance().displayImage(AppUtils.formatRating(bean.getTrade_logo())+bean.getTrade_logo(),holder.ivLogo, options);
		}
		
		holder.tvMemberState.setText(bean.getState_str()); 
		holder.tvTradeNo.setText(bean.getTrade_no()); 
		// prefer the paid price, fall back to the total price
		BigDecimal price_bdc;
		price_bdc=bean.getPay_price();
		if (price_bdc==null) {
			price_bdc=bean.getTotal_price()==null?null:bean.getTotal_price();
		} 
		// When both the paid and total prices are null, the price text is set to the empty string.
		holder.tvTotalPrice.setText(price_bdc==null?"":price_bdc.toString()); 

		
		SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(orderTypeStr.concat(bean.getTrade_name()));
		spannableStringBuilder.setSpan(span, 0, orderTypeStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.tvTradeName.setText(spannableStringBuilder);  
		// Only types 1 and 2 set a label; any other type leaves the text view as it was.
		switch (bean.getTrade_type()) {
		case 1:
			holder.tvTradeType.setText("自助游"); 
			break;
		case 2:
			holder.tvTradeType.setText("跟团游");
			break;
		default:
			break;
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView tvTradeNo;
		TextView tvTradeType;
		ImageView ivLogo;
		TextView tvTradeName;
		TextView tvMemberState;
		TextView tvTotalPrice;
	}
	

}
