/* Stand-in for the Baidu location SDK's LocationClient (not served by any registry): reports the platform's
   LocationManager fixes (network, and GPS when the option opens it) to the registered listeners as BDLocation:
   the last known one on start, then the updates until stop. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::report;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        Location last = null;
        for (String provider : providers) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        if (last != null) {
            report(last);
        }
        for (String provider : providers) {
            // A span under 1000 ms still repeats here; in the Baidu SDK it asks for one fix only.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
        }
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    private void report(Location location) {
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
