/*
 * Loads one interstitial ad and shows it as soon as it has loaded. Closing it or failing to load
 * does nothing more, so the calling screen stays where it is.
 */
package com.brilebex.protector;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial3 {

	public static String TAG = AdmobInterstitial3.class.getSimpleName();
	
	/**
	 * Replaced by each call; the listener shows whichever ad this field holds when onAdLoaded
	 * fires.
	 */
	public static InterstitialAd interstitial;
	
	public static void loadInterstitial(final Activity activity  , String Id){
		
		final AdRequest adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(Id);
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
					if (interstitial.isLoaded()) {
				      interstitial.show();
				    }      
			}
			public void onAdFailedToLoad(int errorCode) {
			}
			public void onAdClosed() {
			}
			public void onAdLeftApplication() {
			}
		});
		
	}
	
}
