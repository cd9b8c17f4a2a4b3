/*
 * Starts the libGDX game on Android and acts as its rewarded-video bridge: CandyGame gets this
 * activity as its AdListener and calls showVideo with a callback, and the ad status listener later
 * invokes that callback with true or false. The pending callback lives in one field that is
 * cleared after use, and a new ad is fetched after each outcome.
 */
package com.melsarix.candy;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.melsarix.candy.utils.AdListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class AndroidLauncher extends AndroidApplication implements AdListener {

	/**
	 * Callback waiting for the result of the ad on screen; null when nothing is pending, so status
	 * events then do nothing.
	 */
	Function1<? super Boolean, Unit> listener;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed right after the base context is attached, before classes in
		// secondary dex files are loaded.
		MultiDex.install(this);
	}


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.numSamples = 4;
		initialize(new CandyGame(this), config);
		HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", this);

		// Preloads the first ad so isReady can report true later.
		IncentivizedAd.fetch();
		IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
			@Override
			public void onShow(String tag) {

			}

			@Override
			public void onClick(String tag) {
				// Nulling the field after invoking keeps the callback to one call even if click
				// and hide both fire for one ad.
				if(listener != null){
					listener.invoke(true);
					listener = null;
					IncentivizedAd.fetch();
				}
			}

			@Override
			public void onHide(String tag) {
				if(listener != null){
					listener.invoke(true);
					listener = null;
					IncentivizedAd.fetch();
				}
			}

			@Override
			public void onFailedToShow(String tag) {
				if(listener != null){
					listener.invoke(false);
					listener = null;
					IncentivizedAd.fetch();
				}
			}

			@Override
			public void onAvailable(String tag) {

			}

			@Override
			public void onFailedToFetch(String tag) {
				if(listener != null){
					listener.invoke(false);
					listener = null;
					IncentivizedAd.fetch();
				}
			}

			@Override
			public void onAudioStarted() {

			}

			@Override
			public void onAudioFinished() {

			}
		});
	}


	@Override
	public void showVideo(@NotNull Function1<? super Boolean, Unit> listener) {
		if (IncentivizedAd.isAvailable()){
			// Stored before display so the status events that follow can reach it.
			this.listener = listener;
			IncentivizedAd.display(this);
		}else {
			// No ad is loaded, so failure is reported immediately and no callback is kept for later.
			listener.invoke(false);
		}
	}

	@Override
	public boolean isReady() {
		return IncentivizedAd.isAvailable();
	}
}
