/*
 * Stands in for the EAC client: the indexer, reading and writing files named by path prefixes.
 */
package com.midadex.eac.client;

public class DgidxComponentType extends ComponentType {

    private String m_inputPrefix;
    private String m_outputPrefix;

    public String getInputPrefix() {
        return m_inputPrefix;
    }

    public void setInputPrefix(String inputPrefix) {
        m_inputPrefix = inputPrefix;
    }

    public String getOutputPrefix() {
        return m_outputPrefix;
    }

    public void setOutputPrefix(String outputPrefix) {
        m_outputPrefix = outputPrefix;
    }
}
