/* Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix of the platform's
   LocationManager, as LocationClient reports it. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    /**
     * Raw platform (WGS-84) degrees, never converted to the option's coordinate type as Baidu
     * does.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }
}
