/*
 * Value object for the sale status of one SKU: whether it can be sold, its stock counts, and the
 * first date and price at which it is sellable. Fields are only stored and returned by plain
 * accessors.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SkuSalable implements Serializable {

	private long sku_id;						// SKU ID
	private Date first_salable_date;			// 初始有效日期
	private boolean salable;					// 是否可销售
	/**
	 * The setters accept any pair of counts; nothing here keeps quota_count at or below
	 * total_count, or above zero.
	 */
	private int total_count;                    // 最大可销售库存
	private int quota_count;					// 剩余可销售数量
	/**
	 * BigDecimal keeps the price as an exact decimal, so an amount such as 0.10 does not pick up
	 * binary rounding.
	 */
	private BigDecimal first_salable_price;		// 最初可售价格

	public long getSku_id() {
		return sku_id;
	}
	public void setSku_id(long sku_id) {
		this.sku_id = sku_id;
	}
	public Date getFirst_salable_date() {
		return first_salable_date;
	}
	public void setFirst_salable_date(Date first_salable_date) {
		this.first_salable_date = first_salable_date;
	}
	public boolean isSalable(){
		return salable;
	}

	public void setSalable(boolean salable) {
		this.salable = salable;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public int getQuota_count() {
		return quota_count;
	}
	public void setQuota_count(int quota_count) {
		this.quota_count = quota_count;
	}
	public BigDecimal getFirst_salable_price() {
		return first_salable_price;
	}
	public void setFirst_salable_price(BigDecimal first_salable_price) {
		this.first_salable_price = first_salable_price;
	}
}
