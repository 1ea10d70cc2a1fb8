/*
 * Stands in for the EAC client: the forge, which turns its input into indexer input.
 */
package com.midadex.eac.client;

public class ForgeComponentType extends ComponentType {

    private String m_inputDir;
    private String m_outputDir;
    private String m_outputPrefixName;

    public String getInputDir() {
        return m_inputDir;
    }

    public void setInputDir(String inputDir) {
        m_inputDir = inputDir;
    }

    public String getOutputDir() {
        return m_outputDir;
    }

    public void setOutputDir(String outputDir) {
        m_outputDir = outputDir;
    }

    public String getOutputPrefixName() {
        return m_outputPrefixName;
    }

    public void setOutputPrefixName(String outputPrefixName) {
        m_outputPrefixName = outputPrefixName;
    }
}
