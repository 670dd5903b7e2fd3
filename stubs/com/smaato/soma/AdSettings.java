// Stand-in for the Smaato SDK's AdSettings: holds the publisher and adspace ids.
package com.smaato.soma;

public class AdSettings {
	private int publisherId;
	private int adspaceId;

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public void setAdspaceId(int adspaceId) {
		this.adspaceId = adspaceId;
	}
}
