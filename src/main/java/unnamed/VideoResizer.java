/*
 * Converts one video with an ffmpeg binary, either rescaling it to a chosen width or extracting
 * its audio to an MP3, and reports progress to a ConvertVideoView. The constructor picks the temp
 * output path, deletes any leftover file there and loads the binary. startTranscoding then fills
 * the ResolutionOption command template, splits it into arguments and runs it. The execute
 * callbacks parse progress from the output, and on success they move the temp file next to the
 * source and call doNext. The failure path also calls doNext, so the view's queue keeps moving.
 * stopTranscoding kills the running process through a Handler and removes the temp file.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.ConvertVideoView;

import java.util.Date;

public final class VideoResizer
{
	/**
	 * VideoInfo fields are updated in place as the conversion advances.
	 */
	private VideoInfo _videoInfo;
	private ResolutionOption _resolutionInfo;
	private ConvertVideoView _convertVideoView;
	boolean mIsExited = false;
	/**
	 * Output is written here first and moved to its final name only on success.
	 */
	private String _tmpFilePath; 
	
	public VideoResizer(ConvertVideoView convertVideoView,VideoInfo videoInfo,ResolutionOption resolutionInfo)
	{
		_videoInfo = videoInfo;
		_convertVideoView = convertVideoView;
		_resolutionInfo = resolutionInfo;
		// Start timestamp, used only for the elapsed time logged on success.
		time = new Date().getTime();
		// MP3 output uses the option's audioFileName; every other type shares one fixed temp file
		// name.
		if (_resolutionInfo.convertType == AppConstants.MediaKind.Mp3) {
			_tmpFilePath = AppConstants.FOLDER_APP + "/" + _resolutionInfo.audioFileName;
		} else {
			_tmpFilePath = AppConstants.FOLDER_APP + "/resize_data.mp4";	
		}
		
		try {
   			FileManager.removeFile(_tmpFilePath);
   		} catch (Exception ex) {
   			ex.printStackTrace();
   		}
		
		ffmpeg = BinaryLoader.getInstance(MainActivity.getInstance());
		loadFFMpegBinary();
	}

	public void startTranscoding()
	{		
		String command = "";		
		if (_resolutionInfo.convertType == AppConstants.MediaKind.Mp3) {
			// The MP3 template takes the source path and the output path; the video template also
			// takes the scaled resolution between them.
			command = String.format(_resolutionInfo.value, _videoInfo.path, _tmpFilePath);
		} else {
			String resoluton = CommonUtils.getScaleResolution(_videoInfo.videoWidth,_videoInfo.videoHeight,_resolutionInfo.width);					
			command = String.format(_resolutionInfo.value,_videoInfo.path,resoluton,_tmpFilePath);		
		}
		
		// separatorString is a regular expression for String.split, which drops trailing empty
		// strings, so the array is empty only when the command consists of separators alone.
		String[] param = command.split(AppConfig2.getSignal().separatorString);
		if (param.length == 0) {
			CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.empty_command_toast));
		} else {
    		execFFmpegBinary(param);
    	}
	}
	
	private final String LOGTAG = "RESIZE_VIDEO";
	private Handler handler;
	private final int STOP_TRANSCODING_MSG = 1;

	BinaryLoader ffmpeg;

	String workFolder = null;

	
	{
		// new Handler() with no Looper argument binds to the calling thread's Looper, so an
		// instance must be created on a thread that has one, such as the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("ffmpeg4android", "Handler got message");
				if (msg.what == STOP_TRANSCODING_MSG) {
					ffmpeg.killRunningProcesses();
				}
			}
		};
	}

	/**
	 * Loads the ffmpeg binary; shows a dialog when the device is not supported.
	 */
	private void loadFFMpegBinary() {
		try {
			// Failure is reported either through the callback or as a LoadException; both show the
			// same non-cancelable dialog.
			ffmpeg.loadBinary(new ScrollerCompat() {
				@Override
				public void onFailure() {
					showUnsupportedExceptionDialog();
				}
			});
		} catch (LoadException e) {
			showUnsupportedExceptionDialog();
		}
	}

	long time;

	private void execFFmpegBinary(final String[] command) {
		try {
			ffmpeg.execute(command, new AccessibilityHelper() {
				@Override
				public void onSuccess(String  message) {					
					Log.d(LOGTAG, "time=" + (new Date().getTime() - time));
					Log.d(LOGTAG, message);
					String newFilePath = "";					
					// Only Video output is named through generateNewFileName; MP3 and any other
					// type go through generateNewMp3FileName.
					if (_resolutionInfo.convertType == AppConstants.MediaKind.Video) {
						newFilePath = CommonUtils.generateNewFileName(CommonUtils.getFolderPath(_videoInfo.path), CommonUtils.getFileName(_videoInfo.path));	
					} else {
						newFilePath = CommonUtils.generateNewMp3FileName(CommonUtils.getFolderPath(_videoInfo.path), CommonUtils.getFileName(_videoInfo.path));	
					}					
					
					FileManager.moveFile(_tmpFilePath, newFilePath);					
					_videoInfo.localUri = newFilePath;
					_videoInfo.resizePercentage = 100;
					_videoInfo.resizeStatus = AppConstants.ConversionState.Done;
					_convertVideoView.updateResizeStatus();
					_convertVideoView.doNext();
					CommonUtils.addVideoGallery(newFilePath);
				}

				@Override
				public void onFailure(String  message) {
					CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.resize_error_occurred));
					_videoInfo.resizeStatus = AppConstants.ConversionState.Error;
					_convertVideoView.updateResizeStatus();
					// The failed item is marked Error, but the queue still advances.
					_convertVideoView.doNext();
					Log.d(LOGTAG, message);
				}

				@Override
				public void onProgress(String message) {
					Log.d("f", "Started command : ffmpeg " + message);
					// getDuration returns milliseconds, so _videoInfo.duration must be in
					// milliseconds too. For example, time=00:01:30.50 gives 90500, and with a
					// duration of 181000 the progress is 50.
					int newProgress = getDuration(message) * 100 / _videoInfo.duration;
					showProgress(newProgress);
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					Log.d(LOGTAG, "finished");
				}
			});
		} catch (FFmpegException e) {
			e.printStackTrace();
		}
	}

	private void showUnsupportedExceptionDialog() {
		new AlertDialog.Builder(MainActivity.getInstance()).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(MainActivity.getInstance().getString(R.string.device_not_supported))
			.setMessage(MainActivity.getInstance().getString(R.string.device_not_supported_message))
			.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}

	public void stopTranscoding()
	{
		try {
	        // sendEmptyMessage only queues the kill, and the temp file deletion below runs without
	        // waiting for it.
	        if (handler != null)
	        	handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
	        
	        try {
       			FileManager.removeFile(_tmpFilePath);
       		} catch (Exception ex) {
       			ex.printStackTrace();
       		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showProgress(int resizePercentage) {						
		// Values outside 0..100 are dropped rather than clamped, leaving the last shown
		// percentage.
		if (resizePercentage >= 0 && resizePercentage <= 100) {
			_videoInfo.resizePercentage = resizePercentage;
			_convertVideoView.updateResizeStatus();
		}
	}

	// Parses the "time=hh:mm:ss.xx" part of an ffmpeg progress line into milliseconds.
	private int getDuration(String message) {
		try {
			// Returns 0 when "time=" is absent, when no space follows the value, or when fewer
			// than three colon-separated parts are found; parse errors are caught and also give 0.
			int oldTimeIndex = message.indexOf("time=");
			if (oldTimeIndex >= 0) {
				oldTimeIndex += 5;
				String fromcutTime = message.substring(oldTimeIndex);
				int endTimeIndex = fromcutTime.indexOf(" ");
				if (endTimeIndex > 0) {
					String duration = fromcutTime.substring(0, endTimeIndex);					
					String[] parts = duration.split("[:]");
					if (parts.length > 2) {
						int hourIndex = 0;
						int miniuteIndex = 1;
						int secondIndex = 2;
						int hours = CommonUtils.getInt(parts[hourIndex]);
						int minutes = CommonUtils.getInt(parts[miniuteIndex]);
						float seconds = Float.parseFloat(parts[secondIndex]);						
						// Seconds keep their fraction until scaled, so 30.50 becomes 30500 ms
						// before the hours and minutes are added.
						return (int) (seconds * 1000) + (hours * 3600 * 1000 + minutes * 60 * 1000);
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return 0;
	}
}
