/*
 * Stands in for the EAC client: the MDEX engine (dgraph), serving the files of its input prefix.
 */
package com.midadex.eac.client;

public class DgraphComponentType extends ComponentType {

    private String m_inputPrefix;

    public String getInputPrefix() {
        return m_inputPrefix;
    }

    public void setInputPrefix(String inputPrefix) {
        m_inputPrefix = inputPrefix;
    }
}
