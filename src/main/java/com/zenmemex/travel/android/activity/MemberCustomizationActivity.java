/*
 * Shows the member's customized trips as a paged list. loadData posts page_no and page_size to the
 * travel list endpoint, turns each returned TravelItinerary into a MyCustomizationVO through
 * convertItineraries, and appends the rows to the list the adapter shares. LoadMoreListener asks
 * for the next page when the last row becomes visible. pageNo, hasMore and loading are shared
 * between that listener and the request callbacks. Tapping a row opens CustomizationEditActivity
 * for that trip.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.CustomizationAdapter;
import com.zenmemex.travel.android.common.MultiStateView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase.Mode;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.MyCustomizationVO;
import com.zenmemex.travel.android.vo.TravelItinerary;
import com.zenmemex.travel.android.vo.TravelItinerary.Item;
import com.zenmemex.travel.android.vo.TravelItinerary.Sku;
import com.zenmemex.travel.android.vo.TravelItinerary.Travel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 *人物中的我的定制页面
 */
public class MemberCustomizationActivity extends DetailActivity {

	private MultiStateView multiStateView;   //多状态View
	private PullToRefreshListView listView;  //上拉加载更多listview
	/**
	 * The same list instance is handed to the adapter, so rows are only ever appended to it and
	 * then announced with notifyDataSetChanged; replacing the reference would detach the adapter.
	 */
	private List<MyCustomizationVO> customizationList;	
	private CustomizationAdapter  adapter;  
	/**
	 * The 1-based page to request next; it only advances after a non-empty successful page, so a
	 * failed request retries the same page.
	 */
	private int pageNo = 1;
	private int pageSize = 12;
	/**
	 * True only when the last page came back full, e.g. 12 of 12 rows; a 5-row page sets it false.
	 */
	private boolean hasMore;                 //判定是否还有更多数据
	/**
	 * Set before each request and cleared in onFinish, so the scroll listener cannot start a
	 * second request for the same page.
	 */
	private boolean loading;
	private LinearLayout emptyLayout;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_customization);		
		initViews();
	}

	private void initViews(){
		setTitle("我的定制");
		multiStateView = (MultiStateView) findViewById(R.id.activity_my_customization_multiState_view);
		listView=(PullToRefreshListView) findViewById(R.id.activity_my_customization_prl);
		emptyLayout = (LinearLayout) findViewById(R.id.activity_my_customization_ll_null);
		// Pull gestures are off; more pages load only through the last-item-visible listener.
		listView.setMode(Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LoadMoreListener());
		customizationList = new ArrayList<MyCustomizationVO>();
		adapter = new CustomizationAdapter(this, customizationList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the parent's adapter at the clicked position, while the
				// "position" extra below is shifted down by one.
				MyCustomizationVO customization = (MyCustomizationVO) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MemberCustomizationActivity.this,CustomizationEditActivity.class);
				intent.putExtra("id", customization.getId().longValue());
				intent.putExtra("position", position-1);
				intent.putExtra("from", 2);
				// The people count is only sent when present; otherwise the extra is absent.
				if (customization.getPeoples() != null) {
					intent.putExtra("tour_people", Integer.valueOf(customization.getPeoples()).intValue());					
				}
				intent.putExtra("setupDate", customization.getTour_date());
				
				MemberCustomizationActivity.this.startActivity(intent);
			}										
		});
		
		loadData();			
	}
	/*
	 * 获取定制列表
	 */
	private void loadData(){
		Request_Params params = new Request_Params(true);
		// The session id is added only for a logged-in user, so anonymous requests go out without
		// it.
		if(ApplicationWeekend.isLoggedIn(this)){
			params.put("zenmemex_sessid", ApplicationWeekend.getSessionId(this));
		}
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		
		loading = true;
		HttpHelper.post(this, AppConfig.travelListUrl, params, 
				new LoadingResponseHandler((Activity)context,pageNo==1)  {
			@Override
			public void onSuccess(int statusCode, String content) {
				TypeToken<RestResult<List<TravelItinerary>>> token = new TypeToken<RestResult<List<TravelItinerary>>>() {
				};
				RestResult<List<TravelItinerary>> result= (RestResult<List<TravelItinerary>>) JsonHelper.fromJson(content, token.getType());
				if(result != null && result.isSucceed()){
					List<TravelItinerary> itineraries = result.getData();
					if(itineraries != null){
						if(itineraries.size() > 0){
							// A full page means the server may have more, so the next page is
							// allowed; a short page ends paging.
							hasMore = !(itineraries.size() < pageSize);
							pageNo++;
							customizationList.addAll(convertItineraries(itineraries));							
							adapter.notifyDataSetChanged();
						}else{
							hasMore = false;
							// The empty layout appears only when the very first page is empty, not
							// when a later page runs out.
							if(pageNo == 1){
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}else if(result != null){
					ToastUtils.showToast(MemberCustomizationActivity.this.context, result.getRet_msg());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, which is what reopens paging after an
				// error.
				loading = false;
				listView.onRefreshComplete();
			}
			
			
		});
	}
	
	public class LoadMoreListener implements OnLastItemVisibleListener{

		@Override
		public void onLastItemVisible() {
			// Both guards are needed: hasMore stops requests past the last page and loading stops
			// overlapping ones.
			if(hasMore && !loading){
				loadData();
			}
		}	        
	}
	/**
	 * Null itineraries are skipped, so the result can be shorter than the input. The itinerary's
	 * travels are sorted in place by cur_day partway through, so logos, scenic name and city come
	 * from the server order, while hotel name and day lines come from day order.
	 */
	private List<MyCustomizationVO> convertItineraries(List<TravelItinerary> itineraries) {
		List<MyCustomizationVO> customizations = new ArrayList<MyCustomizationVO>();
		for (TravelItinerary t : itineraries) {
			if (t == null) {
				continue;
			}
			MyCustomizationVO customization = new MyCustomizationVO();			
			customization.setId(t.getTravel_id());
			customization.setTitle(t.getTitle());	
			customization.setPeoples(t.getPersons());//人数
			customization.setTour_date(t.getTour_date());//出游日期
			
			double price = 0;
			// Counts down from 4 so the first four non-null items, across all travels, fill logo
			// slots 1 to 4 in turn; later items leave the logos unchanged.
			int scenicSpot_logo_index = 4;
			int ss_count = 0;
			boolean scenicSpot_logo_1_set = false;
			boolean scenicSpot_logo_2_set = false;
			
			for (Travel tr : t.getTravels()) {
				if(tr == null)continue;
				for (Item ii : tr.getItems()) {					
					if(ii != null){
						if(ii.getTheme() != null && ii.getTheme().equals("ticket")){
							if(!scenicSpot_logo_1_set){
								customization.setScenicSpot_name(ii.getTitle());  //取第一个景点的名字
								scenicSpot_logo_1_set = true;
							}
						}		
						if(ii.getTheme() != null && ii.getTheme().equals("hotel")){
							if(!scenicSpot_logo_2_set){
								customization.setMerchant_city(ii.getMerchant_city());
								scenicSpot_logo_2_set= true;
							}
						}
						
						// Every non-null item takes a logo slot whatever its theme, so a hotel or
						// ticket banner can land in any slot.
						if (scenicSpot_logo_index == 4) {											
							customization.setScenicSpot_logo_1(ii.getBanner_rsurl());
							scenicSpot_logo_index--;
						}else if (scenicSpot_logo_index == 3) {
							customization.setScenicSpot_logo_2(ii.getBanner_rsurl());
							scenicSpot_logo_index--;
						}else if (scenicSpot_logo_index == 2) {
							customization.setScenicSpot_logo_3(ii.getBanner_rsurl());
							scenicSpot_logo_index--;
						}else if (scenicSpot_logo_index == 1) {
							customization.setScenicSpot_logo_4(ii.getBanner_rsurl());
							scenicSpot_logo_index--;
						}	
					}
					// Sale prices of all items are summed, including items of any theme.
					Sku sku = ii != null ? ii.getSku() : null;
					if(sku != null && sku.getSale_price() != null){
						price+=sku.getSale_price().doubleValue();
					}	
					if(ii != null && ii.getTheme() != null && ii.getTheme().equals("ticket")){
						ss_count++;
					}				
				}				
			}		
			// Rounds to two decimals with a dot separator, then Double.valueOf drops trailing
			// zeros: a total of 120.5 becomes "120.50" and then "120.5", and a total of 0 becomes
			// ".00" and then "0.0".
			String price_str = "" + new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
			customization.setPrice(""+Double.valueOf(price_str));
			//门票数
			customization.setSs_count(ss_count);
			//排序
			List<Travel> travels = t.getTravels();
			// Sorts by cur_day ascending; null travels compare as larger, so they end up last.
			Collections.sort(travels, new Comparator<Travel>(){

				@Override
				public int compare(Travel lhs, Travel rhs) {
					if (lhs == null || rhs == null) {
						return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
					}
					return compareByCurDay(lhs, rhs);
				}

				public int compareByCurDay(Travel lhs, Travel rhs) {
					int lhs_day = lhs.getCur_day();
					int rhs_day = rhs.getCur_day();
					if (lhs_day < rhs_day) {
						return -1;
					} else if (lhs_day > rhs_day) {
						return 1;
					} else {
						return 0;
					}
				}
				
			});
			// First pass takes the first hotel-type SKU in day order; if none exists, the second
			// pass puts the first ticket-type SKU's name and logo into the same hotel fields.
			boolean isHotelName = false;
			for (int i = 0; i < travels.size(); i++) {
				List<Item> items = travels.get(i) != null ? travels.get(i).getItems() : null;
				boolean find = false;
				if (items != null) {
					for (int j = 0; j < items.size(); j++) {
						Sku sku = null;
						if (items.get(j) != null && items.get(j).getSku() != null) {
							sku = items.get(j).getSku();
						}
						if (sku != null && sku.getBase_type() != null && sku.getBase_type().equals("hotel")) {
							isHotelName = true;
							find = true;
							customization.setHotel_name(sku.getProduct_name());	//酒店名
							customization.setHotel_logo(sku.getLogo_rsurl());//酒店Logo
							break;
						}
					}
				}
				if (find) {
					break;
				}
			}
			//假如匹配不到酒店名称,就取门票名称
			if (!isHotelName) {
				for (int i = 0; i < travels.size(); i++) {
					List<Item> items = travels.get(i) != null ? travels.get(i).getItems() : null;
					boolean find = false;
					if (items != null) {
						for (int j = 0; j < items.size(); j++) {
							Sku sku = null;
							if (items.get(j) != null && items.get(j).getSku() != null) {
								sku = items.get(j).getSku();
							}
							if (sku != null && sku.getBase_type() != null && sku.getBase_type().equals("ticket")) {
								find = true;
								customization.setHotel_name(sku.getProduct_name());	//酒店名
								customization.setHotel_logo(sku.getLogo_rsurl());//酒店Logo
								break;
							}
						}
					}
					if (find) {
						break;
					}
				}
			}
			
			// Each non-null travel with items yields its item titles joined by " > ", and null
			// items or titles leave an empty segment, e.g. "A >  > C". Only indexes 0 and 1 are
			// stored, so a skipped first travel leaves day one unset.
			for (int j = 0; j < travels.size(); j++) {
				StringBuffer sb = new StringBuffer();
				Travel travel = travels.get(j);
				if (travel == null || travel.getItems() == null) {
					continue;
				}
				for (int k = 0; k < travel.getItems().size(); k++) {
					Item item = travel.getItems().get(k);
					if (k == 0) {
						sb.append(item != null && item.getTitle() != null ? item.getTitle() : "");
					}else {
						sb.append(" > " + (item != null && item.getTitle() != null ? item.getTitle() : ""));
					}
				}
				if (j == 0) {
					customization.setItineraryDayOne(sb.toString());					
				}else if (j == 1) {
					customization.setItineraryDayTwo(sb.toString());
				}
			}
			
			customizations.add(customization);
		}
		
		return customizations;
	}

}
