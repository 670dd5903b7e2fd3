// Stand-in for the Smaato SDK's AdDownloaderInterface: the source a load result comes from.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
