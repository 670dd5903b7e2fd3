// Stand-in for the AdMob SDK's InterstitialAd: loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false in this stub, unlike the SDK once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
