/*
 * Describes one free-activity slot: its day number, whether an add marker is shown, and a time
 * string.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

public class FreeActivityVo implements Serializable{
    /**
     * day is an Integer and starts null, so unboxing getDay() into an int before it is set throws
     * NullPointerException.
     */
    private Integer day;// 星期天数
    private boolean isShowAdd;// 是否显示加号
    private String timer;

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public boolean isShowAdd() {
        return isShowAdd;
    }

    public void setShowAdd(boolean isShowAdd) {
        this.isShowAdd = isShowAdd;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }
}
