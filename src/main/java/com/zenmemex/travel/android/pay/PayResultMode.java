/*
 * Holds the data field of the pay reply, which is read through its getter.
 */
package com.zenmemex.travel.android.pay;

/**
 * Reply of emall.order.pay: data is the channel's pay input (Alipay order string, UnionPay tn or
 * WeChat JSON).
 */
public class PayResultMode {

    private String data;

    public String getData() {
        return data;
    }
}
