/*
 * Exercises the gallery, peer preview and both players against real media files. Before each test
 * the files are made with ffmpeg and put in the media store, with falling DATE_MODIFIED values
 * that keep their listing order. open(), expand() and started() walk the UI: a home button, a
 * folder header, then the activity the app last asked to start. That activity is built from its
 * recorded intent, since Robolectric only records the start. peer() shares the device's media and
 * opens the app itself as a peer, so remote previews fetch from this device's own server. end()
 * seeks close to a track's end and idles, showing what the player does next. field() reads private
 * state by reflection.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore.*;
import android.view.*;
import android.widget.*;

import com.jalnotec.ishare.main.*;
import com.jalnotec.ishare.services.ServiceForNotificationPlay;
import com.jalnotec.ishare.views.BusyView;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.*;

/**
 * Jobs 3 (Gallery), 8 (remote preview), 9 (audio player) and 10 (video player), then the players'
 * next/previous rules, on small real files made by Debian's ffmpeg and put in the media store.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {
	/**
	 * The counter is static and never reset, so DATE_MODIFIED keeps falling across every test in
	 * the run; within one setup the put order is kept.
	 */
	static int age;

	/** photos p1 (64x48) and p2 (48x64) in DCIM/Camera, songs s1-s3, videos v1-v2: listed in this order */
	@Before
	public void media() throws Exception {
		// Robolectric's MediaPlayer is a shadow: any source plays 10 s, prepared after 1 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 1000));
		// p1 is put first, so it gets the highest DATE_MODIFIED of this setup.
		Uri p1 = put(Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/p1.jpg", "testsrc=size=64x48:rate=1:duration=1");
		// native graphics are first used on the main thread: a first use on a worker thread aborts the JVM
		Images.Thumbnails.getThumbnail(main.getContentResolver(), ContentUris.parseId(p1), Images.Thumbnails.MINI_KIND, null);
		put(Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/p2.jpg", "testsrc=size=48x64:rate=1:duration=1");
		// Three 10 s sine tones, with title and artist columns so the music list can show them.
		for (String s : new String[] { "s1", "s2", "s3" })
			put(Audio.Media.EXTERNAL_CONTENT_URI, "Music/" + s + ".mp3", "sine=duration=10", Audio.Media.DURATION, 10000,
					Audio.Media.TITLE, s, Audio.Media.ARTIST, "me");
		// Two 10 s test patterns of 160x120 at 5 frames per second, with duration and resolution
		// columns.
		for (String v : new String[] { "v1", "v2" })
			put(Video.Media.EXTERNAL_CONTENT_URI, "Movies/" + v + ".mp4", "testsrc=duration=10:size=160x120:rate=5",
					Video.Media.DURATION, 10000, Video.Media.RESOLUTION, "160x120");
	}

	static Uri put(Uri table, String path, String lavfi, Object... columns) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		// A nonzero exit from ffmpeg fails the test, so ffmpeg must be on the PATH. Its output
		// goes to the test's console.
		assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", lavfi, file.getPath())
				.inheritIO().start().waitFor());
		Object[] all = Arrays.copyOf(columns, columns.length + 2);
		all[columns.length] = MediaColumns.DATE_MODIFIED;
		// DATE_MODIFIED is appended after the caller's columns. Each put gets a smaller value than
		// the last: the first in the run gets 99999, the second 99998.
		all[columns.length + 1] = 100000 - ++age;
		return Launcher.media(table, file, all);
	}

	@Test
	public void galleryShowsAndOpensPhotosSongsAndVideos() throws Exception {
		ContentValues big = new ContentValues();
		// 3L << 30 is 3221225472 bytes, which the lists show as "3.0 GB".
		big.put(MediaColumns.SIZE, 3L << 30); // songs and videos of 3 GB
		for (Uri table : new Uri[] { Audio.Media.EXTERNAL_CONTENT_URI, Video.Media.EXTERNAL_CONTENT_URI })
			main.getContentResolver().update(table, big, null, null);
		ListView[] lists = open(R.id.button_gallery);
		android.support.v4.view.PagerAdapter tabs = ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getAdapter();
		assertEquals("PHOTO MUSIC VIDEO", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1) + " " + tabs.getPageTitle(2));
		assertEquals(View.GONE, main.findViewById(R.id.layout_action).getVisibility());
		// Row 0 of the photo list is the folder header.
		assertEquals("1. Camera", text(lists[0].getChildAt(0), R.id.text_view_title));
		expand(lists[0]);
		ImageView thumb = lists[0].getChildAt(1).findViewById(R.id.image_2);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		// After expanding, row 1 holds the photos and the second cell opens one. It is 48 wide, so
		// it is p2.
		click(lists[0].getChildAt(1), R.id.layout_2);
		ImageDetailsActivity viewer = started(ImageDetailsActivity.class);
		ImageView image = viewer.findViewById(R.id.img);
		waitFor(() -> image.getWidth() > 0);
		assertEquals(48, image.getDrawable().getIntrinsicWidth());
		// Copied, so the fitted state is kept while the view's matrix changes.
		Matrix fitted = new Matrix(image.getImageMatrix());
		shadowOf(viewer).clickMenuItem(R.id.menu_item_rotate_right);
		assertNotEquals(fitted, image.getImageMatrix());
		shadowOf(viewer).clickMenuItem(R.id.menu_item_rotate_left);
		// Rotating right and then left gives back exactly the fitted matrix.
		assertEquals(fitted, image.getImageMatrix());
		viewer.findViewById(R.id.img_next).performClick();
		assertEquals(48, image.getDrawable().getIntrinsicWidth());
		viewer.findViewById(R.id.img_back).performClick();
		// Next from p2 leaves the 48-wide p2 shown; back shows p1, which is 64 wide.
		assertEquals(64, image.getDrawable().getIntrinsicWidth());

		// Music row 1 is s2.
		lists[1].performItemClick(lists[1].getChildAt(1), 1, 1);
		AudioPlayerActivity audio = started(AudioPlayerActivity.class);
		waitFor(audio.mAudioPlayerView::isPlaying);
		assertEquals("s2", audio.getTitle());
		expand(lists[2]);
		// Music row 0 is s1, and video row 1 is the first video under the expanded header. Both
		// show the 3 GB set above.
		assertEquals("3.0 GB 3.0 GB", text(lists[1].getChildAt(0), R.id.text_view_size) + " " + text(lists[2].getChildAt(1), R.id.text_view_size));
		// Video row 2 is v2.
		lists[2].getChildAt(2).performClick();
		VideoPlayerView video = started(VideoPlayerActivity.class)._videoPlayerView;
		waitFor(video::isPlaying);
		assertEquals("v2.mp4", title(video));
	}

	@Test
	public void peerPhotoVideoAndSongPreviewAndSave() throws Exception {
		ListView[] lists = peer();
		ImageView thumb = lists[0].getChildAt(0).findViewById(R.id.image_1);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
		click(lists[0].getChildAt(0), R.id.layout_2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Created but not started, so the check below sees the loading view the activity adds on
		// create.
		ActivityController<ImageDetailsActivity> controller = Robolectric.buildActivity(ImageDetailsActivity.class, intent).create();
		ViewGroup content = controller.get().findViewById(R.id.content_frame_main);
		assertNotNull(find(content, BusyView.class));
		ImageDetailsActivity viewer = controller.start().resume().visible().get();
		ImageView image = viewer.findViewById(R.id.img);
		// Waits for the image and for the loading view to go; the width of 48 shows p2 came from
		// the peer.
		waitFor(() -> image.getDrawable() != null && find(content, BusyView.class) == null);
		assertEquals(48, image.getDrawable().getIntrinsicWidth());
		assertNotNull(menu(viewer).findItem(R.id.menu_item_save));
		shadowOf(viewer).clickMenuItem(R.id.menu_item_save);
		waitFor(() -> ShadowToast.showedToast("Completed"));
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p2.jpg");
		// The saved copy in Pictures matches p2's bytes exactly.
		assertArrayEquals(bytes("DCIM/Camera/p2.jpg"), Files.readAllBytes(saved.toPath()));

		PhotoInfo lost = (PhotoInfo) intent.getSerializableExtra("photo_info");
		// Pointed at port 8889 instead of 8888, the load fails and the connection error toast
		// names the client.
		lost.url = lost.url.replace(":8888", ":8889");
		ViewGroup frame = Robolectric.buildActivity(ImageDetailsActivity.class, intent.putExtra("photo_info", lost)).setup().get()
				.findViewById(R.id.content_frame_main);
		// A failed load leaves three children in the frame; the third is the reload view.
		waitFor(() -> find(frame, BusyView.class) == null && frame.getChildCount() == 3);
		ClientInfo client = (ClientInfo) intent.getSerializableExtra("client_info");
		assertTrue(ShadowToast.showedToast(main.getString(R.string.connection_error, client.ip + "(" + client.name + ")")));
		View reload = frame.getChildAt(2);
		// A touch down at (1,1) on the reload view removes it and shows the loading view again.
		reload.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(reload.getParent());
		assertNotNull(find(frame, BusyView.class));
		// a photo the peer does not share: its refusal is no picture, so the reload shows too
		lost.url = lost.url.replace(":8889", ":8888").replace("p2.jpg", "p3.jpg");
		ViewGroup refused = Robolectric.buildActivity(ImageDetailsActivity.class, intent.putExtra("photo_info", lost)).setup().get()
				.findViewById(R.id.content_frame_main);
		waitFor(() -> find(refused, BusyView.class) == null && refused.getChildCount() == 3);

		lists[2].getChildAt(0).performClick();
		VideoPlayerView video = started(VideoPlayerActivity.class)._videoPlayerView;
		waitFor(video::isPlaying);
		// Fetching the player's source URI returns v1's bytes, so the peer's video streams from
		// its server.
		assertArrayEquals(bytes("Movies/v1.mp4"), (byte[]) get(shadowOf(video.getMediaPlayer()).getSourceUri().toString())[1]);
		// The download button shows for a peer's video.
		assertEquals(View.VISIBLE, video.controller.findViewById(R.id.button_download).getVisibility());
		lists[1].performItemClick(lists[1].getChildAt(0), 0, 0);
		AudioPlayerActivity audio = started(AudioPlayerActivity.class);
		waitFor(audio.mAudioPlayerView::isPlaying);
		SongInfo song = audio.mAudioPlayerView.getCurrentSong();
		// The player's data source is the song's url with the parameters
		// CommonUtils.buildParamValues adds.
		assertEquals(DataSource.toDataSource(CommonUtils.buildParamValues(song.url, song)),
				shadowOf(audio.mAudioPlayerView.mMediaPlayer).getDataSource());
		assertNotNull(menu(audio).findItem(R.id.menu_item_save));
	}

	@Test
	public void audioPlayerControlsListAndNotification() throws Exception {
		ListView songs = open(R.id.button_gallery)[1];
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		AudioPlayerActivity player = started(AudioPlayerActivity.class);
		View screen = player.getWindow().getDecorView();
		AudioPlayerView view = player.mAudioPlayerView;
		waitFor(view::isPlaying);
		// Each tap on play toggles between paused and playing.
		click(screen, R.id.button_play);
		assertFalse(view.isPlaying());
		click(screen, R.id.button_play);
		assertTrue(view.isPlaying());
		SeekBar bar = player.findViewById(R.id.seek_bar_progress);
		bar.setProgress(5);
		// Ends a simulated drag at 5 on a 10 s song; the clock then reads at least 00:05.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		waitFor(() -> text(screen, R.id.text_view_duration).equals("00:10"));
		assertTrue(text(screen, R.id.text_view_playing_time).compareTo("00:05") >= 0);

		// Previous from s1 wraps to s3.
		click(screen, R.id.button_previous);
		assertEquals("s3", song(view));
		// Next from s3 wraps to s1.
		click(screen, R.id.button_next);
		assertEquals("s1", player.getTitle());
		ListView playing = find(player.findViewById(R.id.layout_content), ListView.class);
		playing.performItemClick(playing.getChildAt(1), 1, 1);
		waitFor(view::isPlaying);
		// The clicked row, s2, is drawn with the playing row colour.
		assertEquals(R.color.playing_row_color, shadowOf(playing.getChildAt(1).getBackground()).getCreatedFromResId());

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service the app asked to start is built by hand from its recorded intent, and one
		// start command is delivered.
		ServiceForNotificationPlay service = Robolectric.buildService(ServiceForNotificationPlay.class, intent).create().startCommand(0, 1).get();
		RemoteViews shown = shadowOf(service).getLastForegroundNotification().contentView;
		assertEquals(R.layout.control_notification_playing, shown.getLayoutId());
		// The notification's views are inflated against the player, so tapping their buttons acts
		// like the notification.
		View buttons = shown.apply(player, null);
		assertEquals("s2", text(buttons, R.id.notification_title));
		click(buttons, R.id.notification_next);
		Launcher.run(100);
		// Next from the notification moves s2 to s3.
		assertEquals("s3", song(view));
		click(buttons, R.id.notification_pre);
		waitFor(view::isPlaying);
		click(buttons, R.id.notification_play);
		Launcher.run(100);
		assertFalse(view.isPlaying());
		assertEquals("s2", song(view));
		// Paused, the notification switches from the playing layout to control_notification.
		assertEquals(R.layout.control_notification, shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
		// The notification object is captured before close, so it can still be checked after the
		// service stops.
		Object closed = field(service, "mNotification");
		click(buttons, R.id.notification_close);
		Launcher.run(100);
		// Close stops the service and finishes the player.
		assertTrue(shadowOf(service).isStoppedBySelf() && player.isFinishing());

		click(screen, R.id.button_repeat);
		click(screen, R.id.button_shuffle);
		ActivityController<AudioPlayerActivity> second = Robolectric.buildActivity(AudioPlayerActivity.class, player.getIntent()).setup();
		Activity again = second.get();
		assertEquals(R.drawable.ic_action_repeat_one_1, shadowOf(again.findViewById(R.id.button_repeat).getBackground()).getCreatedFromResId());
		// One tap each sets repeat one and shuffle on, and a new player built from the same intent
		// shows both.
		assertEquals(R.drawable.ic_action_shuffle_on_1, shadowOf(again.findViewById(R.id.button_shuffle).getBackground()).getCreatedFromResId());
		// the closed notification hears not the new player's song; the player's timer ends with its screen
		Launcher.run(100);
		// The closed notification's own notification is null after a new player starts.
		assertNull(field(closed, "mNotification"));
		AudioPlayerView last = second.get().mAudioPlayerView;
		second.destroy();
		// The player's timer field is null once its activity is destroyed.
		assertNull(field(last, "_timer"));
	}

	@Test
	public void videoPlayerControlsErrorAndReload() throws Exception {
		peer()[2].getChildAt(0).performClick();
		VideoPlayerActivity activity = started(VideoPlayerActivity.class);
		VideoPlayerView player = activity._videoPlayerView;
		View controls = player.controller;
		// The loading view stays inside the player until playback starts.
		assertNotNull(find(player, BusyView.class));
		waitFor(player::isPlaying);
		assertNull(find(player, BusyView.class));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		click(controls, R.id.button_pause);
		assertFalse(player.isPlaying());
		click(controls, R.id.button_forward);
		Launcher.run(50);
		// After forward the position reads 9000 of the 10000 ms clip, and rewind brings it back to
		// 0.
		assertEquals(9000, player.getCurrentPosition());
		click(controls, R.id.button_rewind);
		Launcher.run(50);
		assertEquals(0, player.getCurrentPosition());
		SeekBar bar = controls.findViewById(R.id.mediacontroller_progress);
		// Progress 4 puts playback at 4 s, and it keeps playing.
		bar.setProgress(4);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Launcher.run(50);
		assertTrue(player.isPlaying() && player.getCurrentPosition() / 1000 == 4);

		click(controls, R.id.button_next);
		// next goes from v1 to v2 and previous returns to v1.
		assertEquals("v2.mp4", title(player));
		click(controls, R.id.button_previous);
		assertEquals("v1.mp4", title(player));
		// what is 1, MediaPlayer's unknown error, and extra is -1004, its I/O error. The player
		// toasts and shows the network error layout.
		shadowOf(player.getMediaPlayer()).invokeErrorListener(1, -1004);
		assertTrue(ShadowToast.showedToast("An error occurred"));
		assertEquals(View.VISIBLE, controls.findViewById(R.id.layout_network_error).getVisibility());
		// Pause while the error shows hides it and playback starts again.
		click(controls, R.id.button_pause);
		assertEquals(View.GONE, controls.findViewById(R.id.layout_network_error).getVisibility());
		waitFor(player::isPlaying);

		click(controls, R.id.button_lock_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		click(controls, R.id.button_lock_rotation);
		// The first tap locks to sensor portrait and the second unlocks.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		click(controls, R.id.button_repeat);
		click(controls, R.id.button_shuffle);
		ActivityController<VideoPlayerActivity> second = Robolectric.buildActivity(VideoPlayerActivity.class, activity.getIntent()).setup();
		VideoPlayerView again = second.get()._videoPlayerView;
		assertEquals(AppConstants.RepeatMode.RepeatOne, again.mRepeatType);
		// One tap each on repeat and shuffle gives RepeatOne and On in a player built from the
		// same intent.
		assertEquals(AppConstants.SwitchState.On, again.mShuffleType);
		// the controller's timer ends with the screen
		second.destroy();
		// The controller's timer is cancelled once its activity is destroyed.
		assertTrue(cancelled((Timer) field(again.controller, "_timer")));
	}

	/** songs s1-s3 from s3: previous, next, and a song's end under each repeat mode, then shuffle */
	@Test
	public void audioNextAndPreviousByMode() throws Exception {
		ListView songs = open(R.id.button_gallery)[1];
		songs.performItemClick(songs.getChildAt(2), 2, 2);
		AudioPlayerActivity player = started(AudioPlayerActivity.class);
		AudioPlayerView view = player.mAudioPlayerView;
		View screen = player.getWindow().getDecorView();
		// Starting at s3, next wraps to s1 and previous returns to s3.
		view.doNext();
		assertEquals("s1", song(view));
		view.doPrevious();
		assertEquals("s3", song(view));
		// In the starting mode, the end of s3 moves on to s1.
		assertEquals("s1", end(view));
		click(screen, R.id.button_repeat);
		assertEquals("s1", end(view));
		// After one repeat tap, the end of s1 plays s1 again and keeps playing.
		assertTrue(view.isPlaying());
		view.doPrevious();
		click(screen, R.id.button_repeat);
		view.doNext();
		// After a second tap, ends move s1 to s2 and s2 to s3. The end of s3 stays on s3 and
		// stops.
		assertEquals("s2", end(view));
		assertEquals("s3", end(view));
		assertEquals("s3", end(view));
		assertFalse(view.isPlaying());
		view.doNext();
		// Next after that stop wraps to s1.
		assertEquals("s1", song(view));
		click(screen, R.id.button_shuffle);
		view.doNext();
		// With shuffle on, next may give any of the three songs.
		assertTrue(List.of("s1", "s2", "s3").contains(song(view)));
	}

	/** videos v1-v2 from v2: the same, but the end of a video with repeat off stops it */
	@Test
	public void videoNextAndPreviousByMode() throws Exception {
		ListView videos = open(R.id.button_gallery)[2];
		expand(videos);
		videos.getChildAt(2).performClick();
		VideoPlayerView view = started(VideoPlayerActivity.class)._videoPlayerView;
		view.doNext(true);
		// Starting at v2, next wraps to v1 and previous returns to v2; the end of v2 then moves on
		// to v1.
		assertEquals("v1.mp4", title(view));
		view.doPrevious();
		assertEquals("v2.mp4", title(view));
		assertEquals("v1.mp4", end(view));
		click(view.controller, R.id.button_repeat);
		assertEquals("v1.mp4", end(view));
		// After one repeat tap, v1's end replays v1 and keeps playing.
		assertTrue(view.isPlaying());
		view.doNext(true);
		click(view.controller, R.id.button_repeat);
		assertEquals("v2.mp4", end(view));
		// After a second tap, v2's end stays on v2 and stops.
		assertFalse(view.isPlaying());
		view.doNext(true);
		assertEquals("v1.mp4", title(view));
		click(view.controller, R.id.button_shuffle);
		view.doPrevious();
		// With shuffle on, previous may give either video.
		assertTrue(List.of("v1.mp4", "v2.mp4").contains(title(view)));
	}

	/** plays the current song or video to its end */
	String end(AudioPlayerView audio, VideoPlayerView video) throws Exception {
		// Only the view passed in is used. 9990 ms is 10 ms before the 10 s every shadow source
		// lasts, and the 300 ms idle lets completion and the following step run.
		waitFor(audio != null ? audio::isPlaying : video::isPlaying);
		(audio != null ? audio.mMediaPlayer : video.getMediaPlayer()).seekTo(9990);
		Launcher.run(300);
		return audio != null ? song(audio) : title(video);
	}

	String end(AudioPlayerView view) throws Exception {
		return end(view, null);
	}

	String end(VideoPlayerView view) throws Exception {
		return end(null, view);
	}

	static String song(AudioPlayerView view) {
		return view.getCurrentSong().name;
	}

	static String title(VideoPlayerView view) {
		// The video's name is read from the controller's title text, not from the player.
		return text(view.controller, R.id.song_title);
	}

	/** Home > Gallery or Send: the photo, music and video lists */
	ListView[] open(int button) throws Exception {
		main.findViewById(button).performClick();
		// Waits until the pager has made its three pages.
		waitFor(() -> main.findViewById(R.id.pager) != null && ((ViewGroup) main.findViewById(R.id.pager)).getChildCount() == 3);
		return lists(main.findViewById(R.id.pager));
	}

	static ListView[] lists(ViewGroup pager) {
		ListView[] lists = new ListView[3];
		for (int i = 0; i < 3; i++)
			lists[i] = find(pager.getChildAt(i), ListView.class);
		return lists;
	}

	/** taps the first folder's header and waits for its rows */
	void expand(ListView list) throws Exception {
		// Taps the title of row 0, the first folder's header.
		click(list.getChildAt(0), R.id.text_view_title);
		waitFor(() -> list.getChildCount() > 1);
	}

	/** the activity the app started last, made from its intent */
	<T extends Activity> T started(Class<T> cls) {
		// Takes the recorded intent and checks its class; with no recorded start, the intent is
		// null and the next line throws.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The device shares everything (share and download), finds the peer at 127.0.0.3 (the app
	 * itself), accepts it, and opens Receive > the peer: its photo, music and video lists.
	 */
	ListView[] peer() throws Exception {
		CommonUtils.saveToSharedPref("is_showed_user_agreement_setting", true);
		ListView[] lists = open(R.id.button_send);
		expand(lists[0]);
		click(lists[0].getChildAt(1), R.id.layout_1);
		// Both photo cells in the expanded folder are selected.
		click(lists[0].getChildAt(1), R.id.layout_2);
		for (int i = 0; i < 3; i++)
			lists[1].performItemClick(lists[1].getChildAt(i), i, i);
		expand(lists[2]);
		lists[2].getChildAt(1).performClick();
		// Both videos under the expanded header are selected.
		lists[2].getChildAt(2).performClick();
		main.findViewById(R.id.text_view_next).performClick();
		waitFor(() -> view(ShareTypeFragment.class) != null);
		click(view(ShareTypeFragment.class), R.id.button_share_full);
		click(view(ShareTypeFragment.class), R.id.text_view_next);

		main.receiveNewDevice("127.0.0.3");
		waitFor(() -> peer(main.mClients) != null);
		// The peer is marked accepted directly, so Receive lists it.
		peer(main.mClients).clientStatus = AppConstants.AcceptanceState.Accepted;
		main.findViewById(R.id.button_receive).performClick();
		waitFor(() -> view(ClientListFragment.class) != null);
		ListView clients = find(view(ClientListFragment.class), ListView.class);
		waitFor(() -> clients.getChildCount() == 1);
		clients.performItemClick(clients.getChildAt(0), 0, 0);
		waitFor(() -> view(ReceivingMediaFragment.class) != null);
		// Half a second of idling lets the peer's lists load before they are read.
		Launcher.run(500);
		return lists(view(ReceivingMediaFragment.class).findViewById(R.id.pager));
	}

	/** the peer: the app itself, which says it is at the device's address */
	static ClientInfo peer(List<ClientInfo> clients) {
		// The first client at the device's IP, or null until the app has added it.
		return clients.stream().filter(c -> c.ip.equals(Launcher.IP)).findFirst().orElse(null);
	}

	View view(Class<?> fragment) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
		// Null while the fragment is not added or has no view yet; waitFor relies on that.
		return f == null ? null : f.getView();
	}

	static <T extends View> T find(View view, Class<T> cls) {
		// Depth-first search that stops at the first match. A matching root is returned without
		// searching its children.
		for (int i = 0; !cls.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return cls.isInstance(view) ? cls.cast(view) : null;
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Fills a RoboMenu through the activity's own callback without showing it.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static Object field(Object owner, String name) throws Exception {
		// Looks only at the runtime class, so a field declared in a superclass throws
		// NoSuchFieldException.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static byte[] bytes(String path) throws Exception {
		// Reads a file under external storage, compared with what was saved or served.
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath());
	}
}
