/*
 * Stand-in for the Heyzap ad SDK (com.heyzap.sdk.ads), which no registry serves: only the members
 * the game calls. Starting it needs no account here; IncentivizedAd holds the ads.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class HeyzapAds {

	public interface OnStatusListener {
		void onShow (String tag);

		void onClick (String tag);

		void onHide (String tag);

		void onFailedToShow (String tag);

		void onAvailable (String tag);

		void onFailedToFetch (String tag);

		void onAudioStarted ();

		void onAudioFinished ();
	}

	private HeyzapAds () {
	}

	public static void start (String publisherId, Activity activity) {
	}
}
