/*
 * Fragment that shows the clients in MainActivity.mClients, a title with the current share-mode
 * label, Done and Home buttons, and a wave animation. Done opens a confirmation dialog. OK
 * replaces the shared media data with empty containers and, unless the stored access type is
 * Permanent, moves accepted clients back to Pending and sends each a negative acceptance result.
 * updateData and the wave methods use objects built in createView, so they need onCreateView to
 * have taken the normal path first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;
import com.jalnotec.ishare.main.WaveAnimation;

public final class SharingDetailsFragment extends BaseFragment implements
		WaveAnimationController {
	private ClientAcceptAdapter _adapter;
	private View _mainView;

	public static SharingDetailsFragment newInstance() {
		return new SharingDetailsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the app is terminated a blank View is returned and createView is skipped, so
		// _adapter and _waveAnimation stay null.
		if (MainActivity.getInstance().isAppTerminated()) {
			return new View(getActivity());
		}
		_mainView = createView();
		_mainView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// The false argument is passed to handleLockScreenEvent, and the now-sharing indicator is
		// hidden while this screen shows.
		MainActivity.getInstance().handleLockScreenEvent(false);
		MainActivity.getInstance().hideNowSharing();
		initTitle();
		return _mainView;
	}

	public void initTitle() {
		try {
			// The stored preference is an ordinal into ShareMode.values() with ShareOnly as the
			// default. An out-of-range value throws, the catch below absorbs it, and the title is
			// left unchanged.
			String shareType = AppConstants.ShareMode.values()[CommonUtils.getFromSharedPref(
					"share_type_setting", AppConstants.ShareMode.ShareOnly.ordinal())] == AppConstants.ShareMode.ShareOnly
					? AppConfig2.getSignal().shareOnlyLabel
					: AppConfig2.getSignal().shareAndDownloadLabel;
			// The format "%s(%s)" places the share label in parentheses after the sharing string.
			String title = String.format("%s(%s)", MainActivity.getInstance()
					.getString(R.string.sharing), shareType);
			setTitle(title);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebinds the adapter to the current mClients list, which may have been replaced, then
	 * refreshes the title for any change in share mode.
	 */
	public void updateData() {
		_adapter.setDataSource(MainActivity.getInstance().mClients);
		_adapter.notifyDataSetChanged();
		initTitle();
	}

	private View createView() {
		// The layout is inflated without a parent, which is why onCreateView sets fill-parent
		// layout params on it afterwards.
		View retVal = MainActivity.getInstance().getLayoutInflater()
				.inflate(R.layout.sharing_details_view, null);
		ListView clientList = new ListView(getActivity());
		clientList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		_adapter = new ClientAcceptAdapter(MainActivity.getInstance().mClients);
		clientList.setAdapter(_adapter);
		ViewGroup layoutContent = (ViewGroup) retVal
				.findViewById(R.id.layout_body);
		layoutContent.addView(clientList);
		TextView btnComplete = (TextView) retVal
				.findViewById(R.id.text_view_done);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		TextView btnGotoHome = (TextView) retVal
				.findViewById(R.id.text_view_home);
		btnGotoHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home rebuilds the main view and shows the now-sharing indicator again, while
				// Done goes through confirm().
				MainActivity.getInstance().initView();
				MainActivity.getInstance().showNowSharing();
			}
		});

		ViewGroup waveSlots = (ViewGroup) retVal
				.findViewById(R.id.layout_wave_animation);
		_waveAnimation = new WaveAnimation(getActivity());
		waveSlots.addView(_waveAnimation);
		
		return retVal;
	}

	@SuppressLint("NewApi")
	private void confirm() {
		// The themed Builder constructor needs a newer API level, which the NewApi suppression
		// covers.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("Confirmation");
		builder.setMessage(MainActivity.getInstance().getString(
				R.string.done_sharing_confirm));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The shared media data is reset before clients are reverted and the main view
					// is rebuilt; any exception in this sequence is printed and swallowed.
					MainActivity.getInstance().mMainData = new MediaList();
					MainActivity.getInstance().mMediaDataInfo = new MediaCategories();
					removeAcceptedClients();
					MainActivity.getInstance().initView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	private void removeAcceptedClients() {
		// The stored preference is an ordinal into AccessType.values() with OneTime as the
		// default.
		int accessTypeIndex = CommonUtils.getFromSharedPref("acceptance_type_setting",
				AppConstants.AccessType.OneTime.ordinal());

		// Permanent acceptance leaves every client's state as it is.
		if (AppConstants.AccessType.values()[accessTypeIndex] == AppConstants.AccessType.Permanent) {
			return;
		}
		for (ClientInfo client : MainActivity.getInstance().mClients) {
			// Only Accepted clients change. Each is set to Pending and sent a false result at its
			// ip, while Pending and other states get no message.
			if (client.clientStatus == AppConstants.AcceptanceState.Accepted) {
				client.clientStatus = AppConstants.AcceptanceState.Pending;
				MainActivity.getInstance().sendAcceptanceResult(client.ip,
						false);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		MainActivity.getInstance().showNowSharing();
		// Returns false after showing the now-sharing indicator.
		return false;
	}

	// Wave Animation
	WaveAnimation _waveAnimation;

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
