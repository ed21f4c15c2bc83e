/*
 * Keeps only the c_name field of each city in the reply.
 */
package com.zenmemex.travel.android.vo;

/**
 * A region city (emall.region.cities.list).
 */
public class CityVO {

    private String c_name;

    public String getC_name() {
        return c_name;
    }
}
