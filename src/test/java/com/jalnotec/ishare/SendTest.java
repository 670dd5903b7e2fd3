/*
 * Walks the send flow through several checks. The agreement dialog stays open until its box is
 * checked, and Next with nothing selected gives a toast. Checking every tab and choosing full
 * share reaches the sharing details with six downloadable items. The app then acts as its own peer
 * to test acceptance: a permanent accept stores the peer's id in SavedClients, a second click
 * rejects it and removes the id, and with acceptance type 0 saved no new dialog appears before the
 * peer is accepted. Done ends the share and empties the lists, after which sending only the video
 * tab shares just the two videos.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.SavedClients;

import org.junit.Test;

import unnamed.*;
import unnamed.AppConstants.AcceptanceState;

/** Job 4: Send. */
public class SendTest extends ShareBase {
	@Test
	public void agreeSelectShareAcceptAndDone() throws Exception {
		main.findViewById(R.id.button_send).performClick();
		AlertDialog agreement = dialog();
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// While the agree box is unchecked, the positive button leaves the dialog open.
		assertTrue(agreement.isShowing());
		agreement.findViewById(R.id.check_box_agree).performClick();
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View sharing = screen(MediaSharingView.class).getView();
		sharing.findViewById(R.id.text_view_next).performClick();
		waitToast(main.getString(R.string.no_selected));
		// Tabs 1, 2 and 0 each check all of their items, giving 2 + 2 + 2 = 6.
		checkAll(sharing, 1, 2, 0);
		assertEquals("Selected (6)", ((TextView) sharing.findViewById(R.id.text_view_num_selected_items)).getText());
		View type = screen(ShareTypeFragment.class).getView();
		type.findViewById(R.id.button_share_full).performClick();
		type.findViewById(R.id.check_box_remember_selection).performClick();
		type.findViewById(R.id.text_view_next).performClick();
		View details = screen(SharingDetailsFragment.class).getView();
		MediaList shared = main.mMainData;
		assertEquals("2 2 2 true", shared.photoList.size() + " " + shared.songList.size() + " " + shared.videoList.size() + " " + shared.isDownloadable);

		ClientInfo peer = peer();
		row(details, 0).findViewById(R.id.image_view_action).performClick();
		AlertDialog acceptance = dialog();
		acceptance.findViewById(R.id.button_permanent).performClick();
		acceptance.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast(String.format(main.getString(R.string.client_just_accepted), peer.name));
		assertEquals(AcceptanceState.Accepted, peer.clientStatus);
		assertTrue(SavedClients.getAcceptedClients().contains(peer.id));
		row(details, 0).findViewById(R.id.image_view_action).performClick();
		waitToast(String.format(main.getString(R.string.client_just_rejected), peer.name));
		assertEquals(AcceptanceState.Rejected, peer.clientStatus);
		assertFalse(SavedClients.getAcceptedClients().contains(peer.id));
		CommonUtils.saveToSharedPref("acceptance_type_setting", 0); // OneTime, as Settings sets it
		row(details, 0).findViewById(R.id.image_view_action).performClick();
		// The latest dialog is still the earlier acceptance dialog, which proves the click opened
		// none.
		assertSame(acceptance, dialog());
		waitFor(() -> peer.isAcceptedMe);

		details.findViewById(R.id.text_view_home).performClick();
		screen(HomeFragment.class);
		assertTrue(menu().findItem(R.id.action_now_sharing).isVisible());
		shadowOf(main).clickMenuItem(R.id.action_now_sharing);
		screen(SharingDetailsFragment.class).getView().findViewById(R.id.text_view_done).performClick();
		// Confirming Done must set the peer back to Pending and empty the shared lists.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen(HomeFragment.class);
		waitFor(() -> !peer.isAcceptedMe);
		assertEquals(AcceptanceState.Pending, peer.clientStatus);
		assertTrue(main.mMainData.photoList.isEmpty() && main.mMainData.songList.isEmpty());

		main.findViewById(R.id.button_send).performClick();
		// Checking tab 2 alone shares only the videos.
		checkAll(screen(MediaSharingView.class).getView(), 2);
		screen(SharingDetailsFragment.class);
		assertEquals(2, main.mMainData.videoList.size());
	}
}
