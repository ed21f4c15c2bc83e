/*
 * Shows time-limited ActivityProductResult items, each with a logo, name, price, a purchase button
 * and a TimeDownV6 countdown. The countdown's layout, text size and three state messages are set
 * once per inflated view. On every bind the adapter resets the state listener, computes the
 * current server time for that row, starts the countdown if it is not running and replaces the
 * button's click handler. State changes go to the single StateListener passed in, with a flag
 * telling whether buying is possible.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.TimeDownV6;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.ActivityProductResult;
import com.zenmemex.travel.android.vo.ProductsResult;

import java.util.Date;
import java.util.List;

/**
 * 限时商品列表适配器
 */
public class FlashSaleAdapter extends ImageBaseAdapter {
	private Context context;
	private List<ActivityProductResult> activityProducts;
	/**
	 * Reference server time; each row subtracts its own diff from it to get the time fed to its
	 * countdown.
	 */
	private Date serverTime;
	/**
	 * Optional callback; when it is null, state changes are dropped.
	 */
	private StateListener stateListener;

	public FlashSaleAdapter(Context context, List<ActivityProductResult> activityProducts, Date serverTime, StateListener stateListener) {
		this.context = context;
		this.activityProducts = activityProducts;
		this.serverTime = serverTime;
		this.stateListener = stateListener;
	}

	@Override
	public int getCount() {
		return activityProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return activityProducts.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_flash_sale_product, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.iv_product_logo);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_product_price);
			holder.seckillButton = (Button) convertView
					.findViewById(R.id.btn_seckill_order);
			// 时间控件
			holder.countDown = (TimeDownV6) convertView
					.findViewById(R.id.td_time_down);
			holder.countDown
					.setLayout(R.layout.view_time_down_in_main);
			holder.countDown.setMessageSize(AppUtils.spToPx(context, 12));
			holder.countDown.setIsDoingMsg("距结束仅剩");
			holder.countDown.setIsNotBeginMsg("距离开始");
			holder.countDown.setIsEndMsg("本场已结束");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ActivityProductResult activityProduct = activityProducts
				.get(position);
		// 秒杀商品
			String url = activityProduct.getLogo_rsurl();
			if (StringUtils.isEmpty(url)) {
				holder.logo.setImageResource(R.drawable.none_img);
			} else {
				ImageLoader.getInstance().displayImage(AppUtils.toHttpUrl(url),
						holder.logo, options);
			}

			holder.name.setText(activityProduct.getProduct_name());
			holder.price.setText("" + activityProduct.getSale_price());
			// isBuy is true only when the new state is IS_DOING.
			holder.countDown.setView(holder.seckillButton);
			holder.countDown
					.setOnStateListener(new TimeDownV6.StateChangeListener() {
						@Override
						public void onStateChanged(
								com.zenmemex.travel.android.common.TimeDownV6.State currentState,
								View view) {
							if (stateListener != null)
								stateListener.onStateChanged(view, currentState == com.zenmemex.travel.android.common.TimeDownV6.State.IS_DOING);
						}
					});
			// E.g. a serverTime of 10,000 ms and a diff of 2,000 ms give 8,000 ms, which
			// updateCountdown receives together with the next seckill start and end times.
			Date serverCurrent = new Date(serverTime.getTime()
					- activityProduct.getDiff());
			Date startTime = activityProduct.getNext_seckill_start_time();
			Date endTime = activityProduct.getNext_seckill_end_time();
			holder.countDown
					.updateCountdown(serverCurrent, startTime, endTime);
			// run() is called only when the countdown is not already running, so rebinding a
			// recycled row updates its times without calling run again.
			if (!holder.countDown.isRunning()) {
				holder.countDown.run();
			}

			// The handler is set anew on each bind so that it captures this position's
			// activityProduct.
			holder.seckillButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityProduct != null) {
						String skuIds = activityProduct.getSku_ids();
						long id = activityProduct.getId();
						String base_type = activityProduct.getBase_type();
						// The detail page gets a bare ProductsResult holding only id and
						// base_type; the SKU ids and AppConfig.panicActivityId travel as intent
						// extras.
						ProductsResult product = new ProductsResult();
						product.setId(id);
						product.setBase_type(base_type);

						Intent intent = new Intent();
						intent.putExtra("sku_ids", skuIds);
						intent.putExtra("activity_id", AppConfig.panicActivityId);
						AppUtils.openProductDetailWithIntent(intent, context, product);
					}
				}
			});

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView name;
		TextView price;
		Button seckillButton;
		TimeDownV6 countDown;
	}

	/**
	 * 状态改变监听器
	 */
	public static abstract class StateListener {
		/**
		 * 状态改变时调用
		 *
		 * @param countdownView
		 *            秒杀控件
		 * @param isBuy
		 *            当且仅当正在秒杀时才能够购买
		 */
		public abstract void onStateChanged(View countdownView, boolean isBuy);
	}
}
