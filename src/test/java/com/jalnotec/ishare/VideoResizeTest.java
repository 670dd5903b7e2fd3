/*
 * Exercises the row menu of the video tab in Send, using real files made with ffmpeg. Info shows
 * the duration, size, dimensions and bitrate. Resize offers resolutions and writes name-1.mp4, and
 * Convert to MP3 writes name.mp3; each result must be announced by a media scanner broadcast. A
 * long resize is cancelled through the conversion dialog and its confirm dialog. That must end the
 * ffmpeg child process and leave neither the temporary file nor an output. An unreadable video
 * must end in Error with no output.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalnotec.ishare.main.ConvertVideoView;
import com.jalnotec.ishare.main.ResolutionListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.AppConstants;
import unnamed.MediaSharingView;
import unnamed.VideoCategoryFragment;
import unnamed.VideoInfo;

/** Job 11: a video row's menu in Send's video tab: Resize, Convert to MP3, Info. */
public class VideoResizeTest extends AppTest {
	/**
	 * The Movies public folder holds both the inputs and the files written from them.
	 */
	private final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

	@Test
	public void infoResizeAndConvertToMp3() throws Exception {
		File a = video("a.mp4", 2, "640x480"), b = video("b.mp4", 2, "640x480");
		ListView list = videoTab();

		menu(list, "a.mp4", R.id.menu_item_info);
		View info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// A 2 s video shows as 00:02.
		assertEquals("00:02", text(info, R.id.text_view_time));
		// The size is shown with grouping, for example 1234567 as "1,234,567 bytes" in an English
		// locale.
		assertTrue(text(info, R.id.text_view_size).contains(String.format("%,d bytes", a.length())));
		assertEquals("640", text(info, R.id.text_view_width));
		assertEquals("480", text(info, R.id.text_view_height));
		// The dialog divides bits per second by 1024, so 524288 shows as 512kbps; this is the same
		// value registered with the retriever in video().
		assertEquals(bitrate(a) / 1024 + "kbps", text(info, R.id.text_view_bitrate));

		assertEquals(2, resize(list, "a.mp4", 1)); // 240p and 360p are narrower than 480: 360p
		convert();
		File resized = new File(dir, "a-1.mp4");
		// csv=p=0 prints only the values; keeping 4:3 at 360 lines gives a width of 640 × 360 /
		// 480 = 480.
		assertEquals("480,360", ffprobe(resized, "-select_streams", "v:0", "-show_entries", "stream=width,height"));
		assertTrue(scanned(resized));

		menu(list, "b.mp4", R.id.menu_item_convert_2_mp3);
		convert();
		File mp3 = new File(dir, "b.mp3");
		assertEquals("mp3", ffprobe(mp3, "-show_entries", "stream=codec_name"));
		assertTrue(scanned(mp3));
	}

	@Test
	public void cancelAllStopsTheRun() throws Exception {
		// A 20 s source keeps the resize running long enough to be cancelled mid-way.
		video("long.mp4", 20, "640x480");
		resize(videoTab(), "long.mp4", 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		VideoInfo item = ((ConvertVideoView) shadowOf(dialog).getView())._items.get(0);
		waitFor(() -> item.resizePercentage > 0); // from ffmpeg's time= lines
		File tmp = new File(AppConstants.FOLDER_APP, "resize_data.mp4");
		// Both the temporary resize_data.mp4 and a running ffmpeg child must exist before the
		// cancel.
		assertTrue(tmp.exists() && ffmpegRuns());

		// During a run, the positive button opens a confirm dialog instead of closing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.action_cancel_confim), shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ffmpegRuns());
		// After the process ends, 100 ms more lets the cleanup run before the files are checked.
		Launcher.run(100);
		assertFalse(tmp.exists());
		assertFalse(new File(dir, "long-1.mp4").exists());
		assertEquals(AppConstants.ConversionState.Canceled, item.resizeStatus);
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void brokenVideoGivesError() throws Exception {
		File broken = new File(dir, "broken.mp4");
		dir.mkdirs();
		// A few bytes under a video name, registered with a duration and resolution, so the row
		// appears in the list like a real video.
		Files.write(broken.toPath(), new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3 });
		Launcher.media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, broken, MediaStore.Video.Media.DURATION, 2000,
				MediaStore.Video.Media.RESOLUTION, "640x480");
		menu(videoTab(), "broken.mp4", R.id.menu_item_convert_2_mp3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "Close".equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.resize_error_occurred)));
		assertEquals(AppConstants.ConversionState.Error, ((ConvertVideoView) shadowOf(dialog).getView())._items.get(0).resizeStatus);
		assertFalse(new File(dir, "broken.mp3").exists());
	}

	/** a real video made with ffmpeg, put on the device with its bitrate known to the metadata retriever */
	private File video(String name, int seconds, String size) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		// The video and sine inputs last the same number of seconds, -shortest stops at the
		// shorter one, -y overwrites, and inheritIO sends ffmpeg errors to the test output.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
				"-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "mpeg4", "-shortest", file.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		// The shadow retriever has no data for this file, so its ffprobe bitrate is registered for
		// the Info dialog.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(bitrate(file)));
		// The duration is registered in milliseconds, so 2 s becomes 2000.
		Launcher.media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, MediaStore.Video.Media.DURATION, seconds * 1000,
				MediaStore.Video.Media.RESOLUTION, size);
		return file;
	}

	private static boolean ffmpegRuns() {
		// Matches any descendant process whose command ends in ffmpeg; an unknown command becomes
		// "" and never matches.
		return ProcessHandle.current().descendants().anyMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"));
	}

	private static int bitrate(File file) throws Exception {
		// ffprobe reports format=bit_rate in bits per second, which is parsed as an int.
		return Integer.parseInt(ffprobe(file, "-show_entries", "format=bit_rate"));
	}

	private static String ffprobe(File file, String... entries) throws Exception {
		// csv=p=0 drops the section name, so the output holds only the requested values,
		// comma-separated.
		List<String> command = new ArrayList<>(List.of("ffprobe", "-v", "error", "-of", "csv=p=0"));
		command.addAll(List.of(entries));
		command.add(file.getPath());
		Process p = new ProcessBuilder(command).start();
		// stdout is read fully before waitFor, and -v error keeps stderr short.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(0, p.waitFor());
		return out;
	}

	/** Home > Send, agrees to the user agreement: the video tab's list, its folder expanded */
	private ListView videoTab() throws Exception {
		main.findViewById(R.id.button_send).performClick();
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) agreement.findViewById(R.id.check_box_agree)).setChecked(true);
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Advancing 100 ms lets the sharing fragment appear before it is looked up by its
		// class-name tag.
		Launcher.run(100);
		MediaSharingView sharing = (MediaSharingView) main.getSupportFragmentManager().findFragmentByTag(MediaSharingView.class.getName());
		((ViewPager) sharing.getView().findViewById(R.id.pager)).setCurrentItem(2);
		Launcher.run(100);
		for (Fragment tab : sharing.getChildFragmentManager().getFragments()) {
			if (tab instanceof VideoCategoryFragment) {
				ListView list = (ListView) tab.getView();
				// Row 0 is the folder entry; the video rows that menu() searches only follow after
				// its title is clicked.
				list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_title).performClick();
				return list;
			}
		}
		throw new AssertionError("no video tab");
	}

	/** a menu item of the named video's row */
	private static void menu(ListView list, String name, int item) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows whose item is not a VideoInfo, such as the folder entry, are skipped.
			if (adapter.getItem(i) instanceof VideoInfo && ((VideoInfo) adapter.getItem(i)).name.equals(name)) {
				adapter.getView(i, null, list).findViewById(R.id.image_view_action).performClick();
				PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
				// The popup's listener is called directly with the chosen menu item.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** the row menu's Resize: picks the resolution at index and OKs; returns how many were offered */
	private static int resize(ListView list, String name, int index) {
		menu(list, name, R.id.menu_item_resize);
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		ResolutionListView resolutions = (ResolutionListView) shadowOf(select).getView();
		ListView rows = (ListView) resolutions.getChildAt(0);
		// Index 0 is the first resolution offered.
		rows.getAdapter().getView(index, null, rows).performClick();
		select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work, so the conversion dialog is the latest one
		// when callers read it.
		shadowOf(Looper.getMainLooper()).idle();
		return resolutions._items.size();
	}

	/** waits for the conversion dialog's Close, then closes it */
	private void convert() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> "Close".equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
		// A finished conversion shows the same download_completed toast that downloads use.
		assertTrue(ShadowToast.showedToast(main.getString(R.string.download_completed)));
		assertEquals(AppConstants.ConversionState.Done, ((ConvertVideoView) shadowOf(dialog).getView())._items.get(0).resizeStatus);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
	}

	private static boolean scanned(File file) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only MEDIA_SCANNER_SCAN_FILE broadcasts whose data is exactly the file's URI count.
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(file).equals(intent.getData())) {
				return true;
			}
		}
		return false;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
