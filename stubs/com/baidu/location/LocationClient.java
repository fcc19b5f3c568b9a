// Stand-in for Baidu location SDK's LocationClient, the device: start() hands each registered
// listener one fix, asynchronously on the main looper, read from the setting daguanjia.location
// ("lat,lng,city", default the point the app itself names, in 成都市). A client stopped before the
// fix arrives delivers nothing; stop() is safe when not started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        String[] fix = System.getProperty("daguanjia.location", "30.608779,104.008574,成都市").split(",", 3);
        final BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(fix[0].trim()));
        location.setLongitude(Double.parseDouble(fix[1].trim()));
        location.setCity(fix.length > 2 ? fix[2].trim() : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
