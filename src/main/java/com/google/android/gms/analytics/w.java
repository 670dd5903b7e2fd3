package com.google.android.gms.analytics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import unnamed.AppConfig2;
import unnamed.CommonUtils;
import unnamed.MediaList;

public final class w {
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
		return new Gson().fromJson(content, MediaList.class);
	}
}
