/*
 * Stands in for the EAC client: the report generator, turning log files into a report.
 */
package com.midadex.eac.client;

public class ReportGeneratorComponentType extends ComponentType {

    private String m_inputDirOrFile;
    private String m_workingDir;
    private String m_outputFile;
    private String m_startDate;
    private String m_stopDate;
    private String m_timerange;
    private TimeSeriesType m_timeSeries;

    public String getInputDirOrFile() {
        return m_inputDirOrFile;
    }

    public void setInputDirOrFile(String inputDirOrFile) {
        m_inputDirOrFile = inputDirOrFile;
    }

    public String getWorkingDir() {
        return m_workingDir;
    }

    public void setWorkingDir(String workingDir) {
        m_workingDir = workingDir;
    }

    public String getOutputFile() {
        return m_outputFile;
    }

    public void setOutputFile(String outputFile) {
        m_outputFile = outputFile;
    }

    public String getStartDate() {
        return m_startDate;
    }

    public void setStartDate(String startDate) {
        m_startDate = startDate;
    }

    public String getStopDate() {
        return m_stopDate;
    }

    public void setStopDate(String stopDate) {
        m_stopDate = stopDate;
    }

    public void setTimerange(String timerange) {
        m_timerange = timerange;
    }

    public TimeSeriesType getTimeSeries() {
        return m_timeSeries;
    }

    public void setTimeSeries(TimeSeriesType timeSeries) {
        m_timeSeries = timeSeries;
    }
}
