/*
 * Builds the JSON a device sends about itself, and parses a peer's main data back into a MediaList
 * whose items are all marked as remote.
 */
package com.google.android.gms.analytics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.CommonUtils;
import unnamed.DownloadItem;
import unnamed.MediaList;

public final class ServerJson {
	/**
	 * The server_info answer: this device's name, ip and id, and whether it accepted the asker.
	 */
	public static String getMyServerInfo(boolean accepted) {
		JsonObject info = new JsonObject();
		info.addProperty("name", AppConfig2.getDefaultName());
		info.addProperty("ip", CommonUtils.getIP());
		info.addProperty("id", CommonUtils.getDeviceID());
		info.addProperty("isAcceptedMe", accepted);
		return info.toString();
	}

	/**
	 * Reads back the main_data answer, which HttpRequestHandler writes with Gson.
	 */
	public static MediaList getMainData(String content) {
		MediaList data = new Gson().fromJson(content, MediaList.class);
		// The items are the peer's: previews and downloads fetch them from their urls.
		List<DownloadItem> items = new ArrayList<DownloadItem>(data.photoList);
		items.addAll(data.videoList);
		items.addAll(data.songList);
		for (DownloadItem item : items) {
			item.isInLocal = false;
		}
		return data;
	}
}
