/*
 * Chooses a device location fix. getLastKnown takes the newer of the GPS and network last-known
 * fixes and rejects it when its time is more than two minutes from now. isBetterLocation decides
 * whether a new fix should replace the current best, judging by age, accuracy and provider.
 */
package ru.ralledor.android.mytask.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static Location currentBestLocation;

	public static Location getCurrentLoaction(final Context context) 
	{
		return null;
	}

	public static Location getLastKnown(LocationManager lm) {
		Location gps = lm.getLastKnownLocation(lm.GPS_PROVIDER);
		Location network = lm.getLastKnownLocation(lm.NETWORK_PROVIDER);
		Location result = null;
		if (gps != null && network != null) {
			if (gps.getTime() > network.getTime())
				result = gps;
			else
				result = network;
		} else if (gps != null) {
			result = gps;
		} else if (network != null) {
			result = network;
		}

		// Returns null both when no provider has a fix and when the chosen fix is stale.
		return isTooOld(result) ? null : result;
	}

	private static boolean isTooOld(Location location) {
		// The absolute difference also rejects fixes timestamped more than two minutes in the
		// future.
		return location == null
				|| Math.abs(location.getTime() - System.currentTimeMillis()) > 1000 * 60 * 2;
	}

	static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean result = false;

		if (currentBestLocation == null) {
			result = true;
		} else {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer) {
				result = true;
			} else if (isSignificantlyOlder) {
				result = false;
			} else {
				// The cast truncates, so a 0.5 m difference counts as equal accuracy.
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Example: a fix 30 s newer from the same provider, with accuracy 250 m against 20
				// m, has a delta of 230, which is above 200, so it is rejected.
				result = (isMoreAccurate) ? true
						: isNewer && !isLessAccurate ? true : isNewer
								&& !isSignificantlyLessAccurate
								&& isFromSameProvider;
			}
		}

		return result;
	}

	private static boolean isSameProvider(String provider1, String provider2) {
		return provider1.equals(provider2);
	}
}
