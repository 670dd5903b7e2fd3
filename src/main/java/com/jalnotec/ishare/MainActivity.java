/*
 * Runs the app's single activity for sharing media with other devices on the same Wi-Fi network.
 * onCreate resets config, sets up storage folders, shows the home fragment, starts the local HTTP
 * server and begins finding peers. Discovery asks a remote list service for devices on the current
 * SSID, merges in clients saved for that SSID, probes each one in turn over HTTP, then repeats
 * every 10 seconds. A Wi-Fi broadcast receiver restarts or clears discovery, while ad timers, a
 * config download and the exit dialog coordinate interstitial and banner ads. Other classes reach
 * the shared client and media lists through the static getInstance().
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.AdSwitches;
import com.google.android.gms.analytics.SavedClients;
import com.jalnotec.ishare.main.AboutActivity;
import com.jalnotec.ishare.main.AdsViewBanner;
import com.jalnotec.ishare.views.BusyView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.AppContext;
import unnamed.BaseFragment;
import unnamed.ScrollerCompat;
import unnamed.BinaryLoader;
import unnamed.ClientInfo;
import unnamed.ClientListFragment;
import unnamed.CommonUtils;
import unnamed.HomeFragment;
import unnamed.HttpGetTextThread;
import unnamed.HttpServerThread;
import unnamed.ImageLoader;
import unnamed.LoadException;
import unnamed.MediaCategories;
import unnamed.MediaList;
import unnamed.NetEventListener;
import unnamed.PhotoInfo;
import unnamed.ReceivingMediaFragment;
import unnamed.SharingDetailsFragment;
import unnamed.SongInfo;
import unnamed.VersionManager;
import unnamed.VideoInfo;
import unnamed.WaveAnimationController;

public class MainActivity extends FragmentActivity {
	public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";

	/**
	 * Set in onCreate and returned by getInstance(); worker-thread callbacks reach this activity
	 * through it, so it is only valid once onCreate has run.
	 */
	static MainActivity _instance;
	private Menu _menu;
	/**
	 * Timer tasks from runInNextLoopUI that have not fired yet; created lazily on first use and
	 * shared by all instances because it is static.
	 */
	protected static Vector<TimerTask> mTimerCallback = null;
	public boolean mHasSDCard = true;
	public ImageLoader mImageLoaderOnline;
	BusyView mBusyView;
	public AppContext mAppContext;

	public String mSearchQuery;
	public int mSearchCurrentTabIndex;
	public Vector<ClientInfo> mClients = new Vector<ClientInfo>();
	public Vector<String> mClientsAccepted = new Vector<String>();
	public MediaList mMainData = new MediaList();
	public MediaCategories mMediaDataInfo = new MediaCategories();
	private HomeFragment _mainView;
	private SharingDetailsFragment mSharingDetailsView;
	HttpServerThread _httpServerThread;
	/**
	 * Cursor into mClients for the sequential probe chain: checkClients probes the client at this
	 * index, and each probe's callback advances it until the last client.
	 */
	private int _index;
	/**
	 * Access time of the last request seen by receiveRequest, so a repeated request carrying the
	 * same time does not raise a second toast.
	 */
	String _accessTime = "";
	public boolean mIsWifiOn = false;

	/**
	 * Epoch milliseconds of the last successful client list from the server; zero forces
	 * getClients to ask the server again.
	 */
	private long _lastAccessSuccess = 0;

	AdsViewBanner _bannerView;
	Timer _timer, _timerClientsScanner;
	TimerTask _task, _taskClientsScanner;
	/**
	 * Reference time for the running interstitial delay in showIntersitialAds; set at startup and
	 * reset after each attempt.
	 */
	long _startedTime;
	/**
	 * True between onResume and onPause; interstitials only run while it is set, and the Wi-Fi
	 * enable handler only refreshes the wave animation while it is set.
	 */
	boolean _isInApp = true;
	/**
	 * Becomes true after the first interstitial attempt, which switches the delay from
	 * ShowAdsInRunningTime to ShowAdsInRunningRepeatTime.
	 */
	boolean _isShowIntersitial = false;
	/**
	 * Set when an AdMob interstitial was shown from the exit dialog's Background button, so
	 * onResumeFragments moves the task to the back once the ad closes.
	 */
	boolean _isSleepToHome = false;
	/**
	 * Attempts made by downloadNewVersion; the fourth call gives up with a toast.
	 */
	int _numOfTry = 0;
	/**
	 * Stays true until an interstitial is actually shown; while it is true the startup timer keeps
	 * trying to show one.
	 */
	private boolean _isPendingToShowAds = true;
	/**
	 * Set when an interstitial was shown from the exit dialog's Exit button, so onResumeFragments
	 * ends the process once the ad closes.
	 */
	boolean _isExit;

	/**
	 * Order matters: config is reset first because ad registration and scanning read AppConfig2.
	 * Accepted client ids are loaded before scan so that probe results can mark known clients as
	 * accepted. _startedTime is stamped before ads are registered, so the running-ad delay counts
	 * from this point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_main);

		_instance = this;
		AppConfig2.resetData();
		initActivity();
		initView();
		startHttpServer();
		loadClientsAccepted();
		scan();
		registerWifiEvent();
		downloadNewVersion();
		_startedTime = new Date().getTime();
		registerAdsId();
		showAdsOnStart();
	}

	/**
	 * Current AdMob interstitial; replaced by a fresh, loading instance each time one is shown.
	 */
	private InterstitialAd interstitial;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so the createMenu methods can swap the menu later and the sharing item can be
		// toggled; until this runs _menu is null and isAppTerminated reports true.
		_menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void createMenuMain() {
		// Requires onCreateOptionsMenu to have run, since _menu is null before that.
		_menu.clear();
		getMenuInflater().inflate(R.menu.main, _menu);
	}

	public void createMenuReceivingMedia(boolean isEditable) {
		_menu.clear();
		getMenuInflater().inflate(R.menu.receiving_media, _menu);

		// In read-only mode the select item is removed, so the user cannot enter selection mode.
		if (!isEditable) {
			_menu.removeItem(R.id.menu_item_select_items);
		}
	}

	public void createMenuReceivingMediaSelecting() {
		_menu.clear();
		getMenuInflater().inflate(R.menu.receiving_media_selecting, _menu);
	}

	@Override
	public void onBackPressed() {
		// The exit dialog appears only when neither the current fragment nor the back stack
		// consumed the press, that is, when only the base entry is left.
		if (!doBackStep()) {
			exit();
		}
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		// Handles the return from an interstitial started in the exit dialog. The dialog set one
		// of these flags instead of acting at once, so the ad could be seen first.
		try {
			if (_isExit) {
				finish();
				// System.exit ends the whole process, including the HTTP server thread and the
				// timers, not only this activity.
				System.exit(1);
			} else if (_isSleepToHome) {
				// The flag is cleared so later resumes do not push the app to the back again.
				moveTaskToBack(true);
				_isSleepToHome = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setTitle("Exit");
		builder.setMessage("Do you want?");
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// With exit-only interstitials, the StartApp path shows its back-press ad and
					// still exits. The AdMob path, when an ad is shown, defers the exit to
					// onResumeFragments through _isExit. When no ad is shown the app exits at
					// once.
					if (AdSwitches.isShowIntersitialAdsWhenExitOnly()) {
						if (AdSwitches.isStartAppInterstitalAdsShowInRunning()) {
							if (startAppAd != null && startAppAd.isReady()) {
								startAppAd.onBackPressed();
							}
						} else if (showAdmobAds()) {
							MainActivity.this._isExit = true;
							return;
						}
					}
					finish();
					System.exit(1);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		// Background mirrors Exit but moves the task to the back instead of ending the process,
		// deferring through _isSleepToHome when an AdMob ad is shown.
		builder.setNeutralButton("Background", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (AdSwitches.isShowIntersitialAdsWhenExitOnly()) {
						if (AdSwitches.isStartAppInterstitalAdsShowInRunning()) {
							if (startAppAd != null && startAppAd.isReady()) {
								startAppAd.onBackPressed();
							}
						} else if (showAdmobAds()) {
							MainActivity.this._isSleepToHome = true;
							return;
						}
					}
					moveTaskToBack(true);
					dialog.dismiss();
				} catch (Throwable e) {
				}
			}
		});
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_item_about) {
			showAbout();
		} else if (id == R.id.menu_item_help) {
			showHelp();
		} else if (id == R.id.menu_item_settings) {
			showSettings();
		} else if (id == R.id.menu_item_select_items) {
			// The selection and save items only act when the receiving-media fragment is on top;
			// entering selection swaps the menu to its selecting variant.
			BaseFragment fragment = getCurrentFrag();
			if (fragment instanceof ReceivingMediaFragment) {
				((ReceivingMediaFragment) fragment).doSelecting();
				createMenuReceivingMediaSelecting();
			}
		} else if (id == R.id.menu_item_save_items) {
			BaseFragment fragment = getCurrentFrag();
			if (fragment instanceof ReceivingMediaFragment) {
				((ReceivingMediaFragment) fragment).download();
			}
		} else if (id == R.id.menu_item_select_all) {
			BaseFragment fragment = getCurrentFrag();
			if (fragment instanceof ReceivingMediaFragment) {
				((ReceivingMediaFragment) fragment).selectAll();
			}
		} else if (id == R.id.menu_item_unselect_all) {
			BaseFragment fragment = getCurrentFrag();
			if (fragment instanceof ReceivingMediaFragment) {
				((ReceivingMediaFragment) fragment).deselectAll();
			}
		} else if (id == R.id.action_now_sharing) {
			showSharingDetails();
		} else if (id == R.id.menu_item_invite) {
			CommonUtils.inviteFriends();
		} else {
			// Any other id, including the action bar home or up button, steps back when more than
			// one fragment is stacked; with a single entry nothing happens.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				doBackStep();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * get activity instance
	 * 
	 * @return MainActivity
	 */
	public static MainActivity getInstance() {
		return _instance;
	}

	/**
	 * init activity
	 */
	public void initActivity() {
		// Storage folders live globally in AppConstants. With mounted external storage they point
		// at the app's external files dir and its thumb_cache subfolder. Otherwise, or on any
		// failure, FOLDER_APP becomes null and mHasSDCard false, while FOLDER_CACHE keeps whatever
		// value it had.
		String storageState = Environment.getExternalStorageState();

		try {
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				File extDir = this.getExternalFilesDir(null);
				mHasSDCard = true;
				AppConstants.FOLDER_APP = extDir.getAbsolutePath() + "";
				AppConstants.FOLDER_CACHE = AppConstants.FOLDER_APP + "/thumb_cache";
			} else {
				AppConstants.FOLDER_APP = null;
				mHasSDCard = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppConstants.FOLDER_APP = null;
			mHasSDCard = false;
		}

		mAppContext = new AppContext(this);
		mImageLoaderOnline = new ImageLoader(this);

		// The share mode is stored as an enum ordinal and defaults to ShareOnly; only
		// ShareAndDownload marks mMainData as downloadable.
		AppConstants.ShareMode shareMode = AppConstants.ShareMode.values()[CommonUtils.getFromSharedPref(
				"share_type_setting", AppConstants.ShareMode.ShareOnly.ordinal())];
		mMainData.isDownloadable = (shareMode == AppConstants.ShareMode.ShareAndDownload);
		try {
			// Load failures are only printed and the failure callback is empty, so startup
			// continues either way.
			BinaryLoader loader = BinaryLoader.getInstance(this);
			loader.loadBinary(new ScrollerCompat() {

				@Override
				public void onFailure() {

				}

			});
		} catch (LoadException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check sdk is sdk4.x or greater
	 * 
	 * @return true : is sdk4.x or greater, false : is not
	 */
	public static boolean isSDK4xOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * set activity icon
	 * 
	 * @param index
	 *            : 0: back, 1:home
	 */
	@SuppressLint("NewApi")
	void setHomeCaretType(int index) {
		try {
			// Index 0 shows the up caret and any other value hides it; any Throwable, such as one
			// from a missing action bar, is swallowed.
			if (index == 0) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getActionBar().setDisplayHomeAsUpEnabled(false);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * update home icon
	 * 
	 * @param isSearchFragment
	 *            : true : is search fragment, false ; not is search fragment
	 */
	public void updateHomeIcon(boolean isSearchFragment) {
		// The threshold is 2 for search and 1 otherwise. With one stacked entry, a search call
		// shows the home icon (1 < 2), while a normal call shows the back caret (1 < 1 is false).
		if (getSupportFragmentManager().getBackStackEntryCount() < (isSearchFragment ? 2 : 1)) {
			setHomeIcon(true);
		} else {
			setHomeIcon(false);
		}
	}

	/**
	 * set activity icon
	 * 
	 * @param isNavigation
	 *            : true : home_icon, false : back_icon
	 */
	public void setHomeIcon(boolean isNavigation) {
		try {
			// true maps to setHomeCaretType(1), which hides the up caret; false shows it.
			if (isNavigation) {
				setHomeCaretType(1);
			} else {
				setHomeCaretType(0);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * set home icon in app for search
	 * 
	 * @param isNavigation
	 *            : true : home_icon, false : back_icon
	 */
	public void setHomeIconForSearch(boolean isNavigation) {
		try {
			// Same mapping as setHomeIcon, kept as a separate entry point for search.
			if (isNavigation) {
				setHomeCaretType(1);
			} else {
				setHomeCaretType(0);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * set fullscreen
	 * 
	 * @param visible
	 *            : true: visible(non-fullscreen), false invisible(fullscreen)
	 */
	public void setNavVisibility(boolean visible) {
		final WindowManager.LayoutParams params = getWindow().getAttributes();

		// Hiding sets FLAG_FULLSCREEN and showing clears it; the other window flags are kept
		// because only this bit changes.
		if (!visible) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(params);
	}

	/**
	 * check sdk is sdk3.2 or greater
	 * 
	 * @return true : is sdk3.2 or greater, false : is not
	 */
	public static boolean isSDK30orGreater() {
		// HONEYCOMB_MR2 is API level 13.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	/**
	 * init main_view
	 */
	public void initView() {
		// replaceFragment clears the back stack, so the home fragment becomes the single base
		// entry that doBackStep and the exit dialog rely on.
		_mainView = HomeFragment.newInstance();
		replaceFragment(_mainView);
	}

	/**
	 * launch fragment
	 * 
	 * @param fragment
	 *            : fragment to launch
	 * @return the already existing fragment, or null if a new one was added
	 */
	public Fragment launchFragment(Fragment fragment) {
		// The tag is the class name plus an optional FragmentId argument, so two instances of one
		// class can coexist when their ids differ. The same string also names the back-stack
		// entry, which getCurrentFrag relies on.
		String tag = fragment.getClass().getName();
		if (fragment.getArguments() != null && fragment.getArguments().containsKey("FragmentId")) {
			tag += fragment.getArguments().getString("FragmentId");
		}

		FragmentManager fm = getInstance().getSupportFragmentManager();
		Fragment fragmentPopupd = fm.findFragmentByTag(tag);
		// A new tag is added on top of the stack. An existing tag pops the stack back to that
		// fragment (entries above it are removed, it stays) and returns the existing instance,
		// leaving the passed fragment unused.
		if (fragmentPopupd == null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_frame, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
			return null;
		} else {
			fm.popBackStack(tag, 0);
			return fragmentPopupd;
		}
	}

	/**
	 * replace fragment
	 * 
	 * @param fragment
	 *            : fragment to replace
	 */
	public boolean replaceFragment(Fragment fragment) {
		String tag = fragment.getClass().getName();
		if (fragment.getArguments() != null && fragment.getArguments().containsKey("FragmentId")) {
			tag += fragment.getArguments().getString("FragmentId");
		}

		FragmentManager fm = getInstance().getSupportFragmentManager();
		// Replacement is skipped only when the same tagged fragment exists and is the sole entry;
		// for example, replacing the home fragment while it is alone returns false. Otherwise the
		// whole stack is cleared and this fragment becomes its only entry.
		if (fm.findFragmentByTag(tag) == null || getSupportFragmentManager().getBackStackEntryCount() != 1) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get fragments
	 * 
	 * @return fragments
	 */
	public List<Fragment> getFragments() {
		return getSupportFragmentManager().getFragments();
	}

	/**
	 * do back step
	 * 
	 * @return true : success, false : failed
	 */
	public boolean doBackStep() {
		boolean isProcessed = true;
		// The top fragment gets the first chance; if it consumes the press, nothing is popped and
		// true is returned.
		if (!getCurrentFrag().onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStackImmediate();
				// After the pop, the newly exposed top fragment has resetTitle and doOnResume
				// called on it.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					BaseFragment baseFrg = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
							getSupportFragmentManager()
									.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
									.getName());
					if (baseFrg != null) {
						baseFrg.resetTitle();
					}
					baseFrg.doOnResume();
				}
			} else {
				// With only the base entry left, false tells onBackPressed to show the exit
				// dialog.
				isProcessed = false;
			}
			updateHomeIcon(true);
		}
		return isProcessed;
	}

	private BaseFragment getCurrentFrag() {
		// Expects a non-empty back stack. Because the top entry's name equals the tag used when
		// the fragment was added, this lookup finds the visible fragment.
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(
				getSupportFragmentManager()
						.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
	}

	/**
	 * visible banner ads if isVisiable = true
	 * 
	 * @param isVisiable
	 *            : TRUE , FALSE
	 */
	private void visibleBannerAds(boolean isVisiable) {
		// Does nothing until a banner has been created.
		if (this._bannerView != null) {
			this._bannerView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		}
	}

	private void showAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	/**
	 * set the setting screen
	 */
	private void showSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * set the help screen
	 */
	private void showHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	private StartAppAd startAppAd;

	// init
	private void registerAdsId() {
		// Both ad networks are set up here; AdSwitches later decides which one shows
		// interstitials.
		registerStartAppAdsId();
		registerAdmobAdsId();
	}

	/*----------------- Start App manager ---------------*/
	void registerStartAppAdsId() {
		try {
			AdSwitches.registerAds();
			this.startAppAd = new StartAppAd(this);
			startAppAd.loadAd();
			((ViewGroup) findViewById(R.id.layout_main_content)).removeView(this._bannerView);
			this._bannerView = new AdsViewBanner(this);
			// StartApp's automatic exit ad follows the ShowIntersitialAdsWhenExit switch.
			StartAppSDK.getInstance().setAutoExitAdEnable(AdSwitches.isShowIntersitialAdsWhenExit());
			ViewGroup layoutBody = (ViewGroup) findViewById(R.id.layout_main_content);
			layoutBody.addView(this._bannerView);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*----------------- Admob manager ---------------*/
	public void registerAdmobAdsId() {
		// Uses the interstitial unit id from the current version info, which downloadNewVersion
		// may later replace.
		registerAdmobAdsId(AppConfig2.getVersionInfo().AdmobIntersitialAdUnitId);
	}

	/**
	 * register admob ads id
	 */
	public void registerAdmobAdsId(String unitId) {
		try {
			// Create the interstitial.
			interstitial = new InterstitialAd(this);
			// Loading starts right away so the ad can be ready when showAdmobAds checks isLoaded.
			interstitial.setAdUnitId(unitId);

			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * show admob ads
	 * @return true if an ad was shown
	 */
	private boolean showAdmobAds() {
		try {
			// An ad is shown only when it has loaded. The used instance is then replaced by a new
			// one loading with the current unit id, and _isPendingToShowAds is cleared, which
			// stops the startup timer. Any failure, including no interstitial having been created,
			// returns false.
			if (interstitial.isLoaded()) {
				interstitial.show();
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId(AppConfig2.getVersionInfo().AdmobIntersitialAdUnitId);

				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				_isPendingToShowAds = false;
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	private void showAdsOnStart() {
		// Polls every second, starting one second in. While an ad is pending it asks the UI thread
		// to show one without the delay; once an ad has been shown it cancels itself and clears
		// both fields. It does nothing while isShowIntersitialAdsWhenStart is off, and onDestroy
		// cancels it.
		if (_timer == null) {
			_timer = new Timer();
			_task = new TimerTask() {
				@Override
				public void run() {
					try {
						if (AdSwitches.isShowIntersitialAdsWhenStart()) {
							if (_isPendingToShowAds) {
								MainActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MainActivity.this.showIntersitialAds(false);
									}
								});
							} else {
								_timer.cancel();
								_task.cancel();
								_task = null;
								_timer = null;
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
		}

		_timer.schedule(_task, 1000, 1000);
	}

	public boolean showIntersitialAds(boolean autoNext) {
		boolean isResult = false;
		try {
			// Only acts while the activity is in the foreground.
			if (_isInApp) {
				long curentTime = new Date().getTime();
				int timeToDelay = _isShowIntersitial ? AppConfig2.getVersionInfo().ShowAdsInRunningRepeatTime
						: AppConfig2.getVersionInfo().ShowAdsInRunningTime;
				// With autoNext false the delay is ignored. Otherwise enough time must have passed
				// since _startedTime; for example, with a repeat time of 300000 ms and 200000 ms
				// elapsed, nothing happens.
				if (!autoNext || curentTime - _startedTime > timeToDelay) {
					// The StartApp path returns true only when it shows an ad, and then
					// immediately loads the next one. If that ad is not ready, it falls through
					// and still counts as an attempt. The AdMob path's result is not used, so the
					// method returns false there.
					if (AdSwitches.isStartAppInterstitalAdsShowInRunning()) {
						if (this.startAppAd != null) {
							if (this.startAppAd.isReady()) {
								this.startAppAd.showAd();
								this.startAppAd.loadAd();
								_isPendingToShowAds = false;
								_isShowIntersitial = true;
								return true;
							}
						}
					} else {
						showAdmobAds();
					}

					// Every attempt that passes the delay restarts the delay window, whether or
					// not an ad appeared.
					_isShowIntersitial = true;
					_startedTime = new Date().getTime();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isResult;
	}

	/**
	 * run code in next ui loop with certain milisecond
	 * @param runnable
	 * @param nextTimeLong
	 */
	public void runInNextLoopUI(final Runnable runnable, long nextTimeLong) {
		// Each call uses its own Timer and posts the runnable to the UI thread after nextTimeLong
		// milliseconds. The task stays in mTimerCallback until it fires and removes itself.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				try {
					MainActivity.this.runOnUiThread(runnable);
					MainActivity.removeTimerTask(this);
				} catch (Throwable e) {
				}
			}
		};

		if (mTimerCallback == null)
			mTimerCallback = new Vector<TimerTask>(3);

		synchronized (mTimerCallback) {
			mTimerCallback.add(task);
		}
		timer.schedule(task, nextTimeLong);

	}

	/**
	 * Relies on runInNextLoopUI having created the list before any of its tasks can run.
	 */
	static void removeTimerTask(TimerTask task) {
		synchronized (mTimerCallback) {
			mTimerCallback.remove(task);
		}
	}

	private void downloadNewVersion() {
		// Attempt 1 runs at once, attempts 2 and 3 first wait 2 seconds on the calling thread, and
		// a fourth call only shows a toast.
		_numOfTry++;
		if (_numOfTry > 3) {
			CommonUtils.showMessageToast("Network error!");
		} else {
			if (_numOfTry > 1) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			CommonUtils.download(new NetEventListener() {
				@Override
				public void onEvent(Object sender, int operationId, int code, Object data) {
					if (operationId == NetEventListener.EVT_NET_DONE) {
						try {
							// code is used as the byte count of the returned data.
							String text = new String((byte[]) data, 0, code);
							
							// The old settings are captured before the update so that only changed
							// values trigger re-registration.
							String oldDevId = AppConfig2.getVersionInfo().DevId;
							String oldAdsId = AppConfig2.getVersionInfo().AdsId;
							String oldShowIntersitialAdsWhenExit = AppConfig2.getVersionInfo().ShowIntersitialAdsWhenExit;
							String oldShowIntersitialAdsWhenStart = AppConfig2.getVersionInfo().ShowIntersitialAdsWhenStart;
							String oldAdmobIntersitialAdUnitId = AppConfig2.getVersionInfo().AdmobIntersitialAdUnitId;
							boolean oldIsShowAdsBanner = AdSwitches.isShowBannerAds();
							VersionManager.processUpdateVersion(text);
							AppConfig2.mVersionInfo = VersionManager.getVersionInfo(text);

							String newDevId = AppConfig2.getVersionInfo().DevId;
							String newAdsId = AppConfig2.getVersionInfo().AdsId;
							String newShowIntersitialAdsWhenExit = AppConfig2.getVersionInfo().ShowIntersitialAdsWhenExit;
							String newShowIntersitialAdsWhenStart = AppConfig2.getVersionInfo().ShowIntersitialAdsWhenStart;
							String newAdmobIntersitialAdUnitId = AppConfig2.getVersionInfo().AdmobIntersitialAdUnitId;

							// A changed ads id, dev id or either interstitial switch re-registers
							// StartApp on the UI thread, which also rebuilds its banner.
							if (!oldAdsId.equals(newAdsId) || !oldDevId.equals(newDevId)
									|| !oldShowIntersitialAdsWhenExit.equals(newShowIntersitialAdsWhenExit)
									|| !oldShowIntersitialAdsWhenStart.equals(newShowIntersitialAdsWhenStart)) {
								System.out.println("register new startapp appid");
								MainActivity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MainActivity.this.registerStartAppAdsId();
									}
								});
							}

							// A changed AdMob unit id recreates the interstitial with the new id.
							if (!oldAdmobIntersitialAdUnitId.equals(newAdmobIntersitialAdUnitId)) {
								System.out.println("register new admob appid");
								MainActivity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MainActivity.this.registerAdmobAdsId();
									}
								});
							}

							// The check uses the banner switch as it was before the update: when
							// it was off, the banner is rebuilt and made visible.
							if (!oldIsShowAdsBanner) {
								MainActivity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ViewGroup layoutBody = (ViewGroup)findViewById(R.id.layout_main_content);
										if(MainActivity.this._bannerView != null){
											layoutBody.removeView(MainActivity.this._bannerView);
										}
										
										MainActivity.this._bannerView = new AdsViewBanner(MainActivity.getInstance());
										layoutBody.addView(MainActivity.this._bannerView);
										MainActivity.this.visibleBannerAds(true);
									}
								});
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}

					// Error or network-down events retry through downloadNewVersion, bounded by
					// _numOfTry.
					if (operationId == NetEventListener.EVT_NET_ERROR || operationId == NetEventListener.EVT_NET_DOWN) {
						downloadNewVersion();
					}
				}
			}, CommonUtils.buildUrlNoCache(CommonUtils.combinePaths("http://apps.example/android_apps/ishare",
					"app.xml")));

		}
	}

	/**
	 * show busy animation
	 */
	public void showBusyAnimation() {
		final Activity activity = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The busy view is detached from any earlier parent first, because a view cannot
				// be added to a second parent; bringToFront keeps it above the content.
				ViewGroup content = (ViewGroup) findViewById(R.id.content_frame_main);
				if (mBusyView == null) {
					mBusyView = new BusyView(activity);
				}
				ViewGroup parent = (ViewGroup) mBusyView.getParent();
				if (parent != null) {
					parent.removeView(mBusyView);
				}
				content.addView(mBusyView);
				mBusyView.bringToFront();
			}
		});
	}

	/**
	 * hide busy animation
	 */
	public void hideBusyAnimation() {
		final Activity activity = this;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ViewGroup content = (ViewGroup) findViewById(R.id.content_frame_main);
					if (mBusyView != null)
						content.removeView(mBusyView);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				// Cleared even when removal failed, so the next show builds a fresh view.
				mBusyView = null;
			}
		});
	}

	/**
	 * get app name
	 * 
	 * @return app name
	 */
	public String getAppName() {
		return getString(R.string.app_name);
	}

	/**
	 * check app terminated
	 * 
	 * @return true : terminated, false : not
	 */
	public boolean isAppTerminated() {
		MainActivity instance = MainActivity.getInstance();
		Menu mn = instance._menu;
		// Reports terminated whenever the options menu has never been created.
		return (mn == null);
	}

	@Override
	public void onResume() {
		super.onResume();
		_isInApp = true;
		// The wave animation restarts only if Wi-Fi was on.
		if (mIsWifiOn) {
			refreshWaveAnimation(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_isInApp = false;
		pauseWaveAnimation();
	}

	private void startHttpServer() {
		// The listening socket this thread owns is closed in onDestroy.
		_httpServerThread = new HttpServerThread();
		_httpServerThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases what onCreate started: the server socket, the Wi-Fi receiver from
		// registerWifiEvent, and the ad and rescan timers.
		if (_httpServerThread != null) {
			if (_httpServerThread.httpServerSocket != null) {
				try {
					_httpServerThread.httpServerSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		unregisterReceiver(mWifiStateChangedReceiver);
		for (Timer timer : new Timer[] { _timer, _timerClientsScanner }) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	public void handleLockScreenEvent(boolean isOn) {
		try {
			// isOn false keeps the screen on; true lets it sleep again.
			if (!isOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * check new client with client xml info
	 * 
	 * @param clientIp
	 */
	public void receiveNewDevice(final String clientIp) {
		// Probes the ip only when CommonUtils.isConnected does not report it among mClients.
		if (!CommonUtils.isConnected(mClients, clientIp)) {
			checkClient(clientIp, false);
		}
	}

	public void checkClient(final String clientIp, final boolean isLoop) {
		// Probes a peer's server_info on this app's HTTP port. The JSON reply (name, ip, id,
		// isAcceptedMe) updates the matching client or adds a new one, and the client is saved
		// under the current SSID.
		NetEventListener callback = new NetEventListener() {
			@Override
			public void onEvent(Object sender, int operationId, int code, final Object data) {
				if (operationId == NetEventListener.EVT_NET_DONE) {
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								boolean isFound = false;
								JSONObject strJson = new JSONObject(data.toString());
								String clientName = strJson.getString("name");
								// This local clientIp shadows the parameter, so matching uses the
								// address the peer reports about itself.
								String clientIp = strJson.getString("ip");
								String clientId = strJson.getString("id");
								boolean isAcceptedMe = strJson.getBoolean("isAcceptedMe");

								String ssid = CommonUtils.getCurrentSsid();

								for (ClientInfo info : MainActivity.getInstance().mClients) {
									if (info.ip.equalsIgnoreCase(clientIp)) {
										info.name = clientName;
										info.isConnected = true;
										info.id = clientId;
										info.isAcceptedMe = isAcceptedMe;

										// A client that is not yet Accepted is promoted when its
										// id is in the locally saved accepted list.
										if (info.clientStatus != AppConstants.AcceptanceState.Accepted) {
											// check client is accepted in local
											if (MainActivity.this.isClientAcceptedInLocal(clientId)) {
												info.clientStatus = AppConstants.AcceptanceState.Accepted;
											}
										}

										// save client to local
										SavedClients.saveClients(ssid, info);
										isFound = true;
									}
								}

								if (!isFound) {
									ClientInfo clientInfo = new ClientInfo();
									clientInfo.name = clientName;
									clientInfo.ip = clientIp;
									clientInfo.id = clientId;
									clientInfo.isConnected = true;
									clientInfo.isAcceptedMe = isAcceptedMe;

									if (clientInfo.clientStatus != AppConstants.AcceptanceState.Accepted) {
										// check client is accepted in local
										if (MainActivity.this.isClientAcceptedInLocal(clientId)) {
											clientInfo.clientStatus = AppConstants.AcceptanceState.Accepted;
										}
									}

									MainActivity.getInstance().mClients.add(clientInfo);
									// save client to local
									SavedClients.saveClients(ssid, clientInfo);
								}

								MainActivity.this.refreshClientList();

								// In loop mode each reply moves on to the next client, and after
								// the last one the 10-second rescan is scheduled. For example,
								// with 3 clients the probes run at indexes 0, 1 and 2, then
								// initClientsScanner runs.
								if (isLoop) {
									if (_index < MainActivity.getInstance().mClients.size() - 1) {
										_index++;
										checkClients();
									} else {
										initClientsScanner();
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});
				}

				if (operationId == NetEventListener.EVT_NET_ERROR || operationId == NetEventListener.EVT_NET_DOWN) {
					try {
						if (isLoop) {
							// On failure in loop mode, the client at the current index is marked
							// disconnected before moving on, so one unreachable peer does not stop
							// the chain.
							MainActivity.getInstance().mClients.elementAt(_index).isConnected = false;
						}
						MainActivity.this.refreshClientList();

						if (isLoop) {
							if (_index < MainActivity.getInstance().mClients.size() - 1) {
								_index++;
								checkClients();
							} else {
								initClientsScanner();
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		};

		try {
			// The URL combines the ip, the shared HTTP port and the server_info path, then passes
			// through the CommonUtils client-id and no-cache helpers.
			String url = String.format("http://%s:%s/%s", clientIp, HttpServerThread.HttpServerPORT,
					"server_info");
			url = CommonUtils.buildUrlNoCache(CommonUtils.buildUrlClientId(url));
			HttpGetTextThread httpThread = new HttpGetTextThread(callback, url);
			httpThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * check client info
	 */
	private void checkClients() {
		// Starts or continues the probe chain at _index; callers set _index to 0 before starting.
		checkClient(mClients.elementAt(_index).ip, true);
	}

	/**
	 * scan ips in ssid
	 */
	private void scan() {
		// A full scan always drops the current list and zeroes _lastAccessSuccess, so getClients
		// must ask the server rather than reuse clients. Without an SSID it shows the Wi-Fi error
		// and refreshes to an empty list.
		String ssid = CommonUtils.getCurrentSsid();

		mIsWifiOn = !CommonUtils.isNullOrEmpty(ssid);
		if (CommonUtils.isNullOrEmpty(ssid)) {
			CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.network_wifi_error));
			MainActivity.getInstance().mClients = new Vector<ClientInfo>();
			MainActivity.this.refreshClientList();
		} else {
			MainActivity.getInstance().mClients = new Vector<ClientInfo>();
			_lastAccessSuccess = 0;
			getClients(ssid, true);
		}
	}

	private void autoScan() {
		String ssid = CommonUtils.getCurrentSsid();
		// Unlike scan, the periodic rescan keeps the list and shows no toast, so getClients may
		// just reprobe the known clients.
		mIsWifiOn = !CommonUtils.isNullOrEmpty(ssid);
		if (CommonUtils.isNullOrEmpty(ssid)) {
			MainActivity.getInstance().mClients = new Vector<ClientInfo>();
			MainActivity.this.refreshClientList();
		} else {
			getClients(ssid, false);
		}
	}

	private void initClientsScanner() {
		// A one-shot 10-second delay. The task clears both fields before calling autoScan so the
		// next call builds a new timer; autoScan then runs on the timer thread.
		if (_timerClientsScanner == null) {
			_timerClientsScanner = new Timer();
			_taskClientsScanner = new TimerTask() {
				@Override
				public void run() {
					try {
						_timerClientsScanner.cancel();
						_timerClientsScanner.cancel();
						_taskClientsScanner = null;
						_timerClientsScanner = null;

						MainActivity.this.autoScan();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
		}

		_timerClientsScanner.schedule(_taskClientsScanner, 10000);
	}

	private void getClients(final String ssid, final boolean isShowError) {
		// For example, if scanClientTime parses to 60000 and the last success was 20000 ms ago
		// with clients known, those clients are reprobed directly; otherwise the server list is
		// fetched.
		long time = new Date().getTime() - _lastAccessSuccess;
		// reuse the known clients while the last successful lookup is recent
		if (mClients.size() > 0 && time < CommonUtils.getInt(AppConfig2.getSignal().scanClientTime)) {
			_index = 0;
			checkClients();
		} else {
			NetEventListener callback = new NetEventListener() {
				@Override
				public void onEvent(Object sender, int operationId, int code, final Object data) {
					if (operationId == NetEventListener.EVT_NET_DONE) {
						MainActivity.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject strJson = new JSONObject(data.toString());
									// The reply carries Result, and on success Content holds IP
									// and Name pairs. This device's own IP and already listed ips
									// are skipped, then saved clients for this SSID are merged the
									// same way.
									boolean isResult = strJson.getBoolean("Result");
									if (isResult) {
										JSONArray jArray = strJson.getJSONArray("Content");
										for (int i = 0; i < jArray.length(); i++) {
											ClientInfo info = new ClientInfo();
											info.ip = ((JSONObject) jArray.get(i)).getString("IP");
											info.name = ((JSONObject) jArray.get(i)).getString("Name");

											if (!info.ip.equalsIgnoreCase(CommonUtils.getIP())) {
												if (!CommonUtils.isExists(MainActivity.getInstance().mClients, info.ip)) {
													MainActivity.getInstance().mClients.add(info);
												}
											}
										}

										// get clients in local
										Vector<ClientInfo> mClientsInLocal = SavedClients.getClients(ssid);
										for (int i = 0; i < mClientsInLocal.size(); i++) {
											ClientInfo info = mClientsInLocal.elementAt(i);
											if (!info.ip.equalsIgnoreCase(CommonUtils.getIP())) {
												if (!CommonUtils.isExists(MainActivity.getInstance().mClients, info.ip)) {
													MainActivity.getInstance().mClients.add(info);
												}
											}
										}

										// The probe chain starts only when the merged list is
										// non-empty.
										if (mClients.size() > 0) {
											_index = 0;
											checkClients();
										}

										_lastAccessSuccess = new Date().getTime();
									} else {
										// On a refused lookup the server's message is shown and
										// saved clients are used instead.
										String errorMsg = strJson.getString("Message");
										CommonUtils.showMessageToast(errorMsg);
										MainActivity.this.getClientsInLocal();
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}

							}
						});
					}

					if (operationId == NetEventListener.EVT_NET_ERROR || operationId == NetEventListener.EVT_NET_DOWN) {
						// A network failure shows a toast only for user-started scans, then falls
						// back to saved clients.
						if (isShowError) {
							CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.server_error));
						}
						MainActivity.this.getClientsInLocal();
					}
				}
			};

			try {
				String ip = CommonUtils.getIP();
				// getClientsApi is a format string that takes this device's IP, the URL-encoded
				// SSID and the URL-encoded default name, in that order.
				String url = String.format(AppConfig2.getSignal().getClientsApi, ip, URLEncoder.encode(ssid),
						URLEncoder.encode(AppConfig2.getDefaultName()));
				url = CommonUtils.buildUrlNoCache(url);
				HttpGetTextThread httpThread = new HttpGetTextThread(callback, url);
				httpThread.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void getClientsInLocal() {
		String ssid = CommonUtils.getCurrentSsid();
		// Fallback path: merges the saved clients for the current SSID, skipping this device's IP
		// and duplicates, then probes them. With none, it schedules the 10-second rescan so
		// discovery keeps running.
		if (!CommonUtils.isNullOrEmpty(ssid)) {
			// get clients in local
			Vector<ClientInfo> mClientsInLocal = SavedClients.getClients(ssid);
			for (int i = 0; i < mClientsInLocal.size(); i++) {
				ClientInfo info = mClientsInLocal.elementAt(i);
				if (!info.ip.equalsIgnoreCase(CommonUtils.getIP())) {
					if (!CommonUtils.isExists(MainActivity.getInstance().mClients, info.ip)) {
						MainActivity.getInstance().mClients.add(info);
					}
				}
			}

			if (mClients.size() > 0) {
				_index = 0;
				checkClients();
			} else {
				initClientsScanner();
			}
		} else {
			CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.network_wifi_error));
		}
	}

	/**
	 * register broadcast receiver
	 */
	private void registerWifiEvent() {
		IntentFilter filter;
		// Only Wi-Fi on/off state changes are received; registered once in onCreate and
		// unregistered in onDestroy.
		filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(mWifiStateChangedReceiver, filter);
	}

	private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A missing state extra reads as WIFI_STATE_UNKNOWN and falls to the default case.
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_ENABLED:
				// Enable events while Wi-Fi is already marked on are ignored. A worker thread
				// polls every 500 ms until the active network is CONNECTED, because Wi-Fi can be
				// enabled before a network is joined; scan then runs on that worker.
				if (!mIsWifiOn) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectivityManager mgr = (ConnectivityManager) MainActivity.this
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							while (mgr.getActiveNetworkInfo() == null
									|| mgr.getActiveNetworkInfo().getState() != NetworkInfo.State.CONNECTED) {
								// Wi-Fi went off again: its next enable waits anew
								if (!((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
									return;
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							MainActivity.this.scan();
						}
					}).start();

					// refresh scan wave animation
					if (_isInApp) {
						refreshWaveAnimation(true);
					}
				}
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				// tell the connected clients that wifi goes off
				sendWifiOff();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				// Only the first disabled event after Wi-Fi was on acts; scan then finds no SSID,
				// clears the client list and shows the Wi-Fi error.
				if (mIsWifiOn) {
					CommonUtils.showMessageToast(getString(R.string.wifi_off_msg));
					mIsWifiOn = false;
					MainActivity.this.scan();
					refreshWaveAnimation(false);
				}
				break;
			default:
				break;
			}
		}
	};

	public void showNowSharing() {
		// findItem returns null when the current menu lacks this item, and then nothing changes;
		// _menu must already exist.
		MenuItem item = _menu.findItem(R.id.action_now_sharing);
		if (item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setVisible(true);
		}
	}

	public void hideNowSharing() {
		MenuItem item = _menu.findItem(R.id.action_now_sharing);
		if (item != null) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			item.setVisible(false);
		}
	}

	public void showSharingDetails() {
		// The sharing details fragment is created once and reused; later calls refresh its data
		// before launchFragment brings it back to the top.
		if (mSharingDetailsView == null) {
			mSharingDetailsView = SharingDetailsFragment.newInstance();
		} else {
			mSharingDetailsView.updateData();
		}

		// launch fragment
		launchFragment(mSharingDetailsView);
	}

	/**
	 * update title for fragment which is sharing
	 */
	public void updateSharingTitle() {
		// Only retitles when the sharing details fragment is on top.
		BaseFragment currentFragment = getCurrentFrag();
		if (currentFragment instanceof SharingDetailsFragment) {
			((SharingDetailsFragment) currentFragment).initTitle();
		}
	}

	/**
	 * check client is accepted
	 * 
	 * @param id
	 *            : client id
	 * @return true : accepted, false : rejected
	 */
	public boolean isClientAccepted(String id) {
		try {
			// Ids match case-insensitively and the client must also have Accepted status; a null
			// id throws inside the loop, is caught, and counts as not accepted.
			for (ClientInfo info : mClients) {
				if (id.equalsIgnoreCase(info.id)
						&& info.clientStatus == AppConstants.AcceptanceState.Accepted) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * check resource file path is shared
	 * 
	 * @param filePath
	 * @return true if a shared photo, video or song has this path
	 */
	public boolean isResourceShared(String filePath) {
		try {
			// Paths match case-insensitively across photos, videos and songs, in that order; any
			// exception yields false.
			for (PhotoInfo info : mMainData.photoList) {
				if (info.path.equalsIgnoreCase(filePath)) {
					return true;
				}
			}

			for (VideoInfo info : mMainData.videoList) {
				if (info.path.equalsIgnoreCase(filePath)) {
					return true;
				}
			}

			for (SongInfo info : mMainData.songList) {
				if (info.path.equalsIgnoreCase(filePath)) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * check resource file id is shared
	 * 
	 * @param resourceId
	 * @return true if a shared photo or video has this id
	 */
	public boolean isResourceShared(int resourceId) {
		try {
			// Songs are not checked by id, only photos and videos.
			for (PhotoInfo info : mMainData.photoList) {
				if (info.resourceId == resourceId) {
					return true;
				}
			}

			for (VideoInfo info : mMainData.videoList) {
				if (info.resourceId == resourceId) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * send acceptance result to sender
	 * 
	 * @param receiverIp
	 *            : ip sender
	 * @param acceptanceResult
	 *            true : accept, false : reject
	 */
	public void sendAcceptanceResult(String receiverIp, boolean acceptanceResult) {
		NetEventListener callback = new NetEventListener() {
			@Override
			public void onEvent(Object sender, int operationId, int code, Object data) {
			}
		};

		// The peer path is accepted_me or rejected_me, and the empty callback ignores the reply.
		String strResponse = "rejected_me";
		if (acceptanceResult) {
			strResponse = "accepted_me";
		}
		try {
			String url = String.format("http://%s:%s/%s", receiverIp, HttpServerThread.HttpServerPORT,
					strResponse);
			url = CommonUtils.buildUrlNoCache(CommonUtils.buildUrlClientId(url));
			HttpGetTextThread httpThread = new HttpGetTextThread(callback, url);
			httpThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * send wifi off to all client in the local wifi
	 */
	public void sendWifiOff() {
		try {
			// Only clients currently marked connected are told.
			for (ClientInfo info : mClients) {
				if (info.isConnected) {
					sendWifiOff(info.ip);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * send wifi off to a client in the local wifi
	 * 
	 * @param receiverIp
	 *            : ip receiver
	 */
	public void sendWifiOff(String receiverIp) {
		NetEventListener callback = new NetEventListener() {
			@Override
			public void onEvent(Object sender, int operationId, int code, Object data) {
			}
		};

		try {
			// The empty callback drops every event, so delivery failures go unnoticed here.
			String url = String.format("http://%s:%s/%s", receiverIp, HttpServerThread.HttpServerPORT,
					"wifi_off");
			url = CommonUtils.buildUrlNoCache(CommonUtils.buildUrlClientId(url));
			HttpGetTextThread httpThread = new HttpGetTextThread(callback, url);
			httpThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * send request to the active server
	 * 
	 * @param receiverIp
	 *            : ip sender
	 */
	public void sendRequest(String receiverIp) {
		NetEventListener callback = new NetEventListener() {
			@Override
			public void onEvent(Object sender, int operationId, int code, Object data) {
				// The toasts tell the user whether the request reached the peer.
				if (operationId == NetEventListener.EVT_NET_DONE) {
					CommonUtils.showMessageToast(getInstance().getString(R.string.sent_msg));

				}

				if (operationId == NetEventListener.EVT_NET_ERROR || operationId == NetEventListener.EVT_NET_DOWN) {
					CommonUtils.showMessageToast(getInstance().getString(R.string.not_sent_msg));
				}
			}
		};

		try {
			String url = String.format("http://%s:%s/%s", receiverIp, HttpServerThread.HttpServerPORT,
					"request_access");
			url = CommonUtils.buildUrlNoCache(CommonUtils.buildUrlClientId(url));
			HttpGetTextThread httpThread = new HttpGetTextThread(callback, url);
			httpThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * receive acceptance result from server
	 * 
	 * @param ip
	 *            : ip sender
	 * @param acceptanceResult
	 *            true : accept, false : reject
	 */
	public void receiveAcceptanceResult(final String ip, final boolean acceptanceResult) {
		try {

			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A refresh and toast happen only when some client's isAcceptedMe actually
					// changes; name holds the last such client's name.
					String name = "";
					for (ClientInfo info : mClients) {
						if (ip.equalsIgnoreCase(info.ip)) {
							if (info.isAcceptedMe != acceptanceResult) {
								info.isAcceptedMe = acceptanceResult;
								name = info.name;
							}
						}
					}

					if (!CommonUtils.isNullOrEmpty(name)) {
						MainActivity.this.refreshClientList();

						CommonUtils.showMessageToast(
								String.format(
										acceptanceResult ? MainActivity.this.getString(R.string.client_just_accepted)
												: MainActivity.this.getString(R.string.client_just_rejected), name));
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void receiveWifiOffResult(final String ip) {
		try {

			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean isOffed = false;
					// Every client with this ip is marked disconnected, and the list refreshes
					// only if one matched.
					for (ClientInfo info : mClients) {
						if (ip.equalsIgnoreCase(info.ip)) {
							info.isConnected = false;
							isOffed = true;
						}
					}

					if (isOffed) {
						MainActivity.this.refreshClientList();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * receive request from client
	 * 
	 * @param ip
	 *            : ip sender
	 * @param accessTime
	 */
	public void receiveRequest(final String ip, String accessTime) {
		try {
			// Unlike the other receive methods, this does not post to the UI thread. A request
			// with the same access time as the last one is ignored, and the toast names the last
			// matching client, so it is skipped for unknown ips.
			if (!accessTime.equals(_accessTime)) {
				_accessTime = accessTime;

				String name = "";
				for (ClientInfo info : mClients) {
					if (ip.equalsIgnoreCase(info.ip)) {
						name = info.name;
					}
				}

				if (!CommonUtils.isNullOrEmpty(name)) {
					CommonUtils.showMessageToast(String.format(getString(R.string.alert_request_msg), name));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * refresh client adjust connection state
	 */
	public void refreshClientList() {
		try {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Every fragment on the back stack is refreshed, not only the visible one, so
					// hidden lists are current when they come back.
					for (int i = 0; i < MainActivity.this.getSupportFragmentManager().getBackStackEntryCount(); i++) {
						BaseFragment fragment = (BaseFragment) MainActivity.this.getSupportFragmentManager()
								.findFragmentByTag(MainActivity.this.getSupportFragmentManager().getBackStackEntryAt(i)
										.getName());
						
						if(fragment instanceof ClientListFragment){
							((ClientListFragment) fragment).updateData();
						}
						
						if(fragment instanceof SharingDetailsFragment){
							((SharingDetailsFragment) fragment).updateData();
						}
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * start or stop the wave animation of the fragments in the back stack
	 */
	public void refreshWaveAnimation(final boolean isOn) {
		try {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; i < MainActivity.this.getSupportFragmentManager().getBackStackEntryCount(); i++) {
						boolean isProcessed = false;

						BaseFragment fragment = (BaseFragment) MainActivity.this.getSupportFragmentManager()
								.findFragmentByTag(MainActivity.this.getSupportFragmentManager().getBackStackEntryAt(i)
										.getName());

						// Each wave-capable fragment on the stack is switched. In addition, for
						// every entry that is not the sharing details fragment, the cached
						// mSharingDetailsView is switched too, even when it is not on the stack.
						if (fragment instanceof WaveAnimationController) {
							isProcessed = ((fragment instanceof SharingDetailsFragment) ? true : false);
							if (isOn) {
								((WaveAnimationController) fragment).createWaveAnimation();
							} else {
								((WaveAnimationController) fragment).stopWaveAnimation();
							}
						}

						if (mSharingDetailsView != null && !isProcessed) {
							if (isOn) {
								mSharingDetailsView.createWaveAnimation();
							} else {
								mSharingDetailsView.stopWaveAnimation();
							}
						}
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * pause the wave animation of the fragments in the back stack
	 */
	public void pauseWaveAnimation() {
		try {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; i < MainActivity.this.getSupportFragmentManager().getBackStackEntryCount(); i++) {
						boolean isProcessed = false;

						BaseFragment fragment = (BaseFragment) MainActivity.this.getSupportFragmentManager()
								.findFragmentByTag(MainActivity.this.getSupportFragmentManager().getBackStackEntryAt(i)
										.getName());

						// Same pattern as refreshWaveAnimation, but it pauses instead of creating
						// or stopping.
						if (fragment instanceof WaveAnimationController) {
							isProcessed = ((fragment instanceof SharingDetailsFragment) ? true : false);
							((WaveAnimationController) fragment).pauseWaveAnimation();
						}

						if (mSharingDetailsView != null && !isProcessed) {
							mSharingDetailsView.pauseWaveAnimation();
						}
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void loadClientsAccepted() {
		try {
			// On failure the previous list is kept, which starts out empty.
			this.mClientsAccepted = SavedClients.getAcceptedClients();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private boolean isClientAcceptedInLocal(String clientId) {
		try {
			// Ids compare case-insensitively; a null clientId is caught and counts as not
			// accepted.
			for (String id : this.mClientsAccepted) {
				if (clientId.equalsIgnoreCase(id)) {
					return true;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * bind data for nickname
	 */
	public void bindNickname() {
		try {
			// Does nothing when the home fragment was never created.
			if(_mainView != null){
				_mainView.bindNickname();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
