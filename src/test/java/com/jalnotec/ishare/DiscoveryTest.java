package com.jalnotec.ishare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.SavedClients;

import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig2;
import unnamed.ClientInfo;
import unnamed.ClientListFragment;

/** Job 6: the clients of the vendor server's clients API (its replacement in stubs/example) and of SavedClients, checked and shown. */
public class DiscoveryTest extends VendorAppTest {
	// the app names a Wi-Fi by CommonUtils.getCurrentSsid(), its SSID, which WifiInfo gives in quotes
	static final String SSID = '"' + Launcher.SSID + '"', ME = Launcher.IP;

	@Test
	public void clientsCheckedShownRescannedAndWifiOffOn() throws Exception {
		// the other phone on this Wi-Fi calls the clients API; SavedClients holds a client met before
		clients("127.0.0.3", "Peer");
		ClientInfo saved = new ClientInfo();
		saved.ip = "127.0.0.4";
		saved.name = "Saved";
		SavedClients.saveClients(SSID, saved);
		main.findViewById(R.id.button_receive).performClick();
		waitFor(() -> AppConfig2.getSignal().getClientsApi.contains("127.0.0.1:" + vendor.getAddress().getPort()));

		// Wi-Fi off: the toast; on: a scan of the served API's clients and SavedClients', checked with server_info
		wifi(true, WifiManager.WIFI_STATE_DISABLING);
		wifi(false, WifiManager.WIFI_STATE_DISABLED);
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.wifi_off_msg)));
		wifi(true, WifiManager.WIFI_STATE_ENABLED);
		// Both addresses must be in mClients, yet only one row must show: each answers server_info
		// as this device, so they appear as the single row checked next.
		waitFor(() -> ips().containsAll(List.of("127.0.0.3", "127.0.0.4")) && rows().size() == 1);
		// every peer here is this app's own server, whose server_info names this device
		String me = AppConfig2.getDefaultName() + "(" + ME + ")";
		assertEquals(List.of(me), rows());
		assertTrue(SavedClients.getClients(SSID).stream().anyMatch(client -> client.ip.equals(ME)));
		String seen = new JSONObject().put("IP", ME).put("Name", AppConfig2.getDefaultName()).toString();
		// Asking the API again returns its Content array, which now holds an entry with this
		// device's IP and default name, so the app registered itself.
		assertTrue(clients("127.0.0.3", "Peer").getJSONArray("Content").toString().contains(seen));

		// the peer's Wi-Fi goes off (its wifi_off); the rescan 10 s later finds it again
		try (Socket peer = new Socket(ME, 8888)) {
			peer.getOutputStream().write("GET /wifi_off HTTP/1.1\r\n\r\n".getBytes());
			peer.getInputStream().read();
		}
		// step() runs single looper tasks, so the empty list is seen before the server's re-check
		// brings the peer back.
		step(() -> rows().isEmpty());
		// Idles the looper ahead of the rescan; waitFor then waits for the row to come back.
		Launcher.run(5000);
		waitFor(() -> rows().size() == 1);

		// Wi-Fi off again: wifi_off to the connected peer (this device, which marks itself gone); off, the app's
		// rescans that outlive this test check no one
		wifi(true, WifiManager.WIFI_STATE_DISABLING);
		// As above, the empty list has to be caught between single tasks.
		step(() -> rows().isEmpty());
		wifi(false, WifiManager.WIFI_STATE_DISABLED);
		// A short idle lets the disabled broadcast's work run before the test returns.
		Launcher.run(100);
	}

	/** runs the main looper's tasks one at a time until the condition holds: wifi_off gets no answer, so HttpClient
	 * sends it again, and the server re-checks whom it hears from, so here the peer marked gone is soon back */
	private static void step(BooleanSupplier condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass checks the deadline, runs at most one queued task, and sleeps 5 ms only while
		// the queue is empty. Tasks posted from other threads are still picked up, and the
		// condition is tested after every task.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(looper.isIdle() ? 5 : 0)) {
			// The loop gives up after 10 s of wall time.
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
	}

	private static JSONObject clients(String ip, String name) throws Exception {
		// The three %s slots take the ip, the SSID and the name. Only the SSID is URL-encoded,
		// quotes included, so a name must already be URL-safe, as "Peer" is.
		String url = "http://127.0.0.1:" + vendor.getAddress().getPort() + "/android_apps/ishare/get_clients.php?ip=%s&ssid=%s&name=%s";
		// Element 1 of get()'s result is the response body as bytes; it is decoded as UTF-8 and
		// parsed as one JSON object.
		return new JSONObject(new String((byte[]) get(String.format(url, ip, URLEncoder.encode(SSID, "UTF-8"), name))[1], "UTF-8"));
	}

	private List<String> ips() {
		List<String> ips = new ArrayList<>();
		// Iterates a copy of mClients, so changes the app makes while the loop runs do not reach
		// the iteration.
		for (ClientInfo client : new ArrayList<>(main.mClients)) {
			ips.add(client.ip);
		}
		return ips;
	}

	/** the rows of Home > Receive */
	private List<String> rows() {
		// The fragment is looked up by its class name as tag; if it is not added, this is null and
		// getView() throws.
		Fragment list = main.getSupportFragmentManager().findFragmentByTag(ClientListFragment.class.getName());
		ListView view = (ListView) find(list.getView(), ListView.class);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter with no recycled view, so the titles
			// reflect the adapter's data rather than what is drawn.
			rows.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.text_view_title)).getText().toString());
		}
		return rows;
	}

	/**
	 * Depth-first search: the view itself if it matches, else the first match among its children
	 * in order, else null.
	 */
	private static android.view.View find(android.view.View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the phone's Wi-Fi connected or not, then the Wi-Fi state broadcast (delivered when the main looper runs) */
	private void wifi(boolean connected, int state) throws Exception {
		// Wi-Fi network info in the connected or disconnected state, with the detailed state
		// matching the plain one.
		NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes null when disconnected, so a query for the active network
		// sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		// Receivers get the broadcast only when the main looper runs.
		main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
	}
}
