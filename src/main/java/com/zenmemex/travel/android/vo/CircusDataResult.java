/*
 * Holds one session's id and its start and end times. It is Serializable, so a chosen session can
 * be stored or passed on as one object.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A show session of a sku detail on one day.
 */
public class CircusDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null when the reply leaves it out.
     */
    private Long id;
    private Date start;
    private Date end;

    public Long getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
