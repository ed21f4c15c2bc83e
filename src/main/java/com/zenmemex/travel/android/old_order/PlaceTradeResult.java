/*
 * Serializable holder for a placed trade, carried between the old-order screens as the "trade"
 * Intent extra, with plain getters and setters that do no checking.
 */
package com.zenmemex.travel.android.old_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class PlaceTradeResult implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -2373442680351823493L;
	/**
	 * 订单id
	 */
	private java.lang.Long trade_id;
	/**
	 * 交易单号
	 */
	private java.lang.String trade_no;
	/**
	 * 支付状态
	 */
	private java.lang.Integer pay_state;
	/**
	 * 支付截止时间
	 */
	private java.lang.Long expTime;
	/**
	 * 实支付金额
	 */
	private BigDecimal pay_price;
	/**
	 * 商品名称
	 */
	private java.lang.String trade_name;
	/**
	 * 交易日期
	 */
	private String trade_date;
	/**
	 * 系统唯一标识
	 */
	private java.lang.String system_code;
	private String mobile;

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * Kept as BigDecimal so the amount keeps its exact decimal value.
	 */
	public BigDecimal getPay_price() {
		return pay_price;
	}
	public void setPay_price(BigDecimal pay_price) {
		this.pay_price = pay_price;
	}
	public java.lang.String getTrade_name() {
		return trade_name;
	}
	public void setTrade_name(java.lang.String trade_name) {
		this.trade_name = trade_name;
	}
	public java.lang.String getSystem_code() {
		return system_code;
	}
	public void setSystem_code(java.lang.String system_code) {
		this.system_code = system_code;
	}
	/**
	 * Returned boxed. The payment screens turn it into a string with String.valueOf or
	 * Long.toString, and Long.toString needs it to be non-null.
	 */
	public java.lang.Long getTrade_id() {
		return trade_id;
	}
	public void setTrade_id(java.lang.Long trade_id) {
		this.trade_id = trade_id;
	}
	public java.lang.String getTrade_no() {
		return trade_no;
	}
	public void setTrade_no(java.lang.String trade_no) {
		this.trade_no = trade_no;
	}
	public java.lang.Integer getPay_state() {
		return pay_state;
	}
	public void setPay_state(java.lang.Integer pay_state) {
		this.pay_state = pay_state;
	}
	public java.lang.Long getExpTime() {
		return expTime;
	}
	public void setExpTime(java.lang.Long expTime) {
		this.expTime = expTime;
	}
	public String getTrade_date() {
		return trade_date;
	}
	public void setTrade_date(String trade_date) {
		this.trade_date = trade_date;
	}
}
