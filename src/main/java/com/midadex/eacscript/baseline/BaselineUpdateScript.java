/*
 * Drives one baseline update through three EAC ports that the constructor resolves once from a
 * host and port. The component control port starts, stops and polls the forge, indexer and MDEX
 * engine. The provisioning port reads the application. The utility port runs emgr_update shell
 * commands and copies files between hosts. run first reads every component and directory it needs,
 * then performs each step in turn, and every step except the final restart blocks through WaitFor
 * until it is done. EAC faults and remote errors are rethrown as EACScriptException.
 */
package com.midadex.eacscript.baseline;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FilePathType;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.ListDirectoryContentsInputType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.RunShellType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.client.UtilityPort;
import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.PortLocator;
import com.midadex.eacscript.WaitFor;
import com.midadex.eacscript.util.EACScriptUtil;
import com.midadex.eacscript.util.FilePath;

import java.rmi.RemoteException;

/**
 * Executes a baseline update.  The following steps are required for a baseline
 * update:
 * <ol>
 * <li>Download merchandising settings from the config store into the forge's input directory.</li>
 * <li>Run the forge.</li>
 * <li>Upload post-forge dimension values to the config store.</li>
 * <li>Copy forge output data and any post-forge dimensions updates to the indexer's input directory.</li>
 * <li>Run the indexer.</li>
 * <li>Stop the MDEX engine.</li>
 * <li>Copy indexer output data to the MDEX engine's input directory.</li>
 * <li>Download merchandising settings from the config store into the MDEX engine's input directory.</li>
 * <li>Restart the MDEX engine.</li>
 * </ol>
 *
 */
public class BaselineUpdateScript {

    /**
     * Token names requested for each emgr_update shell; startShell returns a token, and that
     * returned value, not this constant, is what gets polled.
     */
    private static final String GET_ALL_SETTINGS_TOKEN = "emgr_update-get_all_settings";
    private static final String SET_POST_FORGE_DIMS_TOKEN = "emgr_update-set_post_forge_dimensions";
    private static final String GET_MDEX_SETTINGS_TOKEN = "emgr_update-get_mdex_settings";

    /**
     * Application ID that qualifies every component ID and utility token built in this class and
     * is passed to each emgr_update command.
     */
    private final String m_app;
    /**
     * The three ports are created once in the constructor and reused for every call in run.
     */
    private final ComponentControlPort m_componentControlPort;
    private final ProvisioningPort m_provisioningPort;
    private final UtilityPort m_utilityPort;

    public BaselineUpdateScript(String host, int port, String applicationID)
        throws EACScriptException
    {
        m_app = applicationID;
        PortLocator locator = new PortLocator(host, String.valueOf(port));
        // Any exception while creating the ports, checked or unchecked, becomes an
        // EACScriptException. It keeps the original message, or a generic one if that message is
        // null, so callers only need to handle one exception type.
        try {
            m_componentControlPort = locator.getComponentControlPort();
            m_provisioningPort = locator.getProvisioningPort();
            m_utilityPort = locator.getUtilityPort();
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null) {
                throw new EACScriptException(msg);
            } else {
                throw new EACScriptException("Could not contact EAC services.");
            }
        }
    }

    public void run()
        throws EACScriptException
    {
        try {
            // get the application data
            System.out.println("Finding application...");
            // Every component, directory and prefix used below is read from this one canonical
            // application object.
            ApplicationType appType = m_provisioningPort.getCanonicalApplication(m_app);

            // get the forge component
            System.out.println("Getting forge component info...");
            // The forge input directory receives the downloaded settings; the forge output
            // directory is both where the dimensions file is searched for and the source of the
            // copy to the indexer.
            ForgeComponentType forge = EACScriptUtil.getDefaultComponent(appType, ForgeComponentType.class, "forge");
            String forgeInputDir = forge.getInputDir();
            String forgeOutputDir = forge.getOutputDir();

            // get the dgidx component
            System.out.println("Getting indexer component info...");
            DgidxComponentType indexer = EACScriptUtil.getDefaultComponent(appType, DgidxComponentType.class, "dgidx");
            String indexerInputDir;
            // The indexer exposes file prefixes rather than directories, so its input and output
            // directories are taken from FilePath.getParent. Any exception here is reported with
            // the component ID and the attribute that could not be used.
            try {
                FilePath path = new FilePath(indexer.getInputPrefix());
                indexerInputDir = path.getParent();
            } catch (Exception e) {
                throw new EACScriptException("Could not get attribute 'InputPrefix' for component '"
                                             +  indexer.getComponentID() + "'.");
            }
            String indexerOutputDir;
            try {
                FilePath path= new FilePath(indexer.getOutputPrefix());
                indexerOutputDir = path.getParent();
            } catch (Exception e) {
                throw new EACScriptException("Could not get attribute 'OutputPrefix' for component '"
                                             +  indexer.getComponentID() + "'.");
            }

            // get dgraph component
            System.out.println("Getting MDEX component info...");
            DgraphComponentType mdex = EACScriptUtil.getDefaultComponent(appType, DgraphComponentType.class, "dgraph");
            String mdexInputDir;
            String mdexInputPrefix;
            try {
                // One FilePath gives two values. Its parent is the directory that receives both
                // the indexer output and the settings, and its name becomes the --prefix given to
                // get_mdex_settings, so both stay tied to the same InputPrefix.
                FilePath path = new FilePath(mdex.getInputPrefix());
                mdexInputDir = path.getParent();
                mdexInputPrefix = path.getName();
            } catch (Exception e) {
                throw new EACScriptException("Could not get attribute 'InputPrefix' for component '"
                                             +  mdex.getComponentID() + "'.");
            }

            // get the Web Studio host
            System.out.println("Getting Web Studio info...");
            // Host and port of the config store that all three emgr_update commands are pointed
            // at.
            HostType wsHost = EACScriptUtil.getWebStudioHost(appType);

            // copy settings to forge input directory
            System.out.println("Downloading instance configuration files...");
            // Runs before the forge is started so the downloaded settings are already in the forge
            // input directory when it runs.
            copyConfigurationToForgeHost(wsHost, forge, forgeInputDir);
            System.out.println("Finished downloading instance configuration files");

            // start the forge
            System.out.println("Running forge...");
            // Starting only requests the run. WaitFor then polls once a second until the component
            // reports NotRunning. A Failed state throws EACScriptException, which leaves run
            // unchanged because only EACFault and RemoteException are caught below.
            m_componentControlPort.startComponent(new FullyQualifiedComponentIDType(m_app, forge.getComponentID()));
            // wait until the whole forge process is done
            WaitFor.componentNotRunning(m_componentControlPort, new FullyQualifiedComponentIDType(m_app, forge.getComponentID()));
            System.out.println("Done running forge.");

            // copy the post-forge dimension updates to WebStudio
            System.out.println("Uploading post-forge dimensions...");
            // Must follow the finished forge run, because it lists the forge output directory for
            // the dimensions file the forge wrote.
            uploadPostForgeDimensions(wsHost, forge, forgeOutputDir);
            System.out.println("Done uploading post-forge dimensions.");

            // copy the forge output to the indexer input directory
            System.out.println("Copying forge output to indexer host...");
            // Moves forge output from the forge host to the indexer host's input directory, the
            // same copy helper the MDEX step uses.
            copyForgeOutputToIndexerHost(forge, forgeOutputDir, indexer, indexerInputDir);
            System.out.println("Done copying forge output.");

            // run the indexer
            System.out.println("Running the indexer...");
            // Same start-then-poll pattern as the forge, so the copy to the MDEX host only begins
            // after indexing has finished without failing.
            m_componentControlPort.startComponent(new FullyQualifiedComponentIDType(m_app, indexer.getComponentID()));
            WaitFor.componentNotRunning(m_componentControlPort,new FullyQualifiedComponentIDType(m_app, indexer.getComponentID()));
            System.out.println("Done running the indexer.");

            System.out.println("Preparing MDEX engine for update...");
            // This single ID is reused for the status check, the stop, the wait and the later
            // restart.
            FullyQualifiedComponentIDType compID = new FullyQualifiedComponentIDType(m_app, mdex.getComponentID());
            StatusType status = m_componentControlPort.getComponentStatus(compID);
            // The engine is only stopped if it is Running or Starting, and the stop is waited on
            // before the copy below overwrites its input directory.
            if (status.getState().equals(StateType.Running) || status.getState().equals(StateType.Starting)) {
                // stopComponent only requests the stop; polling until NotRunning keeps the copy
                // below from starting while the engine is still shutting down. A Failed state
                // during the stop aborts the update.
                m_componentControlPort.stopComponent(compID);
                WaitFor.componentNotRunning(m_componentControlPort, compID);
            }

            // copy index output into the MDEX input directory
            System.out.println("Copying indexer output to the MDEX host...");
            // Indexer output lands in the MDEX input directory first, and the settings download
            // then writes into that same directory.
            copyIndexerOutputToMDEXHost(indexer, indexerOutputDir, mdex, mdexInputDir);
            System.out.println("Done copying indexer output.");

            // copy config files into mdex input dir
            System.out.println("Downloading rules, redirects, and thesaurus entries...");
            // Passes the MDEX host ID, which picks the host that runs the shell, along with the
            // directory and prefix taken from InputPrefix.
            copyConfigurationToMDEXHost(wsHost, mdex.getHostID(), mdexInputDir, mdexInputPrefix);
            System.out.println("Done downloading rules, redirects, and thesaurus entries.");

            System.out.println("Restarting the MDEX engine...");
            // The restart is requested but not waited on, so the completion message prints as soon
            // as the start call returns, and a later engine failure is not reported by this
            // method.
            m_componentControlPort.startComponent(compID);
            System.out.println("MDEX engine restarted.");

            System.out.println("Baseline update complete!");
        } catch (EACFault ef) {
            // Only EACFault and RemoteException are translated; each uses the fault reason or
            // message when present, otherwise a generic text naming the exception type.
            if (ef.getFaultReason() != null) {
                throw new EACScriptException(ef.getFaultReason());
            } else {
                throw new EACScriptException("Caught EAC Fault while running baseline update script.");
            }
        } catch (RemoteException re) {
            if (re.getMessage() != null) {
                throw new EACScriptException(re.getMessage());
            } else {
                throw new EACScriptException("Caught Remote Exception while running baseline update script.");
            }
        }
    }

    /**
     * Runs get_all_settings as a shell on the forge host and blocks until the utility is
     * NotRunning, or throws if it reaches Failed.
     */
    private void copyConfigurationToForgeHost(HostType configStoreHost, ForgeComponentType forge, String forgeInputDir)
        throws EACFault, EACScriptException, RemoteException
    {
        RunShellType shell = new RunShellType();
        shell.setApplicationID(m_app);
        shell.setHostID(forge.getHostID());
        String cmd = generateGetAllSettingsCommand(m_app, configStoreHost, forge, forgeInputDir);
        shell.setCmd(cmd);
        shell.setToken(GET_ALL_SETTINGS_TOKEN);
        String token = m_utilityPort.startShell(shell);
        WaitFor.utilityNotRunning(m_utilityPort, new FullyQualifiedUtilityTokenType(m_app, token));
    }

    /**
     * The working directory is the forge output directory, the same directory listed to find the
     * dimensions file. The command is built only after that lookup succeeds, so a missing or
     * ambiguous file stops the update before any shell starts.
     */
    private void uploadPostForgeDimensions(HostType configStoreHost, ForgeComponentType forge, String forgeOutputDir)
        throws EACFault, EACScriptException, RemoteException
    {
        RunShellType shell = new RunShellType();
        shell.setApplicationID(m_app);
        shell.setHostID(forge.getHostID());
        shell.setWorkingDir(forgeOutputDir);
        String forgeDimensionsFilename = getForgeDimensionsFilename(m_app, forge.getHostID(), forgeOutputDir);
        String cmd = generateSetPostForgeDimensionsCommand(m_app, configStoreHost, forgeDimensionsFilename);
        shell.setCmd(cmd);
        shell.setToken(SET_POST_FORGE_DIMS_TOKEN);
        String token = m_utilityPort.startShell(shell);
        WaitFor.utilityNotRunning(m_utilityPort, new FullyQualifiedUtilityTokenType(m_app, token));
    }

    /**
     * Copies from the source host's output directory to the destination host's input directory
     * through EACScriptUtil with the shared utility port.
     */
    private void copyForgeOutputToIndexerHost(ForgeComponentType forge, String forgeOutputDir,
                                              DgidxComponentType indexer, String indexerInputDir)
        throws EACFault, EACScriptException, RemoteException
    {
        EACScriptUtil.copyOutputFilesToInputDir(m_utilityPort, m_app, forge.getHostID(), forgeOutputDir,
                                                indexer.getHostID(), indexerInputDir);

    }

    private void copyIndexerOutputToMDEXHost(DgidxComponentType indexer, String indexerOutputDir,
                                             DgraphComponentType mdex, String mdexInputDir)
        throws EACFault, EACScriptException, RemoteException
    {
        EACScriptUtil.copyOutputFilesToInputDir(m_utilityPort, m_app, indexer.getHostID(), indexerOutputDir,
                                                mdex.getHostID(), mdexInputDir);
    }

    /**
     * mdexHost is an EAC host ID that chooses where the shell runs, while the config store is
     * addressed inside the command by hostname and port.
     */
    private void copyConfigurationToMDEXHost(HostType configStoreHost, String mdexHost, String mdexInputDir, String mdexPrefix)
        throws EACFault, EACScriptException, RemoteException
    {
        RunShellType shell = new RunShellType();
        shell.setApplicationID(m_app);
        shell.setHostID(mdexHost);
        shell.setWorkingDir(mdexInputDir);
        String cmd = generateGetMDEXSettingsCommand(m_app, configStoreHost, mdexInputDir, mdexPrefix);
        shell.setCmd(cmd);
        shell.setToken(GET_MDEX_SETTINGS_TOKEN);
        String token = m_utilityPort.startShell(shell);
        WaitFor.utilityNotRunning(m_utilityPort, new FullyQualifiedUtilityTokenType(m_app, token));
    }


    /**
     * Returns the single path that the utility port lists for the pattern, on the forge host.
     */
    private String getForgeDimensionsFilename(String appName, String forgeHost, String forgeOutputDir)
        throws EACFault, EACScriptException, RemoteException
    {
        // construct the forge output dimension file pattern
        FilePath path = new FilePath(forgeOutputDir);
        String dimFilePattern = "*dimensions.xml*";
        // The pattern string is appended as the last element of the forge output path, and that
        // combined path is what gets listed.
        path.addChild(dimFilePattern);

        // pull dimension file out of the output directory
        ListDirectoryContentsInputType listDirectoryContentsInput = new ListDirectoryContentsInputType(appName,
                                                                                                       forgeHost,
                                                                                                       path.toString());

        FilePathType[] dimFileArray = m_utilityPort.listDirectoryContents(listDirectoryContentsInput);
        // Exactly one match is accepted. Zero matches fail with the full pattern path; two or more
        // fail with every candidate listed, each followed by a space, e.g. "Found multiple
        // candidates for forge output dimension file: a.dimensions.xml b.dimensions.xml ".
        if (dimFileArray.length == 0) {
            throw new EACScriptException("Unable to find a forge output dimension file matching the pattern " + path.toString());
        }
        if (dimFileArray.length != 1) {
            StringBuffer sb = new StringBuffer("Found multiple candidates for forge output dimension file: ");
            for (FilePathType dimFile : dimFileArray) {
                sb.append(dimFile.getPath()).append(' ');
            }
            throw new EACScriptException(sb.toString());
        }
        return dimFileArray[0].getPath();
    }

    /**
     * Example: config store host cfg on port 8006, forge output prefix out and input dir /data/in
     * give "emgr_update --host cfg:8006 --action get_all_settings --ignore_warnings --app_name
     * <app> --prefix out --dir /data/in".
     */
    private String generateGetAllSettingsCommand(String appID, HostType configStoreHost, ForgeComponentType forge, String forgeInputDir)
        throws EACScriptException
    {
        // The forge's output prefix name is used as the prefix for the downloaded settings files.
        String prefix = forge.getOutputPrefixName();
        String hostname = configStoreHost.getHostname();
        int port = configStoreHost.getPort();
        return "emgr_update --host " + hostname + ":" + port
                + " --action get_all_settings --ignore_warnings --app_name "
                + m_app + " --prefix " + prefix + " --dir " + forgeInputDir;
    }

    /**
     * Yields the same host and app arguments as the other commands, followed by --post_forge_file
     * and the path returned by the directory listing.
     */
    private String generateSetPostForgeDimensionsCommand(String appID, HostType configStoreHost, String dimFilename)
    {
        String hostname = configStoreHost.getHostname();
        int port = configStoreHost.getPort();
        return "emgr_update --host " + hostname + ":" + port
                + " --action set_post_forge_dims --ignore_warnings --app_name "
                + appID + " --post_forge_file " + dimFilename;
    }

    /**
     * --prefix is the name part of the MDEX InputPrefix and --dir is its parent, so settings are
     * requested under the same prefix and directory that the engine input uses.
     */
    private String generateGetMDEXSettingsCommand(String appID, HostType configStoreHost,
                                                  String mdexInputDir, String mdexInputPrefix)
        throws EACScriptException
    {
        String hostname = configStoreHost.getHostname();
        int port = configStoreHost.getPort();
        return "emgr_update --host " + hostname + ":" + port
                + " --action get_mdex_settings --ignore_warnings --app_name "
                + m_app + " --prefix " + mdexInputPrefix + " --dir " + mdexInputDir;
    }
}
