/*
 * Bundles, as one Serializable value, the inputs that describe a buyer's choice on a product SKU:
 * the product type and SKU id, the chosen promotions, coin and coupon, circus data, the ticket,
 * hotel or group-tour booking details, add-on items and a departure option. Every member is a
 * plain field with a getter and setter, with no checks, defaults or derived values, so each field
 * stays null, or 0 for skuId, until it is set.
 */
package com.zenmemex.travel.android.vo.product;

import com.zenmemex.travel.android.vo.CircusDataResult;
import com.zenmemex.travel.android.vo.OrderPriceResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CouponParamsVo implements Serializable
{
    /**
     * Fixed stream version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6266033012285896455L;
    //产品类型
    private String baseType;
    //产品skuId
    private long skuId;
    //促销活动
    private List<OrderPriceResult.Promotion> promotions;
    //金币
    private OrderPriceResult.Promotion coin;
    //优惠券
    private OrderPriceResult.Promotion coupon;
    //马戏
    private CircusDataResult circus;
    //门票
    private String order_count;
    //酒店
    private String checkin_time;
    private String checkout_time;
    //跟团游
    private String tour_date;
    /**
     * Counts, like order_count, are kept as text, so nothing here checks that they are numeric or
     * non-negative; whoever reads them must parse them and handle null or empty values.
     */
    private String adult_count;
    private String child_count;
    //附加产品
    private Map<Integer,Integer> items;
    //出发地
    private ProductDepart depart;
    /**
     * Holds several circus results keyed by a Long, alongside the single circus field; the two are
     * set independently and nothing here keeps them in step.
     */
    private Map<Long,CircusDataResult> circusMap;

    public String getBaseType() {
        return baseType;
    }
    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }
    public long getSkuId() {
        return skuId;
    }
    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }
    public List<OrderPriceResult.Promotion> getPromotions() {
        return promotions;
    }
    /**
     * Stores the caller's list reference itself, so later changes made through that list show up
     * here and in serialized output.
     */
    public void setPromotions(List<OrderPriceResult.Promotion> promotions) {
        this.promotions = promotions;
    }
    public OrderPriceResult.Promotion getCoin() {
        return coin;
    }
    public void setCoin(OrderPriceResult.Promotion coin) {
        this.coin = coin;
    }
    public OrderPriceResult.Promotion getCoupon() {
        return coupon;
    }
    public void setCoupon(OrderPriceResult.Promotion coupon) {
        this.coupon = coupon;
    }
    public CircusDataResult getCircus() {
        return circus;
    }
    public void setCircus(CircusDataResult circus) {
        this.circus = circus;
    }
    public String getOrder_count() {
        return order_count;
    }
    public void setOrder_count(String order_count) {
        this.order_count = order_count;
    }
    public String getCheckin_time() {
        return checkin_time;
    }
    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }
    public String getCheckout_time() {
        return checkout_time;
    }
    public void setCheckout_time(String checkout_time) {
        this.checkout_time = checkout_time;
    }
    public String getTour_date() {
        return tour_date;
    }
    public void setTour_date(String tour_date) {
        this.tour_date = tour_date;
    }
    public String getAdult_count() {
        return adult_count;
    }
    public void setAdult_count(String adult_count) {
        this.adult_count = adult_count;
    }
    public String getChild_count() {
        return child_count;
    }
    public void setChild_count(String child_count) {
        this.child_count = child_count;
    }
    public Map<Integer, Integer> getItems() {
        return items;
    }
    /**
     * The map is stored as given, so the caller and this object share the same entries.
     */
    public void setItems(Map<Integer, Integer> items) {
        this.items = items;
    }
    public ProductDepart getDepart() {
        return depart;
    }
    public void setDepart(ProductDepart depart) {
        this.depart = depart;
    }
    public Map<Long, CircusDataResult> getCircusMap() {
        return circusMap;
    }
    public void setCircusMap(Map<Long, CircusDataResult> circusMap) {
        this.circusMap = circusMap;
    }
}
