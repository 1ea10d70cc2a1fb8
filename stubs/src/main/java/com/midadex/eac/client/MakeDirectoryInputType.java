/*
 * Stands in for the EAC client: the directory that a host is asked to make.
 */
package com.midadex.eac.client;

public class MakeDirectoryInputType extends HostPathType {

    public MakeDirectoryInputType(String applicationID, String hostID, String path) {
        super(applicationID, hostID, path);
    }
}
