/*
 * Stands in for the EAC client: the calls that set and clear an application's flags.
 */
package com.midadex.eac.client;

import java.rmi.RemoteException;

public interface SynchronizationPort {

    /**
     * @return true if the flag was set by this call, false if it was set already
     */
    boolean setFlag(FullyQualifiedFlagIDType flagID)
        throws EACFault, RemoteException;

    void removeFlag(FullyQualifiedFlagIDType flagID)
        throws EACFault, RemoteException;
}
