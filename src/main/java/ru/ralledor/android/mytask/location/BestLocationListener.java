/*
 * Receives each improved fix; isFresh is false for the cached last-known fix.
 */
package ru.ralledor.android.mytask.location;

import android.location.Location;

public interface BestLocationListener {
    void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh);
}
