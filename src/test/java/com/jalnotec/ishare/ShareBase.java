/*
 * Sets up the share tests: before each test it makes six real media files with ffmpeg in the
 * public folders and registers them through Launcher.media. Subclasses call share to reach the
 * sharing details screen, peer to make the app discover itself, and accept to grant access. In
 * between, screen, row, find, dialog and waitToast read the UI state. screen relies on each back
 * stack entry's name being the tag of its fragment.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.*;

/** Jobs 4, 5 and 7: a phone holding two photos, songs and videos; on this machine its peer is the app itself. */
public abstract class ShareBase extends AppTest {
	/**
	 * Tests pick files by index: 0 is a.jpg, 1 is b c.jpg, 2 and 3 are the songs, and 4 and 5 are
	 * the videos.
	 */
	protected final File[] files = new File[6];

	@Before
	public void phoneAndMedia() throws Exception {
		Uri photo = MediaStore.Images.Media.EXTERNAL_CONTENT_URI, song = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		files[0] = put(photo, "DCIM/Camera/a.jpg", "testsrc=size=320x240 -frames:v 1");
		files[1] = put(photo, "DCIM/Camera/b c.jpg", "testsrc=size=160x120 -frames:v 1");
		files[2] = put(song, "Music/s1.mp3", "sine=duration=2", "duration", 2000, "title", "s1", "artist", "A");
		files[3] = put(song, "Music/s2.mp3", "anoisesrc=d=70 -b:a 128k", "duration", 70000, "title", "s2", "artist", "B");
		files[4] = put(video, "Movies/v1.mp4", "testsrc=duration=2:size=320x240:rate=10", "duration", 2000, "resolution", "320x240");
		files[5] = put(video, "Movies/v2.mp4", "testsrc=duration=1:size=160x120:rate=10", "duration", 1000, "resolution", "160x120");
	}

	private static File put(Uri table, String name, String source, Object... columns) throws Exception {
		// The limit of 2 keeps deeper paths together, so "DCIM/Camera/a.jpg" gives DCIM and
		// Camera/a.jpg.
		String[] folder = name.split("/", 2); // a public folder such as Music, where the downloads go too
		File file = new File(Environment.getExternalStoragePublicDirectory(folder[0]), folder[1]);
		file.getParentFile().mkdirs();
		// Only the source is split on spaces; the output path is added whole afterwards, so "b
		// c.jpg" stays one argument.
		ProcessBuilder ffmpeg = new ProcessBuilder(("ffmpeg -nostdin -v error -f lavfi -i " + source).split(" "));
		ffmpeg.command().add(file.getPath());
		// Output is discarded and errors merged into it, so waitFor cannot block on a full pipe; a
		// non-zero exit fails the setup.
		assertEquals(0, ffmpeg.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		Launcher.media(table, file, columns);
		return file;
	}

	/** Send, the agreement accepted before: check all on each tab, Next, the share type, Next */
	protected SharingDetailsFragment share(boolean download) throws Exception {
		// Marking the agreement as shown skips the agreement dialog that SendTest clicks through.
		CommonUtils.saveToSharedPref("is_showed_user_agreement_setting", true);
		main.findViewById(R.id.button_send).performClick();
		checkAll(screen(MediaSharingView.class).getView(), 1, 2, 0);
		View type = screen(ShareTypeFragment.class).getView();
		// true picks full share, which SendTest sees as isDownloadable true; false picks share
		// only.
		type.findViewById(download ? R.id.button_share_full : R.id.button_share_only).performClick();
		type.findViewById(R.id.text_view_next).performClick();
		return screen(SharingDetailsFragment.class);
	}

	/** a tab's label shows the tab, a second click checks or unchecks all of it; then Next */
	protected static void checkAll(View sharing, int... tabs) {
		for (int tab : tabs) {
			View label = ((ViewGroup) ((ViewGroup) sharing.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(tab);
			label.performClick();
			label.performClick();
		}
		sharing.findViewById(R.id.text_view_next).performClick();
	}

	/** the peer as discovery finds it, checked with server_info: here the app itself, answering as 127.0.0.1 */
	protected ClientInfo peer() throws Exception {
		main.receiveNewDevice("127.0.0.3");
		waitFor(() -> CommonUtils.isConnected(main.mClients, "127.0.0.1"));
		return main.mClients.firstElement();
	}

	/** accepts the peer on the sharing screen, the acceptance type chosen before */
	protected static void accept(View details) {
		// Unlike SendTest, which answers an acceptance dialog, this saves the flag before the
		// single click.
		CommonUtils.saveToSharedPref("is_set_acceptance_type_setting", true);
		row(details, 0).findViewById(R.id.image_view_action).performClick();
	}

	/** the top fragment, once it is of this type and resumed */
	protected <T extends Fragment> T screen(Class<T> type) throws Exception {
		FragmentManager fm = main.getSupportFragmentManager();
		// The last entry's name is looked up as a fragment tag. With an empty back stack the index
		// is -1 and the lookup throws, so this only works once a fragment has been pushed.
		java.util.function.Supplier<Fragment> top = () -> fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
		waitFor(() -> type.isInstance(top.get()) && top.get().isResumed());
		return type.cast(top.get());
	}

	/** row i of the screen's list, as its adapter makes it */
	protected static View row(View screen, int i) {
		ListView list = find(screen, ListView.class);
		// A null convertView makes the adapter build a new row bound to item i, and clicks on it
		// act through that row's listeners.
		return list.getAdapter().getView(i, null, list);
	}

	protected static <T> T find(View view, Class<T> type) {
		// The search is depth-first: it stops descending once the view itself matches and returns
		// the first match in child order, or null if nothing matches.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	protected Menu menu() throws Exception {
		// _menu is private, so it is read by reflection.
		java.lang.reflect.Field menu = MainActivity.class.getDeclaredField("_menu");
		menu.setAccessible(true);
		return (Menu) menu.get(main);
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected void waitToast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
