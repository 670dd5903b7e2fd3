/*
 * Calls the app's HTTP server on port 8888 through get, with device_id naming the caller. The
 * first test shares with downloads and checks server_info and the refusal before access. It then
 * makes a request_access, and after acceptance fetches main_data, a whole song, a byte range and a
 * thumbnail. Strangers and unshared paths must get 403. The second test shares read-only: an
 * open-ended range is served, while a bounded one and an unknown thumbnail are refused.
 */
package com.jalnotec.ishare;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.view.View;

import com.google.android.gms.analytics.ServerJson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import unnamed.*;

/** Job 5: the sharing server on 8888, called as a peer or a browser calls it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the thumbnails are made for real
public class SharingServerTest extends ShareBase {
	static final String HOST = "http://127.0.0.1:8888/";

	/**
	 * Matches by source path; findFirst().get() throws NoSuchElementException when no item has
	 * that path.
	 */
	static <T extends DownloadItem> T of(List<T> items, File file) {
		return items.stream().filter(item -> item.path.equals(file.getPath())).findFirst().get();
	}

	/**
	 * The tests use reply[0] as the status code and reply[1] as the body bytes.
	 */
	static String text(Object[] reply) {
		return new String((byte[]) reply[1]);
	}

	@Test
	public void servesSharedItemsToAcceptedPeers() throws Exception {
		View details = share(true).getView();
		ClientInfo peer = peer();
		String me = "?device_id=" + peer.id, stranger = "?device_id=stranger";
		JSONObject info = new JSONObject(text(get(HOST + "server_info" + me)));
		assertEquals("127.0.0.1 false", info.getString("ip") + " " + info.getBoolean("isAcceptedMe"));
		assertEquals(main.getString(R.string.client_not_accepted), text(get(HOST + "main_data" + me)));
		assertEquals(main.getString(R.string.ok_msg), text(get(HOST + "request_access" + me + "&access_time=1")));
		waitToast(String.format(main.getString(R.string.alert_request_msg), peer.name));

		accept(details);
		assertEquals(main.getString(R.string.client_not_accepted), text(get(HOST + "main_data" + stranger)));
		MediaList data = ServerJson.getMainData(text(get(HOST + "main_data" + me)));
		assertEquals("2 2 2", data.photoList.size() + " " + data.songList.size() + " " + data.videoList.size());
		SongInfo song = of(data.songList, files[3]);
		byte[] bytes = Files.readAllBytes(files[3].toPath());
		// 70 s at 128 kbit/s is about 1,120,000 bytes, so the whole-file fetch must span more than
		// two MAXRECEIVEBYTES chunks.
		assertTrue(bytes.length > 2 * AppConstants.MAXRECEIVEBYTES);
		Object[] whole = get(CommonUtils.buildParamValues(song.url, song));
		assertEquals(200, whole[0]);
		assertArrayEquals(bytes, (byte[]) whole[1]);
		Object[] part = get(CommonUtils.buildParamValues(song.url, song), "Range", "bytes=600000-700000");
		assertEquals(206, part[0]);
		// Range ends are inclusive, so bytes=600000-700000 is 100001 bytes, hence the end index
		// 700001.
		assertArrayEquals(Arrays.copyOfRange(bytes, 600000, 700001), (byte[]) part[1]);
		PhotoInfo photo = of(data.photoList, files[0]);
		byte[] thumb = (byte[]) get(CommonUtils.buildParamValues(photo.urlThumb, photo))[1];
		// The 320-pixel-wide a.jpg must come back as a thumbnail 150 pixels wide.
		assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

		Object[] refused = get(song.url + stranger);
		assertEquals(403 + main.getString(R.string.client_not_accepted), refused[0] + text(refused));
		// clients.xml exists in the app folder but is not in the shared lists, so it is refused as
		// not shared.
		refused = get(HOST + CommonUtils.encodePath(new File(AppConstants.FOLDER_APP, "clients.xml").getPath()) + me);
		assertEquals(403 + main.getString(R.string.resource_not_shared), refused[0] + text(refused));
	}

	/** a path with a space; a Range with no end; read-only refuses a bounded Range; a thumbnail not shared */
	@Test
	public void pathsRangesAndReadOnly() throws Exception {
		View details = share(false).getView();
		ClientInfo peer = peer();
		accept(details);
		PhotoInfo photo = of(main.mMainData.photoList, files[1]);
		String url = CommonUtils.buildParamValues(photo.url, photo);
		byte[] bytes = Files.readAllBytes(files[1].toPath());
		assertArrayEquals(bytes, (byte[]) get(url)[1]);
		// With no end, bytes=100- returns everything from offset 100 to the last byte.
		Object[] rest = get(url, "Range", "bytes=100-");
		assertEquals(206, rest[0]);
		assertArrayEquals(Arrays.copyOfRange(bytes, 100, bytes.length), (byte[]) rest[1]);
		Object[] refused = get(url, "Range", "bytes=100-199");
		assertEquals(403 + main.getString(R.string.resource_is_read_only), refused[0] + text(refused));
		// There are only two photos, so thumbnail 99 is not shared.
		refused = get(HOST + "PhotoThumb_99?device_id=" + peer.id);
		assertEquals(403 + main.getString(R.string.resource_not_shared), refused[0] + text(refused));
	}
}
