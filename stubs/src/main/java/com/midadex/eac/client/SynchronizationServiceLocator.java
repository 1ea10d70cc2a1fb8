/*
 * Stands in for the EAC client: the locator of the SynchronizationService, whose port sets and clears flags.
 */
package com.midadex.eac.client;

public class SynchronizationServiceLocator extends ServiceLocator {

    public SynchronizationServiceLocator() {
        super("SynchronizationService");
    }

    public SynchronizationPort getSynchronizationService() {
        return getPort(SynchronizationPort.class);
    }
}
