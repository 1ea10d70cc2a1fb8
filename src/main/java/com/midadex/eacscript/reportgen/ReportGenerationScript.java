/*
 * Runs one scheduled report end to end through the EAC service ports: the constructor fixes the
 * report period and locates the ports, and run performs the steps in a fixed order. Under an
 * application-wide lock flag, run points the report generator component at the report's dates and
 * output file, then wipes the generator's input and report directories. Next it selects the Log
 * Server files that overlap the period, rolling the Log Server first when needed, and copies and
 * verifies them. It runs the generator, copies the report and its images to the Web Studio host,
 * and deletes log files older than the lifespan. A finally block releases the lock whenever it was
 * taken.
 */
package com.midadex.eacscript.reportgen;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.DeleteFilesInputType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FilePathType;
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
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.TimeSeriesType;
import com.midadex.eac.client.UpdateComponentType;
import com.midadex.eac.client.UtilityPort;
import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.PortLocator;
import com.midadex.eacscript.WaitFor;
import com.midadex.eacscript.util.EACScriptUtil;
import com.midadex.eacscript.util.FilePath;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Standalone application for generating reports on a scheduled basis.
 */
public class ReportGenerationScript {
  
  /**
   * Passed as the day count to LogFileAnalyzer.getOldLogFiles, counted back from the report's
   * last-entry timestamp.
   */
  private static int LOG_FILE_LIFESPAN = 30; // max number of days of log files to keep
  
  // This is name of the lock flag that this script will create to make sure reports are
  // not run in parallel.
  private static String REPORT_GENERATION_SCRIPT_LOCK = "report-generation-script-lock";
  
  // The name of the report directory in the report generator working directory:
  private static String DEFAULT_REPORT_DIR_NAME = "reports";

  // The Log Server command used to roll the Log Server:
  private static String LOG_SERVER_ROLL_CMD = "roll";

  /**
   * Construct a new report generation script.
   * @param host the name of the host running the EAC services.
   * @param port the port of the Midadex service on the given host.
   * @param application the name of the application to generate the report over.
   * @param daily true if reports are to be daily, otherwise, false for weekly reports.
   * @throws EACScriptException under a variety of possible circumstances; the message
   *         will tell you what the problem is.
   */
  public ReportGenerationScript(String host, String port, 
  		String application, boolean daily) throws EACScriptException {
  	m_app = application;
  	m_daily = daily;
  	// The Report takes its dates from the clock now, so the period is fixed at construction rather
  	// than when run is called.
  	m_report = new Report(m_daily);
    PortLocator locator = new PortLocator(host, port);
    try {
      m_componentControlPort = locator.getComponentControlPort();
      m_provisioningPort = locator.getProvisioningPort();
      m_synchPort = locator.getSynchronizationPort();
      m_utilityPort = locator.getUtilityPort();
    } catch (Exception e) {
      // Any failure to obtain a port is rethrown as an EACScriptException, carrying the original
      // message when there is one.
      String msg = e.getMessage();
      if (msg != null) {
        throw new EACScriptException(msg);
      }
      throw new EACScriptException("Could not contact EAC services.");
    }
  }
  
  /**
   * Run the report generation script.
   * @throws EACScriptException under a variety of possible circumstances; the message
   *         will tell you what the problem is. Note that even if an exception is thrown,
   *         some reports may have been successfully generated before the error
   *         occurred. This script does not fail atomically.
   */
  public void run() throws EACScriptException {
  	boolean lockAcquired = false;
    try {
      // fail if the lock exists
      System.out.println("Acquiring lock...");
      // acquireLock either returns with the flag set or ends the process, so reaching the next
      // line means this run owns the lock.
      acquireLock();
      lockAcquired = true;
      
      // service call, find the application
      System.out.println("Finding application...");
      ApplicationType appType = m_provisioningPort.getCanonicalApplication(m_app);
      
      // service call; returns the report generator config object. Then update it to the correct
      // time range for the report we want to generate.
      System.out.println("Getting report generator info...");
      ReportGeneratorComponentType repGen =
      		EACScriptUtil.getDefaultComponent(
      				appType, ReportGeneratorComponentType.class, "report generator");
      // Start and stop are sent as day strings. The stop day comes from getEndDate, the midnight
      // after the last included day.
      DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
      repGen.setStartDate(df.format( m_report.getStartDate() ));
      repGen.setStopDate(df.format( m_report.getEndDate() ));
      repGen.setTimerange(null);
      // Daily reports are broken down by hour and weekly reports by day.
      if (m_daily) {
      	repGen.setTimeSeries(TimeSeriesType.Hourly);
      } else {
      	repGen.setTimeSeries(TimeSeriesType.Daily);
      }
      String rgHost = repGen.getHostID();
      String rgInputDir = repGen.getInputDirOrFile(); // directory where log files are copied to
      // The output path is set on the component before updateComponent stores it, so the generator
      // writes to the same path that the later copy and cleanup steps use.
      String rgOutputFile = getReportGeneratorOutputFilePath(repGen); // output file path
      repGen.setOutputFile(rgOutputFile);
      m_provisioningPort.updateComponent(new UpdateComponentType(m_app, repGen, false));

      // service call, get log server information:
      System.out.println("Getting log server info...");
      LogServerComponentType logServer =
      		EACScriptUtil.getDefaultComponent(appType, LogServerComponentType.class, "log server");
      String lsHost = logServer.getHostID();
      String lsOutputPrefix = logServer.getOutputPrefix();
      // It is ok if the Log Server output directory and Report input directory are the same,
      // as long as the hosts are different, but if they are the same host, then we do not
      // allow the directories to be the same since this makes cleanup difficult:
      if (rgHost.equals(lsHost)) { 
      	ensureDifferentDirectories(rgInputDir, lsOutputPrefix);
      }

      // service call get web studio host name
      System.out.println("Getting Web Studio info...");
      HostType wsHost = EACScriptUtil.getWebStudioHost(appType);
      String wsReportDir = EACScriptUtil.getWebStudioReportPath(wsHost);
      
      // delete old files from report generator
      System.out.println("Deleting old report generator files...");
      // Wiping comes before copying, so the generator input holds only this run's log files and
      // the report directory holds only this run's output.
      deleteReportGeneratorFiles(rgHost, rgInputDir, rgOutputFile);
      System.out.println("Finished deleting old report generator files.");
      
      // Analyze Logserver logs
      System.out.println("Determining log files required by report generator...");
      // The listing is taken before any roll, so the analyzer works on the files present at this
      // moment.
      FilePathType[] allFiles = listLogFiles(lsHost, lsOutputPrefix);
      LogFileAnalyzer lfa = new LogFileAnalyzer(allFiles);
      // A roll happens only when the analyzer asks for one and the Log Server component is
      // running. The roll is sent over HTTP directly to the Log Server.
      if ( lfa.shouldRollLogServer(m_report) && EACScriptUtil.isComponentRunning(m_componentControlPort, appType, logServer) ) {
      	rollLogServer(appType, logServer);
      }
      FilePath[] logFiles = lfa.getRequiredLogFiles(m_report);
      // An empty selection stops the run here, before anything is copied or generated.
      if ((logFiles == null) || (logFiles.length == 0)) {
        throw new EACScriptException("No log files found for date range.");
      }
      System.out.println("Finished determining log files required by report generator.");
      
      // for each log file, RunFileCopy from source to destination
      System.out.println("Copying log files to the report generator host...");
      copyLogFilesToReportGenerator(rgHost, rgInputDir, logServer, logFiles);
      // Each copy was already waited on, so this step only checks that every copied file name now
      // appears in the input directory.
      verifyCopySucceeded(logFiles, rgHost, rgInputDir);
      System.out.println("Finished copying log files to the report generator host.");

      System.out.println("Generating reports...");
      generateReports(repGen);
      System.out.println("Finished generating reports.");

      // RunFileCopy the report from source to destination
      System.out.println("Copying report to Web Studio host...");
      copyReportFilesToWebStudioHost(repGen, rgOutputFile, wsReportDir);
      System.out.println("Finished copying report to Web Studio Host.");

      // delete old log files from log server
      System.out.println("Cleaning up...");
      // Cleanup comes last, after the report has been delivered, so any earlier failure leaves all
      // log files in place.
      deleteOldLogServerFiles(logServer.getHostID(),lfa,m_report);
      System.out.println("Done with report generation!");
      
    } catch (EACFault e) {
      if (e.getFaultReason() != null) {
        throw new EACScriptException(e.getFaultReason());
      } else {
        throw new EACScriptException("Caught EAC Fault while running report generation script.");
      }
    } catch (RemoteException e) {
    	if (e.getMessage() != null) {
    		throw new EACScriptException(e.getMessage());
    	} else {
    		throw new EACScriptException("Caught Remote Exception while running report generation script.");
    	}
    } finally {
    	try {
    		// The flag is removed only when this run set it, so a failed acquisition never clears
    		// another run's lock.
    		if (lockAcquired) {
    			releaseLock();
    		}
    	} catch (Throwable t) {
    		System.err.println("WARNING: Could not release report-generation-lock!");
    	}
    }
  }

  /**
   * If the Log Server is on the same host as the Report Generator, then we have to make
   * sure that the Report Generator input directory and Log Server output directory
   * are different.
   * @param rgInputDir the Report Generator input directory as seen by the (local) Report
   *                   Generator instance.
   * @param lsOutputPrefix the full path and filename prefix for the log outputs seen by
   *        the Log Server instance.
   * @throws EACScriptException if the two directories are the same.
   */
  private void ensureDifferentDirectories(String rgInputDir, String lsOutputPrefix)
  		throws EACScriptException {
  	FilePath lsOutputPrefixPath = new FilePath( lsOutputPrefix );
  	// The Log Server prefix is a path plus a file-name prefix, so its parent is the directory the
  	// logs are written to.
  	String lsOutputDir = lsOutputPrefixPath.getParent();
  	// Remove trailing separators, if they exist:
  	lsOutputDir = removeTrailingSlash(lsOutputDir);
    rgInputDir = removeTrailingSlash(rgInputDir);
  	// Paths are compared as plain strings after one trailing separator is trimmed, so
  	// "/data/logs/" equals "/data/logs".
  	if (lsOutputDir.equals(rgInputDir)) {
  		throw new EACScriptException("Log Server output directory and Report Generator "
  				+ "input directory must be different.");
  	}
  }

  private String removeTrailingSlash(String path) {
    // At most one trailing '/' or '\' is removed, so "logs//" becomes "logs/".
    if ( path.endsWith("/") || path.endsWith("\\") ) {
      path = path.substring(0,path.length()-1);
    }
    return path;
  }

  private String getReportGeneratorOutputFilePath(ReportGeneratorComponentType rg) throws EACScriptException {
  	// The result has the form <working dir>/reports/<yyyy_MM_dd>.xml and refers to the report
  	// generator host.
  	FilePath path = new FilePath( rg.getWorkingDir() );
  	path.addChild(DEFAULT_REPORT_DIR_NAME);
  	path.addChild( generateReportFilename(m_report) );
  	return path.toString();
  }
  
  private String generateReportFilename(Report report) {
    // The file is named after the last included day, so a daily report of day 9 and a weekly
    // report ending on day 9 get the same file name.
    Date d = report.getTimeStampOfLastEntry();
    DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
    return df.format(d) + ".xml";
  }
  
  // Sets the "report-generation-script-lock" flag. It is remotely possible that someone
  // could use the API to remove this flag while the script is running. If that is done,
  // the script may think it has the lock when it does not, and probably will have problems.
  private void acquireLock() throws EACFault, EACScriptException, RemoteException {
    FullyQualifiedFlagIDType setFlagInput = new FullyQualifiedFlagIDType(m_app, REPORT_GENERATION_SCRIPT_LOCK);
    // A false result from setFlag is treated as the flag already being set for this application.
    if (m_synchPort.setFlag(setFlagInput)) {
      return; // lock acquired
    }
    // Failed to acquire lock
    System.out.println("Failed to acquire lock - another report may already be in progress. "
    		+ "Clear flag '" + REPORT_GENERATION_SCRIPT_LOCK + "' (or all flags) if this is in error.");
    // The process ends here with status 999; run's finally block does not execute and no exception
    // reaches the caller.
    System.exit(999);
  }
  
  private void releaseLock() throws EACFault, RemoteException {
    FullyQualifiedFlagIDType removeFlagInput = new FullyQualifiedFlagIDType(m_app, REPORT_GENERATION_SCRIPT_LOCK);
    m_synchPort.removeFlag(removeFlagInput);
  }
  
  // delete files in the input directory and the report output directory
  private void deleteReportGeneratorFiles(String rgHost, String rgInputDir, String rgOutputFile)
      throws EACFault, EACScriptException, RemoteException {
  	// Clears the input directory and the parent directory of the output file, which is the reports
  	// directory.
  	wipeDirectory(rgHost,rgInputDir);
    FilePath rgOutputFilePath = new FilePath(rgOutputFile);
    String rgOutputDir = rgOutputFilePath.getParent();
    wipeDirectory(rgHost,rgOutputDir);
  }

  private void wipeDirectory(String host, String dir)
      throws EACFault, EACScriptException, RemoteException
  {
  	FilePath pattern = new FilePath(dir);
  	pattern.addChild("*");
    m_utilityPort.deleteFiles(new DeleteFilesInputType(m_app, host, pattern.toString()));
  }
  
  private FilePathType[] listLogFiles(String logServerHost, String logServerOutputPrefix)
      throws EACFault, RemoteException {
    // Lists every file named with the prefix followed by a dot. Names without a valid timestamp
    // are dropped later by LogFileAnalyzer.
    String lsOutputWildcard = logServerOutputPrefix + ".*";
    ListDirectoryContentsInputType input = new ListDirectoryContentsInputType(m_app, logServerHost, lsOutputWildcard);
    return m_utilityPort.listDirectoryContents(input);
  }

  private void copyLogFilesToReportGenerator(
  		String rgHost, String rgInputDir, LogServerComponentType ls, FilePath[] logFiles)
      throws EACFault, EACScriptException, RemoteException {
  	
  	String lsHost = ls.getHostID();
  	
    // One copy request is reused: the hosts stay fixed and only the source and destination change
    // for each file.
    RunFileCopyType copy = new RunFileCopyType();
    copy.setApplicationID(m_app);
    copy.setFromHostID(lsHost);
    copy.setToHostID(rgHost);

  	for (FilePath logFile: logFiles) {
      copy.setSourcePath(logFile.toString());
      FilePath path = new FilePath(rgInputDir);
      path.addChild( logFile.getName() );
      copy.setDestinationPath( path.toString() );
      // Each copy is started and then waited on until the utility stops, so copies run one at a
      // time and in list order.
      WaitFor.utilityNotRunning(
      		m_utilityPort, new FullyQualifiedUtilityTokenType(m_app, m_utilityPort.startFileCopy(copy)));
  	}
  }
  
  private void generateReports(ReportGeneratorComponentType rg)
      throws EACFault, EACScriptException, RemoteException {
    FullyQualifiedComponentIDType compID = new FullyQualifiedComponentIDType(m_app, rg.getComponentID());
  	m_componentControlPort.startComponent(compID);
  	// Blocks until the report generator component stops, so its output exists before the copy step
  	// reads it.
  	WaitFor.componentNotRunning(m_componentControlPort, compID);
  }

  // Copy the report files and report image files to the Web Studio host.
  private void copyReportFilesToWebStudioHost(ReportGeneratorComponentType rg, String rgOutputPath, String reportDir)
      throws EACFault, EACScriptException, RemoteException {
  	
  	String rgHost = rg.getHostID();
  	
    RunFileCopyType copy = new RunFileCopyType();
    copy.setApplicationID(m_app);
    copy.setFromHostID(rgHost);
    copy.setToHostID(EACScriptUtil.WEBSTUDIO_HOST_ID);

    // copy the report document
    copy.setSourcePath( rgOutputPath );
    FilePath destPath = new FilePath( reportDir );
    // Daily and weekly reports go into separate subdirectories of the Web Studio report path, and
    // the subdirectory is created here before copying.
    String dailyWeekly = m_daily ? "daily" : "weekly";
    destPath.addChild(dailyWeekly);
    m_utilityPort.makeDirectory( new MakeDirectoryInputType(m_app, EACScriptUtil.WEBSTUDIO_HOST_ID, destPath.toString()) );
    // The subdirectory path is saved before the file name is appended, because the image directory
    // is later copied into this same subdirectory.
    String reportDirname = destPath.toString();
    destPath.addChild( new FilePath( rgOutputPath ).getName() );
    copy.setDestinationPath(destPath.toString());
    WaitFor.utilityNotRunning(
    		m_utilityPort, new FullyQualifiedUtilityTokenType(m_app,m_utilityPort.startFileCopy(copy)));
    
    // copy the report image files
    String imageDir = getReportImageDirectory(rgHost,rgOutputPath);
    if (imageDir != null) {
      // The request still carries the same hosts; only the source, the destination and the
      // recursive flag change for the image directory.
      copy.setSourcePath( imageDir );
      copy.setDestinationPath(reportDirname);
      copy.setRecursive(true);
      WaitFor.utilityNotRunning(
          m_utilityPort, new FullyQualifiedUtilityTokenType(m_app,m_utilityPort.startFileCopy(copy)));
    }

  }
  
  // Returns the name of the directory where the report images are stored:
  // <working dir>/reports/<filename without .xml>
  private String getReportImageDirectory(String rgHostID, String rgOutputPath)
      throws EACFault, EACScriptException, RemoteException
  {
    FilePath reportPath = new FilePath( rgOutputPath );
    String reportParent = reportPath.getParent(); // remove the report filename
    String reportFilename = reportPath.getName();
    // For a report named X.xml, the image directory sought is the entry named X in the same parent
    // directory.
    String imageDirName = EACScriptUtil.stripFileExtension(reportFilename);
    ListDirectoryContentsInputType listDirectoryContentsInput = new ListDirectoryContentsInputType(m_app, rgHostID, reportParent);
    FilePathType[] contents = m_utilityPort.listDirectoryContents(listDirectoryContentsInput);
    // The first listed entry whose name equals that base name is returned.
    for (FilePathType fpt: contents) {
      String pathStr = fpt.getPath();
      FilePath path = new FilePath(pathStr);
      if (path.getName().equals(imageDirName)) {
        return pathStr; // found the report image directory
      }
    }
    return null; // it is possible that there is no image directory.
  }

  private void deleteOldLogServerFiles(String lsHostID, LogFileAnalyzer lfa, Report report) 
      throws EACFault, EACScriptException, RemoteException 
  {
    // Deletes each file whose successor started more than LOG_FILE_LIFESPAN days before the
    // report's last entry, one service call per file. The newest file is never in this list.
    FilePath[] oldFiles = lfa.getOldLogFiles(LOG_FILE_LIFESPAN, report);
    for (FilePath path: oldFiles) {
      m_utilityPort.deleteFiles(new DeleteFilesInputType(m_app, lsHostID, path.toString()));
    }
  }
  
  private void verifyCopySucceeded(FilePath[] srcFiles, String destHost, String destDir)
      throws EACFault, EACScriptException, RemoteException
  {
    // Only file names are compared, since the source and destination directories differ.
    Set<String> srcFileSet = new HashSet<String>();
    for (FilePath path: srcFiles) {
      srcFileSet.add(path.getName());
    }
    ListDirectoryContentsInputType input = new ListDirectoryContentsInputType(m_app, destHost, destDir);
    FilePathType[] paths = m_utilityPort.listDirectoryContents(input);
    // Names found in the destination are removed from the set, so any name left over was not found
    // after copying.
    for (FilePathType pathType: paths) {
      FilePath path = new FilePath(pathType.getPath());
      String name = path.getName();
      if (srcFileSet.contains(name)) {
        srcFileSet.remove(name);
      }    
    }
    if (!srcFileSet.isEmpty()) {
      throw new EACScriptException("File copy did not succeed. Could not find files: "
          + srcFileSet.toString() + " on the destination host.");
    }
  }
  
  // Roll the log server
  private void rollLogServer(ApplicationType app, LogServerComponentType ls)
      throws EACScriptException
  {
  	// The component holds a host ID, which is resolved to a host name through the application
  	// definition.
  	String lsHost = EACScriptUtil.getHostnameFromID(app, ls.getHostID());
  	int lsPort = ls.getPort();
  	// Send the roll command:
  	URL url = null;
  	try {
  		url = new URL("http", lsHost, lsPort, "/" + LOG_SERVER_ROLL_CMD);
  		URLConnection conn = url.openConnection();
  		conn.setUseCaches(false);
  		InputStream is = (InputStream)conn.getContent();
  		is.close();
  	} catch (MalformedURLException e) {
  		throw new EACScriptException("Could not roll logs. http://" + lsHost + ":" + lsPort + "/"
  				+ LOG_SERVER_ROLL_CMD + " is not a valid URL string.");
  	} catch (IOException ioe) {
  		// Connection and read failures are reported together with the roll URL.
  		throw new EACScriptException("Could not roll logs. Error connecting to " + url.toString());
  	}
  }

	//
	// Instance data:
	//
	
	private String m_app;
	private boolean m_daily; // true if reports are to be daily, otherwise, false for weekly reports
	private ComponentControlPort m_componentControlPort;
	private ProvisioningPort m_provisioningPort;
	private SynchronizationPort m_synchPort;
	private UtilityPort m_utilityPort;
	/**
	 * Created once in the constructor, so every step of run uses the same report period.
	 */
	private Report m_report;

}
