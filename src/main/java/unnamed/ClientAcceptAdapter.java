/*
 * Backs a list of connected peers whose access this device can accept or reject, drawing one row
 * per client from a filtered copy of the given vector. The constructor and setDataSource keep only
 * clients whose isConnected flag is set, so positions index that copy and not the caller's vector.
 * Tapping a row's action icon moves the client between Accepted and Rejected, shows a toast,
 * redraws the list and reports the outcome through MainActivity.sendAcceptanceResult. While the
 * is_set_acceptance_type_setting preference is unset, an accept opens a dialog instead, which
 * stores the chosen one-time or permanent type. Later accepts read that stored type and, for
 * Permanent, record the client id with SavedClients.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class ClientAcceptAdapter extends BaseAdapter {
	/**
	 * Holds only connected clients and is replaced whole by setDataSource. The ClientInfo objects
	 * are the same ones the caller passed, so status changes made by the row buttons are visible
	 * through the caller's vector too.
	 */
	public Vector<ClientInfo> _clients;
	
	public ClientAcceptAdapter( Vector<ClientInfo> clients ) {
		_clients = getConectedDevices(clients);
    }
	
	public final void setDataSource( Vector<ClientInfo> clients ){
		_clients = getConectedDevices(clients);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Builds a new vector in the input's order and leaves the input unchanged. An empty input, or
	 * one with no connected clients, gives an empty list, and getCount then returns 0. A null
	 * input throws at the loop.
	 */
	public final Vector<ClientInfo> getConectedDevices( Vector<ClientInfo> clients ) {
		Vector<ClientInfo> vector = new Vector<ClientInfo>();
		for (ClientInfo client: clients){
			if (client.isConnected){
				vector.add(client);
			}
		}

		return vector;
	}

	@Override
	public final int getCount() {
		return _clients.size();
	}
	
	@Override
	public final Object getItem( int position ) {
		return _clients.elementAt(position);
	}
	
	@Override
	public final long getItemId( int position ) {
		return position;
	}

	@Override
	public final View getView( int position, View convertView, ViewGroup parent ) {
		final ClientInfo client = _clients.elementAt(position);
		View ret;
		if (position < getCount()) {
			LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

			View view = null;
			// A recycled view is reused only when it carries the row_client id set at inflation. A
			// missing view or one of another kind gets a fresh inflation tagged with that id, so
			// later calls can recognise it.
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_client, null);
				view.setId(R.layout.row_client);
			}
			else if (convertView.getId() != R.layout.row_client) {
				view = inflater.inflate(R.layout.row_client, null);
				view.setId(R.layout.row_client);
			}
			else 
				view = convertView;
			
			TextView textViewTitle = (TextView)view.findViewById(R.id.text_view_title);
			textViewTitle.setText(client.name + String.format("(%s)", client.ip));
			
			TextView textViewStatus = (TextView)view.findViewById(R.id.text_view_status);
			// The status text is the enum constant's name in brackets, e.g. "(Pending)".
			textViewStatus.setText(String.format("(%s)", client.clientStatus.name()));
			// Pending is grey, Accepted uses the sharing colour, and any other state, such as
			// Rejected, is red.
			if (client.clientStatus == AppConstants.AcceptanceState.Pending){
				textViewStatus.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.text_color_70_percent));
			}else if (client.clientStatus == AppConstants.AcceptanceState.Accepted){
				textViewStatus.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.sharing));
			}else{
				textViewStatus.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.red));
			}
			
			ImageView imageViewAction = (ImageView)view.findViewById(R.id.image_view_action);
			// The icon offers the opposite action. Any state other than Accepted, including
			// Rejected, shows the accept icon.
			if (client.clientStatus != AppConstants.AcceptanceState.Accepted){
				imageViewAction.setImageResource(R.drawable.ic_accept);
			}else{
				imageViewAction.setImageResource(R.drawable.ic_reject);
			}

			// The listener reads the client back from this tag rather than from the row position.
			imageViewAction.setTag(client);
			imageViewAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View v )
				{
					ClientInfo clientInfo = (ClientInfo)v.getTag();
					boolean granted = false;
					
					if (clientInfo.clientStatus != AppConstants.AcceptanceState.Accepted){
						
						// Until an acceptance type has been chosen once, the accept is handed to
						// the dialog, which sets the status, shows the toast and sends the result
						// itself. Returning here skips every step below, including
						// sendAcceptanceResult.
						if (!CommonUtils.getFromSharedPref("is_set_acceptance_type_setting", false)){
							showAcceptanceTypeConfirmation(clientInfo);//only one confirmation
							return;
						}
						
						clientInfo.clientStatus = AppConstants.AcceptanceState.Accepted;
						
						CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.accepted));
						
						// The stored ordinal indexes AccessType.values() and falls back to
						// OneTime's ordinal when nothing is stored. Only Permanent saves the id,
						// so a OneTime accept writes nothing to SavedClients.
						AppConstants.AccessType type = AppConstants.AccessType.values()[CommonUtils.getFromSharedPref("acceptance_type_setting", AppConstants.AccessType.OneTime.ordinal())];
						if (type == AppConstants.AccessType.Permanent)
							com.google.android.gms.analytics.SavedClients.saveAcceptedClient(clientInfo.id);
						
					}else{
						CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.rejected));
						
						clientInfo.clientStatus = AppConstants.AcceptanceState.Rejected;
						
						// Rejecting removes the id whatever type is stored, then has MainActivity
						// reload its accepted clients.
						com.google.android.gms.analytics.SavedClients.removeAcceptedClient(clientInfo.id);
						MainActivity.getInstance().loadClientsAccepted();
					}
					
					notifyDataSetChanged();
					
					// True only after the accept branch, because that branch sets Accepted and the
					// other sets Rejected.
					granted = clientInfo.clientStatus == AppConstants.AcceptanceState.Accepted ? true : false;
					MainActivity.getInstance().sendAcceptanceResult(clientInfo.ip, granted);
				}
			});
			
			ret = view;
		}
		else
			ret = null;

		return ret;
	}
	
	/**
	 * Radio buttons of the most recently built dialog view. createAcceptanceTypeView assigns them
	 * and the dialog's OK handler reads them, so opening another dialog overwrites them.
	 */
	RadioButton _buttonOneTime;
	RadioButton _buttonPermanent;
	
	public final void showAcceptanceTypeConfirmation( final ClientInfo clientInfo ){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		View view = createAcceptanceTypeView();
		builder.setView(view);
		builder.setTitle("Select Acceptance Type");
		// An empty handler is registered so the OK button exists. After show(), its click listener
		// is replaced below, and the dialog then stays open until that handler calls cancel
		// itself.
		builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						// handled by the listener set on the shown dialog's button
					}
				});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						dialog.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				// getButton only returns the button once show() has built the dialog's views, so
				// the real OK listener has to be attached after this call.
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick( View v ) {
			    		try {
			    			boolean granted = true;
			    			// Marks the choice as made, so later accepts in getView skip this
			    			// dialog. Cancel never reaches here, so cancelling leaves the flag
			    			// unset and the next accept shows the dialog again.
			    			CommonUtils.saveToSharedPref("is_set_acceptance_type_setting", true);//only once confirmation
			    			// Anything other than a checked one-time button counts as Permanent,
			    			// including the case where neither button is checked.
			    			AppConstants.AccessType type = _buttonOneTime.isChecked() ? AppConstants.AccessType.OneTime : AppConstants.AccessType.Permanent;
			    			CommonUtils.saveToSharedPref("acceptance_type_setting", type.ordinal());
	
			    			clientInfo.clientStatus = AppConstants.AcceptanceState.Accepted;
	
			    			CommonUtils.showMessageToast(MainActivity.getInstance().getString(R.string.accepted));
	
			    			notifyDataSetChanged();
	
			    			// Always true here, since the status was set to Accepted just above.
			    			granted = clientInfo.clientStatus == AppConstants.AcceptanceState.Accepted ? true : false;
			    			MainActivity.getInstance().sendAcceptanceResult(clientInfo.ip, granted);
			    			
			    			if (type == AppConstants.AccessType.Permanent)
								com.google.android.gms.analytics.SavedClients.saveAcceptedClient(clientInfo.id);
			    		}
			    		catch( Throwable e ) {
			    			// Any failure is only printed, and the dialog is still closed
			    			// afterwards.
			    			e.printStackTrace();
			    		}
			    		dialog.cancel();
			    	}
		    	});
	}

	
	/**
	 * Inflates the picker and stores its two radio buttons in the fields. Each button's change
	 * listener unchecks the other, so checking one always clears the other.
	 */
	private View createAcceptanceTypeView(){
		View view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.acceptance_type_setting_view, null);
		
		_buttonOneTime = (RadioButton)view.findViewById(R.id.button_one_time);
		_buttonPermanent = (RadioButton)view.findViewById(R.id.button_permanent);
		
		_buttonOneTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    _buttonPermanent.setChecked(false);
                }
            }
        });
        _buttonPermanent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (isChecked) {
                    _buttonOneTime.setChecked(false);
                }
            }
        });
        
        // Button labels and the explanatory texts come from the strings held by
        // AppConfig2.getSignal().
        _buttonOneTime.setText(AppConfig2.getSignal().acceptanceTypeOneTime);
        _buttonPermanent.setText(AppConfig2.getSignal().acceptanceTypePermanent);
        
        TextView textViewOneTime = (TextView) view.findViewById(R.id.text_view_one_time);
        textViewOneTime.setText(AppConfig2.getSignal().acceptanceTypeOneTimeMsg);
        TextView textViewPermanent = (TextView) view.findViewById(R.id.text_view_permanent);
        textViewPermanent.setText(AppConfig2.getSignal().acceptanceTypePermanentMsg);
        
        // Preselects the stored type, or OneTime when nothing is stored. The two set calls use
        // opposite conditions, so exactly one button starts checked.
        AppConstants.AccessType type = AppConstants.AccessType.values()[CommonUtils.getFromSharedPref("acceptance_type_setting", AppConstants.AccessType.OneTime.ordinal())];
        _buttonOneTime.setChecked(type == AppConstants.AccessType.OneTime);
        _buttonPermanent.setChecked(type != AppConstants.AccessType.OneTime);
        
		return view;
	}
	
}
