/*
 * Holds one calendar day with its date, sale state, count and adult and child prices. Days parsed
 * from a reply arrive with their own tour_date text. Days made on the device go through setDate,
 * which keeps date and tour_date in step.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day of a sku's price calendar; tour_date is the day as "yyyy-MM-dd..." text.
 */
public class PriceListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private String tour_date;
    /**
     * Writable, so days built on the device can be marked open or closed for sale.
     */
    private boolean salable;
    /**
     * An int that reads 0 when the reply leaves it out.
     */
    private int count;
    private BigDecimal sale_price;
    private BigDecimal child_price;

    public Date getDate() {
        return date;
    }

    /** Days built on the device (package items, reservations) also get their tour_date text from the date. */
    public void setDate(Date date) {
        this.date = date;
        // A new formatter on each call avoids sharing one SimpleDateFormat, which is not
        // thread-safe. The device time zone decides the day, so the fourth of May comes out as
        // "...-05-04". A null date clears the text as well.
        this.tour_date = date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public String getTour_date() {
        return tour_date;
    }

    public boolean isSalable() {
        return salable;
    }

    public void setSalable(boolean salable) {
        this.salable = salable;
    }

    public int getCount() {
        return count;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public BigDecimal getChild_price() {
        return child_price;
    }
}
