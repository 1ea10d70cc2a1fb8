/*
 * Stands in for the EAC client: a directory provisioned on a host.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class DirectoryType implements Serializable {

    private String m_dirID;
    private String m_dir;

    public String getDirID() {
        return m_dirID;
    }

    public void setDirID(String dirID) {
        m_dirID = dirID;
    }

    public String getDir() {
        return m_dir;
    }

    public void setDir(String dir) {
        m_dir = dir;
    }
}
