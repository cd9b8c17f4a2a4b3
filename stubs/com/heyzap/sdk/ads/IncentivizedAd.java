/*
 * Stand-in for the Heyzap SDK's rewarded video (com.heyzap.sdk.ads.IncentivizedAd), which no
 * registry serves. The network has no fill unless a test's own call gives it some: fetch() then
 * loads an ad, display() shows it once and uses it up; every result goes to the status listener.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class IncentivizedAd {
	private static boolean fill;
	private static boolean loaded;
	private static HeyzapAds.OnStatusListener listener;

	private IncentivizedAd () {
	}

	/** For tests only: whether the network has ads to give. */
	public static void setFill (boolean hasFill) {
		fill = hasFill;
	}

	public static void setOnStatusListener (HeyzapAds.OnStatusListener statusListener) {
		listener = statusListener;
	}

	public static void fetch () {
		loaded = loaded || fill;
		if (listener == null) return;
		if (loaded) listener.onAvailable(null);
		else listener.onFailedToFetch(null);
	}

	public static boolean isAvailable () {
		return loaded;
	}

	public static void display (Activity activity) {
		if (!loaded) {
			if (listener != null) listener.onFailedToShow(null);
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onShow(null);
			listener.onHide(null);
		}
	}
}
