/*
 * Stands in for the EAC client: the locator of the ProvisioningService, whose port reads and changes application definitions.
 */
package com.midadex.eac.client;

public class ProvisioningServiceLocator extends ServiceLocator {

    public ProvisioningServiceLocator() {
        super("ProvisioningService");
    }

    public ProvisioningPort getProvisioningService() {
        return getPort(ProvisioningPort.class);
    }
}
