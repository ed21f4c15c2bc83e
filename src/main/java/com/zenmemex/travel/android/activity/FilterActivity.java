/*
 * Shows a filter screen where the user picks a city, a destination, recommended tags, a sort
 * order, a trip length and a price band, then passes the choices to SearchActivity as Intent
 * extras. initViews sizes the window from the isHalf extra, builds three fixed adapters and starts
 * two requests: one fills the multi-select tag grid, the other keeps the raw destination response
 * for the destination picker. Adapter callbacks store the current picks in fields, and the click
 * listener reads those fields on submit and clears them on reset. The click listener also launches
 * the city and destination pickers, whose results come back through onActivityResult under request
 * codes 100 and 200. In half mode the choices go back to the caller as a result; otherwise
 * SearchActivity is started directly.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.adapter.SelectAdapter;
import com.zenmemex.travel.android.adapter.SelectAdapter.SelectListener;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.common.MyTextView;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.DeviceInfo;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.PreferencesHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.StringUtils;
import com.zenmemex.travel.android.vo.SelectItem;
import com.zenmemex.travel.android.vo.Tag;

import java.util.ArrayList;
import java.util.List;

/***
 * 筛选
 */
public class FilterActivity extends DetailActivity{
	
	private LinearLayout cityLayout;
	private LinearLayout destinationLayout;
	
	private MyTextView cityText;
	private MyTextView destinationText;
	private Button submitButton;
	private Button resetButton;
	
	/**
	 * Starts from the "city_name" preference and is overwritten by the city picker result. It is
	 * sent as current_city on submit even when null or empty.
	 */
	private String cityName;	//默认城市名称
	private TextView conditionsText;
	
	private MyGridView tagsGrid;
	private MyGridView sortGrid;
	private MyGridView wayGrid;
	private MyGridView dayGrid;
	private MyGridView budgetGrid;
	
	//排序,天数,价格  适配器
	private SelectAdapter sortAdapter;
	private SelectAdapter dayAdapter;
	private SelectAdapter tagAdapter;
	private SelectAdapter budgetAdapter;
	
	private String keyword; //关键字
	/**
	 * Also decides on submit whether the Intent is returned to the caller as a result or used to
	 * start SearchActivity.
	 */
	private boolean isHalf; //是否以屏幕2/3高度显示
	/**
	 * Null means no choice. Each is set by its adapter's listener and added to the submit Intent
	 * only when non-null.
	 */
	private SelectItem sortItem;
	private SelectItem dayItem;
	private SelectItem budgetItem;
	/**
	 * Raw response body of the destination request, handed unparsed to SelectDestinationActivity.
	 * It stays null until that request succeeds.
	 */
	private String destinationData;	//目的地数据
    
	/**
	 * 被选中的Tag标签
	 */
	List<SelectItem> selectedTags = new ArrayList<SelectItem>();

	/**
	 * Read only in full-screen mode; when non-null it is forwarded on submit as tagSearch.
	 */
	private String mainTags=null; //首页分类的关键字 用来传到分类页面做筛选搜索使用。
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		initViews();
	}
	
	
	private void initViews(){
		setTitle("筛选");
		Intent intent = getIntent();
		cityLayout = (LinearLayout)this.findViewById(R.id.activity_filter_ll_city);
		destinationLayout = (LinearLayout)this.findViewById(R.id.activity_filter_ll_destination);
		cityText = (MyTextView)this.findViewById(R.id.activity_filter_tv_city);
		destinationText = (MyTextView)this.findViewById(R.id.activity_filter_tv_destination);	
		conditionsText = (TextView) findViewById(R.id.filter_conditions);
		cityLayout.setOnClickListener(clickListener);
		destinationLayout.setOnClickListener(clickListener);
		// The preference value is cast to String. If it is empty, the city label keeps its layout
		// text.
		cityName= (String) PreferencesHelper.getPreference(this, "city_name");
		if(!StringUtils.isEmpty(cityName)){
			cityText.setText(cityName);
		}
		destinationText.setText("不限");
		// The attributes are edited on this object and applied only by setAttributes further down,
		// so every width, gravity and height change must come before that call.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		//宽度占满
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		//设置Gravity.BOTTOM为底部显示
		lp.gravity = Gravity.BOTTOM;
		isHalf = getIntent().getBooleanExtra("isHalf", false);
		if(isHalf){
			// Divides before multiplying, so the remainder is dropped first: 1920 gives 1920/3*2 =
			// 1280, while 1000 gives 333*2 = 666.
			lp.height = DeviceInfo.getScreenHeight(this) / 3 * 2;
			// In half mode only keyword is read; it is shown as the condition line and forwarded
			// on submit, and main_tags is ignored.
			keyword = getIntent().getStringExtra("keyword");
			if(TextUtils.isEmpty(keyword)){
				conditionsText.setVisibility(View.GONE);
			}else{
				conditionsText.setVisibility(View.VISIBLE);
				conditionsText.setText(getString(R.string.filter_keyword, keyword));
			}
			setTop(false);
		}else{
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			setTop(true);
			// In full mode keyword is never read, so it stays null and is not forwarded.
			mainTags = intent.getStringExtra("main_tags");
			if(!TextUtils.isEmpty(mainTags)) {
				conditionsText.setVisibility(View.VISIBLE);
				conditionsText.setText(getString(R.string.filter_conditions, mainTags));
			}else{
				conditionsText.setVisibility(View.GONE);
			}
		}
		getWindow().setAttributes(lp);
		sortGrid = (MyGridView) findViewById(R.id.gv_sort);
		tagsGrid = (MyGridView) findViewById(R.id.gv_tags);
		wayGrid = (MyGridView) findViewById(R.id.gv_way);
		dayGrid = (MyGridView) findViewById(R.id.gv_day);
		budgetGrid = (MyGridView) findViewById(R.id.gv_budget);
		resetButton = (Button) findViewById(R.id.btn_reset);
		submitButton = (Button)  findViewById(R.id.btn_submit);
		resetButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		
		//创建排序
		List<SelectItem> sortTags = new ArrayList<SelectItem>();
		// Each SelectItem pairs a label with the value sent on submit. The sort values run 0, 1,
		// 6, 4 in display order, so position and value differ for the last two.
		sortTags.add(new SelectItem("不限", 0));
		sortTags.add(new SelectItem("价格从低到高", 1));
		sortTags.add(new SelectItem("人气最高", 6));
		sortTags.add(new SelectItem("最新上线", 4));
		// These three adapters are created with false and report a single item through
		// onItemSelected. The tag adapter is created with true and reports a whole list through
		// onSelectedList.
		sortAdapter = new SelectAdapter(sortTags, context, false, new SelectListener() {
			@Override
			public void onItemSelected(SelectItem selectItem) {
				sortItem = selectItem;
			}
		});
		
		//创建天数
		List<SelectItem> dayTags = new ArrayList<SelectItem>();
		dayTags.add(new SelectItem("不限", 0));
		dayTags.add(new SelectItem("1天", 1));
		dayTags.add(new SelectItem("2天", 2));
		dayTags.add(new SelectItem("3天", 3));
		dayAdapter = new SelectAdapter(dayTags, context, false, new SelectListener() {
			@Override
			public void onItemSelected(SelectItem selectItem) {
				dayItem = selectItem;
			}
		});
		
		//创建价格
		List<SelectItem> budgetTags = new ArrayList<SelectItem>();
		budgetTags.add(new SelectItem("不限", 0));
		budgetTags.add(new SelectItem("0-200", 1));
		budgetTags.add(new SelectItem("200-300", 2));
		budgetTags.add(new SelectItem("300-500", 3));
		budgetAdapter = new SelectAdapter(budgetTags, context, false, new SelectListener() {
			@Override
			public void onItemSelected(SelectItem selectItem) {
				budgetItem = selectItem;
			}
		});
		
		dayGrid.setAdapter(dayAdapter);
		sortGrid.setAdapter(sortAdapter);
		budgetGrid.setAdapter(budgetAdapter);
		
		// Both requests are asynchronous. The tag grid has no adapter until loadTags succeeds with
		// a non-empty list.
		loadTags();
		loadDestinations();
	}
	
	/**
	 * 加载目的地
	 */
	private void loadDestinations(){
		Request_Params params = new Request_Params(false);
		// Two indexed column_id keys form an array parameter. Page 1 with page_size 10000 requests
		// everything in one page.
		params.put("column_id[0]", "5210000");
		params.put("column_id[1]", "5220000");
		params.put("page_no", 1);
		params.put("page_size", 10000);
		HttpHelper.post(context, AppConfig.contentBatchListUrl, params, new LoadingResponseHandler((Activity) context,false) {
			@Override
			public void onSuccess(int statusCode, String response) {
				// Only the raw string is kept; nothing in this class parses it.
				destinationData = response;
				super.onSuccess(statusCode, response);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	//加载标签
	private void loadTags(){
		Request_Params params = new Request_Params(false);
		params.put("tag_type", "2");
		params.put("is_recommend", "1");//推荐
		HttpHelper.post(this, AppConfig.tagsListUrl, params, new LoadingResponseHandler((Activity) context, true) {
			@Override
			public void onSuccess(int statusCode, String response) {
				// The raw RestResult cast drops the generic type, so getData is cast back to
				// List<Tag> below.
				RestResult restResult = (RestResult) JsonHelper.fromJson(response,
						new TypeToken<RestResult<List<Tag>>>() {
						}.getType());
				if (restResult != null && restResult.isSucceed()) {
					List<Tag> tagList = (List<Tag>) restResult.getData();
					// On a null or empty list the method returns before super.onSuccess.
					// tagAdapter then stays unset, but reset never touches it because selectedTags
					// stays empty.
					if(tagList != null && !tagList.isEmpty()){
						List<SelectItem> tags = new ArrayList<SelectItem>();
						for (int i = 0; i < tagList.size(); i++) {
							Tag tag = tagList.get(i);
							// The tag id becomes the item value, but submit uses only the names.
							tags.add(new SelectItem(tag.getTag_name(), tag.getTag_id()));
						}
						//set adapter
						tagAdapter = new SelectAdapter(tags, FilterActivity.this.context, true, new SelectListener() {
							@Override
							public void onSelectedList(List<SelectItem> items) {
								// selectedTags then refers to the list the adapter passes, so
								// reset's clear() empties that same list object.
								selectedTags = items;
							}
						});
						tagsGrid.setAdapter(tagAdapter);
					}else{
						return;
					}
				}
				// Also reached when the result is null or failed, but not after the empty-list
				// return.
				super.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}	
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				//重置按钮
				case R.id.btn_reset:
					// Reset re-reads the preference, which discards a city chosen in the picker.
					// If the preference is empty, the label keeps the picked city while cityName
					// becomes empty.
					cityName = (String) PreferencesHelper.getPreference(FilterActivity.this, "city_name");
					if(!StringUtils.isEmpty(cityName)){
						cityText.setText(cityName);
					}
					// destination is declared below with the picker results. Clearing it here
					// makes submit send an empty string.
					destination = "";
					destinationText.setText("不限");
					// Each group is cleared only when a choice exists, which keeps reset away from
					// tagAdapter before loadTags has set it.
					if(dayItem != null){
						dayAdapter.clearSelection();
						dayItem = null;
					}
					if(sortItem != null){
						sortAdapter.clearSelection();
						sortItem = null;
					}
					if(!selectedTags.isEmpty()) {
						tagAdapter.clearSelection();
						selectedTags.clear();
					}
					if(budgetItem != null){
						budgetAdapter.clearSelection();
						budgetItem = null;
					}
					
					break;
				//提交按钮
				case R.id.btn_submit:
					Intent intent = new Intent();
					intent.setClass(FilterActivity.this, SearchActivity.class);
					
					String tagsChoice = "";
					
					if(!selectedTags.isEmpty()) {
						for (int i=0;i<selectedTags.size();i++) {
							// Builds a comma-separated list of names. For [A, B] it grows to
							// "A,B,", and the last iteration trims the trailing comma to give
							// "A,B".
							tagsChoice+= selectedTags.get(i).getItem_name()+",";
							if((selectedTags.size()-1)==i) {
								tagsChoice=tagsChoice.substring(0, tagsChoice.length()-1);
							}
						}
						intent.putExtra("tags", tagsChoice);
					}
					// current_city and destination are always sent, possibly null or empty; the
					// other filters are sent only when chosen.
					intent.putExtra("current_city", cityName);
					intent.putExtra("destination", destination);
					if(sortItem != null){
						intent.putExtra("orderby", sortItem.getValue());
					}
					if(dayItem != null){
						intent.putExtra("tour_days", dayItem.getValue());
					}
					if(budgetItem != null){
						intent.putExtra("range_price", budgetItem.getValue());
					}
					// trunFlag carries this class's simple name.
					intent.putExtra("trunFlag", FilterActivity.class.getSimpleName());
					
					if(mainTags!=null) {
						intent.putExtra("tagSearch", mainTags);
					}
					
					if(!StringUtils.isEmpty(keyword)){
						intent.putExtra("keyword", keyword);
					}
					// Half mode hands the Intent back to the screen that started this one for a
					// result; full mode opens SearchActivity. Both paths finish this screen.
					if(isHalf){
						setResult(RESULT_OK, intent);
					}else{
						startActivity(intent);
					}
					finish();
					break;
				case R.id.activity_filter_ll_city:	//城市点击
					Intent cityIntent = new Intent(FilterActivity.this,SelectCityActivity.class);
					cityIntent.putExtra("from", FilterActivity.class.getSimpleName());
					// Request code 100 is matched in onActivityResult to update the city.
					startActivityForResult(cityIntent, 100);
					break;
				case R.id.activity_filter_ll_destination: //目的地点击
					Intent destinationIntent = new Intent(FilterActivity.this,SelectDestinationActivity.class);
					// Sends the kept response, which is still null if the destination request has
					// not succeeded yet.
					destinationIntent.putExtra("dataDestination", destinationData);
					destinationIntent.putExtra("from", FilterActivity.class.getSimpleName());
					startActivityForResult(destinationIntent, 200);
					break;
			}
		}
	};
	
	/**
	 * Holds the picked city only briefly; submit uses cityName, which is set from it.
	 */
	private String selectedCity = "";
	private String destination = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current city and destination unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 100:
				// The returned name replaces cityName, so it is used on submit until reset
				// re-reads the preference.
				selectedCity = data.getStringExtra("cityName");
				cityText.setText(selectedCity);
				cityName = selectedCity;
				break;
			case 200:
				destination = data.getStringExtra("destination");
				destinationText.setText(destination);
				break;
			}
		}
	}

	
}
