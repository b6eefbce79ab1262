/* Stand-in for the Baidu location SDK's BDLocationListener (not served by any registry): receives LocationClient's fixes. */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** 本替身不检测热点，从不调用 */
    default void onConnectHotSpotMessage(String hotSpot, int type) {
    }
}
