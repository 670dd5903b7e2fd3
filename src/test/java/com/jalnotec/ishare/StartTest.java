/*
 * Checks the home screen after start: a nickname is filled in, the three buttons are visible and
 * the options menu has its items. Then it reads server_info from the server on Launcher.IP,
 * expecting that address and the default name. Once the "Network error!" toast has shown, it
 * checks that the version is 1.0.1.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenu;

import unnamed.AppConfig2;

/** Job 1: start and home screen. */
public class StartTest extends AppTest {
	@Test
	public void homeScreenServerAndVersionFallback() throws Exception {
		View home = main.findViewById(R.id.content_frame);
		assertTrue(((TextView) home.findViewById(R.id.text_view_nickname)).getText().length() > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_send).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_receive).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_gallery).getVisibility());

		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		for (int id : new int[] { R.id.menu_item_about, R.id.menu_item_help, R.id.menu_item_settings, R.id.menu_item_invite }) {
			assertNotNull(menu.findItem(id));
		}

		JSONObject info = new JSONObject(new String((byte[]) get("http://" + Launcher.IP + ":8888/server_info")[1]));
		assertEquals(Launcher.IP, info.getString("ip"));
		assertEquals(AppConfig2.getDefaultName(), info.getString("name"));

		waitFor(() -> ShadowToast.showedToast("Network error!"));
		assertEquals("1.0.1", AppConfig2.getVersionInfo().AppVersion);
	}
}
