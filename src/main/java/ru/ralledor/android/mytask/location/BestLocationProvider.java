/*
 * Call startLocationUpdatesWithListener to begin and stopLocationUpdates to end. The same
 * providerListener is registered with every provider in use, so a single removeUpdates call
 * detaches all of them. The field best is shared by the cached fix and both providers. A GPS fix
 * and a later network fix are therefore judged against each other, and only one that beats the
 * current best is passed on. Start assigns the listener before anything can call it.
 */
package ru.ralledor.android.mytask.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens to the GPS and network providers and reports each fix that is better than the last one
 * (LocationHelper's rules). The last known fix is reported first, as not fresh.
 */
public class BestLocationProvider {

    public enum LocationType {
        GPS, NETWORK, UNKNOWN
    }

    private final LocationManager locationManager;
    private final boolean useGps;
    private final boolean useNetwork;
    private final long gpsMinTime;
    private final long networkMinTime;
    private final float gpsMinDistance;
    private final float networkMinDistance;
    private BestLocationListener listener;
    /**
     * The last fix passed to the listener; null until the first one. Stop doesn't clear it, so
     * after a restart only fixes that beat it are reported.
     */
    private Location best;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationHelper.isBetterLocation(location, best)) {
                best = location;
                listener.onLocationUpdate(location, typeOf(location), true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * The int times and distances are widened and later passed straight to requestLocationUpdates,
     * as milliseconds and meters.
     */
    public BestLocationProvider(Context context, boolean useGps, boolean useNetwork, int gpsMinTime,
                                int networkMinTime, int gpsMinDistance, int networkMinDistance) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.useGps = useGps;
        this.useNetwork = useNetwork;
        this.gpsMinTime = gpsMinTime;
        this.networkMinTime = networkMinTime;
        this.gpsMinDistance = gpsMinDistance;
        this.networkMinDistance = networkMinDistance;
    }

    public void startLocationUpdatesWithListener(BestLocationListener listener) {
        this.listener = listener;
        Location lastKnown = LocationHelper.getLastKnown(locationManager);
        if (lastKnown != null && LocationHelper.isBetterLocation(lastKnown, best)) {
            best = lastKnown;
            listener.onLocationUpdate(lastKnown, typeOf(lastKnown), false);
        }
        // A provider that is off when start runs is never requested, even if it is switched on
        // later, because onProviderEnabled does nothing.
        if (useGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance, providerListener);
        if (useNetwork && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, networkMinTime, networkMinDistance, providerListener);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(providerListener);
    }

    private static LocationType typeOf(Location location) {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider()))
            return LocationType.GPS;
        if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
            return LocationType.NETWORK;
        return LocationType.UNKNOWN;
    }
}
