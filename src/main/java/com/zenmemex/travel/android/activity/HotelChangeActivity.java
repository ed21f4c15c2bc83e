/*
 * Shows the scenic-spot change layout titled for changing a spot, reading latitude and longitude
 * extras with fallback defaults when absent.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.R;

/**
 * 更换景点
 */
public class HotelChangeActivity extends DetailActivity {
	
	@SuppressWarnings("unused")
	private double latitude;
	@SuppressWarnings("unused")
	private double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_scenic_spot_change);
	
		// Defaults apply only when the "lat" or "lng" extra is missing.
		latitude=this.getIntent().getDoubleExtra("lat", 39.92235);
		longitude=this.getIntent().getDoubleExtra("lng", 116.380338);
		
		setupTitle();
	}
	
	private void setupTitle(){
		this.setTitle("更换景点");
	}
}
