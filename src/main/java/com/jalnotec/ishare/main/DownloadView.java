/*
 * Shows a list of download items and fetches them one at a time, in vector order. The constructor
 * builds a ListView on a DownloadAdapter over the shared items vector and immediately starts the
 * item at _index, which is 0 at that point. The _index cursor is the only progress state: each
 * step marks one item Caching and hands it to a new SongDownloader along with this view.
 * downloadNext and updateDownloadStatus post their work to the UI thread, so they can be called
 * from other threads; cancelDownloading only stops the cursor from advancing.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

import unnamed.AppConstants;
import unnamed.ClientInfo;
import unnamed.CommonUtils;
import unnamed.DownloadAdapter;
import unnamed.DownloadItem;
import unnamed.FinishedListener;
import unnamed.SongDownloader;

public class DownloadView extends FrameLayout{
    private long _id;
    private Activity _context;
    private DownloadAdapter _adapter;
    private ClientInfo _clientInfo;
    
    private int _index;
    public Vector<DownloadItem> _items;
    SongDownloader _downloadManager;
    private FinishedListener _downloadEventListener;
	private boolean _isCanceled;
	

    /**
     * The items vector must be non-empty, because download() runs here and reads element 0.
     */
    public DownloadView(Activity context, ClientInfo clientInfo, FinishedListener downloadEventListener,
                    Vector<DownloadItem> items) {
        super(context);
        _context = context;
        _clientInfo = clientInfo;
        _items = items;
        _downloadEventListener = downloadEventListener;

        addView(createView());
        download();
    }
    
    private View createView() {
        ListView listView = new ListView(_context);
        listView.setBackgroundResource(R.color.background_color);
        _adapter = new DownloadAdapter(_context, _items);
        listView.setAdapter(_adapter);
        listView.setClickable(false);
        return listView;        
    }    

    /**
     * Marks every item that is not Saved as Canceled and sets the flag that downloadNext checks
     * before it advances. Stopping the transfer already in progress is left to exit().
     */
    public void cancelDownloading() {
		_isCanceled = true;
		for(DownloadItem item: _items){
			if(item.downloadStatus != AppConstants.DownloadState.Saved)
				item.downloadStatus = AppConstants.DownloadState.Canceled;
		}
		_adapter.setDataSource(_items);
	}
    
	/**
	 * Starts the item at _index, replacing _downloadManager with a downloader for that item, then
	 * redraws so the Caching state shows. It does not check _isCanceled itself.
	 */
	public void download() {
		DownloadItem item = _items.elementAt(_index);
		item.downloadStatus = AppConstants.DownloadState.Caching;

		_downloadManager = new SongDownloader(this, item, _clientInfo);
		_downloadManager.startDownload();
		_adapter.notifyDataSetChanged();
	}
	
	public void exit(){
		if(_downloadManager!=null)
		_downloadManager.exit();
	}
	
	/**
	 * With 3 items, a call at _index 2 reports the whole batch finished with true; at _index 0 or
	 * 1 the cursor moves on only if the view was not canceled.
	 */
	public void downloadNext() {
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_index == _items.size() - 1) {
					CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.download_completed));
					_downloadEventListener.onfinished(true);
				} else {
		            	if(!_isCanceled){
		            		_index++;
		            		download();
		            	}
				}
			}
		});
    }
    
    /**
     * Only redraws the list, on the UI thread, so item status changes made elsewhere become
     * visible.
     */
    public void updateDownloadStatus(){
    	_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				_adapter.notifyDataSetChanged();
			}
    	});
    }
}
