/*
 * Holds the read-only id and name of one tag; a missing tag_id reads as 0.
 */
package com.zenmemex.travel.android.vo;

/**
 * A product tag of the search filter.
 */
public class Tag {

    private int tag_id;
    private String tag_name;

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
