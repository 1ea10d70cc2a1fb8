/*
 * Stands in for the EAC client: an application's definition, its hosts and components.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class ApplicationType implements Serializable {

    private String m_applicationID;
    private HostType[] m_hosts = new HostType[0];
    private ComponentType[] m_components = new ComponentType[0];

    public String getApplicationID() {
        return m_applicationID;
    }

    public void setApplicationID(String applicationID) {
        m_applicationID = applicationID;
    }

    public HostType[] getHosts() {
        return m_hosts;
    }

    public void setHosts(HostType[] hosts) {
        m_hosts = hosts;
    }

    public ComponentType[] getComponents() {
        return m_components;
    }

    public void setComponents(ComponentType[] components) {
        m_components = components;
    }
}
