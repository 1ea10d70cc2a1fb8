/*
 * Stands in for the EAC client: the files, or pattern, that a host is asked to delete.
 */
package com.midadex.eac.client;

public class DeleteFilesInputType extends HostPathType {

    public DeleteFilesInputType(String applicationID, String hostID, String path) {
        super(applicationID, hostID, path);
    }
}
