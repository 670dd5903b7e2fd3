/*
 * A banner container that rotates through the ad networks listed in the comma-separated
 * BannerTypes config value. The constructor splits that list and starts with its first entry.
 * runNextAds advances a cursor that wraps to the start, and showAdsByType builds either a Smaato
 * or a StartApp banner and adds it as a child. When a Smaato load reports ERROR, onAdLoadFailed
 * clears the children and then tries the next type. Nothing is shown when banner ads are switched
 * off or the list is empty.
 */
package com.jalnotec.ishare.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.AdSwitches;
import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.startapp.android.publish.banner.Banner;

import unnamed.AppConfig2;
import unnamed.CommonUtils;

public class AdsViewBanner extends RelativeLayout {
	String[] bannerTypes;
	/**
	 * Index into bannerTypes of the type currently shown; it is -1 until the first runNextAds
	 * call.
	 */
	int mBannerCursor;
	public static final String ADVIEW_TYPE_STARTAPP_BANNER = "startapp";
	public static final String ADVIEW_TYPE_SOMAATO_BANNER = "smaato";
	public static final String ADVIEW_TYPE_ADMOB_BANNER = "admob";
	View mBannerView;
	public AdsViewBanner(Context context) {
		super(context);
		try
		{
			if(AdSwitches.isShowBannerAds())
			{
					
				this.setBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.background_ads_banner));
				this.removeAllViews();
				//No ads type to display
				if(CommonUtils.isNullOrEmpty(AppConfig2.getVersionInfo().BannerTypes))
				{
					return;
				}
				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				this.setLayoutParams(lp);
				// A value such as "smaato,startapp" yields two entries; spaces are not trimmed, so
				// " startapp" would match no known type and show nothing.
				bannerTypes = AppConfig2.getVersionInfo().BannerTypes.split("[,]");
				this.setGravity(Gravity.CENTER_HORIZONTAL);
				// Starting at -1 makes runNextAds's increment land on index 0, the first listed
				// type.
				mBannerCursor = -1;
				runNextAds();
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Type names other than the two handled constants add no view and never trigger a rotation.
	 */
	void showAdsByType(String type)
	{
		if(ADVIEW_TYPE_SOMAATO_BANNER.equals(type))
        {
            BannerView banner = new BannerView(getContext());
            banner.getAdSettings().setPublisherId(
                    AppConfig2.getVersionInfo().SmaatoPublisherId);
            banner.getAdSettings().setAdspaceId(
            		AppConfig2.getVersionInfo().SmaatoAdspaceId);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, CommonUtils.pointToPixels(50));
            banner.setLayoutParams(lp);
            banner.asyncLoadNewBanner();	
            // Auto reload stays on until a load ends in ERROR: the failed banner is then dropped.
            banner.setAutoReloadEnabled(true);
            banner.setAutoReloadFrequency(AppConfig2.mVersionInfo.AutoReloadFrequency);
            mBannerView = banner;
            addView(banner);
            banner.addAdListener(new AdListenerInterface() {

				@Override
				public void onReceiveAd(AdDownloaderInterface downloader,
						ReceivedBannerInterface bannerInfo)
						throws AdReceiveFailed {
					if (bannerInfo.getStatus() == BannerStatus.ERROR) {
						banner.setAutoReloadEnabled(false);
						onAdLoadFailed();
						return;
					}
				}

			});
        }
		else if(ADVIEW_TYPE_STARTAPP_BANNER.equals(type))
		{
			// No failure listener is attached here, so a StartApp banner stays in place and
			// rotation stops at this type.
			Banner banner = new Banner(getContext());
			LayoutParams lp = new LayoutParams(
		                    LayoutParams.WRAP_CONTENT, CommonUtils.pointToPixels(50));
	        banner.setLayoutParams(lp);
	        addView(banner);
	        banner.showBanner();
		}
	}
	void runNextAds() {
		if(bannerTypes.length == 0)
		{
			return;
		}
		mBannerCursor ++;
		// With two types the cursor goes 0, 1, 0, 1, so repeated failures keep cycling through the
		// list.
		if(mBannerCursor>=bannerTypes.length)
		{
			mBannerCursor = 0;
		}
		String curType = bannerTypes[mBannerCursor];
		try
		{
			showAdsByType(curType);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}
    void onAdLoadFailed()
    {
    	// Both steps go through runInNextLoopUI: the views are removed right away (delay 0), and
    	// the next type is tried only after the 5000 delay given below.
    	MainActivity.getInstance().runInNextLoopUI(new Runnable() {
			
			@Override
			public void run() {
				removeAllViews();				
			}
		},0);
    	MainActivity.getInstance().runInNextLoopUI(new Runnable() {
			
			@Override
			public void run() {
				runNextAds();
			}
		},5000);
    }

}
