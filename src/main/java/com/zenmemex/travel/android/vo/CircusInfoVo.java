/*
 * Carries the has_circus, park_time, price_code and chang_long_region settings for one base
 * product category, with plain accessors and no validation of the codes.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class CircusInfoVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 基础产品类型，如：005001：周边游 ，005002：国内游 等
	 */
	private String base_cate_code;

	/**
	 * 是否有售自驾游 1. 无，2. 有
	 */
	private Integer has_circus;

	/**
	 * 自驾游停车时长 停车时长，0：不限,1:≤24h,2:＞24h
	 */
	private String park_time;

	private String price_code;

	/**
	 * 长线游
	 */
	private Integer chang_long_region;

	public String getBase_cate_code() {
		return base_cate_code;
	}

	public void setBase_cate_code(String base_cate_code) {
		this.base_cate_code = base_cate_code;
	}

	public Integer getChang_long_region() {
		return chang_long_region;
	}

	public void setChang_long_region(Integer chang_long_region) {
		this.chang_long_region = chang_long_region;
	}

	/**
	 * has_circus is a boxed Integer and is null when unset; unboxing it straight into an int
	 * throws NullPointerException.
	 */
	public Integer getHas_circus() {
		return has_circus;
	}

	public void setHas_circus(Integer has_circus) {
		this.has_circus = has_circus;
	}

	/**
	 * park_time codes are held as text, so compare them with equals against "0", "1" or "2", not
	 * with == or as numbers.
	 */
	public String getPark_time() {
		return park_time;
	}

	public void setPark_time(String park_time) {
		this.park_time = park_time;
	}

	public String getPrice_code() {
		return price_code;
	}

	public void setPrice_code(String price_code) {
		this.price_code = price_code;
	}

}
