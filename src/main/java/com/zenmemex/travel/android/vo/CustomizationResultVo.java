/*
 * Carries one customization result as a plain serializable bean. It holds a list of travel
 * entries, itinerary text, a favorite status and count, and a product's city, id, title, price and
 * four logo slots. Each field is read and written only through its own getter and setter, with no
 * checks, defaults or derived values, so nulls pass through unchanged.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 当地特色返回
 */
public class CustomizationResultVo implements Serializable {

    public List<TravelItinerary.Travel> getTravels() {
        return travels;
    }

    public void setTravels(List<TravelItinerary.Travel> travels) {
        this.travels = travels;
    }

    /**
     * Java serialization writes this list along with the object, so the list and each
     * TravelItinerary.Travel in it must also be Serializable, or writing throws
     * NotSerializableException.
     */
    private List<TravelItinerary.Travel> travels;//旅拍游记
    private String itinerary;//行程
    /**
     * Day one and day two are separate strings beside the whole itinerary, and nothing here keeps
     * them consistent with it.
     */
    private String itineraryDayOne;
    private String itineraryDayTwo;

    private String ss_name;//收藏状态
    /**
     * As a primitive int the count is 0 until set, whereas the Long id below stays null.
     */
    private int ss_count;//被收藏的数量

    private String merchant_city;//商家城市
    private Long id;//随行产品ID
    private String title;
    /**
     * Price is kept as text, so any arithmetic needs parsing first.
     */
    private String price;
    private String logo_1;
    private String logo_2;
    private String logo_3;
    private String logo_4;


    public String getItinerary() {
        return itinerary;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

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

    public String getSs_name() {
        return ss_name;
    }

    public void setSs_name(String ss_name) {
        this.ss_name = ss_name;
    }

    public int getSs_count() {
        return ss_count;
    }

    public void setSs_count(int ss_count) {
        this.ss_count = ss_count;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLogo_1() {
        return logo_1;
    }

    public void setLogo_1(String logo_1) {
        this.logo_1 = logo_1;
    }

    public String getLogo_2() {
        return logo_2;
    }

    public void setLogo_2(String logo_2) {
        this.logo_2 = logo_2;
    }

    public String getLogo_3() {
        return logo_3;
    }

    public void setLogo_3(String logo_3) {
        this.logo_3 = logo_3;
    }

    public String getLogo_4() {
        return logo_4;
    }

    public void setLogo_4(String logo_4) {
        this.logo_4 = logo_4;
    }
}
