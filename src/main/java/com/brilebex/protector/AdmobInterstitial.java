/*
 * Loads one interstitial ad and shows it as soon as it has loaded. When the ad is closed or fails
 * to load, it opens MainActivity and finishes the calling activity, so the caller's screen is
 * replaced either way.
 */
package com.brilebex.protector;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial {

	public static String TAG = AdmobInterstitial.class.getSimpleName();
	
	/**
	 * Shared static slot: each loadInterstitial call replaces it, and the listener reads this
	 * field rather than a local, so a newer call changes what onAdLoaded shows.
	 */
	public static InterstitialAd interstitial;
	
	public static void loadInterstitial(final Activity activity , String Id){
		
		final AdRequest adRequest = new AdRequest.Builder().build();
	
		interstitial = new InterstitialAd(activity);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(Id);

		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
					if (interstitial.isLoaded()) {
				      interstitial.show();
				    }      
			}

			public void onAdFailedToLoad(int errorCode) {

				activity.startActivity(new Intent(activity, MainActivity.class));
			    activity.finish();
	
			}

			public void onAdLeftApplication() {
			}

			public void onAdClosed() {
				 activity.startActivity(new Intent(activity, MainActivity.class));
			    activity.finish();
			}

		});
		
		
		}
	
	
	
}
