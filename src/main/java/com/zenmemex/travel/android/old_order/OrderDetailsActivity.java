/*
 * Shows the details of one trade. On create it checks for a session, reads the trade id and the
 * caller tag from the intent, binds views, then posts a circle.trade.get request. On success the
 * parsed trade fills the header, the product block and one inflated card per order, and the
 * order's base type chooses the card layout. Small listener classes toggle the card sections and
 * swap an arrow glyph. The bottom buttons either pay or cancel. The fields trades, payPrice,
 * isFirst and isCanel carry state between the load, the card builders and the listeners, so
 * setViewData must run before any button or detail click.
 */
package com.zenmemex.travel.android.old_order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.activity.CostDetailsActivity;
import com.zenmemex.travel.android.activity.DetailActivity;
import com.zenmemex.travel.android.activity.NoNetActivity;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.Logger;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StateConst;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.utils.ToastUtils;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsActivity extends DetailActivity {
	/**
	 * Maps the integer state codes sent by the server to display labels. The codes are all
	 * distinct, but several codes share the same label.
	 */
	public enum TradeState {
		DAICHULI(5, "待处理"), DAIFUKUAN(0, "待付款"), DAIQUEREN(1, "已付款，待确认"), DAISHIYONG(2, "已付款，待使用"), JIAOYIWANGCHENG(
				6, "交易完成"), YONGHUQUXIAO(-1, "已取消"), KEFUQUXIAO(-2, "已取消"), XITONGQUXIAO(
				-3, "已取消"), YIDONGJIE(-6, "退款中，已冻结"), SHENQINGTUIKUAN(-4, "退款中，已冻结"), QUERENTUIKUAN(
				-5, "已退款"), YIGUOQI(-8, "已过期"), YIWANCHENG(-100, "已完成");

		private final int value;
		private final String name;

		private TradeState(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/**
		 * Scans the values in declaration order and returns the first one whose code matches. An
		 * unknown code falls back to YIWANCHENG (-100), so valueOf(3) returns YIWANCHENG. This
		 * overloads the built-in valueOf(String) and does not replace it.
		 */
		public static TradeState valueOf(int value) {
			for (TradeState e : TradeState.values()) {
				if (value == e.getValue()) {
					return e;
				}
			}
			return YIWANCHENG;
		}

		/**
		 * Builds a new HashMap on each call. Because the 13 codes are distinct, the map always
		 * holds 13 entries and no label is overwritten.
		 */
		public static Map<Integer, String> getMap() {
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (TradeState state : TradeState.values()) {
				map.put(state.getValue(), state.getName());
			}
			return map;
		}
	}

	/**
	 * Read from the application in iniParams. When it is null, no views are bound and no request
	 * is sent.
	 */
	private String zenmemexSessid;
	// 获取订单详情
	private Request_Params params;
	/**
	 * Assigned only in the load callback. The pay, cancel and detail listeners dereference it, and
	 * they are attached only after it is set.
	 */
	private TradeResultParam trades;
	// 展示产品
	private ImageView ivTradeLogo;
	private TextView tvTradeName;
	private LinearLayout llTags;
	private LinearLayout llProductInfo;
	private TradeResultParam.ProductInfo productInfo;
	// 成交信息
	private TextView tvStateStr;
	private TextView tvOrderCount;
	private TextView tvTotalPrice;
	private TextView tvOrderTime;
	private TextView tvTradeNo;

	// 底部应付价格
	private BigDecimal payPrice;
	/**
	 * Created in iniView. Every card and traveller row is inflated through it, so iniView must run
	 * before setViewData.
	 */
	private LayoutInflater inflater = null;
	private LinearLayout llOrders;
	// 只有一个订单时默认展开
	private boolean isFirst = false;
	/**
	 * Set to true only after a successful cancel. doFinsh reads it to decide whether to return
	 * RESULT_OK to the caller.
	 */
	private boolean isCanel = false;
	/**
	 * Holds the base type of every order, including set and journey orders that get no card. The
	 * contact heading is chosen from this list.
	 */
	private List<String> listBaseType = new ArrayList<String>();
	/**
	 * Date-only pattern used for hotel stay dates and bill validity dates.
	 */
	private SimpleDateFormat sdf;
	private Button btnCancelOrder;
	private Button btnPay;
	/**
	 * Looked up only inside cancelOrder. setMsgImg writes to it, so setMsgImg is only reachable
	 * after a cancel has started.
	 */
	private TextView tvMsg;
	private String tradeId;
	private TradeOldDaoImpl tradeDao;
	/**
	 * Caller tag from the "from" extra. Only the value "MemberOrderActivity" makes doFinsh set a
	 * result.
	 */
	private String from;
	/**
	 * Holds the pay and cancel buttons. It stays hidden until a trade with at least one order has
	 * been loaded.
	 */
	private LinearLayout llBottom;
	private TextView tvDateOfTravel;
	// 游客信息
	private TextView tvLink;
	private TextView tvLinkManName;
	private TextView tvLinkManMobile;
	private TextView tvBuyerMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// All setup is deferred to here, after the content view exists, because every later
		// findViewById depends on that layout.
		iniParams();
	}

	private void iniParams() {
		zenmemexSessid = ApplicationWeekend.getSessionId(this);
		// 没有登录
		if (null == zenmemexSessid) {
			// Without a session the screen only shows a toast. It stays open with no views bound
			// and no request sent.
			ToastUtils.showToast(context, "请先登录!");

		} else {
			// The left button goes through doFinsh, like the back key, so a successful cancel is
			// reported to the caller.
			setLeftButton(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					doFinsh();
				}
			});
			// 获取intent值
			from = this.getIntent().getStringExtra("from");
			tradeId = this.getIntent().getStringExtra("trade_id");
			// iniView must come first, because the response handler of getOrderDetails writes into
			// the views it binds.
			iniView();
			getOrderDetails();
		}
	}

	/**
	 * Binds the header, product and contact views and hides the bottom bar. It also turns the
	 * right title button into a service call button.
	 */
	@SuppressLint("ResourceAsColor")
	private void iniView() {
		setTitle("订单详情");
		// 展示交易内容
		tvStateStr = (TextView) findViewById(R.id.tv_member_state_str);
		tvOrderCount = (TextView) findViewById(R.id.tv_order_count);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
		tvTradeNo = (TextView) findViewById(R.id.tv_trade_no);

		llOrders = (LinearLayout) findViewById(R.id.ll_orders);

		// 展示产品
		ivTradeLogo = (ImageView) this.findViewById(R.id.iv_trade_logo);
		tvTradeName = (TextView) this.findViewById(R.id.tv_trade_name);
		llTags = (LinearLayout) this.findViewById(R.id.ll_tags);
		llProductInfo = (LinearLayout) this.findViewById(R.id.ll_product_info);
		tvDateOfTravel = (TextView) this.findViewById(R.id.tv_date_of_travel);

		// 游客信息
		tvLink = (TextView) this.findViewById(R.id.tv_link);
		tvLinkManName = (TextView) this.findViewById(R.id.tv_link_man_name);
		tvLinkManMobile = (TextView) this.findViewById(R.id.link_man_mobile);
		tvBuyerMessage = (TextView) this.findViewById(R.id.tv_buyer_message);

		llBottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
		// The bar is hidden here so that pay and cancel cannot fire before trades is set.
		// setViewData shows it again.
		llBottom.setVisibility(View.GONE);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		inflater = LayoutInflater.from(this);
		setRight1Button(true);
		setRight1Button(getResources().getString(R.string.ico_service2));
		setRight1ButtonColor(R.color.green);
		setRight1Button(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// Builds a tel: URI from AppConfig.servicePhone. ACTION_DIAL only opens the dialer
				// with the number filled in; it does not place the call.
				intent.setData(Uri.parse("tel:".concat(AppConfig.servicePhone)));
				startActivity(intent);
			}
		});
	}

	// 获取订单详情
	private void getOrderDetails() {
		// 请求体
		params = new Request_Params(true);
		// The version entry is dropped before the session user id and trade id are added to the
		// body.
		params.remove("version");
		// 用户ID
		params.put("zenmemex_sessid", ApplicationWeekend.getCurrentMember()
				.getZenmemex_user_id());
		params.put("trade_id", tradeId);// 交易id
		// The response is parsed with a Gson TypeToken so that the generic
		// RestResult<TradeResultParam> keeps its data type.
		HttpHelper.post(this, AppConfig.apiBaseUrl + "circle.trade.get",
				params, new LoadingResponseHandler((Activity) context, true) {
					@Override
					public void onSuccess(int statusCode, String response) {
						RestResult<TradeResultParam> rs = (RestResult<TradeResultParam>) JsonHelper
								.fromJson(
										response,
										new TypeToken<RestResult<TradeResultParam>>() {
										}.getType());
						// A failed result is only logged. The screen keeps its empty fields and
						// the hidden bottom bar.
						if (rs.isFailed()) {
							Logger.logInfo("获取订单详情信息失败!");
						} else {
							trades = rs.getData();
							List<OrderResultVo> orders = trades.getOrders();
							// A trade with a null or empty order list is not rendered at all, so
							// setViewData never sees an empty list.
							if (null != orders && orders.size() > 0) {
								setViewData(trades);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Only a failure caused by UnknownHostException redirects to
						// NoNetActivity. The original intent is passed along and this screen
						// closes. Other failures get only the superclass handling.
						if (error != null
								&& error.getCause() instanceof UnknownHostException) {
							Intent intent = new Intent(context,
									NoNetActivity.class);
							intent.putExtra("intent", getIntent());
							startActivity(intent);
							OrderDetailsActivity.this.finish();
						}
					}
				});
	}

	// 设置消息提示
	private void setMsgImg(boolean isSucceed) {
		// On success it writes the countdown text. On failure it only restores the cancel button
		// label and leaves tvMsg for the caller to fill in. Both cases set the green left icon on
		// tvMsg.
		int img_id;
		if (isSucceed) {
			tvMsg.setText("取消成功," + 5 + "秒后跳转");
			img_id = R.string.ico_successful;
		} else {
			btnCancelOrder.setText("取消订单");
			img_id = R.string.ico_shibai;
		}
		setLeftDrawable(img_id, tvMsg, 16, R.color.green);
	}

	// 1.判断交易活动还是周边游产品 2.循环展示
	@SuppressLint("UseValueOf")
	private void setViewData(TradeResultParam trades) {
		// A single listener instance serves pay, cancel and the product block. It switches on the
		// id of the clicked view.
		OnClickListenerButton listener = new OnClickListenerButton();
		llBottom.setVisibility(View.VISIBLE);
		btnCancelOrder = (Button) findViewById(R.id.btn_cancel_order);
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(listener);
		btnCancelOrder.setOnClickListener(listener);

		tvOrderTime.setText(trades.getOrder_time() == null ? ""
				: AppUtils.formatDateTime(trades.getOrder_time()));
		tvStateStr.setText(trades.getState_str());
		BigDecimal totalPrice = trades.getTotal_price();
		tvTotalPrice.setText(totalPrice == null ? "" : totalPrice.toString());
		tvTradeNo.setText(trades.getTrade_no() == null ? "" : trades
				.getTrade_no());
		tvOrderCount.setText(trades.getOrder_count() == null ? "" : trades
				.getOrder_count() + "份");
		tvBuyerMessage.setText(trades.getBuyer_message() == null ? "暂无留言"
				: trades.getBuyer_message());

		// payPrice replaces the total shown above when it is present. For example, a total of 200
		// with a pay price of 180 shows 180, and a null pay price keeps 200. The tour cards and
		// the detail listener read this field later.
		payPrice = trades.getPay_price();
		if (payPrice == null) {
			tvTotalPrice
					.setText(totalPrice == null ? "" : totalPrice.toString());
		} else {
			tvTotalPrice.setText(payPrice.toString());
		}
		// 展示产品
		showProduct(trades, listener);

		// 展示出行信息总订单
		List<OrderResultVo> orders = trades.getOrders();

		// 判断订单状态是否待付款
		if (trades.getState() != null
				&& (trades.getState().intValue() != TradeState.YIWANCHENG
						.getValue() && trades.getState().intValue() != TradeState.DAIFUKUAN
						.getValue())) {
			// Both buttons are hidden when the state is known and is neither DAIFUKUAN (0) nor
			// YIWANCHENG (-100). State 2 hides them, state 0 keeps them, and a null state keeps
			// them.
			btnPay.setVisibility(View.GONE);
			btnCancelOrder.setVisibility(View.GONE);
		}

		// 只有一个订单时默认展开
		if (orders.size() == 1) {
			// When this is true, every card builder opens its card at once, so a trade with one
			// order shows that card expanded.
			isFirst = true;
		}
		for (int j = 0; j < orders.size(); j++) {
			OrderResultVo order = orders.get(j);
			final String baseType = order.getBase_type();
			// The type is recorded before the dispatch, so skipped set and journey orders still
			// count in the heading rule below.
			listBaseType.add(baseType);
			// 周边游
			if ("route".equals(baseType) || "travel".equals(baseType)) {
				// The full order list is passed because the tour card picks its layout from the
				// number of orders.
				showTourProduct(totalPrice, orders, order);

			} else if ("set".equals(baseType) || "journey".equals(baseType)) {
				// 套餐或者优游游
				continue;

			} else {
				// 单独的票、酒店、优券
				showSingleProduct(order, baseType);
			}
		}
		// With exactly one order, a ticket sets the pick-up heading and a hotel sets the check-in
		// heading; any other single type keeps the layout text. With more than one order, the
		// general contact heading is used.
		if (listBaseType.size() == 1) {
			if (listBaseType.contains("ticket")
					|| listBaseType.contains("ticket")) {
				tvLink.setText("取票人信息");
			} else if (listBaseType.contains("hotel")) {
				tvLink.setText("入住人信息");
			}
		} else {
			tvLink.setText("联系人信息");
		}
		tvLinkManName.setText(trades.getLink_man_name());
		tvLinkManMobile.setText(trades.getLink_man_mobile());
	}

	// 单独产品内容（酒店、票、优券等）
	private void showSingleProduct(OrderResultVo order, final String base_type) {
		// 单独的票、酒店、优券的一条订单内容
		View singleOrder = inflater.inflate(
				R.layout.activity_order_single_details, null);
		// The card is inflated without a parent and is appended to llOrders at the end of this
		// method, after all of its fields are set.
		TextView tvOrderName = (TextView) singleOrder
				.findViewById(R.id.tv_order_name);
		TextView tvItemOrderCount = (TextView) singleOrder
				.findViewById(R.id.tv_order_count);
		TextView tvItemStateStr = (TextView) singleOrder
				.findViewById(R.id.tv_state_str);
		// 单独产品，电子券下的内容
		TextView tvEndTime = (TextView) singleOrder
				.findViewById(R.id.tv_end_time);
		LinearLayout llBillNo = (LinearLayout) singleOrder
				.findViewById(R.id.ll_bill_no);

		// 图标楼
		setLeftDrawable(R.string.ico_building,
				singleOrder.findViewById(R.id.mtv_building), 16, R.color.icon);

		// 酒店信息，只有酒店订单才有
		if ("hotel".equals(base_type)) {
			// Only hotel orders fill this section, and only the first hotel entry is shown.
			List<OrderResultVo.HotelResult> hotels = order.getHotels();
			if ((null != hotels) && hotels.size() != 0) {
				// 酒店内容
				OrderResultVo.HotelResult hotel = hotels.get(0);
				LinearLayout llHotels = (LinearLayout) singleOrder
						.findViewById(R.id.ll_hotels);
				llHotels.setVisibility(View.VISIBLE);
				TextView tvHotelName = (TextView) singleOrder
						.findViewById(R.id.tv_hotel_name);
				TextView tvRoomTypeName = (TextView) singleOrder
						.findViewById(R.id.tv_room_type_name);
				TextView tvCheckInTime = (TextView) singleOrder
						.findViewById(R.id.tv_check_in_time);
				TextView tvCheckOutTime = (TextView) singleOrder
						.findViewById(R.id.tv_check_out_time);
				TextView tvNightNum = (TextView) singleOrder
						.findViewById(R.id.tv_night_num);
				TextView tvPeopleNames = (TextView) singleOrder
						.findViewById(R.id.tv_people_names);
				tvHotelName.setText(hotel.getHotel_name());
				tvPeopleNames.setText(hotel.getPeople_names());
				tvRoomTypeName.setText(hotel.getRoom_type_name());
				tvCheckInTime.setText(sdf.format(hotel.getCheck_in_time()));
				tvCheckOutTime.setText(sdf.format(hotel.getCheck_out_time()));
				tvNightNum.setText("共  " + hotel.getNight_num() + " 晚");
			}
		}
		// 处理状态:酒店或者机票
		if (null != order.getState()) {
			// The state is converted to int through a Long, which keeps the same value. It is then
			// looked up in StateConst.HotelTicketState, not in TradeState.
			tvItemStateStr.setText(StateConst.HotelTicketState.valueOf(
					new Long(order.getState().intValue()).intValue()).getName());
		}

		// 显示或者隐藏
		final LinearLayout llGoneSingle = (LinearLayout) singleOrder
				.findViewById(R.id.ll_gone_single);// 下
		final RelativeLayout rlShowOrderSingle = (RelativeLayout) singleOrder
				.findViewById(R.id.ll_show_order_single);// 上
		LinearLayout llBillTip = (LinearLayout) singleOrder
				.findViewById(R.id.ll_bill_tip);// 提示
		LinearLayout llNoBills = (LinearLayout) singleOrder
				.findViewById(R.id.ll_no_bills);// 向下显示
		TextView tvBill = (TextView) singleOrder.findViewById(R.id.tv_bill);// 提示
		final MyTextView mtvArrows = (MyTextView) singleOrder
				.findViewById(R.id.mtv_arrows);
		LinearLayout llBills = (LinearLayout) singleOrder
				.findViewById(R.id.ll_bills);
		// Tapping the header toggles the lower section. In this mode the listener uses only its
		// first two arguments.
		rlShowOrderSingle.setOnClickListener(new OnClickListenerSingle(
				llGoneSingle, mtvArrows, null, null, true, null));
		// 基本数据
		tvOrderName.setText(order.getOrder_name() == null ? "" : order
				.getOrder_name());
		tvItemOrderCount.setText(order.getOrder_count() == null ? "" : order
				.getOrder_count() + "");

		// 只有电子券才显示
		List<OrderResultVo.BillResult> bills = order.getBills();
		// The bill section appears only when there is at least one bill. Every field in it comes
		// from the first bill.
		if (null != bills && bills.size() > 0) {
			Date date = order.getBills().get(0).getEnd_time();
			if (date != null) {
				tvEndTime.setText("（有效日期至：" + sdf.format(date) + "）");
			}
			llNoBills.setVisibility(View.VISIBLE);
			llBills.setVisibility(View.VISIBLE);
			OrderResultVo.BillResult bill = order.getBills().get(0);
			TextView tvBillName = (TextView) singleOrder
					.findViewById(R.id.tv_bill_name);
			final MyTextView mtvBillName = (MyTextView) singleOrder
					.findViewById(R.id.mtv_bill_name);
			RelativeLayout rlBillName = (RelativeLayout) singleOrder
					.findViewById(R.id.rl_bill_name);
			TextView tvValidTime = (TextView) singleOrder
					.findViewById(R.id.tv_valid_time);
			TextView tvBillPwd = (TextView) singleOrder
					.findViewById(R.id.tv_bill_pwd);
			TextView tvOrderProductCount = (TextView) singleOrder
					.findViewById(R.id.tv_order_product_count);
			TextView tvBillNo = (TextView) singleOrder
					.findViewById(R.id.tv_bill_no);
			TextView tvFlag = (TextView) singleOrder
					.findViewById(R.id.tv_flag);// 是否显示调用
			LinearLayout llBillsData = (LinearLayout) singleOrder
					.findViewById(R.id.ll_bills_data);
			String billNo = bill.getBill_no();
			String startTime = String.valueOf(bill.getStart_time());
			tvOrderProductCount.setText(bill.getOrder_product_count() + "张");
			tvBillName
					.setText(bill.getBill_name() == null ? ""
							: "电子券名称：" + bill.getBill_name());
			// If the bill number or the start-time text is empty, the tip is hidden and the name
			// row toggles tvFlag in flag=false mode. Otherwise the number, validity range and
			// password are filled in, and the row toggles the bill data in flag=true mode.
			if (StringUtils.isEmpty(billNo) || StringUtils.isEmpty(startTime)) {
				tvBill.setVisibility(View.GONE);
				rlBillName.setOnClickListener(new OnClickListenerSingle(null,
						null, mtvBillName, llBillsData, false, tvFlag));

			} else {
				tvBillNo.setText(billNo);
				// The range is the start and end dates formatted as yyyy-MM-dd with a separator
				// between them. A missing date leaves its side blank.
				String rangeDate = bill.getStart_time() != null ? sdf
						.format(bill.getStart_time()) : "";
				rangeDate += " 至  ";
				rangeDate += bill.getEnd_time() != null ? sdf.format(bill
						.getEnd_time()) : "";
				tvValidTime.setText(rangeDate);
				tvBillPwd.setText(bill.getBill_pwd());
				rlBillName.setOnClickListener(new OnClickListenerSingle(null,
						null, mtvBillName, llBillsData, true, tvFlag));
				llBillTip.setVisibility(View.VISIBLE);
				tvBill.setVisibility(View.VISIBLE);
				tvBill.setText("您已预订成功，换票凭证稍后将通过短信发出，请注意查收，如15分钟未收到短信请致电客服热线。");
				llBillNo.setVisibility(View.GONE);
			}

		} else {
			llNoBills.setVisibility(View.GONE);
		}
		// The card starts expanded only when the trade has a single order.
		if (isFirst) {
			llGoneSingle.setVisibility(View.VISIBLE);
			mtvArrows.setText(getResources().getString(R.string.ico_arrows_down));
		}
		llOrders.addView(singleOrder);
	}

	// 周边游
	private void showTourProduct(BigDecimal totalPrice,
			List<OrderResultVo> orders, OrderResultVo order) {
		// The state, price and detail views come from the activity when there is one order, and
		// from the card when there are several. The rest of the card is filled the same way in
		// both cases.
		View tourOrder = inflater.inflate(
				R.layout.activity_order_ptour_detail, null);
		TextView tvDetail;
		TextView tvTourTotalPrice;
		TextView tvTourStateStr;
		// 综合产品
		if (orders.size() == 1) {
			// For a single order, the activity's trade info is swapped for its own tour info
			// block, and the card's copy of that block is hidden so it does not appear twice.
			findViewById(R.id.ll_trade_info).setVisibility(View.GONE);
			findViewById(R.id.ll_tour_order_info).setVisibility(View.VISIBLE);
			tourOrder.findViewById(R.id.ll_tour_order_info).setVisibility(
					View.GONE);
			tvTourStateStr = (TextView) findViewById(R.id.tv_tour_member_state_str);
			tvTourTotalPrice = (TextView) findViewById(R.id.tv_tour_total_price);
			tvDetail = (TextView) findViewById(R.id.tv_detail);
		} else {
			tvTourStateStr = (TextView) tourOrder
					.findViewById(R.id.tv_member_state_str);
			tvTourTotalPrice = (TextView) tourOrder
					.findViewById(R.id.tv_total_price);
			tvDetail = (TextView) tourOrder.findViewById(R.id.tv_detail);
			TextView tvTourName = (TextView) tourOrder
					.findViewById(R.id.tv_trade_name);
			tvTourName.setText(order.getOrder_name() == null ? "" : order
					.getOrder_name());
		}
		TextView tvTourDate = (TextView) tourOrder
				.findViewById(R.id.tv_tour_date);
		TextView tvTradeNo = (TextView) tourOrder
				.findViewById(R.id.tv_trade_no);
		// Uses the same status-text rule as single cards, and the same price rule as the header,
		// through the shared payPrice field.
		setRightDrawable(R.string.ico_arrows_right, tvDetail, 12, R.color.icon);
		// 乘客图标
		setLeftDrawable(R.string.ico_passenger,
				tourOrder.findViewById(R.id.mtv_passenger), 16, R.color.icon);
		final MyTextView mtvTradeName = (MyTextView) tourOrder
				.findViewById(R.id.mtv_trade_name);
		// Each card gets its own detail listener bound to this order. The listener opens the cost
		// screen.
		tvDetail.setOnClickListener(new OnClickListenerDetail(order));
		// 显示周边游
		RelativeLayout rlOrderPtour = (RelativeLayout) tourOrder
				.findViewById(R.id.rl_order_ptour);
		final LinearLayout llShowPtour = (LinearLayout) tourOrder
				.findViewById(R.id.ll_show_ptour);
		if (null != order.getState()) {
			tvTourStateStr.setText(StateConst.HotelTicketState.valueOf(
					new Long(order.getState().intValue()).intValue()).getName());
		}
		if (payPrice == null) {
			tvTourTotalPrice
					.setText(totalPrice == null ? "" : totalPrice.toString());
		} else {
			tvTourTotalPrice.setText(payPrice.toString());
		}
		tvTourDate.setText(order.getTour_date() == null ? "" : order
				.getTour_date());
		// This date view belongs to the activity, not the card. With several tour orders, the last
		// one processed sets the date.
		tvDateOfTravel.setVisibility(View.VISIBLE);
		tvDateOfTravel
				.setText(order.getTour_date() == null ? "" : ("出游时间："+order
						.getTour_date()));
		tvTradeNo.setText(order.getOrder_no() == null ? "" : order
				.getOrder_no());

		rlOrderPtour.setOnClickListener(new OnClickListenerPtour(llShowPtour,
				mtvTradeName));
		// 游客信息
		List<OrderResultVo.TouristerResult> travellers = order.getTravellers();
		if (null != travellers && travellers.size() != 0) {
			LinearLayout llTravellers = (LinearLayout) tourOrder
					.findViewById(R.id.ll_travellers);
			LinearLayout llTravellerDetails = (LinearLayout) tourOrder
					.findViewById(R.id.ll_traveller_details);
			llTravellers.setVisibility(View.VISIBLE);
			// Each traveller gets its own inflated row, labelled from 1 upward. The third
			// traveller is labelled with 3.
			for (int i = 0; i < travellers.size(); i++) {
				OrderResultVo.TouristerResult traveller = travellers.get(i);
				View travellerItem = inflater.inflate(
						R.layout.item_order_travellers, null);
				TextView tvId = (TextView) travellerItem
						.findViewById(R.id.tv_id);
				MyTextView mtvId = (MyTextView) travellerItem
						.findViewById(R.id.mtv_id);
				LinearLayout llId = (LinearLayout) travellerItem
						.findViewById(R.id.ll_id);
				TextView tvName = (TextView) travellerItem
						.findViewById(R.id.tv_name);
				TextView tvCardNumber = (TextView) travellerItem
						.findViewById(R.id.tv_card_number);
				TextView tvMobile = (TextView) travellerItem
						.findViewById(R.id.tv_mobile);
				TextView tvIdCardTypeStr = (TextView) travellerItem
						.findViewById(R.id.tv_id_card_type_str);
				LinearLayout llTravellersItem = (LinearLayout) travellerItem
						.findViewById(R.id.ll_travellers);
				tvId.setText("旅客" + (i + 1));
				tvName.setText(traveller.getName() == null ? "" : traveller
						.getName());
				tvCardNumber
						.setText(traveller.getId_card_number() == null ? "无"
								: traveller.getId_card_number());
				tvMobile.setText(traveller.getMobile() == null ? "无" : traveller
						.getMobile());
				tvIdCardTypeStr.setText(traveller.getId_card_type_str() == null ? "证件类型"
						: traveller.getId_card_type_str());
				// Each row has its own listener, so opening one traveller's details leaves the
				// other rows unchanged.
				llId.setOnClickListener(new OnClickListenerByTradeller(
						llTravellersItem, mtvId));
				llTravellerDetails.addView(travellerItem);
			}
		}
		// As with single cards, the tour card starts open only for a trade with one order.
		if (isFirst) {
			llShowPtour.setVisibility(View.VISIBLE);
			mtvTradeName.setText(getResources().getString(R.string.ico_arrows_down));
		}
		llOrders.addView(tourOrder);
	}

	// 显示产品
	private void showProduct(TradeResultParam trades,
			OnClickListenerButton listener) {
		// The product block is hidden when there is no product info. Otherwise it gets the shared
		// button listener, the logo or a placeholder image, and the tags.
		productInfo = trades.getProduct_info();
		if (null == productInfo) {
			llProductInfo.setVisibility(View.GONE);
		} else {
			llProductInfo.setOnClickListener(listener);
			String logo_rsurl = productInfo.getLogo_rsurl();// 图片url
			if (StringUtils.isEmpty(logo_rsurl)) {
				ivTradeLogo.setImageResource(R.drawable.none_img);
			} else {
				// The full image URL is the prefix returned by AppUtils.formatRating followed by
				// the logo path.
				String url = AppUtils.formatRating(logo_rsurl) + logo_rsurl;
				ImageLoader.getInstance().displayImage(url, ivTradeLogo,
						options);
			}
			tvTradeName.setText(trades.getTrade_name());
			// 标签
			if (!TextUtils.isEmpty(productInfo.getBase_type())
					&& !"route".equals(productInfo.getBase_type())) {
				// Tags are shown only for a non-empty base type other than route. The string is
				// split on commas and at most three tags are kept, so "a,b,c,d" shows a, b and c.
				if (productInfo.getTags() == null) {
					llTags.setVisibility(View.GONE);
				} else {
					llTags.setVisibility(View.VISIBLE);
					// The old tag views are removed first, so running this again does not
					// duplicate them.
					llTags.removeAllViews();
					String[] tags = productInfo.getTags().split(",");
					for (int i = 0; i < tags.length; i++) {
						if (i > 2) {
							break;
						}
						TextView textView = new TextView(this);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// setMargins takes pixels, so there are 10 px to the right of each tag.
						param.setMargins(0, 0, 10, 0);
						textView.setLayoutParams(param);
						textView.setBackgroundResource(R.drawable.bg_stroke_rounded_drawble);
						textView.setText(tags[i]);
						llTags.addView(textView);
					}
				}
			}
		}
	}

	// 返回
	private void doFinsh() {
		// A result is set only after a successful cancel when the caller tag matches. The tradeId
		// from the intent is parsed as a long, and a non-numeric value throws
		// NumberFormatException.
		if (isCanel) {
			if (null != from && from.equals("MemberOrderActivity")) {
				Intent intent = new Intent(context, MemberOrderOldActivity.class);
				intent.putExtra("tradeId", Long.parseLong(tradeId));
				this.setResult(Activity.RESULT_OK, intent);
			}
		}
		finish();
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through doFinsh, so the cancel result is set before finishing. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinsh();
		}
		return false;
	}

	// 底部按钮点击
	class OnClickListenerButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on view id. Both button ids are handled, and any other id does nothing.
			switch (v.getId()) {
			case R.id.btn_cancel_order:// 取消订单
				cancelOrder();
				break;
			case R.id.btn_pay:// 支付
				// The payment screen receives the name, count, price (pay price, else total) and a
				// PlaceTradeResult that carries only the trade id. This screen then finishes.
				Intent intent = new Intent();
				// 交易名称
				intent.putExtra("product_name", trades.getTrade_name());
				// 交易数量
				intent.putExtra("num", trades.getOrder_count());
				// 如果没有相减的价格，应付价格就是总价
				if (trades.getPay_price() == null) {
					intent.putExtra("total_price", trades.getTotal_price()
							.toString());
				} else {
					intent.putExtra("total_price", trades.getPay_price()
							.toString());
				}
				PlaceTradeResult trade = new PlaceTradeResult();
				trade.setTrade_id(trades.getTrade_id());
				intent.putExtra("trade", trade);
				intent.setClass(context, PayForOldActivity.class);
				startActivity(intent);
				OrderDetailsActivity.this.finish();
				break;
			}
		}

		private void cancelOrder() {
			// Pay is disabled while the cancel request is in flight. It is enabled again on any
			// failure path.
			btnPay.setEnabled(false);
			tvMsg = (TextView) findViewById(R.id.tv_msg);
			// The callbacks capture the trade id from the loaded trade, not the string extra from
			// the intent.
			final Long tradeId = trades.getTrade_id();
			btnCancelOrder.setText("正在取消...");
			params = new Request_Params();
			params.remove("version");
			// 用户ID
			params.put("zenmemex_sessid", ApplicationWeekend.getCurrentMember()
					.getZenmemex_user_id());
			params.put("trade_id", Long.toString(tradeId));
			params.put("operate_type", "1");// 操作类型1：取消
			HttpHelper.post(context, AppConfig.apiBaseUrl
					+ "circle.trade.state.update", params,
					new LoadingResponseHandler((Activity) context, true) {
						@Override
						public void onSuccess(String content) {
							// A null parse result is treated as a failure, with the network
							// message.
							final RestResult<?> rs = (RestResult<?>) JsonHelper.fromJson(
									content,
									new TypeToken<RestResult<?>>() {
									}.getType());
							tvMsg.setVisibility(View.VISIBLE);
							if (rs != null && rs.isSucceed()) {
								setMsgImg(true);
								// 将本地查询到的订单标记为已取消
								tradeDao = new TradeOldDaoImpl(context);
								Map<String, Object> whereFiled = new HashMap<String, Object>();
								whereFiled.put("trade_id", tradeId);
								List<? extends TradeOldResult> trades = tradeDao
										.findByColumn("trade_id", tradeId);
								for (int i = 0; i < trades.size(); i++) {
									TradeOldResult trade = (TradeOldResult) trades
											.get(i);
									trade.setState(-1);
									trade.setMember_state_str("已取消");
								}
								isCanel = true;
								// 5秒后跳回
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showToast(context,
												rs.getRet_msg());
										doFinsh();
									}
								}, 1000 * 5);
							} else {
								btnPay.setEnabled(true);
								tvMsg.setText(rs != null ? "取消失败:" + rs.getRet_msg() : "取消失败，网络异常!");
								btnCancelOrder.setText("取消订单");
							}
							// The superclass callback runs last, after the UI has been updated.
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							// setMsgImg(false) restores the cancel label and sets the icon. The
							// message text is then overwritten with the network error.
							btnPay.setEnabled(true);
							setMsgImg(false);
							tvMsg.setText("取消失败，网络异常!");
						}
					});
		}
	}

	// 周边游
	class OnClickListenerDetail implements View.OnClickListener {
		/**
		 * The order whose cost details are shown when this listener's view is tapped.
		 */
		OrderResultVo order;

		public OnClickListenerDetail(OrderResultVo order) {
			this.order = order;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_detail:
				intent = new Intent();
				intent.setClass(context, CostDetailsActivity.class);
				// 传入OrderResultVo
				intent.putExtra("order", order);
				// 文本数据
				BigDecimal price = payPrice != null ? payPrice : trades
						.getTotal_price();
				if (price != null) {
					intent.putExtra("payPrice", price.toString());
				}
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Has two modes chosen by view id. Fields not used in a mode are passed as null, so each
	 * instance must only be attached to the view id it was built for.
	 */
	class OnClickListenerSingle implements View.OnClickListener {
		private LinearLayout llGoneSingle;
		private MyTextView mtv_Arrows;
		private MyTextView mtv_bill_name;
		private LinearLayout llBillsData;
		/**
		 * For the bill row, true toggles the bill data and false toggles tvFlag instead.
		 */
		private boolean flag = false;
		private TextView tvFlag;

		public OnClickListenerSingle(LinearLayout llGoneSingle,
				MyTextView mtv_Arrows, MyTextView mtv_bill_name,
				LinearLayout llBillsData, boolean flag, TextView tvFlag) {
			super();
			this.llGoneSingle = llGoneSingle;
			this.mtv_Arrows = mtv_Arrows;
			this.mtv_bill_name = mtv_bill_name;
			this.llBillsData = llBillsData;
			this.flag = flag;
			this.tvFlag = tvFlag;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_show_order_single:
				// Shows the down arrow when the section is open and the up arrow when it is
				// closed.
				if (llGoneSingle.getVisibility() == View.GONE) {
					llGoneSingle.setVisibility(View.VISIBLE);
					mtv_Arrows.setText(getResources().getString(
							R.string.ico_arrows_down));
				} else {
					llGoneSingle.setVisibility(View.GONE);
					mtv_Arrows.setText(getResources().getString(
							R.string.ico_arrows_up));
				}
				break;

			case R.id.rl_bill_name:
				if (flag) {
					if (llBillsData.getVisibility() == View.GONE) {
						llBillsData.setVisibility(View.VISIBLE);
						mtv_bill_name.setText(getResources().getString(
								R.string.ico_arrows_down));
					} else {
						llBillsData.setVisibility(View.GONE);
						mtv_bill_name.setText(getResources().getString(
								R.string.ico_arrows_up));
					}
				} else {
					// In flag=false mode the bill data is forced hidden on every tap and only
					// tvFlag toggles. The arrow points up when it is shown, which is the reverse
					// of the other mode.
					llBillsData.setVisibility(View.GONE);
					if (tvFlag.getVisibility() == View.GONE) {
						tvFlag.setVisibility(View.VISIBLE);
						mtv_bill_name.setText(getResources().getString(
								R.string.ico_arrows_up));
					} else {
						tvFlag.setVisibility(View.GONE);
						mtv_bill_name.setText(getResources().getString(
								R.string.ico_arrows_down));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	// 优优游
	class OnClickListenerPtour implements View.OnClickListener {
		/**
		 * Collapsible body of one tour card and the arrow glyph that shows its state.
		 */
		private LinearLayout llShowPtour;
		private MyTextView mtv_trade_name;

		public OnClickListenerPtour(LinearLayout llShowPtour,
				MyTextView mtv_trade_name) {
			this.llShowPtour = llShowPtour;
			this.mtv_trade_name = mtv_trade_name;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_order_ptour:
				// Open shows the down arrow and closed shows the up arrow, the same as single
				// cards.
				if (llShowPtour.getVisibility() == View.VISIBLE) {
					llShowPtour.setVisibility(View.GONE);
					mtv_trade_name.setText(getResources().getString(
							R.string.ico_arrows_up));
				} else {
					llShowPtour.setVisibility(View.VISIBLE);
					mtv_trade_name.setText(getResources().getString(
							R.string.ico_arrows_down));
				}
				break;
			}
		}
	}

	// 优游游游客信息
	class OnClickListenerByTradeller implements View.OnClickListener {
		/**
		 * Detail section of one traveller row and that row's arrow glyph.
		 */
		private LinearLayout llTradellers;
		private MyTextView mtv_id;

		public OnClickListenerByTradeller(LinearLayout llTradellers,
				MyTextView mtv_id) {
			this.llTradellers = llTradellers;
			this.mtv_id = mtv_id;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_id:
				// Open shows the up arrow and closed shows the down arrow, which is the reverse of
				// the card toggles.
				if (llTradellers.getVisibility() == View.VISIBLE) {
					llTradellers.setVisibility(View.GONE);
					mtv_id.setText(getResources().getString(
							R.string.ico_arrows_down));
				} else {
					llTradellers.setVisibility(View.VISIBLE);
					mtv_id.setText(getResources().getString(
							R.string.ico_arrows_up));
				}

				break;
			}
		}
	}
}
