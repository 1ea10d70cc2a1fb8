/*
 * Stands in for the EAC client: a copy of files from one host to another.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class RunFileCopyType implements Serializable {

    private String m_applicationID;
    private String m_fromHostID;
    private String m_toHostID;
    private String m_sourcePath;
    private String m_destinationPath;
    private boolean m_recursive;

    public String getApplicationID() {
        return m_applicationID;
    }

    public void setApplicationID(String applicationID) {
        m_applicationID = applicationID;
    }

    public String getFromHostID() {
        return m_fromHostID;
    }

    public void setFromHostID(String fromHostID) {
        m_fromHostID = fromHostID;
    }

    public String getToHostID() {
        return m_toHostID;
    }

    public void setToHostID(String toHostID) {
        m_toHostID = toHostID;
    }

    public String getSourcePath() {
        return m_sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        m_sourcePath = sourcePath;
    }

    public String getDestinationPath() {
        return m_destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        m_destinationPath = destinationPath;
    }

    public void setRecursive(boolean recursive) {
        m_recursive = recursive;
    }
}
