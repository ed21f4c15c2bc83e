/*
 * Shows a product SKU's flash-sale activity in one of two panels: a live-sale panel with price,
 * period, rules and a remaining-time line, or a countdown panel driven by a TimeDownV6 timer. The
 * views are inflated once by initView from the constructors, and each setSku call rebuilds their
 * state from the SKU's activity list in updateActivities. A registered SeckillStateListener is
 * told 1 when a live sale is shown and 0 otherwise. A tap on the countdown panel restarts the
 * hosting activity class with the product id, activity id and SKU id as extras.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.vo.ProductActivity;
import com.zenmemex.travel.android.vo.product.ProductSku;

import java.util.Date;
import java.util.List;

/**
 * 商品中的秒杀view
 */
public class ProductSeckillViewV6 extends FrameLayout implements
		View.OnClickListener {

	private Context seckillContext;
	private RelativeLayout seckillLayout;
	private TextView activityPrice;
	/**
	 * Countdown widget for an activity that is not running; it also holds the activity id that
	 * onClick reads back.
	 */
	private TimeDownV6 timeDown;

	private LinearLayout seckillingLayout;
	private RelativeLayout priceTimeLayout;
	private TextView seckillingTimeDown;
	private TextView activityTypeLabel;
	private TextView activityingPrice;
	private TextView activityingTime;
	private TextView activityingDesc;

	private FrameLayout progressLayout;
	/***已秒杀数量的进度条**/
	private ProgressBar progressBar;
	private TextView seckillNumText;
	
	/**
	 * Set only by setSku; updateActivities reads it without a null check, so setSku must be given
	 * a non-null SKU.
	 */
	private ProductSku sku;
	private long productId;
	/**
	 * Only one listener is kept; a later registration replaces the earlier one.
	 */
	private SeckillStateListener listener;

	private void initView(Context context) {
		this.seckillContext = context;
		// Inflated with attachToRoot false so the layout root is returned, then attached
		// explicitly by the addView call below.
		FrameLayout v = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.view_seckill_in_product_v6, this, false);

		seckillLayout = (RelativeLayout) v.findViewById(R.id.rl_seckill_view);
		seckillLayout.setOnClickListener(this);
		activityPrice = (TextView) v.findViewById(R.id.tv_activity_price);
		timeDown = (TimeDownV6) v.findViewById(R.id.td_time_down);

		seckillingLayout = (LinearLayout) v.findViewById(R.id.ll_seckilling);
		priceTimeLayout = (RelativeLayout) v
				.findViewById(R.id.rl_seckill_price_time);
		seckillingTimeDown = (TextView) v
				.findViewById(R.id.tv_seckilling_timedown);
		activityTypeLabel = (TextView) v.findViewById(R.id.tv_activity_type);
		activityingPrice = (TextView) v.findViewById(R.id.tv_activiting_price);
		activityingTime = (TextView) v.findViewById(R.id.tv_activiting_time);
		activityingDesc = (TextView) v.findViewById(R.id.tv_activiting_desc);
		// Messages the timer shows while running, before start and after end.
		timeDown.setIsDoingMsg("距结束仅剩");
		timeDown.setIsNotBeginMsg("距离开始");
		timeDown.setIsEndMsg("本场已结束");
		
		addView(v);

		progressLayout = (FrameLayout) v.findViewById(R.id.fl_seckill_progress);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_seckilled);
		seckillNumText = (TextView) v.findViewById(R.id.tv_seckill_num);
	}

	/**
	 * Hides the whole view when there are no activities. Otherwise it walks every activity and
	 * configures the shared child views for each type 31, 32 or 34 entry. Every matching entry
	 * overwrites the same views and listener state, so the last matching one in the list decides
	 * what is shown.
	 */
	private void updateActivities() {
		List<ProductActivity> activitys = sku.getActivitys();
		// An empty or missing list hides this view and reports state 0 before returning.
		if (activitys == null || activitys.size() == 0) {
			setVisibility(View.GONE);
			if (listener != null) {
				listener.onSeckillStateChanged(0);
			}
			return;
		} else {
			setVisibility(View.VISIBLE);
		}

		for (int i = 0; activitys != null && i < activitys.size(); i++) {
			ProductActivity productActivity = activitys.get(i);
			// Only types 31, 32 and 34 configure the panels. Type 33 hides both panels and reports
			// 0. Any other type is skipped without touching the views.
			if (!("31".equals(String.valueOf(productActivity.getType())))
					&& !("32".equals(String.valueOf(productActivity.getType())))
					&& !("34".equals(String.valueOf(productActivity.getType())))) {
				if ("33".equals(String.valueOf(productActivity.getType()))) {
					seckillLayout.setVisibility(View.GONE);
					seckillingLayout.setVisibility(View.GONE);
					if (listener != null) {
						listener.onSeckillStateChanged(0);
					}
				}
				continue;
			} else {
				// do_activity == 1 selects the live-sale panel and state 1; any other value
				// selects the countdown panel and state 0.
				if (productActivity.getDo_activity() == 1) {
					if (listener != null) {
						listener.onSeckillStateChanged(1);
					}
					if ("31".equals(String.valueOf(productActivity.getType()))) {
						priceTimeLayout
								.setBackgroundResource(R.drawable.img_qianggou_bg);
						activityTypeLabel.setText("抢购价：");
						progressLayout.setVisibility(View.GONE);
					} else if ("32".equals(String.valueOf(productActivity
							.getType()))) {
						priceTimeLayout
								.setBackgroundResource(R.drawable.img_miaosha_bg);
						activityTypeLabel.setText("秒杀价：");
						progressLayout.setVisibility(View.GONE);
					} else {
						priceTimeLayout
								.setBackgroundResource(R.drawable.img_miaosha_bg);
						activityTypeLabel.setText("秒杀团：");
						// The progress bar appears only when both counts are positive. For
						// example, total 100 and quota 30 set max 100, progress 70 and the text
						// "已秒杀70件".
						if (sku.getTotal_count() > 0
								&& sku.getQuota_count() > 0) {
							progressLayout.setVisibility(View.VISIBLE);
							progressBar.setMax(sku.getTotal_count());
							progressBar.setProgress(sku.getTotal_count()
									- sku.getQuota_count());
							seckillNumText.setText("已秒杀"
									+ (sku.getTotal_count() - sku
											.getQuota_count()) + "件");
						} else {
							progressLayout.setVisibility(View.GONE);
						}
					}

					seckillLayout.setVisibility(View.GONE);
					seckillingLayout.setVisibility(View.VISIBLE);
					if (productActivity.getActivity_price() == null) {
						activityingPrice
								.setText(getResources().getString(
										R.string.product_no_price));
					} else {
						activityingPrice.setText(productActivity
								.getActivity_price().toString());
					}

					if (productActivity.getSeckill_start_time() != null
							&& productActivity.getSeckill_end_time() != null) {
						activityingTime.setVisibility(View.VISIBLE);
						activityingTime.setText("活动时间："
								+ AppUtils.formatDate(
										productActivity.getSeckill_start_time(),
										"MM月dd日 HH:mm")
								+ " - "
								+ AppUtils.formatDate(
										productActivity.getSeckill_end_time(),
										"MM月dd日 HH:mm"));
					} else {
						activityingTime.setVisibility(View.GONE);
					}

					if (productActivity.getActivity_rule() == null) {
						activityingDesc.setVisibility(View.GONE);
					} else {
						activityingDesc.setVisibility(View.VISIBLE);
						activityingDesc.setText(AppUtils
								.stripHtmlTags(productActivity
										.getActivity_rule()));
					}

					// The current time is shifted back by the activity's diff, so the comparisons
					// below use that corrected clock.
					Date now = new Date(new Date().getTime()
							- productActivity.getDiff());
					Date time_type_start = productActivity
							.getSeckill_start_time();
					Date time_type_end = productActivity.getSeckill_end_time();

					String timeDownText = "";
					// Before start, the gap is split into whole days, leftover hours and leftover
					// minutes. For example, 90,061,000 ms gives 1 day, 25−24 = 1 hour and
					// 1501−1440−60 = 1 minute, so the text is "1天1小时1分钟 后开始". Zero days or hours
					// are omitted, but minutes always appear.
					if (time_type_start != null
							&& now.before(time_type_start)) {
						long restTime = time_type_start.getTime() - now.getTime();
						long nresday = restTime / (1000 * 60 * 60 * 24);
						long nhour = restTime / (1000 * 60 * 60) - 24
								* nresday;
						long nmin = restTime / (60 * 1000) - 24 * 60
								* nresday - 60 * nhour;
						String hourText = nhour > 0 ? nhour + "小时" : "";
						String dayText = nresday > 0 ? nresday + "天" : "";
						timeDownText = dayText + hourText + nmin + "分钟 后开始";
					} else if (time_type_end != null
							&& !now.after(time_type_end)
							&& time_type_start != null
							&& !now.before(time_type_start)) {
						// Inside the start..end window, both ends inclusive, the same split is
						// applied to the time left until the end.
						long restTime = time_type_end.getTime() - now.getTime();
						long nresday = restTime / (1000 * 60 * 60 * 24);
						long nhour = restTime / (1000 * 60 * 60) - 24
								* nresday;
						long nmin = restTime / (60 * 1000) - 24 * 60
								* nresday - 60 * nhour;
						String hourText = nhour > 0 ? nhour + "小时" : "";
						String dayText = nresday > 0 ? nresday + "天" : "";
						timeDownText = dayText + hourText + nmin + "分钟 后结束";
					} else if (time_type_end != null
							&& now.after(time_type_end)) {
						// After the end, this fixed text contains no space, so no colour span is
						// applied; if no branch matches, the text stays empty.
						timeDownText = "本次抢购已结束";
					}
					SpannableString styledTimeDownText = new SpannableString(
							timeDownText);
					// Colours everything before the first space, which is the day/hour/minute
					// figure, leaving the trailing "后开始" or "后结束" in the default colour.
					if (timeDownText.indexOf(" ") != -1) {
						styledTimeDownText.setSpan(new ForegroundColorSpan(
								Color.parseColor("#F7FF74")), 0,
								timeDownText.indexOf(" "),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					seckillingTimeDown.setText(styledTimeDownText);
				} else {
					// 显示秒杀倒计时信息
					seckillLayout.setVisibility(View.VISIBLE);
					seckillingLayout.setVisibility(View.GONE);
					// Stored on the timer so onClick can pass it as the activity_id extra.
					timeDown.setActivityId(productActivity.getActivity_id());

					Date now = new Date(new Date().getTime()
							- productActivity.getDiff());
					Date time_type_start = productActivity
							.getSeckill_start_time();
					Date time_type_end = productActivity.getSeckill_end_time();
					timeDown.updateCountdown(now, time_type_start, time_type_end);
					// Starts the timer only when it is not already running, so repeated setSku
					// calls do not start a second run.
					if (!timeDown.isRunning()) {
						timeDown.run();
					}
					if (listener != null) {
						listener.onSeckillStateChanged(0);
					}
					if (productActivity.getActivity_price() == null) {
						activityPrice.setText(getResources().getString(
								R.string.product_no_price));
					} else {
						activityPrice.setText(productActivity
								.getActivity_price().toString());
					}
				}
			}
		}
	}

	/***对外只提供 一个 临听对象 **/
	public void setOnSeckillViewListener(SeckillStateListener listener){
		this.listener=listener;
	}

	/**
	 * Every call re-runs updateActivities and may notify the listener again.
	 */
	public void setSku(ProductSku sku) {
		this.sku = sku;
		updateActivities();
	}

	/**
	 * Only read by onClick; it does not refresh the display.
	 */
	public void setProductId(long productId) {
		this.productId = productId;
	}

	public ProductSeckillViewV6(Context context) {
		super(context);

		initView(context);
	}

	public ProductSeckillViewV6(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public ProductSeckillViewV6(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	@Override
	public void onClick(View v) {
		// Only the countdown panel has this listener. The activity id is added only when it is
		// positive, and the SKU id only after setSku has been called.
		switch (v.getId()) {
		case R.id.rl_seckill_view:
			Intent intent = new Intent();
			intent.setClass(getContext(), getContext().getClass());
			intent.putExtra("productId", productId);

			if (timeDown.getActivityId() > 0) {
				intent.putExtra("activity_id", timeDown.getActivityId());
			}
			if (sku != null) {
				intent.putExtra("sku_ids", sku.getId() + "");
			}

			getContext().startActivity(intent);
			break;
		}
	}
	/***对外 监听**/
	public interface SeckillStateListener{
		/**
		 * Receives 1 when a live-sale panel is shown and 0 when the view is hidden, type 33 is
		 * seen or a countdown is shown.
		 */
		void onSeckillStateChanged(int state);
	}
}
