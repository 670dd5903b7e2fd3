// Stand-in for the Smaato SDK's ReceivedBannerInterface: a loaded banner's status.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
	BannerStatus getStatus();
}
