/*
 * Stands in for the EAC client: a component of an application and the host it runs on.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class ComponentType implements Serializable {

    private String m_componentID;
    private String m_hostID;

    public String getComponentID() {
        return m_componentID;
    }

    public void setComponentID(String componentID) {
        m_componentID = componentID;
    }

    public String getHostID() {
        return m_hostID;
    }

    public void setHostID(String hostID) {
        m_hostID = hostID;
    }
}
