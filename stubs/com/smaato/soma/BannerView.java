// Stand-in for the Smaato SDK's BannerView: loads no ad; each load reports an ERROR banner to its listeners.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends View implements AdDownloaderInterface {
	private final AdSettings adSettings = new AdSettings();
	private final List<AdListenerInterface> listeners = new ArrayList<AdListenerInterface>();
	private boolean autoReloadEnabled;
	private int autoReloadFrequency;

	public BannerView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	/**
	 * The result is delivered on the main thread after the current message, so listeners added
	 * right after this call hear it.
	 */
	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ReceivedBannerInterface banner = new ReceivedBannerInterface() {
					@Override
					public BannerStatus getStatus() {
						return BannerStatus.ERROR;
					}
				};
				for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(listeners)) {
					try {
						listener.onReceiveAd(BannerView.this, banner);
					} catch (AdReceiveFailed e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void setAutoReloadEnabled(boolean enabled) {
		// Stored only, so no reload is ever scheduled, unlike the SDK.
		autoReloadEnabled = enabled;
	}

	public void setAutoReloadFrequency(int seconds) {
		autoReloadFrequency = seconds;
	}

	public void addAdListener(AdListenerInterface listener) {
		listeners.add(listener);
	}
}
