/*
 * Downloadable video item carrying size, bitrate, duration and resize progress, with helpers for
 * display text, a streaming check and copying.
 */
package unnamed;

import java.io.Serializable;

public final class VideoInfo extends DownloadItem implements Serializable, Cloneable {
   public boolean isChecked;
   public int videoWidth;
   public int videoHeight;
   public int bitrate;
   public String urlThumb;
   public int duration;
   public int resizePercentage;
   public AppConstants.ConversionState resizeStatus = AppConstants.ConversionState.Queue;

   public VideoInfo() {
      this.fileType = AppConstants.FileType.Video;
   }

   public final String getDisplayBitrate() {
      return String.valueOf(this.bitrate) + "kbps";
   }

   /**
    * A zero or negative duration always streams; otherwise, with a limit of 1000, bitrate 800
    * passes but 1200 does not.
    */
   public final boolean isStreamable() {
      return this.duration <= 0 || this.bitrate <= AppConfig2.getSignal().maxDataRateForStreaming;
   }

   public final String getResizeStatus() {
      return this.resizeStatus.name();
   }
   
   @Override
   public final VideoInfo clone() {
      VideoInfo copy = null;

      try {
         copy = (VideoInfo)super.clone();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return copy;
   }
}
