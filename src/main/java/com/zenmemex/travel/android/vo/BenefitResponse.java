/*
 * Holds one reserved benefit as received: ids, sku and product names, member contact details, a
 * state with its label and three epoch-millisecond times. It is Serializable, so the whole object
 * can be written out, for example into an Intent extra. Only state and state_label can change
 * after parsing, which lets a screen update the shown state in place.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * A reserved VIP benefit (emall.reserve.list). The times are epoch milliseconds.
 */
public class BenefitResponse implements Serializable {

    /**
     * An explicit stream version, so it does not change when the class is recompiled; change it
     * when a field change breaks older serialized copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed ids and counts stay null when the reply lacks them, while the primitive fields below
     * read 0 instead.
     */
    private Long id;
    private String serial_no;
    private Long sku_id;
    private String sku_name;
    private String product_name;
    private String base_type;
    private Integer bs_product_count;
    private String logo_rsurl;
    private int state;
    private String state_label;
    private String sales_occasion_name;
    /**
     * When missing, these read 0, which is the epoch itself, so check for 0 before formatting them
     * as a time.
     */
    private long create_time;
    private long reserve_start_time;
    private long tour_date;
    /**
     * The same optional link as in a booking reply; null when there is none.
     */
    private String out_buy_link;
    private String member_name;
    private String member_mobile;
    private Long app_id;
    private Long partner_id;

    public Long getId() {
        return id;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public Long getSku_id() {
        return sku_id;
    }

    public String getSku_name() {
        return sku_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getBase_type() {
        return base_type;
    }

    public Integer getBs_product_count() {
        return bs_product_count;
    }

    public String getLogo_rsurl() {
        return logo_rsurl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getState_label() {
        return state_label;
    }

    public void setState_label(String state_label) {
        this.state_label = state_label;
    }

    public String getSales_occasion_name() {
        return sales_occasion_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getReserve_start_time() {
        return reserve_start_time;
    }

    public long getTour_date() {
        return tour_date;
    }

    public String getOut_buy_link() {
        return out_buy_link;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getMember_mobile() {
        return member_mobile;
    }

    public Long getApp_id() {
        return app_id;
    }

    public Long getPartner_id() {
        return partner_id;
    }
}
