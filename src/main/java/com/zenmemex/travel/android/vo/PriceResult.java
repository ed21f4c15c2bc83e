/*
 * Holds one priced entry for a sale date: several BigDecimal price tiers, stock markers, the ids
 * of the price, price rule, order rule, room status and room types, and promotion fields kept as
 * strings. An entry can carry further PriceResult entries in hotel_price_list, so a result may
 * form a tree of any depth. Every field is a plain getter/setter pair with no validation or
 * conversion. Equality and hashing look only at sell_date, so entries with the same date but
 * different prices count as duplicates in a HashSet or as one key in a HashMap.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Apart from enough_stock, which is a primitive int that defaults to 0, every instance field uses
 * a wrapper or reference type and starts as null, so callers must null-check before unboxing or
 * doing BigDecimal arithmetic.
 */
public class PriceResult implements Serializable {

    /**
     * 起始日期
     */
    private String sell_date;
    /**
     * 是否满铺标记 0：不满铺；1：满铺
     */
    private int enough_stock;

    /**
     * 塞入庫存，可空
     */
    private Integer realtime_stock_count;
    /**
     * 塞库存类型，可空
     */
    private Short stock_type;
    /**
     * 市场价（建议零售价）
     */
    private BigDecimal market_price;
    /**
     * 结算价/成本价
     */
    private BigDecimal sale_price;
    /**
     * vip结算价/成本价
     */
    private BigDecimal vip_sale_price;
    /**
     * 同行价
     */
    private BigDecimal pack_price;
    /**
     * vip同行价
     */
    private BigDecimal vip_pack_price;
    /**
     * 起始日期-结束日期描述
     */
    private String price_rule_date_descr;
    /**
     * 产品id
     */
    private Long hotel_info_id;
    /**
     * 价格id
     */
    private Long price_id;
    /**
     * 房态id
     */
    private Long hotel_room_status_id;
    /**
     * 房型id
     */
    private Long hotel_room_type_id;
    /**
     * 是否可订 true可订，false不可订
     */
    private Integer state_room;
    /**
     * 儿童价
     */
    private BigDecimal child_price;
    /**
     * vip儿童价
     */
    private BigDecimal vip_child_price;
    /** 差价 */
    private BigDecimal room_price_diff;
    /** 酒店价格列表 */
    private List<PriceResult> hotel_price_list;
    
    
    
    /**
     * @return the price_id
     */

    public Long getPrice_id() {
		return price_id;
	}
	/**
	 * @param price_id the price_id to set
	 */
	public void setPrice_id(Long price_id) {
		this.price_id = price_id;
	}
	/**
	 * @return the market_price
	 */
	public BigDecimal getMarket_price() {
		return market_price;
	}
	/**
	 * @param market_price the market_price to set
	 */
	public void setMarket_price(BigDecimal market_price) {
		this.market_price = market_price;
	}
	/**
	 * @return the sale_price
	 */
	public BigDecimal getSale_price() {
		return sale_price;
	}
	/**
	 * @param sale_price the sale_price to set
	 */
	public void setSale_price(BigDecimal sale_price) {
		this.sale_price = sale_price;
	}
	
	
	/**
	 * @return the vip_sale_price
	 */
	public BigDecimal getVip_sale_price() {
		return vip_sale_price;
	}
	/**
	 * @param vip_sale_price the vip_sale_price to set
	 */
	public void setVip_sale_price(BigDecimal vip_sale_price) {
		this.vip_sale_price = vip_sale_price;
	}
	/**
	 * @return the pack_price
	 */
	public BigDecimal getPack_price() {
		return pack_price;
	}
	/**
	 * @param pack_price the pack_price to set
	 */
	public void setPack_price(BigDecimal pack_price) {
		this.pack_price = pack_price;
	}
	/**
	 * @return the vip_pack_price
	 */
	public BigDecimal getVip_pack_price() {
		return vip_pack_price;
	}
	/**
	 * @param vip_pack_price the vip_pack_price to set
	 */
	public void setVip_pack_price(BigDecimal vip_pack_price) {
		this.vip_pack_price = vip_pack_price;
	}
	/**
	 * Like every field except sell_date, favor_id plays no part in equals or hashCode.
	 */
	private Long favor_id;
    
    public Long getFavor_id() {
        return favor_id;
    }
    
    public void setFavor_id(Long favor_id) {
        this.favor_id = favor_id;
    }
    
    
    /**
     * 活动开始时间
     */
    private String favorBeginTime;
    /**
     * 活动结束时间
     */
    private String favorEndTime;
    /**
     * 空房数量
     */
    private String reduceNum;
    /**
     * 返现金额
     */
    private String returnNum;
    /** 价格规则ID */
    private Long price_rule_id;
    
    public Long getPrice_rule_id() {
        return price_rule_id;
    }
    
    public void setPrice_rule_id(Long price_rule_id) {
        this.price_rule_id = price_rule_id;
    }
    
    /**
     * The count is kept as text, so callers must parse it and cope with null or non-numeric
     * content; the same holds for getReturnNum.
     */
    public String getReduceNum() {
        return reduceNum;
    }
    
    public void setReduceNum(String reduceNum) {
        this.reduceNum = reduceNum;
    }
    
    public String getReturnNum() {
        return returnNum;
    }
    
    public void setReturnNum(String returnNum) {
        this.returnNum = returnNum;
    }
    
    public String getPrice_rule_date_descr() {
        return price_rule_date_descr;
    }
    
    public void setPrice_rule_date_descr(String price_rule_date_descr) {
        this.price_rule_date_descr = price_rule_date_descr;
    }
    
    /** 下单规则ID */
    private Long order_rule_id;
    /** 房型ID */
    private Long room_type_id;
    
    public Long getOrder_rule_id() {
        return order_rule_id;
    }
    
    public void setOrder_rule_id(Long order_rule_id) {
        this.order_rule_id = order_rule_id;
    }
    
    public Long getRoom_type_id() {
        return room_type_id;
    }
    
    public void setRoom_type_id(Long room_type_id) {
        this.room_type_id = room_type_id;
    }
    
    /** 房型名称 */
    private String category_name;
    
    public String getCategory_name() {
        return category_name;
    }
    
    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Returns 0 when never set, the same value as the explicit not-full marker, so an unset entry
     * cannot be told apart from one marked 0.
     */
    public int getEnough_stock() {
        return enough_stock;
    }

    public void setEnough_stock(int enough_stock) {
        this.enough_stock = enough_stock;
    }

    public String getFavorBeginTime() {
        return favorBeginTime;
    }

    public void setFavorBeginTime(String favorBeginTime) {
        this.favorBeginTime = favorBeginTime;
    }

    public String getFavorEndTime() {
        return favorEndTime;
    }

    public void setFavorEndTime(String favorEndTime) {
        this.favorEndTime = favorEndTime;
    }

    public String getSell_date() {
        return sell_date;
    }

    public void setSell_date(String sell_date) {
        this.sell_date = sell_date;
    }

    /**
     * Returns the stored list itself, or null if none was set; each nested entry is a full
     * PriceResult that may hold its own list in turn.
     */
    public List<PriceResult> getHotel_price_list() {
        return hotel_price_list;
    }

    /**
     * Keeps the caller's list without copying, so later changes to that list show through this
     * object.
     */
    public void setHotel_price_list(List<PriceResult> hotel_price_list) {
        this.hotel_price_list = hotel_price_list;
    }

    public Short getStock_type() {
        return stock_type;
    }

    public void setStock_type(Short stock_type) {
        this.stock_type = stock_type;
    }

    public Integer getRealtime_stock_count() {
        return realtime_stock_count;
    }

    public void setRealtime_stock_count(Integer realtime_stock_count) {
        this.realtime_stock_count = realtime_stock_count;
    }

    public Long getHotel_room_status_id() {
        return hotel_room_status_id;
    }

    public void setHotel_room_status_id(Long hotel_room_status_id) {
        this.hotel_room_status_id = hotel_room_status_id;
    }

    public Long getHotel_room_type_id() {
        return hotel_room_type_id;
    }

    public void setHotel_room_type_id(Long hotel_room_type_id) {
        this.hotel_room_type_id = hotel_room_type_id;
    }

    /**
     * The value is a nullable Integer despite the true/false wording on the field, so unboxing it
     * without a null check can throw NullPointerException.
     */
    public Integer getState_room() {
        return state_room;
    }

    public void setState_room(Integer state_room) {
        this.state_room = state_room;
    }

    public BigDecimal getChild_price() {
        return child_price;
    }

    public void setChild_price(BigDecimal child_price) {
        this.child_price = child_price;
    }

    public BigDecimal getVip_child_price() {
        return vip_child_price;
    }

    public void setVip_child_price(BigDecimal vip_child_price) {
        this.vip_child_price = vip_child_price;
    }

    public BigDecimal getRoom_price_diff() {
        return room_price_diff;
    }

    public void setRoom_price_diff(BigDecimal room_price_diff) {
        this.room_price_diff = room_price_diff;
    }

    public Long getHotel_info_id() {
        return hotel_info_id;
    }

    public void setHotel_info_id(Long hotel_info_id) {
        this.hotel_info_id = hotel_info_id;
    }

    /**
     * Hashes sell_date alone to stay consistent with equals: a null date yields 31 (31 × 1 + 0),
     * and a non-null date d yields 31 + d.hashCode().
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sell_date == null) ? 0 : sell_date.hashCode());
        return result;
    }

    /**
     * Two entries are equal when they are the same object, or when both are exactly PriceResult
     * and share an equal sell_date (or both lack one); every price, stock and id field is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison instead of instanceof means a subclass instance never equals a
        // plain PriceResult, which keeps the relation symmetric.
        if (getClass() != obj.getClass())
            return false;
        PriceResult other = (PriceResult) obj;
        // Both dates null counts as equal; exactly one null counts as unequal, and the non-null
        // branch never calls equals on a null receiver.
        if (sell_date == null) {
            if (other.sell_date != null)
                return false;
        } else if (!sell_date.equals(other.sell_date))
            return false;
        return true;
    }

    /**
     * Fixed stream id; Java serialization rejects a stored instance with InvalidClassException
     * when its id differs from this one, so keep it unchanged while stored or transmitted forms
     * must stay readable.
     */
    private static final long serialVersionUID = -600062194794313853L;
}
