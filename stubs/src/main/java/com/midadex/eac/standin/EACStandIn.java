/*
 * Stands in for the Midadex Application Controller (the EAC) and the components that it commands,
 * so that the scripts run on this machine: every host is this machine and every path a local one.
 * It answers the four services of the EAC client over HTTP, on this machine only, for the
 * applications read from their definition files (ApplicationType written by java.beans), and does
 * the file work of the forge, indexer, report generator and utilities for real. Usage:
 *
 *   com.midadex.eac.standin.EACStandIn <port> <application definition file>...
 */
package com.midadex.eac.standin;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.BatchStatusType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DeleteFilesInputType;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FilePathType;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.FullyQualifiedFlagIDType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.ListDirectoryContentsInputType;
import com.midadex.eac.client.LogServerComponentType;
import com.midadex.eac.client.MakeDirectoryInputType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ReportGeneratorComponentType;
import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.RunShellType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.UpdateComponentType;
import com.midadex.eac.client.UtilityPort;
import com.sun.net.httpserver.HttpServer;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EACStandIn
    implements ComponentControlPort, ProvisioningPort, SynchronizationPort, UtilityPort
{
    private final Map<String, ApplicationType> m_applications = new HashMap<String, ApplicationType>();

    /**
     * States of components and utilities, and the flags that are set, each keyed by its
     * application's ID, a slash and its own ID or token.
     */
    private final Map<String, StateType> m_componentStates = new HashMap<String, StateType>();
    private final Map<String, StateType> m_utilityStates = new HashMap<String, StateType>();
    private final Set<String> m_flags = new HashSet<String>();

    private final List<HttpServer> m_servers = new ArrayList<HttpServer>();
    private int m_copyCount;

    /**
     * The dgraphs and log servers are Running from here on, the other components NotRunning.
     */
    public EACStandIn(ApplicationType... applications) {
        for (ApplicationType app : applications) {
            m_applications.put(app.getApplicationID(), app);
            for (ComponentType component : app.getComponents()) {
                m_componentStates.put(key(app.getApplicationID(), component.getComponentID()),
                                      isServer(component) ? StateType.Running : StateType.NotRunning);
            }
        }
    }

    public static void main(String[] args)
        throws IOException
    {
        if (args.length < 2) {
            System.out.println("Usage: com.midadex.eac.standin.EACStandIn <port> <application definition file>...");
            System.exit(1);
        }
        ApplicationType[] applications = new ApplicationType[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(args[i]))) {
                applications[i - 1] = (ApplicationType) decoder.readObject();
            }
        }
        new EACStandIn(applications).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in EAC listening on port " + args[0]);
    }

    /**
     * Answers the four services on the given port of this machine, and the roll of each log
     * server on the log server's own port.
     */
    public void start(int port)
        throws IOException
    {
        HttpServer server = listen(port);
        serve(server, "ComponentControlService", ComponentControlPort.class);
        serve(server, "ProvisioningService", ProvisioningPort.class);
        serve(server, "SynchronizationService", SynchronizationPort.class);
        serve(server, "UtilityService", UtilityPort.class);
        for (ApplicationType app : m_applications.values()) {
            for (ComponentType component : app.getComponents()) {
                if (component instanceof LogServerComponentType) {
                    listen(((LogServerComponentType) component).getPort()).createContext("/roll", exchange -> {
                        System.out.println("Log server " + component.getComponentID() + " rolled its log.");
                        byte[] body = "Log rolled.\n".getBytes(StandardCharsets.US_ASCII);
                        exchange.getResponseHeaders().set("Content-Type", "text/plain");
                        exchange.sendResponseHeaders(200, body.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(body);
                        }
                    });
                }
            }
        }
    }

    public void stop() {
        for (HttpServer server : m_servers) {
            server.stop(0);
        }
    }

    private HttpServer listen(int port)
        throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.start();
        m_servers.add(server);
        return server;
    }

    /**
     * Each call comes as its method's name and arguments, serialized, and is answered with the
     * result or the fault.
     */
    private void serve(HttpServer server, String serviceName, Class<?> portClass) {
        server.createContext("/eac/" + serviceName, exchange -> {
            Object answer;
            try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                String methodName = (String) in.readObject();
                Object[] args = (Object[]) in.readObject();
                answer = findMethod(portClass, methodName).invoke(this, args);
            } catch (InvocationTargetException e) {
                answer = e.getCause();
            } catch (ReflectiveOperationException e) {
                answer = new RemoteException("Cannot answer the call: " + e);
            }
            exchange.sendResponseHeaders(200, 0);
            try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
                out.writeObject(answer);
            }
        });
    }

    private static Method findMethod(Class<?> portClass, String methodName)
        throws NoSuchMethodException
    {
        for (Method method : portClass.getMethods()) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }
        throw new NoSuchMethodException(portClass.getSimpleName() + "." + methodName);
    }

    //
    // ProvisioningPort
    //

    public ApplicationType getCanonicalApplication(String applicationID)
        throws EACFault
    {
        return application(applicationID);
    }

    public void updateComponent(UpdateComponentType update)
        throws EACFault
    {
        ComponentType[] components = application(update.getApplicationID()).getComponents();
        components[indexOf(update.getApplicationID(), update.getComponent().getComponentID())] = update.getComponent();
    }

    //
    // ComponentControlPort
    //

    /**
     * A dgraph or log server is Running from here on; any other component is Running while its
     * work runs, then NotRunning, or Failed when the work fails.
     */
    public void startComponent(FullyQualifiedComponentIDType componentID)
        throws EACFault
    {
        ComponentType component = component(componentID);
        String key = key(componentID.getApplicationID(), componentID.getComponentID());
        m_componentStates.put(key, StateType.Running);
        if (!isServer(component)) {
            m_componentStates.put(key, runWork(component));
        }
    }

    public void stopComponent(FullyQualifiedComponentIDType componentID)
        throws EACFault
    {
        component(componentID);
        m_componentStates.put(key(componentID.getApplicationID(), componentID.getComponentID()), StateType.NotRunning);
    }

    public StatusType getComponentStatus(FullyQualifiedComponentIDType componentID)
        throws EACFault
    {
        component(componentID);
        return new StatusType(m_componentStates.get(key(componentID.getApplicationID(), componentID.getComponentID())));
    }

    /**
     * The forge copies its input directory's files into its output directory, the indexer the
     * directory of its input prefix into that of its output prefix, and the report generator
     * writes its report.
     *
     * @return the state that the component ends in
     */
    private StateType runWork(ComponentType component) {
        try {
            if (component instanceof ForgeComponentType) {
                ForgeComponentType forge = (ForgeComponentType) component;
                LocalFiles.copy(forge.getInputDir() + "/*", forge.getOutputDir());
            } else if (component instanceof DgidxComponentType) {
                DgidxComponentType indexer = (DgidxComponentType) component;
                LocalFiles.copy(Paths.get(indexer.getInputPrefix()).getParent() + "/*",
                                Paths.get(indexer.getOutputPrefix()).getParent().toString());
            } else if (component instanceof ReportGeneratorComponentType) {
                generateReport((ReportGeneratorComponentType) component);
            }
            return StateType.NotRunning;
        } catch (IOException e) {
            System.out.println("Component " + component.getComponentID() + " failed: " + e);
            return StateType.Failed;
        }
    }

    /**
     * Writes the output file, an XML that names the dates and time series that the generator was
     * given and each log file in its input directory, and beside it the empty directory named
     * after that file without ".xml", where its charts would go.
     */
    private void generateReport(ReportGeneratorComponentType generator)
        throws IOException
    {
        StringBuilder xml = new StringBuilder("<report startDate=\"" + generator.getStartDate()
                                              + "\" stopDate=\"" + generator.getStopDate()
                                              + "\" timeSeries=\"" + generator.getTimeSeries() + "\">\n");
        for (Path logFile : LocalFiles.list(generator.getInputDirOrFile())) {
            xml.append("  <logFile>").append(logFile.getFileName()).append("</logFile>\n");
        }
        xml.append("</report>\n");
        Path output = Paths.get(generator.getOutputFile());
        Files.createDirectories(output.getParent());
        Files.writeString(output, xml);
        Files.createDirectories(Paths.get(generator.getOutputFile().replaceFirst("\\.xml$", "")));
    }

    //
    // SynchronizationPort
    //

    public boolean setFlag(FullyQualifiedFlagIDType flagID)
        throws EACFault
    {
        application(flagID.getApplicationID());
        return m_flags.add(key(flagID.getApplicationID(), flagID.getFlagID()));
    }

    public void removeFlag(FullyQualifiedFlagIDType flagID)
        throws EACFault
    {
        application(flagID.getApplicationID());
        m_flags.remove(key(flagID.getApplicationID(), flagID.getFlagID()));
    }

    //
    // UtilityPort: each utility has finished when its start call returns.
    //

    public BatchStatusType getStatus(FullyQualifiedUtilityTokenType token)
        throws EACFault
    {
        StateType state = m_utilityStates.get(key(token.getApplicationID(), token.getToken()));
        if (state == null) {
            throw new EACFault("Utility " + token.getToken() + " is not known in application "
                               + token.getApplicationID() + ".");
        }
        return new BatchStatusType(state);
    }

    public String startFileCopy(RunFileCopyType copy)
        throws EACFault
    {
        host(copy.getApplicationID(), copy.getFromHostID());
        host(copy.getApplicationID(), copy.getToHostID());
        String token = "file-copy-" + (++m_copyCount);
        StateType state = StateType.NotRunning;
        try {
            LocalFiles.copy(copy.getSourcePath(), copy.getDestinationPath());
        } catch (IOException e) {
            System.out.println("Utility " + token + " failed: " + e);
            state = StateType.Failed;
        }
        m_utilityStates.put(key(copy.getApplicationID(), token), state);
        return token;
    }

    /**
     * Runs the command with sh -c, in its working directory when one is given, its output going
     * to this console; exit 0 ends NotRunning, anything else Failed.
     */
    public String startShell(RunShellType shell)
        throws EACFault
    {
        host(shell.getApplicationID(), shell.getHostID());
        System.out.println("Utility " + shell.getToken() + ": " + shell.getCmd());
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", shell.getCmd()).redirectErrorStream(true);
        if (shell.getWorkingDir() != null) {
            builder.directory(new File(shell.getWorkingDir()));
        }
        StateType state = StateType.Failed;
        try {
            Process process = builder.start();
            process.getInputStream().transferTo(System.out);
            if (process.waitFor() == 0) {
                state = StateType.NotRunning;
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("Utility " + shell.getToken() + " failed: " + e);
        }
        m_utilityStates.put(key(shell.getApplicationID(), shell.getToken()), state);
        return shell.getToken();
    }

    public FilePathType[] listDirectoryContents(ListDirectoryContentsInputType input)
        throws EACFault
    {
        host(input.getApplicationID(), input.getHostID());
        try {
            return LocalFiles.list(input.getPath()).stream()
                    .map(path -> new FilePathType(path.toString())).toArray(FilePathType[]::new);
        } catch (IOException e) {
            throw new EACFault("Could not list " + input.getPath() + ": " + e);
        }
    }

    public void deleteFiles(DeleteFilesInputType input)
        throws EACFault
    {
        host(input.getApplicationID(), input.getHostID());
        try {
            LocalFiles.delete(input.getPath());
        } catch (IOException e) {
            throw new EACFault("Could not delete " + input.getPath() + ": " + e);
        }
    }

    public void makeDirectory(MakeDirectoryInputType input)
        throws EACFault
    {
        host(input.getApplicationID(), input.getHostID());
        try {
            Files.createDirectories(Paths.get(input.getPath()));
        } catch (IOException e) {
            throw new EACFault("Could not make directory " + input.getPath() + ": " + e);
        }
    }

    //
    // Lookups: an unknown application, component or host is a fault.
    //

    private ApplicationType application(String applicationID)
        throws EACFault
    {
        ApplicationType app = m_applications.get(applicationID);
        if (app == null) {
            throw new EACFault("Application " + applicationID + " is not defined in the EAC.");
        }
        return app;
    }

    private int indexOf(String applicationID, String componentID)
        throws EACFault
    {
        ComponentType[] components = application(applicationID).getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i].getComponentID().equals(componentID)) {
                return i;
            }
        }
        throw new EACFault("Component " + componentID + " is not defined in application " + applicationID + ".");
    }

    private ComponentType component(FullyQualifiedComponentIDType componentID)
        throws EACFault
    {
        int index = indexOf(componentID.getApplicationID(), componentID.getComponentID());
        return application(componentID.getApplicationID()).getComponents()[index];
    }

    private void host(String applicationID, String hostID)
        throws EACFault
    {
        for (HostType host : application(applicationID).getHosts()) {
            if (host.getHostID().equals(hostID)) {
                return;
            }
        }
        throw new EACFault("Host " + hostID + " is not defined in application " + applicationID + ".");
    }

    private static boolean isServer(ComponentType component) {
        return component instanceof DgraphComponentType || component instanceof LogServerComponentType;
    }

    private static String key(String applicationID, String id) {
        return applicationID + "/" + id;
    }
}
