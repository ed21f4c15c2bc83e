/*
 * Shows a paged list of nearby hotels or scenic spots from a search request, beside a Baidu map
 * that marks an origin point and numbers each result, and hands the item the user picks back to
 * the calling screen. Intent extras set the search filters and the origin. loadData posts one page
 * at a time and appends it to the shared items list, then drawMarkers rebuilds every marker from
 * that whole list. Tapping a numbered marker scrolls the list to the matching row and turns that
 * marker orange, while the one picked before goes back to green. The map view gets the activity's
 * resume, pause and destroy calls.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.ApplicationWeekend;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.ItineraryItemAdapter;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.mapapi.overlay.MarkerOverlayManager;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshBase;
import com.zenmemex.travel.android.pullrefresh.PullToRefreshListView;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.TravelItinerary;

import java.util.ArrayList;
import java.util.List;

public class RoomTypeActivity extends DetailActivity {

	private PullToRefreshListView listView;
	private ItineraryItemAdapter adapter;
	private List<TravelItinerary.Item> items = new ArrayList<>();
	/**
	 * Next page to request, starting at 1; it only goes up after a page that returned items, and
	 * page 1 replaces the list instead of adding to it.
	 */
	private int pageNo = 1;
	private int pageSize = 12;
	/**
	 * hasMore is true when the last page came back full; loading stays true while a request is
	 * running, so scrolling cannot start a second one.
	 */
	private boolean hasMore;
	private boolean loading;
	private String distance;
	private String tags;
	private String setupDate;
	private LinearLayout emptyLayout;

	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * The map is zoomed to this level before it is centered, each time it is reset.
	 */
	private float zoomLevel = 19;
	/**
	 * False while the map is at its 180dp height; the toggle switches it between 180dp and 360dp.
	 */
	private boolean mapExpanded = false;
	/**
	 * Origin taken from the lat/lng extras, or from the app's stored location; it gets the orange
	 * origin marker and is where the map recenters.
	 */
	private LatLng centerPoint;
	private MyTextView toggleView;
	private String baseType;
	private String longitude;
	private String latitude;
	BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_diy_loc_orange);
	/**
	 * -1 means no result marker is highlighted; every redraw resets it.
	 */
	private int selectedIndex = -1;
	/**
	 * Same indexes as items, so marker i belongs to list row i; an item without coordinates that
	 * parse leaves its slot null.
	 */
	private Marker[] markers;
	/**
	 * Options of the placed result markers only, not the origin, so zoomToSpan fits the camera to
	 * the results.
	 */
	private List<OverlayOptions> overlayOptions = new ArrayList<>();
	private String merchantAddress;
	private String classifyTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_type);
		// initViews and loadData read these fields, so they must be set before initViews runs.
		distance = getIntent().getStringExtra("distance");
		tags = getIntent().getStringExtra("tags");
		setupDate = getIntent().getStringExtra("setupDate");
		baseType = getIntent().getStringExtra("base_type");
		longitude = getIntent().getStringExtra("lng");
		latitude = getIntent().getStringExtra("lat");
		merchantAddress = getIntent().getStringExtra("merchant_address");
		classifyTags = getIntent().getStringExtra("classify_tags");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// "hotel" gets the change-hotel title, any other type the change-scenic-spot title; with
		// no type the title is left as it is.
		if (baseType != null) {
			if (baseType.equals("hotel")) {
				setTitle("更换酒店");
			} else {
				setTitle("更换景点");
			}
		}
		listView = (PullToRefreshListView) findViewById(R.id.prl);
		mapView = (MapView) findViewById(R.id.bmapView);
		// Pull-to-refresh is off, so new pages are fetched only through the last-item-visible
		// listener.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnLastItemVisibleListener(new LastItemListener());
		adapter = new ItineraryItemAdapter(this, items, baseType, itemClickListener);
		listView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_null);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		LatLng p1;
		// The location fallback is used when either extra is missing; a value that is not a number
		// makes Double.valueOf throw.
		if (longitude != null && latitude != null) {
			p1 = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		} else {
			BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
			p1 = new LatLng(Double.valueOf(bdLocation.getLatitude()), Double.valueOf(bdLocation.getLongitude()));
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		baiduMap.setMapStatus(u);
		MapStatusUpdate ms1 = MapStatusUpdateFactory
				.newLatLng(p1);
		baiduMap.setMapStatus(ms1);
		initMap();
		toggleView = (MyTextView) findViewById(R.id.mtv_downOrUp);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
				// The height is picked from the state before the flip below: expanded shrinks to
				// 180dp and shows the down arrow, collapsed grows to 360dp and shows the up arrow.
				int w = AppUtils.screenWidth;
				int h = mapExpanded ? AppUtils.dpToPx(RoomTypeActivity.this, 180.0F) : AppUtils.dpToPx(RoomTypeActivity.this, 360.0F);
				params.width = w;
				params.height = h;
				mapView.setLayoutParams(params);
				if (mapExpanded) {
					toggleView.setText(getString(R.string.ico_arrows_down));
					// The map recenters on the origin, then, when there are results, zoomToSpan
					// refits the camera to the result markers and overrides that center.
					MapStatusUpdate ms = MapStatusUpdateFactory
							.newLatLng(centerPoint);
					baiduMap.setMapStatus(ms);
					if (overlayOptions.size() > 0) {
						MarkerOverlayManager markerOverlayManager = new MarkerOverlayManager(baiduMap) {
							@Override
							public boolean onPolylineClick(Polyline arg0) {
								return false;
							}

							@Override
							public boolean onMarkerClick(Marker arg0) {
								return true;
							}

							@Override
							public List<OverlayOptions> getOverlayOptions() {
								return overlayOptions;
							}
						};
						markerOverlayManager.zoomToSpan();
					}
				} else {
					toggleView.setText(getString(R.string.ico_arrows_up));
					MapStatusUpdate ms = MapStatusUpdateFactory
							.newLatLng(centerPoint);
					baiduMap.setMapStatus(ms);
					if (overlayOptions.size() > 0) {
						MarkerOverlayManager markerOverlayManager = new MarkerOverlayManager(baiduMap) {
							@Override
							public boolean onPolylineClick(Polyline arg0) {
								return false;
							}

							@Override
							public boolean onMarkerClick(Marker arg0) {
								return true;
							}

							@Override
							public List<OverlayOptions> getOverlayOptions() {
								return overlayOptions;
							}
						};
						markerOverlayManager.zoomToSpan();
					}
				}
				// The flag flips last, so both branches above read the old state.
				mapExpanded = !mapExpanded;
			}
		});
		// The first page is requested after initMap has set centerPoint, which drawMarkers needs.
		loadData();
	}

	/**
	 * Sets centerPoint, draws the origin marker and registers the marker click handler.
	 */
	private void initMap() {
		if (longitude != null && latitude != null) {
			centerPoint = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
		} else {
			BDLocation bdLocation = ApplicationWeekend.getInstance().getLocation();
			centerPoint = new LatLng(Double.valueOf(bdLocation.getLatitude()), Double.valueOf(bdLocation.getLongitude()));
		}
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		baiduMap.setMapStatus(u);
		MapStatusUpdate ms = MapStatusUpdateFactory
				.newLatLng(centerPoint);
		baiduMap.setMapStatus(ms);
		OverlayOptions options = new MarkerOptions().position(centerPoint).icon(locationIcon);
		baiduMap.addOverlay(options);

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A marker is matched by position, not by reference, and the loop keeps going, so
				// every result marker at the tapped position is handled. The origin has no slot in
				// markers, so tapping it alone does nothing.
				if (markers != null) {
					for (int i = 0; i < markers.length; i++) {
						if (markers[i] != null && marker.getPosition().equals(markers[i].getPosition())) {
							//重新标记上个选中的点
							if (selectedIndex != -1) {
								View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
								ImageView imageView = (ImageView) view.findViewById(R.id.iv_point);
								imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
								TextView textView = (TextView) view.findViewById(R.id.tv_num);
								textView.setText("" + (selectedIndex + 1));
								BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
								markers[selectedIndex].setIcon(descriptor);
							}
							// For example, tapping the third marker (i = 2) scrolls the list to
							// row 2 and turns marker "3" orange.
							listView.getRefreshableView().setSelection(i);
							// Refreshes the adapter's rows after the jump to row i.
							adapter.notifyDataSetChanged();
							//标记当前选中的点
							selectedIndex = i;
							View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
							ImageView imageView = (ImageView) view.findViewById(R.id.iv_point);
							imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_orange));
							TextView textView = (TextView) view.findViewById(R.id.tv_num);
							textView.setText("" + (i + 1));
							BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
							markers[i].setIcon(descriptor);
						}
					}
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * Called after each page with the whole list, so every marker is rebuilt.
	 */
	private void drawMarkers(List<TravelItinerary.Item> items) {
		//清除所有图层
		baiduMap.clear();
		//绘制中心点
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
		// clear() also removed the origin marker, so it is drawn again here.
		baiduMap.setMapStatus(u);
		MapStatusUpdate ms = MapStatusUpdateFactory.newLatLng(centerPoint);
		baiduMap.setMapStatus(ms);
		OverlayOptions options = new MarkerOptions().position(centerPoint).icon(locationIcon);
		baiduMap.addOverlay(options);
		//绘制周围的点
		selectedIndex = -1;
		if (items != null && items.size() > 0) {
			// The array is sized to all items, so numbers and indexes stay the same as list rows.
			markers = new Marker[items.size()];
			overlayOptions.clear();
			for (int i = 0; i < items.size(); i++) {
				View view = LayoutInflater.from(context).inflate(R.layout.view_scenic_spot_map_point, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_point);
				imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_diy_loc_green));
				TextView textView = (TextView) view.findViewById(R.id.tv_num);
				textView.setText("" + (i + 1));
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
				TravelItinerary.Item item = items.get(i);
				// A skipped item keeps its number: if item 2 has no coordinates, the map shows 1
				// and 3.
				if (item.getLatitude() == null || item.getLongitude() == null) continue;
				// A coordinate that fails to parse is skipped the same way, and its slot stays
				// null.
				try {
					LatLng p = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
					OverlayOptions options1 = new MarkerOptions().position(p).icon(descriptor);
					markers[i] = (Marker) baiduMap.addOverlay(options1);
					overlayOptions.add(options1);
				} catch (Exception e) {
					continue;
				}
			}
			// Fits the camera to all placed result markers and replaces the zoom 19 set above.
			MarkerOverlayManager markerOverlayManager = new MarkerOverlayManager(baiduMap) {
				@Override
				public boolean onPolylineClick(Polyline arg0) {
					return false;
				}

				@Override
				public boolean onMarkerClick(Marker arg0) {
					return true;
				}

				@Override
				public List<OverlayOptions> getOverlayOptions() {
					return overlayOptions;
				}
			};
			markerOverlayManager.zoomToSpan();
		}
	}

	/**
	 * 当列表上拉到底部时，执行相关操作
	 */
	public class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

		@Override
		public void onLastItemVisible() {
			// Nothing happens while a request is running, so a page cannot be asked for twice.
			if (loading) {
				return;
			}
			if (hasMore) {
				loadData();
			} else {
				// With no more pages, the refresh state is ended on a posted runnable and no
				// request is made.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		}
	}

	private void loadData() {
		loading = true;
		Request_Params params = new Request_Params(false);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		//固定10公里
		params.put("distance", "0-10");
		if (setupDate != null) params.put("tour_date", setupDate);
		// Tags are sent only for types other than hotel, and only when they are not empty.
		if (baseType.equals("hotel") || tags == null || "".equals(tags)) {

		} else {
			params.put("tags", tags);
		}
		params.put("base_type", baseType);
		if (longitude != null && latitude != null) {
			params.put("longitude", longitude);
			params.put("latitude", latitude);
		}
		// The classify_tags extra is sent as hotel_level.
		if (classifyTags != null && !"".equals(classifyTags)) {
			params.put("hotel_level", classifyTags);
		}
		// The loading UI is shown only for the first page.
		HttpHelper.post(this, AppConfig.travelItemSearchUrl, params, new LoadingResponseHandler((Activity) context, pageNo == 1) {

			@Override
			public void onSuccess(int i, String response) {
				RestResult result = (RestResult) JsonHelper.fromJson(response, new TypeToken<RestResult<List<TravelItinerary.Item>>>() {
				}.getType());
				if (result != null) {
					// A failed result shows the server's message; a null result is ignored.
					if (result.isFailed()) {
						ToastUtils.showToast(context, result.getRet_msg());
					} else {
						if (pageNo == 1) {
							items.clear();
						}
						List ts = (List) result.getData();
						if (ts != null && ts.size() > 0) {
							// With pageSize 12, a page of 12 sets hasMore and moves to page 2; a
							// page of 7 clears hasMore.
							hasMore = ts.size() >= pageSize;
							pageNo++;
							items.addAll((List<TravelItinerary.Item>) result.getData());
							adapter.notifyDataSetChanged();
							drawMarkers(items);
						} else {
							// The empty layout appears only when the first page has no items.
							if (pageNo == 1) {
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so loading is always cleared and
				// the list leaves its refreshing state.
				loading = false;
				listView.onRefreshComplete();
			}
		});
	}

	//回传选中的景点
	private ItineraryItemAdapter.ItemChosenCallback itemClickListener = new ItineraryItemAdapter.ItemChosenCallback() {

		@Override
		public void onItemChosen(TravelItinerary.Item item) {
			// The chosen item goes back under "travelItineraryPoint" with RESULT_OK, and the
			// screen closes.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("travelItineraryPoint", item);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
