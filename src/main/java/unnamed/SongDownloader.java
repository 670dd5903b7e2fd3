/*
 * Downloads one shared file in sequential HTTP Range chunks, appending each chunk to a temp file
 * and finally moving it into the matching public media folder. startDownload runs the first chunk
 * on a new thread, and processData then starts each following chunk on a fresh thread through
 * download until the stored offset reaches fileSize. Failed requests call countToResume, which
 * uses a Timer to retry once after a delay. The DownloadItem is shared state: startRange carries
 * the next byte offset between chunks, and the DownloadView reads downloadStatus, percentage and
 * localUri after each updateDownloadStatus call.
 */
package unnamed;

import android.os.Environment;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.DownloadView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SongDownloader
{
	private DownloadItem _downloadSongInfo;
	private DownloadView _downloadView;
	private ClientInfo _clientInfo;

	public SongDownloader(DownloadView downloadView,DownloadItem downloadSongInfo,ClientInfo clientInfo)
	{
		_downloadSongInfo = downloadSongInfo;
		_downloadView = downloadView;
		_clientInfo = clientInfo;
	}
	
	/**
	 * Only one retry is ever pending, and the task clears both fields itself when it fires.
	 */
	private Timer _timer;
	private TimerTask _task;
	public void startDownload()
	{
		Thread thread = new Thread() {
			public void run() {
				// A Canceled item is skipped entirely, including the temp file cleanup.
				if (_downloadSongInfo.downloadStatus != AppConstants.DownloadState.Canceled) {
					// Chunks are appended, so leftover data from an earlier run is removed before
					// the first request.
					FileManager.removeFile(AppConstants.FOLDER_APP, "data.tmp");
					downloadData();
					_downloadView.updateDownloadStatus();
				}				
			}
		};
		thread.start();
	}
	
	/**
	 * This flag is checked only at the start of each chunk request. A request already under way
	 * still finishes and processes its data, but no further chunk is requested after it.
	 */
	boolean mIsExited = false;
	public void exit() {
		mIsExited = true;		
	}

	private void countToResume() {
		// A null _timer means no retry is pending; further failures while one is pending schedule
		// nothing extra.
		if (_timer == null) {
			_timer = new Timer();
			_task = new TimerTask() {

				@Override
				public void run() {
					if (_timer != null) {
						_timer.cancel();
						_timer = null;
					}

					if (_task != null) {
						_task.cancel();
						_task = null;
					}

					// Marks the item as active again before the retry request starts on its own
					// thread.
					_downloadSongInfo.downloadStatus = AppConstants.DownloadState.Caching;
					_downloadView.updateDownloadStatus();
					download();
				}
			};

			// The task fires once, 15000 ms after scheduling.
			_timer.schedule(_task, 15000);
		}
	}

	private void download() {
		Thread thread = new Thread() {
			public void run() {
				downloadData();
			}
		};
		thread.start();		
	}
	
	private void downloadData() {
		// Both guards end the chain, so after exit or cancel neither a following chunk nor a fired
		// retry sends a request.
		if (!mIsExited && _downloadSongInfo.downloadStatus != AppConstants.DownloadState.Canceled) {
			DefaultHttpClient httpClient = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				long size = AppConstants.MAXRECEIVEBYTES;
				long maxRange = _downloadSongInfo.startRange + size;				
				
				// For example, with startRange 2000 and MAXRECEIVEBYTES 1000 the header becomes
				// bytes=2000-3000.
				String range = String.format("bytes=%s-%s", _downloadSongInfo.startRange, maxRange);

				httpClient = new DefaultHttpClient(httpParameters);
				String url = CommonUtils.buildParamValues(_downloadSongInfo.url, _downloadSongInfo);
				HttpGet getReq = new HttpGet(url);
				getReq.addHeader("Range", range);
				HttpResponse response = httpClient.execute(getReq);
				HttpEntity entity = response.getEntity();
				StatusLine sl = response.getStatusLine();
				int sc = sl.getStatusCode();
				// Both 200 and 206 are treated as data. Any other status shows an error toast and
				// schedules a retry without changing downloadStatus.
				if (sc != 200 && sc != 206) {
					countToResume();
					CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.error_occurred));
				} else {
					InputStream instream = entity.getContent();
					
					byte[] imgData = ImageLoader.readFully(instream);
					instream.close();
					processData(imgData);
				}					
			}catch(Throwable e) {
				// A failed connection pauses the item and names the peer by its ip and name in the
				// toast. Other failures, including read errors, only show a toast and schedule a
				// retry.
				if (e instanceof HttpHostConnectException) {
					countToResume();
					String cmt = MainActivity.getInstance().getString(R.string.connection_error);
					CommonUtils.showMessageToast(String.format(cmt, String.format("%s(%s)", _clientInfo.ip, _clientInfo.name)));
					_downloadSongInfo.downloadStatus = AppConstants.DownloadState.Paused;
					_downloadView.updateDownloadStatus();
				} else {
					countToResume();
					CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.error_occurred));
				}
			
				e.printStackTrace();
			} finally {
				// Each chunk has its own client; this also closes a response a failure left open.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}
	
	private void processData(byte[] imgData) {
		// The value returned by appendDataToFile becomes the start offset of the next Range
		// request.
		_downloadSongInfo.startRange = FileManager.appendDataToFile(imgData, imgData.length, AppConstants.FOLDER_APP, "data.tmp");
		if (_downloadSongInfo.startRange < _downloadSongInfo.fileSize) {
			if (_downloadSongInfo.fileSize > 0) {
				// For example, offset 250 of a 1000-byte file gives 25; the fileSize check guards
				// the division.
				_downloadSongInfo.percentage = (int) (_downloadSongInfo.startRange * 100 / _downloadSongInfo.fileSize); 
			}
			_downloadView.updateDownloadStatus();			
			// Requests the next chunk on a new thread, so each chunk runs on its own thread rather
			// than in a loop.
			download();
		} else {			
			String tmpFilePath = CommonUtils.combinePaths(AppConstants.FOLDER_APP, "data.tmp");			
			// Photo goes to Pictures, Music to Music, and every other type to Movies.
			String folderPath = _downloadSongInfo.fileType == AppConstants.FileType.Photo ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() :
				(_downloadSongInfo.fileType == AppConstants.FileType.Music ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() :
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());		
			
			String newFilePath = CommonUtils.generateNewFileName(folderPath, _downloadSongInfo.name);
			FileManager.moveFile(tmpFilePath, newFilePath);
			CommonUtils.addVideoGallery(newFilePath);
			_downloadSongInfo.percentage = 100;
			_downloadSongInfo.downloadStatus = AppConstants.DownloadState.Saved;
			_downloadSongInfo.localUri = newFilePath;
			// Resetting startRange means a later download of this item begins at byte 0.
			_downloadSongInfo.startRange = 0;
			_downloadView.updateDownloadStatus();
			// The view moves on to its next queued item only after this one is Saved.
			_downloadView.downloadNext();
		}
	}		
}
