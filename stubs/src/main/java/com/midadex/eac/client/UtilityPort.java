/*
 * Stands in for the EAC client: the calls that run shells, copies and file work on the hosts.
 */
package com.midadex.eac.client;

import java.rmi.RemoteException;

public interface UtilityPort {

    BatchStatusType getStatus(FullyQualifiedUtilityTokenType token)
        throws EACFault, RemoteException;

    /**
     * @return the token of the copy, for getStatus
     */
    String startFileCopy(RunFileCopyType copy)
        throws EACFault, RemoteException;

    /**
     * @return the token of the shell, for getStatus
     */
    String startShell(RunShellType shell)
        throws EACFault, RemoteException;

    FilePathType[] listDirectoryContents(ListDirectoryContentsInputType input)
        throws EACFault, RemoteException;

    void deleteFiles(DeleteFilesInputType input)
        throws EACFault, RemoteException;

    void makeDirectory(MakeDirectoryInputType input)
        throws EACFault, RemoteException;
}
