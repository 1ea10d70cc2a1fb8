/*
 * Stands in for the EAC client: the locator of the UtilityService, whose port runs shells, copies and file work.
 */
package com.midadex.eac.client;

public class UtilityServiceLocator extends ServiceLocator {

    public UtilityServiceLocator() {
        super("UtilityService");
    }

    public UtilityPort getUtilityService() {
        return getPort(UtilityPort.class);
    }
}
