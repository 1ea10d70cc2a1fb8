package com.midadex.eacscript;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.standin.EACStandIn;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

/**
 * The stand-in EAC, started on a free port of this machine with the sample application, whose
 * directories are moved into the given folder and whose log server gets a free port too.
 */
public class SampleEAC implements AutoCloseable {

    public static final String APP = "sample";

    public final Path m_dir;
    public final int m_port;
    public final EACStandIn m_eac;

    public SampleEAC(Path dir)
        throws IOException
    {
        this(dir, EACStandIn::new);
    }

    /**
     * Starts the stand-in that the given function makes of the sample application.
     */
    public SampleEAC(Path dir, Function<ApplicationType, EACStandIn> standIn)
        throws IOException
    {
        m_dir = dir;
        String xml = Files.readString(Paths.get("stubs/sample/application.xml"))
                .replace("/tmp/eac-sample", dir.toString())
                .replace("<int>15010</int>", "<int>" + freePort() + "</int>");
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))) {
            m_eac = standIn.apply((ApplicationType) decoder.readObject());
        }
        m_port = freePort();
        m_eac.start(m_port);
    }

    /**
     * Makes an empty file, and its folders, at the given path below the sample's folder.
     */
    public void touch(String path)
        throws IOException
    {
        Path file = m_dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.createFile(file);
    }

    public void close() {
        m_eac.stop();
    }

    public static int freePort()
        throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
