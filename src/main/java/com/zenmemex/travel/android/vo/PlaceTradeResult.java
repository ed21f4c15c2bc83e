/*
 * Carries the result of creating a payment trade for a place booking: amount, trade identifiers,
 * payment state and an expiry for the payment code. It is a plain serializable bean, and every
 * getter returns exactly what was set, with no defaults for null.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PlaceTradeResult  implements Serializable{
    private static final long serialVersionUID = -2373442680351823493L;

    private String mobile; // 手机号码
    /**
     * Held as BigDecimal, so yuan amounts such as 12.50 keep their decimal digits exactly.
     */
    private BigDecimal pay_price; // 场地预约金额 单位：元
    // 订单名称
    private String trade_name;
    // 编号
    private String system_code;
    private Long trade_id;
    /** 流水号 */
    private String trade_no;
    /** 流水状态 */ // 0待支付，1支付成功，2支付失败
    private Integer pay_state;

    /** 二维码过期时间 */
    private Long expTime;

    /**
     * The trade date is text and is not parsed here, so its format is whatever the sender
     * supplied.
     */
    private String trade_date;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public BigDecimal getPay_price() {
        return pay_price;
    }

    public void setPay_price(BigDecimal pay_price) {
        this.pay_price = pay_price;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public void setTrade_name(String trade_name) {
        this.trade_name = trade_name;
    }

    public String getSystem_code() {
        return system_code;
    }

    public void setSystem_code(String system_code) {
        this.system_code = system_code;
    }

    public Long getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(Long trade_id) {
        this.trade_id = trade_id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public Integer getPay_state() {
        return pay_state;
    }

    public void setPay_state(Integer pay_state) {
        this.pay_state = pay_state;
    }

    /**
     * Returns the raw Long, which may be null; this class does not fix its unit.
     */
    public Long getExpTime() {
        return expTime;
    }

    public void setExpTime(Long expTime) {
        this.expTime = expTime;
    }

    public String getTrade_date() {
        return trade_date;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }
}
