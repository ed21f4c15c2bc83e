/*
 * Holds a travel plan as a tree of plain serializable values: the plan carries highlight Points
 * and a list of Travel days, each day holds a list of Item stops, and an Item may carry the Sku
 * booked for it. Most fields have only getters, so they are filled without these classes' methods.
 * The setters that exist let a day's item list be replaced, and let an item's time slot,
 * distances, route-from-previous fields, nearby list and showFunc flag be changed after loading.
 * Every nested class is Serializable too, so a whole plan can be serialized as one object graph.
 */
package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.vo.product.SkuDetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A travel plan: its days (travels), each with the planned items (scenic spots, hotels, food).
 */
public class TravelItinerary implements Serializable {

    /**
     * A fixed serialVersionUID keeps plans serialized earlier readable after compatible field
     * changes; without it Java derives one from the class shape, and any change would break
     * reading.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it reads null when not set, and unboxing it into a long would then throw.
     */
    private Long travel_id;
    private String title;
    /**
     * Date and persons are kept as text; nothing here parses or checks their format.
     */
    private String tour_date;
    private String persons;
    private String point_intro;
    private String point_desc;
    /**
     * Either list may be null when not set; nothing here puts an empty list in place of a missing
     * one.
     */
    private List<Point> points;
    private List<Travel> travels;

    public Long getTravel_id() {
        return travel_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTour_date() {
        return tour_date;
    }

    public String getPersons() {
        return persons;
    }

    public String getPoint_intro() {
        return point_intro;
    }

    public String getPoint_desc() {
        return point_desc;
    }

    public List<Point> getPoints() {
        return points;
    }

    public List<Travel> getTravels() {
        return travels;
    }

    /**
     * A highlight of the plan.
     */
    public static class Point implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String banner_rsurl;

        public String getTitle() {
            return title;
        }

        public String getBanner_rsurl() {
            return banner_rsurl;
        }
    }

    /**
     * One day of the plan.
     */
    public static class Travel implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Boxed day number: null when not set, so compare with equals or check for null before
         * unboxing.
         */
        private Integer cur_day;
        private String address;
        private List<Item> items;

        public Integer getCur_day() {
            return cur_day;
        }

        public String getAddress() {
            return address;
        }

        public List<Item> getItems() {
            return items;
        }

        /**
         * Replaces the whole list reference and keeps the list passed in, so later changes to that
         * list show in the day.
         */
        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    /**
     * A planned stop of a day. theme tells its kind ("ticket", "hotel", "food"...), timer the
     * period of the day; aboveLat/aboveLng, distanceToAbove and durationToAbove describe the way
     * from the item before it.
     */
    public static class Item implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long id;
        private String title;
        private String theme;
        private String banner_rsurl;
        private String merchant_city;
        private String latitude;
        private String longitude;
        private String content;
        private String remark;
        private String timer;
        /**
         * A primitive, so it reads 0 until setTimer_index is called, while timer reads null; the
         * two are set separately.
         */
        private int timer_index;
        /**
         * bool1 is boxed and may be null, unlike showFunc, which is false until set.
         */
        private Boolean bool1;
        private String stra;
        private String stra2;
        private String stra3;
        private String stra4;
        /**
         * The booked sku, or null when none is attached.
         */
        private Sku sku;
        /**
         * Distances and coordinates are all strings; nothing here converts them or checks their
         * units or format.
         */
        private String distance;
        private String aboveLat;
        private String aboveLng;
        private String distanceToAbove;
        private String durationToAbove;
        /**
         * The getter and setter hand over the array itself, so a caller that edits the returned
         * array changes this item.
         */
        private String[] nearbyPoi;
        private boolean showFunc;

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTheme() {
            return theme;
        }

        public String getBanner_rsurl() {
            return banner_rsurl;
        }

        public String getMerchant_city() {
            return merchant_city;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getContent() {
            return content;
        }

        public String getRemark() {
            return remark;
        }

        public String getTimer() {
            return timer;
        }

        public void setTimer(String timer) {
            this.timer = timer;
        }

        public int getTimer_index() {
            return timer_index;
        }

        public void setTimer_index(int timer_index) {
            this.timer_index = timer_index;
        }

        public Boolean getBool1() {
            return bool1;
        }

        public String getStra() {
            return stra;
        }

        public String getStra2() {
            return stra2;
        }

        public String getStra3() {
            return stra3;
        }

        public String getStra4() {
            return stra4;
        }

        public Sku getSku() {
            return sku;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getAboveLat() {
            return aboveLat;
        }

        public void setAboveLat(String aboveLat) {
            this.aboveLat = aboveLat;
        }

        public String getAboveLng() {
            return aboveLng;
        }

        public void setAboveLng(String aboveLng) {
            this.aboveLng = aboveLng;
        }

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

        public String[] getNearbyPoi() {
            return nearbyPoi;
        }

        public void setNearbyPoi(String[] nearbyPoi) {
            this.nearbyPoi = nearbyPoi;
        }

        public boolean isShowFunc() {
            return showFunc;
        }

        public void setShowFunc(boolean showFunc) {
            this.showFunc = showFunc;
        }
    }

    /**
     * The sku booked for an item.
     */
    public static class Sku implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long id;
        private Long product_id;
        private String product_name;
        private String sku_name;
        private String base_type;
        /**
         * Stored as a Double but set from a BigDecimal; see setSale_price for the conversion.
         */
        private Double sale_price;
        private String logo_rsurl;
        private String address;
        private boolean salable;
        /**
         * The Date is stored as given, so changing the passed Date object later also changes this
         * sku's value.
         */
        private Date first_salable_date;
        /**
         * Boxed; null when not set.
         */
        private Integer min_order_count;
        private List<SkuDetail> details;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getProduct_id() {
            return product_id;
        }

        public void setProduct_id(Long product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getSku_name() {
            return sku_name;
        }

        public String getBase_type() {
            return base_type;
        }

        public void setBase_type(String base_type) {
            this.base_type = base_type;
        }

        public Double getSale_price() {
            return sale_price;
        }

        /**
         * Null stays null, otherwise doubleValue is taken: 199.90 becomes 199.9, and values with
         * no exact binary form are rounded to the nearest double.
         */
        public void setSale_price(BigDecimal sale_price) {
            this.sale_price = sale_price == null ? null : sale_price.doubleValue();
        }

        public String getLogo_rsurl() {
            return logo_rsurl;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Named get rather than is although it returns a primitive boolean; it reads false until
         * set.
         */
        public boolean getSalable() {
            return salable;
        }

        public void setSalable(boolean salable) {
            this.salable = salable;
        }

        public Date getFirst_salable_date() {
            return first_salable_date;
        }

        public void setFirst_salable_date(Date first_salable_date) {
            this.first_salable_date = first_salable_date;
        }

        public Integer getMin_order_count() {
            return min_order_count;
        }

        public void setMin_order_count(Integer min_order_count) {
            this.min_order_count = min_order_count;
        }

        public List<SkuDetail> getDetails() {
            return details;
        }

        public void setDetails(List<SkuDetail> details) {
            this.details = details;
        }
    }
}
