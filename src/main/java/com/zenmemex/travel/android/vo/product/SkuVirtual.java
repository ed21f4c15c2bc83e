/*
 * Holds the text fields of a virtual part of a package sku: base type, name, count, use time and
 * remarks, all read-only strings. item_count is text as well, so a caller that needs a number must
 * parse it and handle null or non-numeric values.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;

/**
 * A virtual part of a package sku (a service without its own product).
 */
public class SkuVirtual implements Serializable {

    private static final long serialVersionUID = 1L;

    private String base_type;
    private String item_name;
    private String item_count;
    private String use_time;
    private String remarks;

    public String getBase_type() {
        return base_type;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getUse_time() {
        return use_time;
    }

    public String getRemarks() {
        return remarks;
    }
}
