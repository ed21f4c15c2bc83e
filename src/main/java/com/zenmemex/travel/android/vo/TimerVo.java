/*
 * Holds a distance, a duration, a day number and a timer value, all kept as given with no parsing
 * or checks.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * 定时器
 */
public class TimerVo implements Serializable {

	private String distanceToAbove;
	
	private String durationToAbove;
	
	/**
	 * Nullable Integer, so an unset day reads as null rather than 0.
	 */
	private Integer day;

	public String getDistanceToAbove() {
		return distanceToAbove;
	}

	public void setDistanceToAbove(String distanceToAbove) {
		this.distanceToAbove = distanceToAbove;
	}

	public String getDurationToAbove() {
		return durationToAbove;
	}

	public void setDurationToAbove(String durationToAbove) {
		this.durationToAbove = durationToAbove;
	}

	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}
	
	private String  timer;

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}
	
}
