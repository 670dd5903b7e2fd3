/*
 * Serializable record of a client's name, address, id and connection flags, with its status
 * starting at Pending.
 */
package unnamed;

import java.io.Serializable;

public final class ClientInfo implements Serializable {
    public String name;
    public AppConstants.AcceptanceState clientStatus = AppConstants.AcceptanceState.Pending;
    public String ip;
    public String id;
    public boolean isAcceptedMe;
    public boolean isConnected;
}
