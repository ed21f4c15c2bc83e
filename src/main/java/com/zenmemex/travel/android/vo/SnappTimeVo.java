/*
 * Keeps the server time and the flash-sale start and end as unparsed text, so they must be parsed
 * before any time arithmetic. Comparing them as text only works if all three share one fixed-width
 * format.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * Server time and the current flash-sale window, as formatted text.
 */
public class SnappTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cur_time;
    private String start_time;
    private String end_time;

    public String getCur_time() {
        return cur_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
