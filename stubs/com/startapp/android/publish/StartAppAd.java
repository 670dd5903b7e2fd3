// Stand-in for the StartApp SDK's StartAppAd: loads no ad and is never ready.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}

	public void onBackPressed() {
	}
}
