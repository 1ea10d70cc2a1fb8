/*
 * Stands in for the EAC client: the directory, or pattern, whose entries a host is asked to list.
 */
package com.midadex.eac.client;

public class ListDirectoryContentsInputType extends HostPathType {

    public ListDirectoryContentsInputType(String applicationID, String hostID, String path) {
        super(applicationID, hostID, path);
    }
}
