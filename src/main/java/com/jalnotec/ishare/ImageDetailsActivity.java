/*
 * Shows one photo at a time from a list passed in the intent, with rotate and save actions and
 * back and next buttons that step through the list by each photo's index. Remote photos load
 * through ImageLoader behind a busy overlay, and actionListener then reveals the image or offers a
 * tap-to-retry overlay. Local photos are set from their file path at once. _isLoading blocks
 * navigation and keeps the bars hidden until a load ends, and the bars hide themselves three
 * seconds after the last interaction.
 */
package com.jalnotec.ishare;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalnotec.ishare.main.DownloadView;
import com.jalnotec.ishare.views.BusyView;
import com.jalnotec.ishare.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import unnamed.AppConstants;
import unnamed.CommonUtils;
import unnamed.DownloadItem;
import unnamed.ClientInfo;
import unnamed.ImageLoader;
import unnamed.FinishedListener;
import unnamed.PhotoInfo;

public class ImageDetailsActivity extends Activity implements FinishedListener {

	private ClientInfo _clientInfo;
	private PhotoInfo _photoInfo;
	private boolean _isCompleted;
	private boolean _isDownloadable;
	/**
	 * Starts true and is cleared only when a remote load succeeds or a local file is shown.
	 */
	boolean _isLoading = true;

	TouchImageView _imageView;
	Handler _handler;

	ArrayList<PhotoInfo> _photos;
	ImageLoader imageLoader;

	// For busy progress
	BusyView mBusyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overlay feature must be requested before setContentView. FLAG_SECURE keeps the
		// window out of screenshots and non-secure displays.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setNavVisibility(false);

		setContentView(R.layout.activity_image_viewer);

		Bundle extras = getIntent().getExtras();
		// The extra is expected to be a Vector and is copied into an ArrayList; any other type
		// fails the cast.
		_photos = new ArrayList<PhotoInfo>((Vector<PhotoInfo>) extras.getSerializable("photo_list_info"));
		_photoInfo = (PhotoInfo) extras.getSerializable("photo_info");
		_clientInfo = (ClientInfo) extras.getSerializable("client_info");
		_isDownloadable = extras.getBoolean("downloadable_info");

		imageLoader = new ImageLoader(this);
		_imageView = (TouchImageView) findViewById(R.id.img);
		_imageView.setMaxZoom(1);

		displayImage();
	}

	FinishedListener actionListener = new FinishedListener() {

		@Override
		public void onfinished(final boolean isSuccess) {

			// Views are touched only on the UI thread. On failure a connection toast and the
			// reload overlay appear and the image stays invisible. On success loading ends, and
			// onUserInteraction shows the bars and restarts the hide timer.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (!isSuccess) {
						CommonUtils.showMessageToast(String.format(MainActivity.getInstance().getString(R.string.connection_error), String.format("%s(%s)", _clientInfo.ip, _clientInfo.name)));
						initReloadEvent();
					} else {
						_isLoading = false;
						onUserInteraction();
					}

					_imageView.setVisibility(isSuccess ? View.VISIBLE : View.INVISIBLE);
					hideBusyAnimation();
				}
			});

		}
	};

	Runnable _hideBars = new Runnable() {

		@Override
		@SuppressLint("NewApi")
		public void run() {
			getActionBar().hide();
			visibleAction(false);
		}
	};

	@SuppressLint("NewApi")
	private void visibleAction(boolean isVisible) {
		ViewGroup view = (ViewGroup) findViewById(R.id.layout_action);
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
			view.animate().translationY(0);
			getActionBar().show();

		} else {
			// Hiding moves the layout down by its own layout height without changing its
			// visibility; showing moves it back to zero and makes it visible.
			view.animate().translationY(view.getLayoutParams().height);
			getActionBar().hide();
		}
	}

	// Initialize
	private void init() {
		// Runs from displayImage on every page change, so these listeners are replaced each time.
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_isLoading) {
					// The neighbour comes from the photo's index field, which must equal its
					// position in _photos. From index 0, back computes -1 and does nothing; with
					// five photos, next from index 4 computes 5 and does nothing.
					int index = _photoInfo.index - 1;
					if (index >= 0) {
						_photoInfo = _photos.get(index);

						_isLoading = true;
						_isCompleted = false;
						displayImage();
					}
				}
			}
		});

		findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!_isLoading) {
					int index = _photoInfo.index + 1;
					if (index < _photos.size()) {
						_photoInfo = _photos.get(index);

						_isLoading = true;
						_isCompleted = false;
						displayImage();
					}
				}
			}
		});
	}

	private void displayImage() {
		// A remote photo shows the busy overlay and hides the bars until actionListener reports
		// back. A local file is shown directly and ends loading at once.
		if (!_photoInfo.isInLocal) {
			showBusyAnimation();
			String url = CommonUtils.buildParamValues(_photoInfo.url, _photoInfo);
			imageLoader.DisplayImage(url, _imageView, actionListener);
			visibleAction(false);
		} else {
			_imageView.setImageURI(Uri.fromFile(new File(_photoInfo.path)));
			_isLoading = false;
			onUserInteraction();
		}
		invalidateOptionsMenu();
		init();
	}

	// For Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_preview, menu);

		// displayImage has it rebuilt on each page change.
		if (!_isDownloadable || _photoInfo.isInLocal)
			menu.removeItem(R.id.menu_item_save);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// rotate left
		if (itemId == R.id.menu_item_rotate_left) {
			_imageView.rotate(false);
		}

		// rotate right
		if (itemId == R.id.menu_item_rotate_right) {
			_imageView.rotate(true);
		}

		if (itemId == R.id.menu_item_save)
			download();

		// Rotate and save are handled above, then every item also goes to super, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	@SuppressLint("NewApi")
	public void onUserInteraction() {
		super.onUserInteraction();

		// Each interaction cancels the pending hide and posts a new one 3000 ms out; for example,
		// touches at 0 s and 2 s hide the bars at 5 s. The bars are shown only once loading has
		// ended.
		if (_handler != null)
			_handler.removeCallbacks(_hideBars);
		_handler = new Handler();
		_handler.postDelayed(_hideBars, 3000);

		if (!_isLoading) {
			getActionBar().show();
			visibleAction(true);
		}

	}

	@SuppressLint("NewApi")
	public void setNavVisibility(boolean visible) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Sets or clears only FLAG_FULLSCREEN, leaving other window flags as they are. In both
		// cases it then hides the action bar and gives it a transparent background, logo and empty
		// title.
		if (!visible)
			attrs.flags = attrs.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		else
			attrs.flags = attrs.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		// set action bar style

		ActionBar ab = getActionBar();
		ab.hide();
		ab.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bar_transparent));
		ab.setLogo(R.drawable.action_bar_transparent);
		ab.setTitle("");
	}

	private DownloadView _downloadView;
	private AlertDialog _dialog;

	@SuppressLint("NewApi")
	public void download() {

		this._isCompleted = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		Vector<DownloadItem> _items = new Vector<DownloadItem>();
		_items.add(_photoInfo);
		_downloadView = new DownloadView(this, this._clientInfo, this, _items);

		builder.setTitle("Downloads");
		builder.setView(_downloadView);
		builder.setPositiveButton("Cancel All", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		_dialog = builder.create();
		_dialog.show();

		// override button click
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Until the download finishes or is cancelled, the press asks for confirmation
					// instead of closing.
					if (!_isCompleted)
						showCancelConfirmation();
					else
						_dialog.cancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// Each dismissal resets the photo's download fields to queued, with zero progress,
				// zero start range and no local uri.
				_photoInfo.downloadStatus = AppConstants.DownloadState.Queue;
				_photoInfo.localUri = "";
				_photoInfo.percentage = 0;
				_photoInfo.startRange = 0;

			}
		});

		_dialog.setCancelable(false);
	}

	@SuppressLint("NewApi")
	private void showCancelConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Confirmation");
		builder.setMessage(MainActivity.getInstance().getString(R.string.action_cancel_confim));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					_downloadView.cancelDownloading();
					_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
					_isCompleted = true;
					_dialog.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void onfinished(boolean value) {
		_isCompleted = true;
		_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
		_dialog.setCancelable(true);
	}

	public void showBusyAnimation() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup contentView = (ViewGroup) ImageDetailsActivity.this.findViewById(R.id.content_frame_main);

				if (mBusyView == null) {
					mBusyView = new BusyView(ImageDetailsActivity.this);
				}

				// A view can have only one parent, so the busy view is detached from any earlier
				// parent before it is added; adding it otherwise would throw.
				ViewGroup bakParent = (ViewGroup) mBusyView.getParent();
				if (bakParent != null)
					bakParent.removeView(mBusyView);

				contentView.addView(mBusyView);
				mBusyView.bringToFront();
			}
		});
	}

	public void hideBusyAnimation() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ViewGroup contentView = (ViewGroup) ImageDetailsActivity.this.findViewById(R.id.content_frame_main);

					if (mBusyView != null) {
						contentView.removeView(mBusyView);
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}

				mBusyView = null;
			}
		});

	}

	private ViewGroup _viewReload;

	private void initReloadEvent() {
		final ViewGroup _contentView = (ViewGroup) findViewById(R.id.content_frame_main);

		LayoutInflater inflater = getLayoutInflater();
		// The overlay is inflated and added only when none is showing. A touch removes it, clears
		// the field and retries displayImage, returning false so the touch is not consumed.
		if (_viewReload == null) {
			_viewReload = (ViewGroup) inflater.inflate(R.layout.reload, null);
			CommonUtils.setFullScreen(_viewReload);
			_contentView.addView(_viewReload);
		}

		_viewReload.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (_viewReload != null) {
					_contentView.removeView(_viewReload);
					_viewReload = null;
				}

				displayImage();

				return false;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls exit on the download view from the last save dialog, if one was opened.
		if (_downloadView != null)
			_downloadView.exit();
	}
}
