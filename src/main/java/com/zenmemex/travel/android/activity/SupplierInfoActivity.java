/*
 * Lists the merchants passed in under the "all_supplier" extra, one inflated row per non-null map
 * entry, with an icon chosen by base type, a name, an address and a phone number. The address and
 * phone rows are tagged with their SkuDetail and share one click listener. That listener opens a
 * map location or the phone dialer, depending on which row was tapped.
 */
package com.zenmemex.travel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.util.Iterator;
import java.util.Map;

public class SupplierInfoActivity extends DetailActivity {

	private ClickListener listener;
	private LinearLayout container;
	/**
	 * Keyed by merchant id, and the map's iteration order sets the row order; it is null when the
	 * extra is absent, and then no rows are shown.
	 */
	private Map<Long, SkuDetail> suppliers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_info);
		Intent intent = getIntent();
		suppliers = (Map<Long, SkuDetail>) intent.getSerializableExtra("all_supplier");
		listener = new ClickListener();
		showSuppliers();
	}
	
	@SuppressLint("InflateParams")
	private void showSuppliers() {
		setTitle("商户信息");
		container = (LinearLayout)findViewById(R.id.ll_content);
		// Cleared first so that a repeated call does not duplicate rows.
		container.removeAllViews();
		if(suppliers!=null){
			Iterator<Long> item = suppliers.keySet().iterator();
			LayoutInflater inflater = LayoutInflater.from(this);
			while(item.hasNext()){
				long supplierId = item.next();
				SkuDetail vo = suppliers.get(supplierId);
				if(vo!=null){
					View view = inflater.inflate(R.layout.item_supplier_info, null);
					RelativeLayout rl_address = (RelativeLayout) view.findViewById(R.id.rl_supplier_address);
					RelativeLayout rl_phone = (RelativeLayout) view.findViewById(R.id.rl_supplier_phone);
					rl_address.setTag(vo);
					rl_phone.setTag(vo);
					rl_address.setOnClickListener(listener);
					rl_phone.setOnClickListener(listener);
					MyTextView tag = (MyTextView)view.findViewById(R.id.tv_ico_tag);
					TextView name = (TextView)view.findViewById(R.id.tv_name);
					TextView address = (TextView)view.findViewById(R.id.tv_address);
					TextView phone = (TextView)view.findViewById(R.id.tv_phone);
					// "food" and "hotel" get their own icons; any other type, null included, gets
					// the scenery icon.
					if("food".equals(vo.getBase_type())){//餐饮
						tag.setText(getResources().getString(R.string.ico_bell));
					}else if("hotel".equals(vo.getBase_type())){//住宿
						tag.setText(getResources().getString(R.string.ico_building));
					}else{//景点
						tag.setText(getResources().getString(R.string.ico_scenery));
					}
					name.setText((vo.getMerchant_name()==null?"":vo.getMerchant_name()));
					String mAddress = vo.getMerchant_address();

					// An empty or null address hides both the address row and its divider line;
					// the phone check below does the same.
					if(TextUtils.isEmpty(mAddress)){
						rl_address.setVisibility(View.GONE);
						view.findViewById(R.id.v_line_address).setVisibility(View.GONE);
					}else{
						address.setText("地址："+mAddress);
					}
					String phoneTxt = vo.getMerchant_mobile();
					if(TextUtils.isEmpty(phoneTxt)){
						rl_phone.setVisibility(View.GONE);
						view.findViewById(R.id.v_line).setVisibility(View.GONE);
					}else{
						phone.setText("电话："+phoneTxt);
					}
					// The last entry of the iteration drops its bottom margin.
					if(!item.hasNext()){
						view.findViewById(R.id.v_margin).setVisibility(View.GONE);
					}
					container.addView(view);
				}
			}
		}
	}


	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SkuDetail vo = (SkuDetail)v.getTag();
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.rl_supplier_address:
				if(vo!=null){
					if(vo.getMerchant_coords() !=null&&!vo.getMerchant_coords().equals("")){
						intent.setClass(context, LocationActivity.class);
						// Coordinates are read as "lng,lat": the second part is sent as lat and
						// the first as lng, so "120.1,30.2" gives lat 30.2 and lng 120.1.
						String[] latAndLng = StringUtils.splitByChars(vo.getMerchant_coords(), ",");
						intent.putExtra("lat", latAndLng[1]);
						intent.putExtra("lng", latAndLng[0]);
						intent.putExtra("address", vo.getMerchant_address());
						startActivity(intent);
					}
				}
				break;

			case R.id.rl_supplier_phone:
				if(!StringUtils.isBlank(vo.getMerchant_mobile())){
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + vo.getMerchant_mobile()));
					context.startActivity(intent);
				}
				break;
			}
		}
	}
}
