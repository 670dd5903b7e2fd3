/*
 * Runs a queue of video conversions one after another and shows their status in a list. The
 * constructor builds a ListView bound to a DownloadListAdapter over the items and starts the first
 * item. start hands _items[_index] to a new VideoResizer. doNext runs on the UI thread and either
 * moves to the next item or, after the last one, reports to the FinishedListener. cancelResizing
 * stops the current transcoder and marks every unfinished item Canceled.
 */
package com.jalnotec.ishare.main;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

import unnamed.AppConstants.ConversionState;
import unnamed.AppConstants.MediaKind;
import unnamed.CommonUtils;
import unnamed.DownloadListAdapter;
import unnamed.FinishedListener;
import unnamed.ResolutionOption;
import unnamed.VideoInfo;
import unnamed.VideoResizer;

public class ConvertVideoView extends FrameLayout {
	private ResolutionOption _resolutionInfo;
	private FinishedListener _eventListener;
	public Vector<VideoInfo> _items;
	private Activity _context;
	private DownloadListAdapter _adapter;
	/**
	 * Position of the item being converted; it starts at 0 and only grows in doNext.
	 */
	private int _index;
	private long _id;
	private boolean _isCanceled;
	VideoResizer _resizer;

	public ConvertVideoView(Activity context,
			FinishedListener eventListener, Vector<VideoInfo> items,
			ResolutionOption resolutionInfo) {
		super(context);
		_context = context;
		_items = items;
		_eventListener = eventListener;
		_resolutionInfo = resolutionInfo;
		View view = createView();
		this.addView(view);
		start();
	}
	private View createView()
	{
		ListView listView = new ListView(_context);
		listView.setBackgroundResource(R.color.background_color);
		_adapter = new DownloadListAdapter(_context, _items);
		listView.setAdapter(_adapter);
		listView.setClickable(false);
		return listView;
	}
	public void cancelResizing()
	{
		if(_resizer != null)
			_resizer.stopTranscoding();
		_isCanceled = true;
		for(VideoInfo info : _items)
		{
			if(info.resizeStatus != ConversionState.Done)
			{
				info.resizeStatus = ConversionState.Canceled;	
			}
		}
		_adapter.setDataSource(_items);
	}
	public void start() {
		VideoInfo info = _items.elementAt(_index);
		// Video targets are marked Resizing and any other kind Converting, before the resizer
		// starts, so the list shows the state at once.
		if(_resolutionInfo.convertType == MediaKind.Video)
		{
			info.resizeStatus = ConversionState.Resizing;
		}
		else
			info.resizeStatus = ConversionState.Converting;
		_resizer = new VideoResizer(this, info,
				_resolutionInfo);
		_resizer.startTranscoding();
		_adapter.notifyDataSetChanged();
	}

	public void doNext() {
		_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The finish callback always passes true; the toast appears only when the last
				// item ended Done.
				if (_index == _items.size() - 1) {
					VideoInfo info = _items.elementAt(_index);
					if(info.resizeStatus == ConversionState.Done)
					{
						CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.download_completed));
					}
					_eventListener.onfinished(true);
				} else {
					// After a cancel no further item is started, and this branch does not call the
					// listener.
					if(_isCanceled)
					{
						return;
					}
					_index++;
					start();
				}
			}
		});

	}

	public void updateResizeStatus() {
		// Posted to the UI thread so that status changes can be reported from any thread.
		_context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_adapter.notifyDataSetChanged();
			}
		});

	}
}
