/*
 * Describes an insurance offered with a sku and owns countFor, the package-private count rule that
 * AddItem also calls, so changing it changes the counts of both kinds of extra.
 */
package com.zenmemex.travel.android.vo.product;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An insurance offered with a sku. count_mode 1 lets the buyer choose the count; otherwise it
 * follows the order, see getOrderCount.
 */
public class Insurance implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null when not set.
     */
    private Long id;
    private String name;
    private BigDecimal sale_price;
    private String descs;
    private int count_mode;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public String getDescs() {
        return descs;
    }

    public int getCount_mode() {
        return count_mode;
    }

    public int getOrderCount(int orderCount, int adultCount, int childCount) {
        return countFor(count_mode, orderCount, adultCount, childCount);
    }

    /**
     * Count of an extra that follows the order: count_mode 3 gives one per person (orderCount
     * units of adultCount + childCount persons each), any other mode one per ordered unit.
     */
    static int countFor(int countMode, int orderCount, int adultCount, int childCount) {
        // The mode test is an exact match on 3, done with int arithmetic; for example, orderCount
        // 1 with 0 adults and 0 children gives 0 in mode 3 but 1 in any other mode.
        return countMode == 3 ? orderCount * (adultCount + childCount) : orderCount;
    }
}
