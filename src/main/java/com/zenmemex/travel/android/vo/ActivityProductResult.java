/*
 * Holds one product entry for an activity: identity and type, market and sale prices, member and
 * VIP coin limits, image URLs, map coordinates, merchant contact, popularity counters, quota and
 * sale timing, each behind a pass-through getter and setter. The only derived state is diff, which
 * setCurrent_system_time computes as the millisecond offset of the device clock from the supplied
 * time; diff has a getter but no setter. The class implements Serializable, so instances can be
 * written with Java serialization, for example into an Android Bundle.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ActivityProductResult implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after fields are added; changing it makes
	 * previously serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7727941331682182687L;

	private long id;

	/**
	 * Exposed as isStart() and setStart(), so bean-style tools see a property named start rather
	 * than isStart.
	 */
	private boolean isStart;

	private String product_no;

	private String product_name;

	private String base_type;

	/**
	 * Prices are BigDecimal and stay null when absent, unlike the int counters, which default to
	 * 0; check for null before arithmetic or compareTo.
	 */
	private BigDecimal market_price;

	private BigDecimal sale_price;

	private int mem_coin_limit;

	private int vip_coin_limit;

	private String logo_rsurl;

	private String banner_rsurl;

	/**
	 * Coordinates are kept as text, so they must be parsed, for example with Double.parseDouble,
	 * before numeric use; blank or malformed values throw NumberFormatException there.
	 */
	private String longitude;

	private String latitude;

	private long merchant_id;

	private String merchant_name;

	private String merchant_address;

	private String merchant_mobile;

	private String tags;

	private String product_intro;

	private int sale_count;

	private int favor_count;

	private int view_count;

	private int is_viewed;

	private int is_favored;

	private String target_url;

	private Date current_system_time;

	/**
	 * Milliseconds by which the device clock is ahead of current_system_time, negative when it is
	 * behind. It stays 0 until a non-null time is passed to setCurrent_system_time, and it is not
	 * updated when the field is filled by any other route.
	 */
	private long diff;

	private int total_count;

	private Date first_salable_date;

	private boolean salable;

	private int quota_count;

	private String sku_ids;

	private Date next_seckill_start_time;

	private Date next_seckill_end_time;

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public Date getCurrent_system_time() {
		return current_system_time;
	}

	/**
	 * Stores the time and, if it is non-null, captures diff as the current device time minus the
	 * given time at the moment of the call. For example, a device reading 10:00:05 given 10:00:00
	 * yields diff = 5000. Passing null clears the time but keeps the old diff.
	 */
	public void setCurrent_system_time(Date current_system_time) {
		this.current_system_time = current_system_time;
		if (current_system_time != null) {
			this.diff = new Date().getTime() - current_system_time.getTime();
		}
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	/**
	 * Read-only; diff changes only through setCurrent_system_time. Because diff equals device time
	 * minus reference time, new Date().getTime() - getDiff() estimates the current reference time.
	 */
	public long getDiff() {
		return diff;
	}

	/**
	 * Date getters return the stored object itself, not a copy, so mutating a returned Date alters
	 * this result.
	 */
	public Date getNext_seckill_start_time() {
		return next_seckill_start_time;
	}

	public void setNext_seckill_start_time(Date next_seckill_start_time) {
		this.next_seckill_start_time = next_seckill_start_time;
	}

	public Date getNext_seckill_end_time() {
		return next_seckill_end_time;
	}

	public void setNext_seckill_end_time(Date next_seckill_end_time) {
		this.next_seckill_end_time = next_seckill_end_time;
	}

	public String getSku_ids() {
		return sku_ids;
	}

	public void setSku_ids(String sku_ids) {
		this.sku_ids = sku_ids;
	}

	public boolean isSalable() {
		return salable;
	}

	public void setSalable(boolean salable) {
		this.salable = salable;
	}

	public int getQuota_count() {
		return quota_count;
	}

	public void setQuota_count(int quota_count) {
		this.quota_count = quota_count;
	}

	public Date getFirst_salable_date() {
		return first_salable_date;
	}

	public void setFirst_salable_date(Date first_salable_date) {
		this.first_salable_date = first_salable_date;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProduct_no() {
		return product_no;
	}

	public void setProduct_no(String product_no) {
		this.product_no = product_no;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getBase_type() {
		return base_type;
	}

	public void setBase_type(String base_type) {
		this.base_type = base_type;
	}

	public BigDecimal getMarket_price() {
		return market_price;
	}

	public void setMarket_price(BigDecimal market_price) {
		this.market_price = market_price;
	}

	public BigDecimal getSale_price() {
		return sale_price;
	}

	public void setSale_price(BigDecimal sale_price) {
		this.sale_price = sale_price;
	}

	public int getMem_coin_limit() {
		return mem_coin_limit;
	}

	public void setMem_coin_limit(int mem_coin_limit) {
		this.mem_coin_limit = mem_coin_limit;
	}

	public int getVip_coin_limit() {
		return vip_coin_limit;
	}

	public void setVip_coin_limit(int vip_coin_limit) {
		this.vip_coin_limit = vip_coin_limit;
	}

	public String getLogo_rsurl() {
		return logo_rsurl;
	}

	public void setLogo_rsurl(String logo_rsurl) {
		this.logo_rsurl = logo_rsurl;
	}

	public String getBanner_rsurl() {
		return banner_rsurl;
	}

	public void setBanner_rsurl(String banner_rsurl) {
		this.banner_rsurl = banner_rsurl;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public long getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(long merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_address() {
		return merchant_address;
	}

	public void setMerchant_address(String merchant_address) {
		this.merchant_address = merchant_address;
	}

	public String getMerchant_mobile() {
		return merchant_mobile;
	}

	public void setMerchant_mobile(String merchant_mobile) {
		this.merchant_mobile = merchant_mobile;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getProduct_intro() {
		return product_intro;
	}

	public void setProduct_intro(String product_intro) {
		this.product_intro = product_intro;
	}

	public int getSale_count() {
		return sale_count;
	}

	public void setSale_count(int sale_count) {
		this.sale_count = sale_count;
	}

	public int getFavor_count() {
		return favor_count;
	}

	public void setFavor_count(int favor_count) {
		this.favor_count = favor_count;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public int getIs_viewed() {
		return is_viewed;
	}

	public void setIs_viewed(int is_viewed) {
		this.is_viewed = is_viewed;
	}

	public int getIs_favored() {
		return is_favored;
	}

	public void setIs_favored(int is_favored) {
		this.is_favored = is_favored;
	}

	public String getTarget_url() {
		return target_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}
}
