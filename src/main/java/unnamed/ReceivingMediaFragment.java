/*
 * Shows one client's shared photos, music and videos in three tabs and downloads the items the
 * user selects. newInstance stores the client and its MediaList, and all three tab fragments get
 * this fragment and that same MediaList, so the isChecked flags the tabs set are what
 * showSelectedItemCount counts. Selection commands and back handling are fanned out to the tabs.
 * download gathers the selected items into a DownloadView dialog whose button turns into Close
 * once onfinished reports completion or the user confirms cancelling. Instances must come from
 * newInstance, since onCreateView reads mMainData and _clientInfo.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.DownloadView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Vector;

public final class ReceivingMediaFragment extends BaseFragment implements FinishedListener {
    /**
     * True while selection mode is on; doSelecting sets it and onBackPressed clears it.
     */
    public boolean mIsDoChecking;
    public int mSelectedCount;
    private String _originalTitle;
    private View _mainView;
    public MediaList mMainData;
    private ClientInfo _clientInfo;
    ViewPager pager;
    TabPageIndicator indicator;
    ContentFragment _photoTabView;
    MusicListFragment _musicTabView;
    VideoSelectionFragment _videoTabView;
    private DownloadView _downloadView;
    private AlertDialog _dialog;
    private boolean _isCompleted;

    public static ReceivingMediaFragment newInstance(final ClientInfo ci, MediaList mainData) {
        ReceivingMediaFragment fragment = new ReceivingMediaFragment();
        fragment.mMainData = mainData;
        fragment._clientInfo = ci;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (MainActivity.getInstance().isAppTerminated()) {
            return new View(getActivity());
        }
        //Build views
        _mainView = createView();

        //Create menu
        MainActivity.getInstance().createMenuReceivingMedia(mMainData.isDownloadable);

        //Show client details
        _originalTitle = String.format("%s(%s)", _clientInfo.name, _clientInfo.ip);
        setTitle(_originalTitle);
        return _mainView;
    }

    private View createView() {
        View mainLayout = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.media_receiving_view, null);

        _photoTabView = ContentFragment.newInstance(this, _clientInfo, mMainData);
        _videoTabView = VideoSelectionFragment.newInstance(this, _clientInfo, mMainData);
        _musicTabView = MusicListFragment.newInstance(this, _clientInfo, mMainData);

        // Tab order is photo, music, video, and initTabIndex relies on indices 0, 1 and 2 matching
        // that order.
        Fragment[] fragments = new Fragment[3];
        String[] pageTitles = new String[3];
        fragments[0] = _photoTabView;
        fragments[1] = _musicTabView;
        fragments[2] = _videoTabView;
        pageTitles[0] = "photo";
        pageTitles[1] = "music";
        pageTitles[2] = "video";

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, pageTitles);

        pager = (ViewPager) mainLayout.findViewById(R.id.pager);
        pager.setAdapter(tabPagerAdapter);
        // A limit of four is above the three pages, so every tab fragment stays alive and keeps
        // its state when the user switches tabs.
        pager.setOffscreenPageLimit(4);

        indicator = (TabPageIndicator) mainLayout.findViewById(R.id.indicator);
        indicator.setExtendWidth(true);
        indicator.setViewPager(pager);

        initTabIndex();

        return mainLayout;
    }

    /**
     * Opens the first tab that has items: photos 0, else music 1, else video 2 even if videos are
     * empty too; for example no photos and three songs gives index 1.
     */
    private void initTabIndex() {
        int index = 0;
        if (mMainData.photoList.size() == 0) {
            if (mMainData.songList.size() != 0)
                index = 1;
            else
                index = 2;
        }
        indicator.setCurrentItem(index);
    }

    @SuppressLint("NewApi")
    public final void showSelectedItemCount() {
        // Counts checked items across all three lists; two photos and one song checked gives the
        // title "3 selected".
        int count = 0;
        for (PhotoInfo item : mMainData.photoList) {
            if (item.isChecked)
                count++;
        }
        for (VideoInfo item : mMainData.videoList) {
            if (item.isChecked)
                count++;
        }
        for (SongInfo item : mMainData.songList) {
            if (item.isChecked)
                count++;
        }
        setTitle(String.valueOf(count) + " selected");
    }

    public final void selectAll() {
        _photoTabView.selectAll();
        _musicTabView.selectAll();
        _videoTabView.selectAll();
    }

    public final void deselectAll() {
        _photoTabView.deselectAll();
        _musicTabView.deselectAll();
        _videoTabView.deselectAll();
    }

    /**
     * Only the photo and video tabs are switched into selection mode here, while onBackPressed
     * takes all three tabs out of it.
     */
    public final void doSelecting() {
        mIsDoChecking = true;
        _photoTabView.doSelecting();
        _videoTabView.doSelecting();
    }

    @SuppressLint("NewApi")
    public final void download() {
        final Vector<DownloadItem> selectedItems = new Vector<>();
        selectedItems.addAll(_photoTabView.getSelectedItems());
        selectedItems.addAll(_musicTabView.getSelectedItems());
        selectedItems.addAll(_videoTabView.getSelectedItems());

        // With nothing selected only a toast is shown and no dialog opens.
        if (selectedItems.size() == 0) {
            CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.no_selected));
            return;
        }

        this._isCompleted = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        this._downloadView = new DownloadView(this.getActivity(), _clientInfo, this, selectedItems);
        builder.setTitle("Downloads");
        builder.setView(this._downloadView);
        // The empty handler only makes the button exist; its listener is replaced after show() so
        // a click does not close the dialog automatically.
        builder.setPositiveButton("Cancel All", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        this._dialog = builder.create();
        this._dialog.show();
        //Override the behavior of Cancel button
        Button positiveButton = this._dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // While downloads run, the button asks for confirmation first; after
                    // completion or a confirmed cancel it simply closes the dialog.
                    if (!_isCompleted) {
                        showCancelConfirmation();
                    }
                    else {
                        _dialog.cancel();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });


        // Whenever the dialog is dismissed, each selected item goes back to Queue with no local
        // uri, zero percent and start range zero, so a later download starts from the beginning.
        this._dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                for (DownloadItem item : selectedItems) {
                    item.downloadStatus = AppConstants.DownloadState.Queue;
                    item.localUri = "";
                    item.percentage = 0;
                    item.startRange = 0L;
                }
            }
        });

        // Back and outside taps cannot close the dialog until the downloads finish or are
        // cancelled, which set it cancelable again.
        this._dialog.setCancelable(false);
    }

    @SuppressLint("NewApi")
    private void showCancelConfirmation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Confirmation");
        builder.setMessage(MainActivity.getInstance().getString(R.string.action_cancel_confim));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // A confirmed cancel stops the DownloadView, relabels the button Close, marks
                    // the run completed and lets the dialog be dismissed.
                    _downloadView.cancelDownloading();
                    _dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
                    _isCompleted = true;
                    _dialog.setCancelable(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onBackPressed() {
        // In selection mode, back leaves selection mode, restores the receiving menu and client
        // title, and returns true to consume the press; otherwise the main menu is restored and
        // false lets the caller handle back.
        if (mIsDoChecking) {
            _photoTabView.doDeselecting();
            _videoTabView.doDeselecting();
            _musicTabView.doDeselecting();
            mIsDoChecking = false;
            //Create menu
            MainActivity.getInstance().createMenuReceivingMedia(mMainData.isDownloadable);
            setTitle(_originalTitle);
            return true;
        }
        MainActivity.getInstance().createMenuMain();
        return false;
    }

    @Override
    public void onfinished(boolean status) {

        // DownloadView calls this when it finishes, since this fragment was passed to it as the
        // listener; status is not read, and the dialog just switches to a closable Close state.
        this._isCompleted = true;
        this._dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Close");
        this._dialog.setCancelable(true);
    }
}
