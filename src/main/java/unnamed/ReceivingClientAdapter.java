/*
 * Lists connected peers from the requesting side. Each row shows whether that peer has accepted
 * this device, and tapping the row's action icon sends a request to the peer's address through
 * MainActivity.sendRequest. Like the accept list, it keeps a filtered copy holding only clients
 * whose isConnected flag is set, rebuilt on construction and on each setDataSource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotec.ishare.MainActivity;
import com.jalnotec.ishare.R;

import java.util.Vector;

public final class ReceivingClientAdapter extends BaseAdapter {
	public Vector<ClientInfo> _clients;
	
	public ReceivingClientAdapter( Vector<ClientInfo> clients ) {
		_clients = getConectedDevices(clients);
    }
	
	public final void setDataSource( Vector<ClientInfo> clients ){
		_clients = getConectedDevices(clients);
		this.notifyDataSetChanged();
	}
	
	/**
	 * New vector of connected clients in input order. The input itself is not changed, and no
	 * connected clients means an empty list.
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
			// A recycled view is reused only when it carries the row_client_receiving id.
			// Otherwise a new row is inflated and tagged with that id.
			if (convertView == null) {
				view = inflater.inflate(R.layout.row_client_receiving, null);
				view.setId(R.layout.row_client_receiving);
			}
			else if (convertView.getId() != R.layout.row_client_receiving) {
				view = inflater.inflate(R.layout.row_client_receiving, null);
				view.setId(R.layout.row_client_receiving);
			}
			else 
				view = convertView;
			
			TextView textViewTitle = (TextView)view.findViewById(R.id.text_view_title);
			textViewTitle.setText(client.name + String.format("(%s)", client.ip));
			
			TextView textViewStatus = (TextView)view.findViewById(R.id.text_view_status);
			// isAcceptedMe alone decides the text: "Accepted" in the sharing colour, otherwise
			// "Not Accepted" in red.
			textViewStatus.setText(client.isAcceptedMe ? "Accepted" : "Not Accepted");
			if (client.isAcceptedMe){
				textViewStatus.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.sharing));
			}else{
				textViewStatus.setTextColor(MainActivity.getInstance().getResources().getColor(R.color.red));
			}
			
			// The icon image is never changed here, and every tap sends a request whether or not
			// the peer has already accepted.
			ImageView imageViewAction = (ImageView)view.findViewById(R.id.image_view_action);

			imageViewAction.setTag(client);
			imageViewAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick( View v )
				{
					ClientInfo clientInfo = (ClientInfo)v.getTag();
					
					MainActivity.getInstance().sendRequest(clientInfo.ip);
				}
			});
			
			ret = view;
		}
		else
			ret = null;

		return ret;
	}
	
}
