/*
 * Stands in for the EAC client: the calls that start, stop and status an application's components.
 */
package com.midadex.eac.client;

import java.rmi.RemoteException;

public interface ComponentControlPort {

    void startComponent(FullyQualifiedComponentIDType componentID)
        throws EACFault, RemoteException;

    void stopComponent(FullyQualifiedComponentIDType componentID)
        throws EACFault, RemoteException;

    StatusType getComponentStatus(FullyQualifiedComponentIDType componentID)
        throws EACFault, RemoteException;
}
