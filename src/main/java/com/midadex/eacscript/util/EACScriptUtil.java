package com.midadex.eacscript.util;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DirectoryType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.client.UtilityPort;
import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.WaitFor;

import java.rmi.RemoteException;

/**
 * Utility class for common EAC script functionality.
 */
public class EACScriptUtil
{
  /**
   * Identifier of the WebStudio host in the EAC metadata.
   */
  public static String WEBSTUDIO_HOST_ID = "webstudio";

  /**
   * Identifier of the WebStudio report directory in the EAC metadata.
   */
  public static String WEBSTUDIO_REPORT_DIR_ID = "webstudio-report-dir";

  /**
   * Strips the file extension from the given file, path, or URL string passed in, if any.
   *
   * @param path Input path or URL from which extension is to be stripped.
   * @return String corresponding to passed-in path, cut off at the last "dot" of its file name.
   */
  public static String stripFileExtension(String path)
  {
    // A dot before the last separator lies in a directory or host name, as in "dir.v2/file", so
    // such a path, like a name with no dot, is returned unchanged.
    int dotIndex = path.lastIndexOf('.');
    if (dotIndex == -1 || dotIndex < Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) { return path; }
    return path.substring(0, dotIndex);
  }

  /**
   * Looks up a host ID in the EAC application metadata and returns the corresponding host name.
   *
   * @param app Application in which the host is to be found.
   * @param hostID Identifier of host to look up.
   * @return Name of host identified by given hostID argument.
   * @throws EACScriptException If the application does not contain a host with the given identifier.
   */
  public static String getHostnameFromID(final ApplicationType app, final String hostID)
      throws EACScriptException
  {
    for (HostType host : app.getHosts()) {
      // Host IDs are compared case-sensitively, and a host with a null ID would throw
      // NullPointerException here.
      if (host.getHostID().equals(hostID)) {
        return host.getHostname();
      }
    }
    throw new EACScriptException("Host " + hostID + " does not exist in application " + app.getApplicationID());
  }

  /**
   * Returns the first component of the given application whose class matches the given component class.
   * The given description is used in the exception that is thrown if the application has no such component.
   *
   * @param app {@code ApplicationType} in which the component is to be found.
   * @param componentClass Class of component for which a find operation is performed.
   * @param description Human readable component description for use in thrown exception message.
   * @return the first component of the given application matching the given class.
   * @throws EACScriptException if the application provisions no component of the given class.
   */
  public static <T extends ComponentType> T getDefaultComponent(final ApplicationType app,
                                                                final Class componentClass,
                                                                final String description)
      throws EACScriptException
  {
    ComponentType[] components = app.getComponents();
    // Only the first match is returned; any further components of the same class are ignored.
    for (ComponentType component : components) {
      // Matching is on the exact runtime class, so a subclass of componentClass does not match.
      if (component.getClass().equals(componentClass)) {
        // Unchecked cast: the caller's T must agree with componentClass or a ClassCastException
        // occurs at the call site.
        return (T)component;
      }
    }
    throw new EACScriptException("Application " + app.getApplicationID() + " has no provisioned " + description +
                                 " component.");
  }

  /**
   * Checks whether the given component of the given EAC Application is in the Running state.
   *
   * @param port EAC component control port through which the status of the given component is obtained.
   * @param app Application to which the given component belongs.
   * @param component EAC component to be status-checked.
   * @return <code>true</code> if the given component is running in the given EAC, <code>false</code> if not.
   * @throws EACFault If some other problem occurs during the request.
   * @throws RemoteException If some kind of RPC or RMI problem occurs during the request.
   */
  public static boolean isComponentRunning(ComponentControlPort port, ApplicationType app, ComponentType component)
      throws EACFault, RemoteException
  {
    FullyQualifiedComponentIDType id = new FullyQualifiedComponentIDType(
        app.getApplicationID(), component.getComponentID());
    StatusType status = port.getComponentStatus(id);
    StateType state = status.getState();

    // Only the Running state counts; every other state returns false.
    if (state.equals(StateType.Running)) {
      return true;
    }
    return false;
  }

  /**
   * Locates the host provisioned as the WebStudio host in the given application.
   *
   * @param app Application in which the WebStudio host is provisioned.
   * @return the WebStudio host provisioned in the EAC metadata.
   * @throws EACScriptException if the application has no provisioned WebStudio host.
   */
  public static HostType getWebStudioHost(ApplicationType app) throws EACScriptException
  {
    for (HostType host : app.getHosts()) {
      if (host.getHostID().equals(WEBSTUDIO_HOST_ID)) {
        return host;
      }
    }
    throw new EACScriptException("No host named " + WEBSTUDIO_HOST_ID +
                                 " provisioned in application " + app.getApplicationID());
  }

  /**
   * Locates the directory that acts as the WebStudio report directory on the given host.
   *
   * @param hdto EAC host in which the WebStudio directory is located. <i>This EAC host should be returned
   *             by a call to {@link #getWebStudioHost(com.midadex.eac.client.ApplicationType)}</i>.
   * @return path of directory that contains WebStudio reports, as known by the provisioned EAC host.
   * @throws EACScriptException If the given host includes no provisioned directory acting as WebStudio
   *                            reports repository.
   */
  public static String getWebStudioReportPath(HostType hdto) throws EACScriptException
  {
    for (DirectoryType dir : hdto.getDirectories()) {
      // Only the first directory with this ID on the host is used.
      if (dir.getDirID().equals(WEBSTUDIO_REPORT_DIR_ID)) {
        return dir.getDir();
      }
    }
    throw new EACScriptException("No report directory provisioned on host " +
                                 WEBSTUDIO_HOST_ID);
  }

  /**
   * Recursively copies all files from one EAC host directory to another, and waits for the copy to finish.
   * This method may copy amongst distinct hosts or copy within a single host when the from-host matches
   * the to-host. Nothing is copied when source and destination are the same directory on the same host.
   *
   * @param utilPort UtilityPort through which the copy method is invoked.
   * @param appID Application in which the from and to hosts are provisioned.
   * @param fromHost Host identifier from which all files are to be copied, as provisioned in EAC.
   * @param srcDir Directory on the fromHost from which all files are to be read.
   * @param toHost Host identifier to which all files from fromHost's srcDir argument are to be copied, as provisioned
   *               in EAC.
   * @param destDir Directory on the toHost to which all files from fromHost's srcDir argument are to be copied.
   * @throws EACFault If a problem occurs while copying the files in the EAC.
   * @throws EACScriptException If waiting for the copy fails.
   * @throws RemoteException If some kind of RPC or RMI problem occurs while copying files.
   */
  public static void copyOutputFilesToInputDir(UtilityPort utilPort,
                                               String appID,
                                               String fromHost,
                                               String srcDir,
                                               String toHost,
                                               String destDir)
      throws EACFault,
             EACScriptException,
             RemoteException
  {
    FilePath fp = new FilePath(srcDir);
    FilePath dp = new FilePath(destDir);

    // FilePath returns the path unchanged, so the self-copy check below compares the raw strings;
    // "a/dir" and "a/dir/" count as different directories.
    srcDir = fp.toString();
    String srcDirAll = srcDir + "/*";
    destDir = dp.toString();

    // don't copy onto self:
    if (fromHost.equals(toHost) && srcDir.equals(destDir)) { return; }

    RunFileCopyType fileCopyDto = new RunFileCopyType();
    fileCopyDto.setApplicationID(appID);
    fileCopyDto.setFromHostID(fromHost);
    fileCopyDto.setToHostID(toHost);
    fileCopyDto.setSourcePath(srcDirAll);
    fileCopyDto.setDestinationPath(destDir);
    // Recursive copying carries subdirectories of srcDir along with the top-level files.
    fileCopyDto.setRecursive(true);

    String token = utilPort.startFileCopy(fileCopyDto);

    // Blocks until the copy utility identified by the returned token stops running, so callers can
    // rely on the files being in place on return.
    WaitFor.utilityNotRunning(utilPort, new FullyQualifiedUtilityTokenType(appID, token));
  }
}
