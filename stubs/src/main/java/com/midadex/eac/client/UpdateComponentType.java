/*
 * Stands in for the EAC client: a component definition that replaces the one of the same ID.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class UpdateComponentType implements Serializable {

    private String m_applicationID;
    private ComponentType m_component;
    private boolean m_forceRestart;

    public UpdateComponentType(String applicationID, ComponentType component, boolean forceRestart) {
        m_applicationID = applicationID;
        m_component = component;
        m_forceRestart = forceRestart;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    public ComponentType getComponent() {
        return m_component;
    }
}
