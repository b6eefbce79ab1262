/* Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): the options
   LocationClient reads (scan span, GPS); the others are accepted and have no effect here. */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Ignored; the Baidu SDK converts fixes to this coordinate type.
     */
    public void setCoorType(String coorType) {
    }

    /** 定位间隔（毫秒） */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
    }

    /** 为 true 时同时使用 GPS 定位 */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
