/*
 * Stands in for the EAC client: a shell command to run on a host, under a token.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class RunShellType implements Serializable {

    private String m_applicationID;
    private String m_hostID;
    private String m_cmd;
    private String m_workingDir;
    private String m_token;

    public String getApplicationID() {
        return m_applicationID;
    }

    public void setApplicationID(String applicationID) {
        m_applicationID = applicationID;
    }

    public String getHostID() {
        return m_hostID;
    }

    public void setHostID(String hostID) {
        m_hostID = hostID;
    }

    public String getCmd() {
        return m_cmd;
    }

    public void setCmd(String cmd) {
        m_cmd = cmd;
    }

    public String getWorkingDir() {
        return m_workingDir;
    }

    public void setWorkingDir(String workingDir) {
        m_workingDir = workingDir;
    }

    public String getToken() {
        return m_token;
    }

    public void setToken(String token) {
        m_token = token;
    }
}
