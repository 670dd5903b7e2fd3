/*
 * Base of the app tests: before each test it starts the app through Launcher and keeps the
 * controller and MainActivity, and after each test it pauses, stops and destroys the activity. It
 * also offers helpers that probe a Timer, poll a condition while the main looper runs, and send
 * raw HTTP GETs.
 */
package com.jalnotec.ishare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each test starts the app as Launcher does and stops it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<?> app;
	protected MainActivity main;

	@Before
	public void startApp() throws Exception {
		app = Launcher.start();
		main = (MainActivity) app.get();
	}

	@After
	public void stopApp() {
		app.pause().stop().destroy();
	}

	/** whether the timer is cancelled: a cancelled Timer takes no more tasks */
	protected static boolean cancelled(java.util.Timer timer) {
		try {
			// Scheduling is the probe: Timer throws IllegalStateException once cancelled, and on a
			// live timer the empty task simply runs.
			timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** idles the main looper until the condition holds, failing after ten seconds */
	protected void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// 500 rounds of Launcher.run(20) make up the ten seconds, and the condition is checked
		// once more after the loop so a condition met in the last round still passes.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Launcher.run(20);
		}
		org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
	}

	/** a GET as a peer or a browser sends it; returns the status and the body */
	protected static Object[] get(String url, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		for (int i = 0; i < headers.length; i += 2) {
			// The headers alternate name and value, so an odd count throws on the missing value.
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		int status = conn.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A status of 400 or more carries its body in the error stream, which can be null when
		// there is no body, hence the null check.
		try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null) {
				in.transferTo(body);
			}
		}
		// Callers cast the result: index 0 is the Integer status and index 1 is the body bytes.
		return new Object[] { status, body.toByteArray() };
	}
}
