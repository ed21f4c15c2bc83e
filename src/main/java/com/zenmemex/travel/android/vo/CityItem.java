/*
 * Implements Scroller.ListItem, so the picker shows getDisplayInfo and groups or indexes by
 * getFullName. Both values are fixed when the item is constructed.
 */
package com.zenmemex.travel.android.vo;

import com.zenmemex.travel.android.common.Scroller;

/**
 * A city of the city picker: nickName is the displayed name, fullName its index text (pinyin,
 * or "*" for the hot cities).
 */
public class CityItem implements Scroller.ListItem {

    private String nickName;
    private String fullName;

    /**
     * Neither argument is checked, so a null name passes straight through to the list.
     */
    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }
}
