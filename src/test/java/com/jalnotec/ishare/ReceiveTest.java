/*
 * Drives the receive side of a share, with the app acting as its own peer. It shares all six files
 * with downloads allowed and asks for access from the client list. It then accepts that request on
 * the sharing screen, selects everything on the receiving screen and downloads it. The first
 * download run is stopped and queued again. The second run starts while a.jpg is renamed away, and
 * only completes after the file is back and the scheduler has been advanced 15 s. Each saved file
 * is then compared byte for byte with its source and checked against the public folder for its
 * type.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalnotec.ishare.main.DownloadView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.*;
import unnamed.AppConstants.DownloadState;

/** Job 7: Receive from the peer, which shares two photos, songs and videos and allows downloads. */
public class ReceiveTest extends ShareBase {
	@Test
	public void requestAccessSelectAndDownload() throws Exception {
		View details = share(true).getView();
		ClientInfo peer = peer();
		details.findViewById(R.id.text_view_home).performClick();
		screen(HomeFragment.class);
		main.findViewById(R.id.button_receive).performClick();
		View clients = screen(ClientListFragment.class).getView();
		ListView list = find(clients, ListView.class);
		// Before access is granted, the row click only gives the not-accepted toast. The action
		// icon then sends the request, which the app receives as the peer and announces with the
		// peer's name.
		list.performItemClick(row(clients, 0), 0, 0);
		waitToast(main.getString(R.string.client_not_accepted));
		row(clients, 0).findViewById(R.id.image_view_action).performClick();
		waitToast(main.getString(R.string.sent_msg));
		waitToast(String.format(main.getString(R.string.alert_request_msg), peer.name));

		shadowOf(main).clickMenuItem(R.id.action_now_sharing);
		accept(screen(SharingDetailsFragment.class).getView());
		// The row click below opens the peer's media only once isAcceptedMe has turned true.
		waitFor(() -> peer.isAcceptedMe);
		main.onBackPressed();
		list.performItemClick(row(clients, 0), 0, 0);
		View media = screen(ReceivingMediaFragment.class).getView();
		assertEquals(0, find(media, ViewPager.class).getCurrentItem());
		shadowOf(main).clickMenuItem(R.id.menu_item_select_items);
		shadowOf(main).clickMenuItem(R.id.menu_item_select_all);
		// Six is the two photos, two songs and two videos that share(true) put on the phone.
		assertEquals("6 selected", main.getTitle());
		shadowOf(main).clickMenuItem(R.id.menu_item_unselect_all);
		assertEquals("0 selected", main.getTitle());
		shadowOf(main).clickMenuItem(R.id.menu_item_select_all);

		shadowOf(main).clickMenuItem(R.id.menu_item_save_items);
		AlertDialog downloads = dialog();
		DownloadView view = find(downloads.getWindow().getDecorView(), DownloadView.class);
		// Both the downloads dialog's positive button and the one on the dialog it opens are
		// pressed. The button must then read Close, and after 500 ms of Launcher.run the last item
		// must be Canceled.
		downloads.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Close".equals(downloads.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		Launcher.run(500);
		assertEquals(DownloadState.Canceled, view._items.lastElement().downloadStatus);
		// Pressing the same button once more must put the last item back to Queue.
		downloads.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> view._items.lastElement().downloadStatus == DownloadState.Queue);

		// a.jpg is away from the peer for a while: its download fails, then resumes 15 s later
		File away = new File(files[0].getPath() + ".away");
		// The rename back must happen before the 15 s advance, or the retried a.jpg would fail
		// again.
		assertTrue(files[0].renameTo(away));
		shadowOf(main).clickMenuItem(R.id.menu_item_save_items);
		AlertDialog again = dialog();
		DownloadView all = find(again.getWindow().getDecorView(), DownloadView.class);
		waitToast(main.getString(R.string.error_occurred));
		assertTrue(away.renameTo(files[0]));
		Launcher.run(15000);
		waitToast(main.getString(R.string.download_completed));
		// This array is indexed by fileType ordinal, so ordinal 0 maps to Pictures, 1 to Movies
		// and 2 to Music.
		String[] folders = { Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC };
		for (DownloadItem item : all._items) {
			assertEquals(DownloadState.Saved + " 100", item.downloadStatus + " " + item.percentage);
			File saved = new File(item.localUri);
			assertEquals(Environment.getExternalStoragePublicDirectory(folders[item.fileType.ordinal()]), saved.getParentFile());
			assertArrayEquals(Files.readAllBytes(new File(item.path).toPath()), Files.readAllBytes(saved.toPath()));
		}
		// s2.mp3 already exists in Music as a source, so its download is saved beside it as
		// s2-1.mp3.
		assertTrue(new File(files[3].getParent(), "s2-1.mp3").exists());
		// Row 5 is the last item, and its open link must start a VIEW intent on that item's saved
		// path.
		row(again.getWindow().getDecorView(), 5).findViewById(R.id.text_view_open).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + all._items.lastElement().localUri, open.getAction() + " " + open.getData().getPath());
	}
}
