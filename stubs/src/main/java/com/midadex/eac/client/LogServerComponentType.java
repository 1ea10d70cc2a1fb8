/*
 * Stands in for the EAC client: the log server, writing files named by its output prefix.
 */
package com.midadex.eac.client;

public class LogServerComponentType extends ComponentType {

    private String m_outputPrefix;
    private int m_port;

    public String getOutputPrefix() {
        return m_outputPrefix;
    }

    public void setOutputPrefix(String outputPrefix) {
        m_outputPrefix = outputPrefix;
    }

    public int getPort() {
        return m_port;
    }

    public void setPort(int port) {
        m_port = port;
    }
}
