/*
 * Stands in for the EAC client: the locator of the ComponentControlService, whose port starts, stops and statuses components.
 */
package com.midadex.eac.client;

public class ComponentControlServiceLocator extends ServiceLocator {

    public ComponentControlServiceLocator() {
        super("ComponentControlService");
    }

    public ComponentControlPort getComponentControlService() {
        return getPort(ComponentControlPort.class);
    }
}
