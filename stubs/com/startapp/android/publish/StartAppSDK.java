// Stand-in for the StartApp SDK's StartAppSDK: keeps the ids and settings it is given, shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	private static final StartAppSDK instance = new StartAppSDK();
	private String devId;
	private String appId;
	private boolean autoExitAdEnabled;

	public static StartAppSDK getInstance() {
		return instance;
	}

	public static void init(Context context, String devId, String appId) {
		// The context is ignored, and the ids are stored but never read.
		instance.devId = devId;
		instance.appId = appId;
	}

	public void setAutoExitAdEnable(boolean enable) {
		autoExitAdEnabled = enable;
	}
}
