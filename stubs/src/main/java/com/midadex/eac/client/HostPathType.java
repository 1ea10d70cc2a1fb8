/*
 * Stands in for the EAC client: what its inputs that name a path on one of an application's hosts
 * share.
 */
package com.midadex.eac.client;

import java.io.Serializable;

abstract class HostPathType implements Serializable {

    private String m_applicationID;
    private String m_hostID;
    private String m_path;

    HostPathType(String applicationID, String hostID, String path) {
        m_applicationID = applicationID;
        m_hostID = hostID;
        m_path = path;
    }

    public String getApplicationID() {
        return m_applicationID;
    }

    public String getHostID() {
        return m_hostID;
    }

    public String getPath() {
        return m_path;
    }
}
