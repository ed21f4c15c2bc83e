/*
 * Shows the member's coupons in two lists inside a pull-to-refresh scroll view, unused coupons and
 * expired ones, and lets the member redeem a code. loadCoupons posts the session id and a page
 * number. The first page fills both lists, and later pages, fetched by pulling from the bottom,
 * add only expired coupons. exchangeCoupon posts the entered code and puts the returned coupon at
 * the head of the unused list. Each list change goes through CouponAdapter.notifyDataSetChanged,
 * which also toggles the count text, the expired section and the pull mode.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyListView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshScrollView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.CouponInfoListVo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class FragmentZenmemexCoupons extends Fragment {
	private PullToRefreshScrollView refreshLayout;
	private MyListView couponListView;
	private MyListView invalidListView;
	private CouponAdapter unusedAdapter;
	private Activity activity;
	private CouponAdapter invalidAdapter;
	private TextView hasCouponsText;
	/**
	 * These lists are the same objects the adapters hold, so changing them and then calling
	 * notifyDataSetChanged is how the rows redraw.
	 */
	private List<CouponInfoListVo.Coupon> unusedCoupons = new ArrayList();
	private List<CouponInfoListVo.Coupon> invalidCoupons = new ArrayList();
	private RelativeLayout invalidContainer;
	/**
	 * Next page to request. It is set to 1 when the view is created and goes up by one after each
	 * successful response whose data object is present.
	 */
	private int pageNo;
	private TextView inviteText;
	private EditText couponCodeEdit;
	private Button exchangeButton;
	private LinearLayout memberCouponLayout;
	private LinearLayout noCouponsLayout;
	
	public static FragmentZenmemexCoupons newInstance() {
		return new FragmentZenmemexCoupons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zenmemex_coupons, null);
		activity=getActivity();
		pageNo=1;
		couponCodeEdit=(EditText) view.findViewById(R.id.et_coupon);
		exchangeButton=(Button) view.findViewById(R.id.btn_exchange);
		noCouponsLayout=(LinearLayout) view.findViewById(R.id.ll_no_coupons);
		hasCouponsText=(TextView) view.findViewById(R.id.tv_has_coupons);
		couponListView=(MyListView) view.findViewById(R.id.lv_coupons);
		invalidListView=(MyListView) view.findViewById(R.id.lv_invalid);
		invalidContainer=(RelativeLayout) view.findViewById(R.id.ll_invalid);
		memberCouponLayout=(LinearLayout) view.findViewById(R.id.ll_member_coupon);
		refreshLayout=(PullToRefreshScrollView) view.findViewById(R.id.prl_content);
		
		// The mode number selects behaviour in CouponAdapter. 0 drives the unused count text and
		// the list's visibility; -10 marks rows as expired and drives the expired section and the
		// pull mode.
		unusedAdapter=new CouponAdapter(unusedCoupons,0);
		invalidAdapter=new CouponAdapter(invalidCoupons,-10);
		couponListView.setAdapter(unusedAdapter);
		invalidListView.setAdapter(invalidAdapter);
		couponListView.setOnItemClickListener(new ItemClickListener());
		invalidListView.setOnItemClickListener(new ItemClickListener());
		// Pulling up from the bottom calls loadCoupons for the next page. The invalid adapter
		// turns this off while it has no rows.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshLayout.setOnRefreshListener(new RefreshListener());
		inviteText=(TextView) view.findViewById(R.id.tv_yq);
		//下划线  
		inviteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
		//抗锯齿  
		inviteText.getPaint().setAntiAlias(true);
		inviteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,CoinQuestionActivity.class);
				activity.startActivity(intent);
			}
		});
		loadCoupons();
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeCoupon();
			}
		});
		return view;
	}

	/**
	 * 兑换优惠券
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void exchangeCoupon(){
		// Trimmed, so a code made only of spaces counts as empty and is never sent.
		final String code=couponCodeEdit.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			ToastUtils.showToast(activity, "请输入优码");
			return;
		}
		Request_Params params=new Request_Params(true);
		params.put("coupon_code", code);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
		HttpHelper.post(activity, AppConfig.couponExchangeUrl, params, new LoadingResponseHandler(activity,true){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				RestResult<CouponInfoListVo.Coupon> result=JsonHelper.fromJson(content, new TypeToken<RestResult<CouponInfoListVo.Coupon>>(){}.getType());
				if(result!=null && result.isSucceed()){
					CouponInfoListVo.Coupon c=result.getData();
					// Matches are collected first and removed together, which avoids shifting
					// indexes inside the loop. If the code was already listed, only the fresh copy
					// remains, at index 0.
					List<CouponInfoListVo.Coupon> removes=new ArrayList<CouponInfoListVo.Coupon>();
					for (int i = 0; i < unusedCoupons.size(); i++) {
						if(code.equals(unusedCoupons.get(i).getItem_no())){
							removes.add(unusedCoupons.get(i));
						}
					}
					if(removes.size()>0)
						unusedCoupons.removeAll(removes);
					unusedCoupons.add(0,c);
					unusedAdapter.notifyDataSetChanged();
					// A successful exchange means at least one coupon exists, so the no-coupons
					// layout that loadCoupons may have shown is replaced by the member layout.
					memberCouponLayout.setVisibility(View.VISIBLE);
					noCouponsLayout.setVisibility(View.GONE);
					
					// Forms 1 and 2 get their own success texts, matching the two row styles in
					// getView. Any other value gets the generic text.
					if(c.getItem_form()==1){
						ToastUtils.showToast(activity, "兑换优券成功");
					}else if(c.getItem_form()==2){
						ToastUtils.showToast(activity, "兑换优码成功");
					}else{
						ToastUtils.showToast(activity, "兑换成功");
					}
					couponCodeEdit.setText("");
				}else if(result!=null && result.isFailed()){
					// The "[ERROR]:" marker is stripped from the server message before it is
					// shown.
					ToastUtils.showToast(activity, result.getRet_msg().replace("[ERROR]:",""));
				}
			}
		});
	}
	/**
	 * 获取用户优惠券
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadCoupons(){
		Request_Params params=new Request_Params(true);
		params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(activity));
		// Page size is fixed at 10, and pageNo chooses the page.
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", "10");
		HttpHelper.post(activity, AppConfig.couponListUrl, params, new LoadingResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				RestResult<CouponInfoListVo> restResult=JsonHelper.fromJson(content, new TypeToken<RestResult<CouponInfoListVo>>(){}.getType());
				if(restResult!=null && restResult.isSucceed()){
					CouponInfoListVo vo=restResult.getData();
					if(vo!=null){
						// Only the first page adds unused coupons and decides the empty state. For
						// example, a page 1 with 0 unused and 0 expired coupons hides the member
						// layout and shows the no-coupons layout. A page 1 with 0 unused and 2
						// expired keeps the member layout, and the unused adapter hides only its
						// own list.
						if(pageNo==1){
							if(vo.getUnused_list().size()>0){
								unusedCoupons.addAll(vo.getUnused_list());
							}else{
								if(vo.getUnused_list().size()==0 && vo.getInvalid_list().size()==0){
									memberCouponLayout.setVisibility(View.GONE);
									noCouponsLayout.setVisibility(View.VISIBLE);
								}
							}
							unusedAdapter.notifyDataSetChanged();
						}
						// Expired coupons build up across pages. pageNo advances whenever the data
						// object is present, even if that page held no rows.
						invalidCoupons.addAll(vo.getInvalid_list());
						invalidAdapter.notifyDataSetChanged();
						pageNo++;
					}
				}
			}
			@Override
			public void onFinish() {
				// Ends the pull indicator when the request completes, before the base handler
				// finishes.
				refreshLayout.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	/**
	 * 优惠券 ListView的适配器
	 *
	 */
	class CouponAdapter extends BaseAdapter{
		/**
		 * The same list object as the fragment's field, not a copy.
		 */
		private List<CouponInfoListVo.Coupon> coupons;
		private int mode;

		public CouponAdapter(List<CouponInfoListVo.Coupon> coupons, int mode) {
			super();
			this.coupons = coupons;
			this.mode=mode;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no view is offered for reuse. Otherwise the holder saved
			// in the view's tag is reused, which skips the findViewById calls.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(activity).inflate(R.layout.item_member_coupon, null);
				holder.amountText=(TextView) convertView.findViewById(R.id.tv_amount);
				holder.descText=(TextView) convertView.findViewById(R.id.tv_desc);
				holder.amountDescText=(TextView) convertView.findViewById(R.id.tv_amount_desc);
				holder.useTimeText=(TextView) convertView.findViewById(R.id.tv_use_time);
				holder.invalidText=(TextView) convertView.findViewById(R.id.tv_invalid);
				holder.typeText=(TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			CouponInfoListVo.Coupon vo=coupons.get(position);
			if(mode==-10){
				holder.invalidText.setVisibility(View.VISIBLE);
			}else{
				holder.invalidText.setVisibility(View.GONE);
			}
			holder.amountText.setText(String.valueOf(vo.getAmount()));
			// Form 1 hides the type label and fills coupon_amount with the amount. Form 2 shows
			// the label and puts the coupon code where the amount text goes.
			if(vo.getItem_form()==1){
				holder.typeText.setVisibility(View.GONE);
				holder.amountDescText.setText(String.format(activity.getResources().getString(R.string.coupon_amount), String.valueOf(vo.getAmount())));
			}else if(vo.getItem_form()==2){
				holder.typeText.setText("优码");
				holder.typeText.setVisibility(View.VISIBLE);
				holder.amountDescText.setText(vo.getItem_no());
			}
			holder.descText.setText(vo.getDescription()==null?"":vo.getDescription());
			// The validity period is shown as start and end dates, both formatted yyyy.MM.dd into
			// the coupon_use_time string.
			holder.useTimeText.setText(String.format(activity.getResources().getString(R.string.coupon_use_time), AppUtils.formatDate(vo.getStart_time(), "yyyy.MM.dd"),AppUtils.formatDate(vo.getEnd_time(), "yyyy.MM.dd")));
			return convertView;
		}
		@Override
		public void notifyDataSetChanged() {
			if(mode==0){
				if(coupons.size()>0){
					hasCouponsText.setText(String.format(activity.getResources().getString(R.string.member_has_coupons), String.valueOf(coupons.size())));
					hasCouponsText.setVisibility(View.VISIBLE);
					couponListView.setVisibility(View.VISIBLE);
				}else{
					hasCouponsText.setVisibility(View.GONE);
					couponListView.setVisibility(View.GONE);
				}
			}else if(mode==-10){
				// An empty expired list hides its section and sets pulling to DISABLED, so the
				// gesture can no longer call loadCoupons. Once the list has any rows, pulling from
				// the bottom is turned back on.
				if(coupons.size()==0){
					invalidContainer.setVisibility(View.GONE);
					invalidListView.setVisibility(View.GONE);
					refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					invalidContainer.setVisibility(View.VISIBLE);
					invalidListView.setVisibility(View.VISIBLE);
					refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
			}
			super.notifyDataSetChanged();
		}
		class ViewHolder{
			TextView amountText;
			TextView descText;
			TextView amountDescText;
			TextView useTimeText;
			TextView invalidText;
			TextView typeText;
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> zenmemexListView, View view, int position, long id) {
			// Reads the row from whichever list was tapped, so one listener class serves both
			// adapters. The coupon's item_id goes to the detail screen as a long extra.
			CouponInfoListVo.Coupon vo=(CouponInfoListVo.Coupon)zenmemexListView.getAdapter().getItem(position);
			long itemId=vo.getItem_id();
			Intent intent=new Intent(activity,MemberCouponDetail.class);
			intent.putExtra("item_id", itemId);
			activity.startActivity(intent);
		}
	}
	
	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView>{
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			loadCoupons();
		}
	}
}
