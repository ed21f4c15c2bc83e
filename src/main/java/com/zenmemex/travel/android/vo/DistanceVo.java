/*
 * Holds one distance choice for display: whether it is selected, the distance and driving-fee
 * texts, and their titles. The accessors store and return values unchanged.
 */
package com.zenmemex.travel.android.vo;

import java.io.Serializable;

/**
 * @Description: 距离控制
 */
public class DistanceVo implements Serializable{
    /**
     * isSelect starts false, and its accessors follow the boolean bean pattern isSelect() and
     * setSelect().
     */
    private boolean isSelect;
    private String distance;
    /**
     * No getter substitutes a default, so a null drive or driveTitle reaches the caller as null
     * and must be checked there.
     */
    private String drive;//如无需订车则此字提带NULL
    private String distanceTitle;//距离提示 title
    private String driveTitle;//车费提示 title以NULL提示无

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public String getDistanceTitle() {
        return distanceTitle;
    }

    public void setDistanceTitle(String distanceTitle) {
        this.distanceTitle = distanceTitle;
    }

    public String getDriveTitle() {
        return driveTitle;
    }

    public void setDriveTitle(String driveTitle) {
        this.driveTitle = driveTitle;
    }
}
