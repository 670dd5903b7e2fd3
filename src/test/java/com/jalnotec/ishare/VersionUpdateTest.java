/*
 * Waits until the app has saved app.xml and two dialogs have shown, then compares the saved
 * app.xml, config.xml and houseAdsSettings.xml with those in stubs/example. The client API URL
 * must point at this server's port. The dialogs must be the update prompt followed by the house
 * ad, with no network error toast. Send must then show the revised agreement title from the new
 * config.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig2;
import unnamed.AppConstants;

/** Job 2: app.xml, config.xml and houseAdsSettings.xml from the vendor server (its replacement in stubs/example). */
public class VersionUpdateTest extends VendorAppTest {
	@Test
	public void newVersionConfigAndHouseAd() throws Exception {
		File dir = new File(AppConstants.FOLDER_APP);
		// Waiting for both conditions together ensures the files are written and both prompts are
		// up before any comparison.
		waitFor(() -> new File(dir, "app.xml").exists() && ShadowDialog.getShownDialogs().size() == 2);
		assertEquals(read(new File("stubs/example/app.xml")), read(new File(dir, "app.xml")));
		assertEquals("1.0.2", AppConfig2.getVersionInfo().AppVersion);
		// The saved config.xml must equal the source file with ${server} replaced by this server's
		// address and port.
		String config = read(new File("stubs/example/config.xml")).replace("${server}", "127.0.0.1:" + vendor.getAddress().getPort());
		assertEquals(config, read(new File(dir, "config.xml")));
		assertEquals("http://127.0.0.1:" + vendor.getAddress().getPort() + "/android_apps/ishare/get_clients.php?ip=%s&ssid=%s&name=%s",
				AppConfig2.getSignal().getClientsApi);
		assertEquals(read(new File("stubs/example/houseAdsSettings.xml")), read(new File(dir, "houseAdsSettings.xml")));

		// AppVersion 1.0.2 with ShowUpdateApp yes: the update prompt; the new PopupAdVersion: the house ad
		List<String> titles = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
		}
		assertEquals(List.of("New version", "Photo Frames"), titles);
		assertFalse(ShadowToast.showedToast("Network error!"));

		// a screen takes the new config: Send shows its user agreement
		main.findViewById(R.id.button_send).performClick();
		// Advancing 100 ms lets the agreement dialog open before its title is read.
		Launcher.run(100);
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.text_view_title);
		assertEquals("User agreement (revised)", title.getText().toString());
	}
}
