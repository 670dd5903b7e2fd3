/*
 * Lists the clients held in MainActivity's mClients and, when one is tapped, fetches that client's
 * "main_data" over HTTP, parses it into a MediaList and opens a ReceivingMediaFragment for it.
 * onCreateView calls createView, which sets up a ListView backed by a ReceivingClientAdapter and
 * adds a WaveAnimation into the layout's wave slot. The HTTP reply reaches a NetEventListener on
 * the download thread, which moves its work onto the UI thread. showBusyAnimation and
 * hideBusyAnimation add and remove one shared BusyView over _mainView while a request runs. The
 * wave animation methods pass through to the WaveAnimation made in createView, so they depend on
 * onCreateView having built the view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.WaveAnimation;
import com.jalnotec.ishare.views.BusyView;

import java.util.Vector;

public final class ClientListFragment extends BaseFragment implements WaveAnimationController {
    private int _index;
    WaveAnimation _waveAnimation;
    private ViewGroup _mainView;
    ListView listView;
    private BusyView mBusyView; //Busy mark will be displayed at current view whenever the app sends a request to the server.
    private ReceivingClientAdapter _adapClient;

    public static ClientListFragment newInstance() {
        return new ClientListFragment();
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // When the activity reports the app as terminated, a bare placeholder view is returned and
        // createView is skipped, so _mainView, listView, _adapClient and _waveAnimation stay null.
        if (MainActivity.getInstance().isAppTerminated()) {
            return new View(getActivity());
        }

        _mainView = createView();

        // Makes the root fill its RelativeLayout parent; the inflated layout was created without a
        // parent, so these params are what size it.
        android.widget.RelativeLayout.LayoutParams navigationLayout = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        _mainView.setLayoutParams(navigationLayout);

        //Show home title
        setTitle(MainActivity.getInstance().getString(R.string.receiving_form_title));
        return _mainView;
    }

    /**
     * Re-reads mClients on each call so the list shows the current set of clients; it relies on
     * _adapClient, which createView creates.
     */
    public final void updateData() {
        _adapClient.setDataSource(MainActivity.getInstance().mClients);
        _adapClient.notifyDataSetChanged();
    }

    private ViewGroup createView() {
        ViewGroup mainLayout = (ViewGroup) MainActivity.getInstance().getLayoutInflater().inflate(R.layout.clients_container_view, null);
        listView = new ListView(getActivity());
        android.widget.RelativeLayout.LayoutParams navigationLayout = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(navigationLayout);
        _adapClient = new ReceivingClientAdapter(MainActivity.getInstance().mClients);
        listView.setAdapter(_adapClient);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<
                    ?> adapterView, View itemView, int position, long id) {
                try {
                    // The connected-device vector is rebuilt from mClients at tap time, and the
                    // row id is used as the index into it, so ids must follow that vector's order;
                    // any failure, such as an out-of-range index, is printed and the tap does
                    // nothing.
                    Vector<ClientInfo> clients = _adapClient.getConectedDevices(MainActivity.getInstance().mClients);
                    ClientInfo ci = clients.elementAt((int) id);
                    loadData(ci);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        mainLayout.addView(listView);


        // The wave animation sits in its own slot of the inflated layout, separate from the
        // ListView added above.
        ViewGroup waveSlots = (ViewGroup) mainLayout.findViewById(R.id.layout_wave_animation);
        _waveAnimation = new WaveAnimation(this.getActivity());
        waveSlots.addView(_waveAnimation);
        return mainLayout;
    }

    //Show receiving items form
    private void loadData(final ClientInfo ci) {
        final String url = CommonUtils.buildUrlClientId(String.format("http://%s:%s/%s", ci.ip, HttpServerThread.HttpServerPORT, "main_data"));
        NetEventListener listener = new NetEventListener() {
            @Override
            public void onEvent(final Object sender, final int evt, final int value, final Object para) {
                // Events arrive on the download thread, so every view and toast update below is
                // posted to the UI thread.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // EVT_NET_DONE carries the response body as a byte array in para. The busy mark
                        // is hidden afterwards whether parsing succeeds or throws.
                        if (evt == NetEventListener.EVT_NET_DONE) {
                            try {
                                String content = new String((byte[]) para);
                                // A body equal to the client_not_accepted string means the sender
                                // did not accept this device; only a toast is shown and no
                                // fragment opens.
                                if (content.equals(MainActivity.getInstance().getString(R.string.client_not_accepted))) {
                                    CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.client_not_accepted));
                                } else {
                                    MediaList mainData = com.google.android.gms.analytics.ServerJson.getMainData(content);

                                    // When all three lists are empty the user is told nothing is
                                    // shared, and the early return skips the hide call at the end
                                    // of this block, so the busy mark is hidden only once.
                                    if (mainData.photoList.size() == 0 && mainData.videoList.size() == 0 && mainData.songList.size() == 0) {
                                        CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.no_item_shared));
                                        hideBusyAnimation();
                                        return;
                                    }
                                    // Photo entries are reset to unchecked and named from their
                                    // path, so the receiving tabs start with nothing selected.
                                    for (PhotoInfo photo : mainData.photoList) {
                                        photo.isChecked = false;
                                        photo.name = CommonUtils.getFileName(photo.path);
                                    }

                                    ReceivingMediaFragment rmf = ReceivingMediaFragment.newInstance(ci, mainData);
                                    MainActivity.getInstance().launchFragment(rmf);
                                    // The list is hidden while the media fragment is in front;
                                    // doOnResume shows it again on return.
                                    listView.setVisibility(View.INVISIBLE);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.server_error));
                            }
                            //remove busy animation
                            hideBusyAnimation();
                        }

                        // An error or a down network ends the request with the same connection error
                        // toast naming the client.
                        if (evt == NetEventListener.EVT_NET_ERROR || evt == NetEventListener.EVT_NET_DOWN) {
                            CommonUtils.showMessageToast(String.format(MainActivity.getInstance().getString(R.string.connection_error), String.format("%s(%s)", ci.ip, ci.name)));
                            //remove busy animation
                            hideBusyAnimation();
                        }
                    }
                });
            }
        };

        // disable cache
        String noCache = CommonUtils.buildUrlNoCache(url);
        // Because this method runs on the UI thread, showBusyAnimation's runnable runs at once,
        // ahead of any hide that the download thread posts.
        new HttpDownloadThread(listener, noCache).startRequest();
        //showBusyAnimation
        showBusyAnimation();
    }

    public final void showBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The BusyView is created lazily and detached from any earlier parent before being
                // added, because Android refuses to add a view that already has a parent;
                // bringToFront keeps it above the list.
                if (mBusyView == null)
                    mBusyView = new BusyView(getActivity());
                ViewGroup parent = (ViewGroup) mBusyView.getParent();
                if (parent != null)
                    parent.removeView(mBusyView);
                _mainView.addView(mBusyView);
                mBusyView.bringToFront();
            }
        });
    }

    public final void hideBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBusyView != null)
                        _mainView.removeView(mBusyView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Clearing the field makes the next show create a fresh BusyView.
                mBusyView = null;
            }
        });
    }

    @Override
    public void doOnResume() {
        // Restores the list that loadData hid once a client's media fragment was launched.
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void createWaveAnimation() {
        _waveAnimation.createWaveAnimation();
    }

    @Override
    public void stopWaveAnimation() {
        _waveAnimation.stopWaveAnimation();
    }

    @Override
    public void pauseWaveAnimation() {
        _waveAnimation.pauseWaveAnimation();
    }
}
