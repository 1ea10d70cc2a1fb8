/*
 * Stands in for the EAC client: a component, named within its application.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class FullyQualifiedComponentIDType implements Serializable {

    private String m_applicationID;
    private String m_componentID;

    public FullyQualifiedComponentIDType(String applicationID, String componentID) {
        m_applicationID = applicationID;
        m_componentID = componentID;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    public String getComponentID() {
        return m_componentID;
    }
}
