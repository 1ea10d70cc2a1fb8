/*
 * Checks the EACScriptUtil lookups on an application model built by hand. application makes an
 * application with ID wine and the given components, and host and directory fill in only the
 * fields the lookups read. Each lookup that finds nothing must throw an EACScriptException whose
 * message names the missing item and the application or host.
 */
package com.midadex.eacscript.util;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.DirectoryType;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.HostType;
import com.midadex.eacscript.EACScriptException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EACScriptUtilTest {

    @Test
    void defaultComponentIsTheFirstOfExactlyThatClass()
        throws Exception
    {
        // The anonymous subclass passes instanceof ForgeComponentType but has a different exact
        // class, and it is listed before first.
        ForgeComponentType subclassed = new ForgeComponentType() { };
        ForgeComponentType first = new ForgeComponentType();
        // Order is a Dgidx, the subclass, first, then another plain Forge, so only the first exact
        // match may be returned.
        ApplicationType app = application(new DgidxComponentType(), subclassed, first, new ForgeComponentType());

        // The last argument only names the kind of component in the error message, as the dgraph
        // case shows.
        ForgeComponentType found = EACScriptUtil.getDefaultComponent(app, ForgeComponentType.class, "forge");
        assertSame(first, found);
        // No Dgraph is among the components, so the lookup throws with the given name and the
        // application ID.
        assertEquals("Application wine has no provisioned dgraph component.",
                     assertThrows(EACScriptException.class,
                                  () -> EACScriptUtil.getDefaultComponent(app, DgraphComponentType.class, "dgraph"))
                             .getMessage());
    }

    @Test
    void hostsAreFoundByID()
        throws Exception
    {
        HostType itl = host("ITLHost", "itl.example.com");
        HostType webStudio = host("webstudio", "ws.example.com");
        ApplicationType app = application();
        app.setHosts(new HostType[] { itl, webStudio });

        // Hosts are matched by host ID, and the result is that host's hostname.
        assertEquals("itl.example.com", EACScriptUtil.getHostnameFromID(app, "ITLHost"));
        assertEquals("Host MDEXHost does not exist in application wine",
                     assertThrows(EACScriptException.class, () -> EACScriptUtil.getHostnameFromID(app, "MDEXHost"))
                             .getMessage());
        // The host with ID webstudio is returned as the object itself.
        assertSame(webStudio, EACScriptUtil.getWebStudioHost(app));

        // Replacing the host array drops webstudio, so the same lookup now throws.
        app.setHosts(new HostType[] { itl });
        assertEquals("No host named webstudio provisioned in application wine",
                     assertThrows(EACScriptException.class, () -> EACScriptUtil.getWebStudioHost(app)).getMessage());
    }

    @Test
    void webStudioReportPathIsItsReportDirectory()
        throws Exception
    {
        HostType webStudio = host("webstudio", "ws.example.com");
        // The report directory is matched by its ID, here the second of two entries.
        webStudio.setDirectories(new DirectoryType[] { directory("other-dir", "/other"),
                                                       directory("webstudio-report-dir", "/ws/reports") });
        assertEquals("/ws/reports", EACScriptUtil.getWebStudioReportPath(webStudio));

        // With no entry of that ID the lookup throws, naming the host by its ID.
        webStudio.setDirectories(new DirectoryType[] { directory("other-dir", "/other") });
        assertEquals("No report directory provisioned on host webstudio",
                     assertThrows(EACScriptException.class, () -> EACScriptUtil.getWebStudioReportPath(webStudio))
                             .getMessage());
    }

    private static ApplicationType application(ComponentType... components) {
        ApplicationType app = new ApplicationType();
        app.setApplicationID("wine");
        // With no arguments, varargs gives the application an empty component array.
        app.setComponents(components);
        return app;
    }

    private static HostType host(String hostID, String hostname) {
        HostType host = new HostType();
        host.setHostID(hostID);
        host.setHostname(hostname);
        return host;
    }

    private static DirectoryType directory(String dirID, String dir) {
        DirectoryType directory = new DirectoryType();
        directory.setDirID(dirID);
        directory.setDir(dir);
        return directory;
    }
}
