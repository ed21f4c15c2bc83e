/*
 * Records one coin movement: an operation code, the coin amount, its time and order number as
 * text, and a description.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class CoinUsage implements Serializable {

	private static final long serialVersionUID = 5141438477531631341L;
	/**
	 * 说明如下：0：全部，1：获取，2：使用，3：失效
	 */
	private int operation;

	/**
	 * A plain int whose sign convention is not set here, so the direction of a movement has to be
	 * read from operation.
	 */
	private int usage_coin;

	private String usage_time;

	private String usage_order_no;

	private String operation_desc;

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getUsage_coin() {
		return usage_coin;
	}

	public void setUsage_coin(int usage_coin) {
		this.usage_coin = usage_coin;
	}

	public String getUsage_time() {
		return usage_time;
	}

	public void setUsage_time(String usage_time) {
		this.usage_time = usage_time;
	}

	public String getUsage_order_no() {
		return usage_order_no;
	}

	public void setUsage_order_no(String usage_order_no) {
		this.usage_order_no = usage_order_no;
	}

	/**
	 * Returns "" for a null description, so callers can concatenate or display it without a null
	 * check; the other getters return stored values as they are.
	 */
	public String getOperation_desc() {
		return operation_desc == null ? "" : operation_desc;
	}

	public void setOperation_desc(String operation_desc) {
		this.operation_desc = operation_desc;
	}

}
