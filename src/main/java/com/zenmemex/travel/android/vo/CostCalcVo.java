/*
 * Holds a cost calculation result: total, payable and discount amounts as floats, plus the line
 * items as OrderGetResult.CostDetail objects.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.List;

public class CostCalcVo implements Serializable {

	private static final long serialVersionUID = -4025403900147282850L;

	/**
	 * The float amounts default to 0 when not set, so an unset total cannot be told apart from a
	 * zero one.
	 */
	private float total_price;

	private float pay_price;

	private float discount_price;

	/**
	 * Null until setDetails is called; the getter returns the stored list itself.
	 */
	private List<OrderGetResult.CostDetail> details;

	public float getTotal_price() {
		return total_price;
	}

	public void setTotal_price(float total_price) {
		this.total_price = total_price;
	}

	public float getPay_price() {
		return pay_price;
	}

	public void setPay_price(float pay_price) {
		this.pay_price = pay_price;
	}

	public float getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(float discount_price) {
		this.discount_price = discount_price;
	}

	public List<OrderGetResult.CostDetail> getDetails() {
		return details;
	}

	public void setDetails(List<OrderGetResult.CostDetail> details) {
		this.details = details;
	}

}
