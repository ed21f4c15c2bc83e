/*
 * Describes a paid extra of a sku with its price, required flag and count rule; getOrderCount uses
 * Insurance.countFor, so an extra and an insurance always count the same way.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A paid extra of a sku (upgrade, meal, ticket...). count_mode 1 lets the buyer choose the count;
 * otherwise it follows the order, see getOrderCount.
 */
public class AddItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String item_name;
    private BigDecimal item_price;
    private int count_mode;
    private int is_required;
    private String remarks;

    public long getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }

    public BigDecimal getItem_price() {
        return item_price;
    }

    public int getCount_mode() {
        return count_mode;
    }

    public int getIs_required() {
        return is_required;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Only mode 3 scales by persons: with orderCount 2, 2 adults and 1 child, mode 3 gives 2 * 3 =
     * 6, and every other mode, 1 included, gives 2.
     */
    public int getOrderCount(int orderCount, int adultCount, int childCount) {
        return Insurance.countFor(count_mode, orderCount, adultCount, childCount);
    }
}
