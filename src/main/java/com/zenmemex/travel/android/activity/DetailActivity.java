/*
 * Activity base that turns off the bottom menu before the parent's onCreate runs, and fills in
 * AppUtils screen metrics when they are still unset.
 */
package com.zenmemex.travel.android.activity;

import android.os.Bundle;

import com.zenmemex.travel.android.utils.AppUtils;

/**
 * 不显示底部菜单的Activity
 * @see BaseActivity
 */
public class DetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setHasBootom(false);
		super.onCreate(savedInstanceState);
		if(AppUtils.designScale == 0){//初始化屏幕尺寸
			AppUtils.initDisplayMetrics(this);
		}
	}
}
