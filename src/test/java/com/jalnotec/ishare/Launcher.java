/*
 * Sets up the Robolectric device that the app tests run on, and is also a runnable entry point.
 * phone() fakes mounted external storage, a media provider and a connected Wi-Fi built from the
 * constants. start() calls phone(), then builds the launcher activity from the package's launch
 * intent and drains the main looper. run() keeps the looper going in 20 ms slices, so work posted
 * by the app's threads runs. launch() chains these for a timed run and then draws the screen into
 * a PNG.
 */
package com.jalnotec.ishare;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's host on Robolectric: a phone on a Wi-Fi runs the manifest's launcher activity for
 * -Dseconds (default 20), idling the main looper, then saves a PNG of the screen to -Dpng.
 * Start: mvn -q test -Dtest=Launcher -Dseconds=20 -Dpng=target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	// IP: the address the app's server sees this device at (a connection between loopback addresses comes from 127.0.0.1)
	public static final String SSID = "HomeWifi", BSSID = "02:00:00:00:01:00", IP = "127.0.0.1";

	/** the device: a connected Wi-Fi with an SSID and an IP address, and external storage */
	public static void phone() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaProvider under the media store authority, so media() inserts reach a
		// working provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		// IP is a literal, so getByName parses it without a lookup.
		shadowOf(info).setInetAddress(InetAddress.getByName(IP));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi is switched on on the shadow manager, alongside the connection info set above.
		wifi.setWifiEnabled(true);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the per-type and the active network info are set, so either query reports connected
		// Wi-Fi.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/** puts a file on the device: a row of the media store's table (images, video or audio) with the given columns */
	public static Uri media(Uri table, File file, Object... columns) {
		ContentValues values = new ContentValues();
		// DATA is the absolute path. SIZE is the file's length at insert time, which is 0 for a
		// file that does not exist.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// columns are name/value pairs, and each value is stored as its String form:
		// Audio.Media.DURATION, 10000 becomes "10000". An odd count throws on the last name.
		for (int i = 0; i < columns.length; i += 2) {
			values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	/** launches the manifest's launcher activity on the phone */
	public static ActivityController<?> start() throws Exception {
		phone();
		Context context = RuntimeEnvironment.getApplication();
		// The intent comes from the package manager's launcher entry; without one it is null and
		// the next line throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, resume and visible in turn.
		ActivityController<?> app = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), intent).setup();
		// Runs whatever the launch queued on the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/** keeps the app alive, running what its threads post to the main looper */
	public static void run(long millis) throws InterruptedException {
		// Each pass advances the looper's clock by 20 ms and runs what is due, then sleeps 20 ms
		// of real time so other threads can post. For 5000 ms that is at most about 250 passes.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	public static File screenshot(View view, String path) throws Exception {
		// The bitmap takes the view's laid-out size; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path).getAbsoluteFile();
		// A relative path is made absolute against the working directory before its folders are
		// created.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void launch() throws Exception {
		ActivityController<?> app = start();
		// The seconds property counts seconds; the default of 20 gives 20000 ms.
		run(Long.getLong("seconds", 20) * 1000);
		File png = screenshot(app.get().getWindow().getDecorView(), System.getProperty("png", "target/screen.png"));
		System.out.println("screen: " + png);
		app.pause().stop().destroy();
	}
}
