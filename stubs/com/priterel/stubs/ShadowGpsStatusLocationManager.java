package com.priterel.stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the GPS status that SDK 35's LocationManager no longer serves: Robolectric's shadow
 * refuses addGpsStatusListener and getGpsStatus there. This one serves both from Robolectric's
 * GNSS status, what simulateGnssStatus delivers.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    private GnssStatus lastStatus;

    @Implementation
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        return registerGnssStatusCallback(Runnable::run, new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        });
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus == null ? new GnssStatus.Builder().build() : lastStatus, 0);
    }
}
