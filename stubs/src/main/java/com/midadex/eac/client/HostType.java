/*
 * Stands in for the EAC client: a host provisioned in an application.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class HostType implements Serializable {

    private String m_hostID;
    private String m_hostname;
    private int m_port;
    private DirectoryType[] m_directories = new DirectoryType[0];

    public String getHostID() {
        return m_hostID;
    }

    public void setHostID(String hostID) {
        m_hostID = hostID;
    }

    public String getHostname() {
        return m_hostname;
    }

    public void setHostname(String hostname) {
        m_hostname = hostname;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(int port) {
        m_port = port;
    }

    public DirectoryType[] getDirectories() {
        return m_directories;
    }

    public void setDirectories(DirectoryType[] directories) {
        m_directories = directories;
    }
}
