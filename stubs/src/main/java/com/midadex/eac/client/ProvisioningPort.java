/*
 * Stands in for the EAC client: the calls that read and change an application's definition.
 */
package com.midadex.eac.client;

import java.rmi.RemoteException;

public interface ProvisioningPort {

    ApplicationType getCanonicalApplication(String applicationID)
        throws EACFault, RemoteException;

    void updateComponent(UpdateComponentType update)
        throws EACFault, RemoteException;
}
