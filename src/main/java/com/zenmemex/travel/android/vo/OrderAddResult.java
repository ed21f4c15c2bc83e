/*
 * Holds the read-only result of creating an order or trade: the new id, its state, the amount to
 * pay, the allowed pay channels and counts. All of these are boxed or arrays, so values absent
 * from the reply stay null.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * The order created by emall.order.add / emall.trade.add; state decides the next screen.
 */
public class OrderAddResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer state;
    private Double pay_price;
    private String trade_name;
    /**
     * Channel codes the payment may use; null when the reply lists none.
     */
    private String[] pay_channels;
    private Integer order_count;
    private Long activity_group_order_id;

    public Long getId() {
        return id;
    }

    public Integer getState() {
        return state;
    }

    public Double getPay_price() {
        return pay_price;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public Integer getOrder_count() {
        return order_count;
    }

    public String[] getPay_channels() {
        return pay_channels;
    }

    public Long getActivity_group_order_id() {
        return activity_group_order_id;
    }
}
