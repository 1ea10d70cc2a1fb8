/*
 * Stands in for the EAC client: a synchronization flag, named within its application.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class FullyQualifiedFlagIDType implements Serializable {

    private String m_applicationID;
    private String m_flagID;

    public FullyQualifiedFlagIDType(String applicationID, String flagID) {
        m_applicationID = applicationID;
        m_flagID = flagID;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    public String getFlagID() {
        return m_flagID;
    }
}
