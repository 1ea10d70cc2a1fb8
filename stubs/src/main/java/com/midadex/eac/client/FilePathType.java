/*
 * Stands in for the EAC client: a path on one of the application's hosts.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class FilePathType implements Serializable {

    private String m_path;

    public FilePathType(String path) {
        m_path = path;
    }

    public String getPath() {
        return m_path;
    }
}
