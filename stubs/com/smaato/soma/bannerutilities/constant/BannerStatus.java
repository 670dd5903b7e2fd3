// Stand-in for the Smaato SDK's BannerStatus: the outcome of a banner load.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
	SUCCESS, ERROR
}
