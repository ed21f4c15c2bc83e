/*
 * Android screen that gathers trip preferences (a drive-time/distance band, at most one of four
 * classification labels, theme tags grouped by column, and a departure date) and passes them as
 * extras to CustomizationSearchActivity. Theme columns and their contents are first drawn from a
 * local CommonVoDao cache keyed by "aty" and "data_type", then fetched again over HTTP, and each
 * successful reply redraws the screen and replaces its cache row. loadThemeColumns drives
 * loadThemeContents, because the contents request is built from the loaded column ids. The shared
 * queryParams map is changed in place before each cache lookup or delete, and selectedTags is
 * rebuilt by showThemeContents and read when the start button is tapped.
 */
package com.zenmemex.travel.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenmemex.travel.android.R;
import com.zenmemex.travel.android.AppConfig;
import com.zenmemex.travel.android.adapter.CustomizationDistanceAdapter;
import com.zenmemex.travel.android.adapter.CustomizationTagsAdapter;
import com.zenmemex.travel.android.common.MyGridView;
import com.zenmemex.travel.android.db.CommonVoDao;
import com.zenmemex.travel.android.net.HttpHelper;
import com.zenmemex.travel.android.net.LoadingResponseHandler;
import com.zenmemex.travel.android.net.Request_Params;
import com.zenmemex.travel.android.utils.AppUtils;
import com.zenmemex.travel.android.utils.JsonHelper;
import com.zenmemex.travel.android.utils.RestResult;
import com.zenmemex.travel.android.utils.ToastUtils;
import com.zenmemex.travel.android.vo.ChildColumnResponse;
import com.zenmemex.travel.android.vo.CommonVo;
import com.zenmemex.travel.android.vo.ContentVo;
import com.zenmemex.travel.android.vo.DistanceVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields shared by the adapter callbacks, the network handlers and the
 * single click listener below.
 */
public class CustomizationTravelActivity extends DetailActivity {
	private LinearLayout moreOptionLayout,themeContainer;
	private MyGridView distanceGrid;
	private Calendar calendar;
	private TextView priceText,setupDateText;
	private String setupDate;
	/**
	 * Five fixed bands built in initViews; each distance value is a "low-high" range, and the last
	 * one, "400-", has no upper bound.
	 */
	private List<DistanceVo> distanceList;
	/**
	 * Starts as the first band and is replaced by the distance adapter's callback;
	 * checkDistanceSelected refuses to start a search while it is null.
	 */
	private DistanceVo selectedDistance;
	private TextView destinationText;
	private EditText personEdit;
	private TextView econoText,cosyText,upscaleText,luxuryText;
    private CustomizationDistanceAdapter distanceAdapter;
	private List<ContentVo> contentList;
	/**
	 * Scratch list that is cleared and refilled from selectedTags on every tap of the start
	 * button.
	 */
	private List<ContentVo> selectedContents = new ArrayList<>();
	private boolean enabled = true;
    /**
     * Holds the label of the single selected classification, or "" when none is selected; it is
     * only sent when non-empty.
     */
    private String classifyTags = "";
	/**
	 * At most one flag is true at a time, because selecting any option clears the other three; all
	 * start false as field defaults.
	 */
	boolean econoSelected,cosySelected,upscaleSelected,luxurySelected = false;

	private CommonVoDao commonDao;
	/**
	 * Column list from the cache or the network; its order sets the display order of theme groups
	 * and the index of each id sent in the contents request.
	 */
	private List<ChildColumnResponse> columns = new ArrayList<>();
	/**
	 * Cache key map: "aty" is fixed in onCreate and "data_type" is overwritten before every lookup
	 * or delete, so its value at the moment of the call decides which cache row is hit.
	 */
	Map<String,Object> queryParams = new HashMap<>();
	/**
	 * Maps a column id to the contents picked in that column; showThemeContents resets every entry
	 * to an empty list whenever it redraws.
	 */
	Map<String,List<ContentVo>> selectedTags = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customization_travel);
		calendar = Calendar.getInstance();
		commonDao = new CommonVoDao(context);
		// Must be set before initViews, because loadThemeColumns queries the cache with this key.
		queryParams.put("aty","diy_activity");
		initViews();
	}

	private void initViews() {
		setTitle("智能定制行程");

		destinationText = (TextView) findViewById(R.id.activity_customization_travel_tv_destination);

		priceText = (TextView) findViewById(R.id.customization_tv_price);

		setupDateText = (TextView) findViewById(R.id.activity_customization_travel_tv_setup_date);
		// The default departure date is tomorrow; Calendar.add rolls over month and year ends, so
		// the last day of a year becomes the first day of the next year.
		calendar.add(Calendar.DATE,1);
		setupDate = AppUtils.formatDate(calendar.getTime(),"yyyy-MM-dd");
		// The label shows the date plus the weekday name, in the same form that onActivityResult
		// writes after the user picks a date.
		setupDateText.setText(setupDate + " " + AppUtils.getWeekdayName(calendar));
		
		moreOptionLayout = (LinearLayout) findViewById(R.id.activity_customization_ll_more_option);
		distanceGrid = (MyGridView) findViewById(R.id.activity_customization_travel_gv_distance);
		personEdit = (EditText) findViewById(R.id.activity_customization_travel_et_person);

		econoText = (TextView) findViewById(R.id.activity_customization_travel_tv_econo);
		econoText.setOnClickListener(clickListener);
		cosyText = (TextView) findViewById(R.id.activity_customization_travel_tv_cosy);
		cosyText.setOnClickListener(clickListener);
		upscaleText = (TextView) findViewById(R.id.activity_customization_travel_tv_upscale);
		upscaleText.setOnClickListener(clickListener);
		luxuryText = (TextView) findViewById(R.id.activity_customization_travel_tv_luxury);
		luxuryText.setOnClickListener(clickListener);
		themeContainer = (LinearLayout) findViewById(R.id.ll_theme);

		distanceList = new ArrayList<>();
		DistanceVo distanceVo = new DistanceVo();
		distanceVo.setDrive("<1h");
		distanceVo.setDriveTitle("1h");
		distanceVo.setDistance("0-80");
		distanceVo.setDistanceTitle("<80");
		// The first band is marked selected here, preselected in the adapter below and stored in
		// selectedDistance, so all three agree before any tap.
		distanceVo.setSelect(true);
		selectedDistance = distanceVo;
		distanceList.add(distanceVo);
		distanceVo = new DistanceVo();
		distanceVo.setDrive("1-2h");
		distanceVo.setDriveTitle("1-2h");
		distanceVo.setDistance("80-160");
		distanceVo.setDistanceTitle("80-160");
		distanceList.add(distanceVo);

		distanceVo = new DistanceVo();
		distanceVo.setDrive("2-3h");
		distanceVo.setDriveTitle("2-3h");
		distanceVo.setDistance("160-240");
		distanceVo.setDistanceTitle("160-240");
		distanceList.add(distanceVo);
		
		distanceVo = new DistanceVo();
		distanceVo.setDrive("3-5h");
		distanceVo.setDriveTitle("3-5h");
		distanceVo.setDistance("240-400");
		distanceVo.setDistanceTitle("240-400");
		distanceList.add(distanceVo);
		
		distanceVo = new DistanceVo();
		distanceVo.setDrive(">5h");
		distanceVo.setDriveTitle("5h");
		distanceVo.setDistance("400-");
		distanceVo.setDistanceTitle(">400");
		distanceList.add(distanceVo);
		
		// The listener only records the band the adapter reports; nothing else reacts to a
		// distance change until the start button is tapped.
		distanceAdapter = new CustomizationDistanceAdapter(
				distanceList, context, false,new CustomizationDistanceAdapter.OnDistanceSelectListener() {
			@Override
			public void onSingleSelected(DistanceVo distance) {
				selectedDistance = distance;
			}
		});
		distanceAdapter.setSelectedPosition(0);
		distanceGrid.setAdapter(distanceAdapter);
		contentList = new ArrayList<>();
		setupDateText.setOnClickListener(clickListener);
		findViewById(R.id.btn_start).setOnClickListener(clickListener);
		// Called last, after themeContainer is found, because a cache hit makes showThemeContents
		// run right away and it needs the container.
		loadThemeColumns();
	}

	/**
	 * Serves cached columns first, then always asks the server. With a warm cache,
	 * loadThemeContents runs once from the cache path and again after the network reply, so the
	 * theme area can be drawn more than once.
	 */
	private void loadThemeColumns(){
		queryParams.put("data_type","theme_column_list");
		List<CommonVo> result = commonDao.findByColumns(queryParams);
		// Only the first matching cache row is read.
		if(result != null && result.size()>0){
			CommonVo vo = result.get(0);
			String response = vo.getData();
			if(response != null){
				RestResult<List<ChildColumnResponse>> page = JsonHelper.fromJson(response,
					new TypeToken<RestResult<List<ChildColumnResponse>>>() {}.getType());
				if(page!=null&&page.isSucceed()){
					this.columns.clear();
					this.columns.addAll(page.getData());
					loadThemeContents();
				}
			}
		}
		// The request goes out whether or not the cache was hit; parent_id is a fixed value.
		Request_Params params = new Request_Params(false);
		params.put("parent_id","5120000");
		HttpHelper.post(this, AppConfig.columnChildrenUrl, params,new LoadingResponseHandler((Activity)context,false){

	        @Override
	        public void onSuccess(int code, String response) {
	        	RestResult<List<ChildColumnResponse>> page = JsonHelper.fromJson(response,
	        			new TypeToken<RestResult<List<ChildColumnResponse>>>() {}.getType());
				if(page!=null&&page.isSucceed()){
					// Columns are replaced before loadThemeContents runs, so the contents request
					// carries the fresh ids.
					columns.clear();
					columns.addAll(page.getData());
					loadThemeContents();
					// loadThemeContents has just set "data_type" to theme_content_list; without
					// resetting it here, the delete below would remove the contents cache row
					// instead of the column row.
					queryParams.put("data_type","theme_column_list");
					// Deleting before saving keeps a single cache row for this data_type.
					commonDao.deleteByColumns(queryParams);
					CommonVo vo = new CommonVo();
					vo.setAty("diy_activity");
					vo.setData(response);
					vo.setData_type("theme_column_list");
					commonDao.save(vo);
				}
	        }

	        @Override
	        public void onFailure(Throwable throwable, String errorMsg) {
	            super.onFailure(throwable, errorMsg);
	        }
	        @Override
	    	public void onFinish() {
	    		super.onFinish();
	    	}
	    });	
	}

	/**
	 * Same cache-then-network pattern as loadThemeColumns, keyed by theme_content_list; the reply
	 * maps a column id string to that column's contents.
	 */
	private void loadThemeContents(){
		queryParams.put("data_type","theme_content_list");
		List<CommonVo> result = commonDao.findByColumns(queryParams);
		if(result != null && result.size()>0){
			CommonVo vo = result.get(0);
			String response = vo.getData();
			if(response != null){
				RestResult<Map<String,List<ContentVo>>> restResult = JsonHelper.fromJson(response,
					new TypeToken<RestResult<Map<String,List<ContentVo>>>>() {}.getType());
				// An empty map is skipped, so an empty reply never clears the theme area; the
				// network path also declines to cache one.
				if(restResult!=null && restResult.isSucceed()
						&& restResult.getData() != null && restResult.getData().size()>0){
					showThemeContents(restResult.getData());
				}
			}
		}
		Request_Params params = new Request_Params(false);
		// Each column id goes in as an indexed key; for three columns the keys are column_id[0],
		// column_id[1] and column_id[2]. With no columns, the request is sent without ids.
		if(this.columns != null && this.columns.size()>0){
			for (int j = 0,length = this.columns.size();j<length;j++){
				params.put("column_id["+j+"]",this.columns.get(j).getColumn_id());
			}
		}
		HttpHelper.post(this, AppConfig.contentBatchListUrl, params,new LoadingResponseHandler((Activity)context,false){

	        @Override
	        public void onSuccess(int code, String response) {
				RestResult<Map<String,List<ContentVo>>> restResult = JsonHelper.fromJson(response,
						new TypeToken<RestResult<Map<String,List<ContentVo>>>>() {}.getType());
				if(restResult!=null && !restResult.isFailed()
						&& restResult.getData() != null && restResult.getData().size()>0){
					Map<String,List<ContentVo>> mResult = restResult.getData();
					showThemeContents(mResult);
					// Reset because the shared map may have been switched by another load in
					// between.
					queryParams.put("data_type","theme_content_list");
					commonDao.deleteByColumns(queryParams);
					CommonVo vo = new CommonVo();
					vo.setAty("diy_activity");
					vo.setData(response);
					vo.setData_type("theme_content_list");
					commonDao.save(vo);
				}
	        }

	        @Override
	        public void onFailure(Throwable throwable, String errorMsg) {
	            super.onFailure(throwable, errorMsg);
	        }
	        @Override
	    	public void onFinish() {
	    		super.onFinish();
	    	}
	    });
	}

	/**
	 * Rebuilds the theme area by walking columns rather than the map's keys, so map entries for
	 * unknown column ids are ignored and groups appear in column order.
	 */
	private void showThemeContents(Map<String,List<ContentVo>> mResult){
		themeContainer.removeAllViews();
		for(int i=0,length=columns.size();i<length;i++){
			// Converted to a string so it matches the map's string keys.
			final String columnId = String.valueOf(columns.get(i).getColumn_id());
			List<ContentVo> contents = mResult.get(columnId);
			List<ContentVo> mContents = new ArrayList<>();
			// Every column, even one with no contents, gets a fresh empty selection; a redraw
			// therefore discards earlier picks.
			selectedTags.put(columnId,mContents);
			// Columns without contents keep their empty entry but get no view.
			if(contents!=null&&contents.size()>0) {
                LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_travel_theme, themeContainer, false);
                TextView title = (TextView) itemLayout.findViewById(R.id.tv_title);
                MyGridView contentGrid = (MyGridView) itemLayout.findViewById(R.id.gv_content);
                title.setText(columns.get(i).getColumn_name());
                contentGrid.setAdapter(new CustomizationTagsAdapter(contents, context, true, new CustomizationTagsAdapter.OnTagSelectListener() {
                    @Override
                    public void onMultiSelected(List<ContentVo> contents) {
                        // The adapter reports the full current selection for its column, and it
                        // replaces the earlier list for that column id.
                        selectedTags.remove(columnId);
                        selectedTags.put(columnId, contents);
                    }
                }));
                themeContainer.addView(itemLayout);
            }
		}
	}

	private boolean checkDistanceSelected(){
		if(selectedDistance==null){
			ToastUtils.showToast(context, "请选择距离/车程");
			return false;
		}
		return true;	
	}
	
	/**
	 * Handles the four classification options, the date label and the start button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			// The four classification cases behave alike: tapping an unselected option makes it
			// the only selection and sets classifyTags to its label, and tapping the selected one
			// clears it. For example, with economy selected, tapping cosy sets the cosy label and
			// turns economy grey. The first and last options use circle drawables, the middle two
			// plain ones.
			case R.id.activity_customization_travel_tv_econo:
				if(!econoSelected){
					classifyTags = "经济";
					econoText.setBackground(ContextCompat.getDrawable(
							context, R.drawable.shape_bg_circle_orange_drawble));
					econoSelected = true;
                    if(cosySelected){
                        cosyText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_gray_drawble));
                        cosySelected = false;
                    }
                    if(upscaleSelected){
                        upscaleText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_gray_drawble));
                        upscaleSelected = false;
                    }
                    if(luxurySelected){
                        luxuryText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_circle_gray_drawble_2));
                        luxurySelected = false;
                    }
				}else{
                    classifyTags = "";
                    econoText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_circle_gray_drawble));
                    econoSelected = false;
                }
				break;
			case R.id.activity_customization_travel_tv_cosy:
                if(!cosySelected){
                    classifyTags = "舒适";
                    cosyText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_orange_drawble));
                    cosySelected = true;
                    if(econoSelected){
                        econoText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_circle_gray_drawble));
                        econoSelected = false;
                    }
                    if(upscaleSelected){
                        upscaleText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_gray_drawble));
                        upscaleSelected = false;
                    }
                    if(luxurySelected){
                        luxuryText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_circle_gray_drawble_2));
                        luxurySelected = false;
                    }
                }else{
                    classifyTags = "";
                    cosyText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_gray_drawble));
                    cosySelected = false;
                }
				break;
			case R.id.activity_customization_travel_tv_upscale:
                if(!upscaleSelected){
                    classifyTags = "高档";
                    upscaleText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_orange_drawble));
                    upscaleSelected = true;
                    if(econoSelected){
                        econoText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_circle_gray_drawble));
                        econoSelected = false;
                    }
                    if(cosySelected){
                        cosyText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_gray_drawble));
                        cosySelected = false;
                    }
                    if(luxurySelected){
                        luxuryText.setBackground(ContextCompat.getDrawable(
                                context, R.drawable.shape_bg_circle_gray_drawble_2));
                        luxurySelected = false;
                    }
                }else{
                    classifyTags = "";
                    upscaleText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_gray_drawble));
                    upscaleSelected = false;
                }
                break;
			case R.id.activity_customization_travel_tv_luxury:
                if(!luxurySelected){
                    classifyTags = "豪华";
                    luxuryText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_circle_orange_drawble_2));
                    luxurySelected = true;
					if(econoSelected){
						econoText.setBackground(ContextCompat.getDrawable(
								context, R.drawable.shape_bg_circle_gray_drawble));
						econoSelected = false;
					}
					if(cosySelected){
						cosyText.setBackground(ContextCompat.getDrawable(
								context, R.drawable.shape_bg_gray_drawble));
						cosySelected = false;
					}
					if(upscaleSelected){
						upscaleText.setBackground(ContextCompat.getDrawable(
								context, R.drawable.shape_bg_gray_drawble));
						upscaleSelected = false;
					}
                }else{
                    classifyTags = "";
                    // Deselecting luxury restores the same grey drawable that the other cases use
                    // when they clear luxury.
                    luxuryText.setBackground(ContextCompat.getDrawable(
                            context, R.drawable.shape_bg_circle_gray_drawble_2));
                    luxurySelected = false;
                }
                break;

			case R.id.activity_customization_travel_tv_setup_date:
				intent = new Intent(CustomizationTravelActivity.this,OnlySelectDateActivity.class);
				// Request code 102 is matched in onActivityResult to read the chosen date back.
				startActivityForResult(intent, 102);
				break;

			case R.id.btn_start:
				if(checkDistanceSelected()){
					intent = new Intent(CustomizationTravelActivity.this,CustomizationSearchActivity.class);
					// Always true once checkDistanceSelected has passed.
					if(selectedDistance!=null){
						intent.putExtra("drive", selectedDistance.getDrive());
						intent.putExtra("distance", selectedDistance.getDistance());
						intent.putExtra("distance_title", selectedDistance.getDistanceTitle());
						intent.putExtra("drive_title", selectedDistance.getDriveTitle());
					}
					if(!"".equals(classifyTags)){
						intent.putExtra("classify_tags",classifyTags);
					}
					// selectedTags is never null and has an entry for every loaded column, so this
					// runs whenever columns exist, even if nothing was picked.
					if(selectedTags!=null&&selectedTags.size()>0){
						selectedContents.clear();
						String tags = "";
						// The order of titles across columns follows HashMap iteration order, not
						// the order shown on screen.
						Iterator<Map.Entry<String, List<ContentVo>>> it = selectedTags.entrySet().iterator();
						while(it.hasNext()){
							Map.Entry<String, List<ContentVo>> entry = it.next();
							List<ContentVo> selectedTag = entry.getValue();
							selectedContents.addAll(selectedTag);
						}
						if(selectedContents!=null&&selectedContents.size()>0){
							// Titles are joined with commas and no trailing comma; picks "A", "B",
							// "C" give "A,B,C", and no picks give "".
							for(int i=0;i<selectedContents.size();i++){
								if(i==(selectedContents.size()-1)){
									tags += selectedContents.get(i).getTitle();
								}else{
									tags += selectedContents.get(i).getTitle()+",";
								}
							}
						}
						// Sent even when empty, as long as any column was loaded.
						intent.putExtra("tags",tags);
					}
					// The date is always sent in yyyy-MM-dd form unless the picker returned
					// another format.
					intent.putExtra("setupDate",setupDate);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Only request 102 is handled; a cancelled pick or an empty date leaves the current date
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 102:
			if (resultCode == RESULT_OK && data != null) {
				String date = data.getStringExtra("select_date");
				if(!TextUtils.isEmpty(date)){
					setupDate = date;
					// This local calendar hides the field; the field keeps the default tomorrow
					// date set in initViews.
					Calendar calendar = AppUtils.parseCalendarDate(date);
					String week = AppUtils.getWeekdayName(calendar);
					setupDateText.setText(date+" "+week);
				}
			}
			break;
		default:
			break;
		}
	}
}
