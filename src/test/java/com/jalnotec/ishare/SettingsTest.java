/*
 * Opens Settings from the home menu by building the started activity with Robolectric, then edits
 * three rows through their dialogs. An empty nickname is refused with a toast and the dialog stays
 * open, while a saved name shows both in settings and on the home screen. Full share with remember
 * makes the main data downloadable. Switching the acceptance type from permanent to one-time
 * clears the saved accepted clients. A restart through Launcher.start checks that the nickname and
 * share type persisted and that the share type dialog restores its checks.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.SavedClients;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: Settings (nickname, share type, acceptance type) from the home screen's menu. */
public class SettingsTest extends AppTest {
	/**
	 * Returns the latest dialog, which the test treats as the one opened by the row click.
	 */
	private AlertDialog open(Activity settings, int row) {
		settings.findViewById(row).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void save(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Reads the nickname from the home fragment inside content_frame, so it reflects the main
	 * activity rather than the settings screen.
	 */
	private String homeNickname() {
		return ((TextView) main.findViewById(R.id.content_frame).findViewById(R.id.text_view_nickname)).getText().toString();
	}

	@Test
	public void nicknameShareTypeAndAcceptanceType() throws Exception {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_settings));
		// onOptionsItemSelected only records the intent; building an activity from that intent and
		// running setup brings the screen up.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		AlertDialog dialog = open(settings, R.id.layout_nick_name);
		EditText name = dialog.findViewById(R.id.editTextName);
		name.setText("");
		save(dialog);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.nickname_can_not_be_empty)));
		assertTrue(dialog.isShowing());
		name.setText("Alice");
		save(dialog);
		assertFalse(dialog.isShowing());
		assertEquals("Alice", ((TextView) settings.findViewById(R.id.text_view_nickname)).getText().toString());
		assertEquals("Alice", homeNickname());

		dialog = open(settings, R.id.layout_share_type);
		// Before this save, sharing is not downloadable.
		assertFalse(main.mMainData.isDownloadable);
		((android.widget.CompoundButton) dialog.findViewById(R.id.button_share_full)).setChecked(true);
		((android.widget.CompoundButton) dialog.findViewById(R.id.check_box_remember_selection)).setChecked(true);
		save(dialog);
		assertTrue(main.mMainData.isDownloadable);
		assertEquals("Share and allow download", ((TextView) settings.findViewById(R.id.text_view_share_type)).getText().toString());

		// With one saved client, each acceptance type shows its effect: permanent keeps it (size
		// 1) and one-time empties the list.
		SavedClients.saveAcceptedClient("peer-1");
		dialog = open(settings, R.id.layout_accept_type);
		((android.widget.CompoundButton) dialog.findViewById(R.id.button_permanent)).setChecked(true);
		save(dialog);
		assertEquals(1, SavedClients.getAcceptedClients().size());
		dialog = open(settings, R.id.layout_accept_type);
		((android.widget.CompoundButton) dialog.findViewById(R.id.button_one_time)).setChecked(true);
		save(dialog);
		assertTrue(SavedClients.getAcceptedClients().isEmpty());
		assertEquals("One time", ((TextView) settings.findViewById(R.id.text_view_acceptance_type)).getText().toString());

		// the next run keeps the nickname and the share type, and its share type dialog the remember box
		app.pause().stop().destroy();
		// main must be reassigned because homeNickname and the later calls read it from the new
		// activity.
		app = Launcher.start();
		main = (MainActivity) app.get();
		assertEquals("Alice", homeNickname());
		assertTrue(main.mMainData.isDownloadable);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_settings));
		settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		dialog = open(settings, R.id.layout_share_type);
		assertTrue(((android.widget.CompoundButton) dialog.findViewById(R.id.check_box_remember_selection)).isChecked());
		assertTrue(((android.widget.CompoundButton) dialog.findViewById(R.id.button_share_full)).isChecked());
	}
}
