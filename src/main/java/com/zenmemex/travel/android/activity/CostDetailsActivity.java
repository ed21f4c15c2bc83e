/*
 * Shows the cost breakdown of an order that the launching Intent passes as a serialized
 * OrderGetResult under the key "orderResult". loadCostDetails fills in the total, hides the coin
 * discount row when the discount is absent or zero, and inflates one row per cost item. If the
 * extra is missing, a toast is shown and the layout's fields stay unfilled.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.OrderGetResult;

import java.util.List;

/**
 * Title:订单：费用明细</p>
 */
public class CostDetailsActivity extends DetailActivity {

	OrderGetResult orderResult = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_details);
		loadCostDetails();
	}
	
	/**
	 * 加载费用明细数据
	 */
	private void loadCostDetails() {
		setTitle("费用明细");
		
		// A missing extra yields null, which the check below turns into a toast and an early
		// return.
		orderResult = (OrderGetResult) getIntent().getSerializableExtra("orderResult");
		if(orderResult == null) {
			ToastUtils.showToast(context, "暂无数据！");
			return;
		}
		
		//总费用
		((TextView) findViewById(R.id.tv_total_price))
				.setText(orderResult.getPay_price() == null 
						? ""
						: orderResult.getPay_price().toString());
		
		//优币抵用
		TextView tv_discount_coin = (TextView) findViewById(R.id.tv_discount_coin);
		// The check uses the integer part, so a discount of 0.5 gives intValue 0 and hides the
		// whole row, the same as null.
		if(orderResult.getDiscount_price() == null || orderResult.getDiscount_price().intValue() == 0) {
			findViewById(R.id.ll_discount_coin).setVisibility(View.GONE);
		} else {
			tv_discount_coin.setText(orderResult.getDiscount_price().toString());
		}
		
		//费用明细
		List<OrderGetResult.CostDetail> costs = orderResult.getCosts();
		// A null or empty cost list leaves the container exactly as the layout defines it.
		if(costs != null && costs.size() > 0) {
			LinearLayout ll_cost_details = (LinearLayout) findViewById(R.id.ll_cost_details);
			// Removes any children the layout already holds, so only the order's items are listed.
			ll_cost_details.removeAllViews();
			
			OrderGetResult.CostDetail costDetail = null;
			for(int i = 0, len = costs.size();i < len;i++) {
				costDetail = costs.get(i);
				View view = LayoutInflater.from(context).inflate(R.layout.item_upgrade, null);
				TextView tv_cost_name = (TextView) view.findViewById(R.id.tv_cost_name);
				TextView tv_cost_type_label = (TextView) view.findViewById(R.id.tv_cost_type_label);
				TextView tv_cost_count = (TextView) view.findViewById(R.id.tv_cost_count);
				TextView tv_cost_price = (TextView) view.findViewById(R.id.tv_cost_price);
				
				// The first row hides its view_space spacer, so gaps appear only between items and
				// not above the first one.
				if(i == 0) {
					view.findViewById(R.id.view_space).setVisibility(View.GONE);
				}
				
				tv_cost_name.setText(costDetail.getCost_name());
				tv_cost_type_label.setText(costDetail.getCost_type_label());
				// A count of 2 renders as "x2人"; a null count leaves the field blank instead of
				// printing "xnull人".
				tv_cost_count.setText(costDetail.getCost_count() == null 
						? ""
						: "x" + costDetail.getCost_count() + "人");
				tv_cost_price.setText(costDetail.getCost_price() == null
						? ""
						: costDetail.getCost_price().toString());
				
				ll_cost_details.addView(view);
			}
			
		}
	}
}
