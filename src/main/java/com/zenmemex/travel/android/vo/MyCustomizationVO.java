/*
 * Holds one custom travel plan as plain data (price, date, party size, destination, hotel, up to
 * four scenic-spot logos and itinerary text), and every setter stores its argument as given with
 * no checks or derived values.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Because the class is Serializable and every field is a String, a Long or an int, a whole
 * instance can pass through Java serialization.
 */
public class MyCustomizationVO implements Serializable {

    /**
     * Price is kept as text, so no number format or range is enforced here, and any arithmetic
     * needs parsing by the caller.
     */
    private String price;// 价格
    private String tour_date;// 出游时间
    private String peoples;// 出游人数
    private String merchant_city;// 出游目的地

    /**
     * A boxed Long lets the id stay null until one is set, unlike a primitive that would default
     * to 0.
     */
    private Long id;// MyCustomization主键id
    private String title;// 定制标题
    private String hotel_logo;// 酒店logo
    private String hotel_name;// 酒店

    /**
     * These are four fixed slots, not a list, and nothing ties how many are filled to ss_count or
     * to scenicSpot_name.
     */
    private String scenicSpot_logo_1;// 景点Logo1
    private String scenicSpot_logo_2;// 景点Logo2
    private String scenicSpot_logo_3;// 景点Logo3
    private String scenicSpot_logo_4;// 景点Logo4
    private String scenicSpot_name;// 景点名称

    /**
     * As a primitive this reads 0 on a fresh instance, so 0 cannot tell "none" from "never set".
     */
    private int ss_count;// 景点数量
    private String itinerary;// 行程计划
    /**
     * The two day fields are separate from itinerary, and nothing here splits itinerary into them
     * or joins them back.
     */
    private String itineraryDayOne;
    private String itineraryDayTwo;

    public String getItineraryDayOne() {
        return itineraryDayOne;
    }

    public void setItineraryDayOne(String itineraryDayOne) {
        this.itineraryDayOne = itineraryDayOne;
    }

    public String getItineraryDayTwo() {
        return itineraryDayTwo;
    }

    public void setItineraryDayTwo(String itineraryDayTwo) {
        this.itineraryDayTwo = itineraryDayTwo;
    }

    public String getItinerary() {
        return itinerary;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public String getPeoples() {
        return peoples;
    }

    public void setPeoples(String peoples) {
        this.peoples = peoples;
    }

    public String getTour_date() {
        return tour_date;
    }

    public void setTour_date(String tour_date) {
        this.tour_date = tour_date;
    }

    public int getSs_count() {
        return ss_count;
    }

    /**
     * Any int is accepted, including negatives or a count above the four logo slots.
     */
    public void setSs_count(int ss_count) {
        this.ss_count = ss_count;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHotel_logo() {
        return hotel_logo;
    }

    public void setHotel_logo(String hotel_logo) {
        this.hotel_logo = hotel_logo;
    }

    public String getHotel_name() {
        return hotel_name;
    }

    public void setHotel_name(String hotel_name) {
        this.hotel_name = hotel_name;
    }

    public String getScenicSpot_logo_1() {
        return scenicSpot_logo_1;
    }

    public void setScenicSpot_logo_1(String scenicSpot_logo_1) {
        this.scenicSpot_logo_1 = scenicSpot_logo_1;
    }

    public String getScenicSpot_logo_2() {
        return scenicSpot_logo_2;
    }

    public void setScenicSpot_logo_2(String scenicSpot_logo_2) {
        this.scenicSpot_logo_2 = scenicSpot_logo_2;
    }

    public String getScenicSpot_logo_3() {
        return scenicSpot_logo_3;
    }

    public void setScenicSpot_logo_3(String scenicSpot_logo_3) {
        this.scenicSpot_logo_3 = scenicSpot_logo_3;
    }

    public String getScenicSpot_logo_4() {
        return scenicSpot_logo_4;
    }

    public void setScenicSpot_logo_4(String scenicSpot_logo_4) {
        this.scenicSpot_logo_4 = scenicSpot_logo_4;
    }

    public String getScenicSpot_name() {
        return scenicSpot_name;
    }

    /**
     * This holds a single name string even when ss_count says there are several spots.
     */
    public void setScenicSpot_name(String scenicSpot_name) {
        this.scenicSpot_name = scenicSpot_name;
    }
}
