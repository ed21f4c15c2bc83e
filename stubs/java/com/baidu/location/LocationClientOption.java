// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only stored: nothing reads these settings, so they affect nothing here.
     */
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean needAddress;
    private boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
