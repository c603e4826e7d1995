/*
 * Serves the old GPS status listener calls from the GNSS status that simulateGnssStatus delivers;
 * getGpsStatus here ignores the object passed in, unlike Android, which fills that object and
 * returns it.
 */
package com.priterel.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the GPS status that SDK 35's LocationManager no longer serves: Robolectric's shadow
 * refuses addGpsStatusListener, removeGpsStatusListener and getGpsStatus there. This one serves
 * them from Robolectric's GNSS status, what simulateGnssStatus delivers.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    private GnssStatus lastStatus;
    private final Map<GpsStatus.Listener, GnssStatus.Callback> callbacks = new HashMap<>();

    @Implementation
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        callbacks.put(listener, callback);
        return registerGnssStatusCallback(Runnable::run, callback);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        GnssStatus.Callback callback = callbacks.remove(listener);
        if (callback != null) {
            unregisterGnssStatusCallback(callback);
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus == null ? new GnssStatus.Builder().build() : lastStatus, 0);
    }
}
