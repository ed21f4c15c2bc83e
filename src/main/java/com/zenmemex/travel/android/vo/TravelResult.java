/*
 * Carries one day of a tour route: the route and package it belongs to, the day number, its title,
 * arrangement, sights and lodging, three meal values and a room type. It is a plain Serializable
 * holder with getters and setters and no database mapping, so every field starts null and is only
 * copied in and out.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * 团记录的结构
 */
public class TravelResult implements Serializable{
	
	/**
	 * Fixed serialization version that Java checks when reading a serialized instance back.
	 */
	private static final long serialVersionUID = 7257659004455041276L;
	/**
	 * 单团id
	 */
	private Long product_route_id;
	/**
	 * 套餐类型
	 */
	private Long team_type_id;
	/**
	 * 团天数
	 */
	private Integer day;
	/**
	 * 标题
	 */
	private String travel_title;
	/**
	 * 安排
	 */
	private String travel_arrange;
	/**
	 * 游玩景点
	 */
	private String play_scenic;
	/**
	 * 住宿
	 */
	private String hotel_live;
	/**
	 * 早餐
	 */
	private Integer breakfast;
	
	/**
	 * 午餐
	 */
	private Integer lunch;
	
	/**
	 * 晚餐
	 */
	private Integer dinner;
	
	/**
	 * 产品房型id
	 */
	private Long hotel_room_type_id;

	public Long getProduct_route_id() {
		return product_route_id;
	}

	public void setProduct_route_id(Long product_route_id) {
		this.product_route_id = product_route_id;
	}

	public Long getTeam_type_id() {
		return team_type_id;
	}

	public void setTeam_type_id(Long team_type_id) {
		this.team_type_id = team_type_id;
	}

	/**
	 * Day number as a nullable Integer, returned unchanged.
	 */
	public Integer getDay() {
		return day;
	}

	public void setDay(Integer day) {
		this.day = day;
	}

	public String getTravel_title() {
		return travel_title;
	}

	public void setTravel_title(String travel_title) {
		this.travel_title = travel_title;
	}

	public String getTravel_arrange() {
		return travel_arrange;
	}

	public void setTravel_arrange(String travel_arrange) {
		this.travel_arrange = travel_arrange;
	}

	public String getPlay_scenic() {
		return play_scenic;
	}

	public void setPlay_scenic(String play_scenic) {
		this.play_scenic = play_scenic;
	}

	public String getHotel_live() {
		return hotel_live;
	}

	public void setHotel_live(String hotel_live) {
		this.hotel_live = hotel_live;
	}

	/**
	 * Meal values are nullable Integer codes returned as stored; unboxing an unset one into an int
	 * throws NullPointerException.
	 */
	public Integer getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(Integer breakfast) {
		this.breakfast = breakfast;
	}

	public Integer getLunch() {
		return lunch;
	}

	public void setLunch(Integer lunch) {
		this.lunch = lunch;
	}

	public Integer getDinner() {
		return dinner;
	}

	public void setDinner(Integer dinner) {
		this.dinner = dinner;
	}

	/**
	 * Room type id as a nullable Long, null until set.
	 */
	public Long getHotel_room_type_id() {
		return hotel_room_type_id;
	}

	public void setHotel_room_type_id(Long hotel_room_type_id) {
		this.hotel_room_type_id = hotel_room_type_id;
	}

}
