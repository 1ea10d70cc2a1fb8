/*
 * Parses start timestamps out of Log Server file names, keeps the files that match sorted by start
 * time, and answers date-range questions about them for a Report. The constructor compiles the
 * name pattern and date format, then parses and sorts the given paths, and every later query reads
 * that sorted list. A file is taken to cover the time from its own start up to the next file's
 * start, and the newest file is open-ended. All three public queries rely on this rule.
 */
package com.midadex.eacscript.reportgen;

import com.midadex.eac.client.FilePathType;
import com.midadex.eacscript.util.FilePath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class to provide useful information about the set of Logserver logs found on disk. This is not
 * intended to provide low-level information about the files, but rather parse and sort them into a
 * list of log files sorted by date.
 */
public class LogFileAnalyzer {
 
  /**
   * Construct a new analyzer over the given set of log files. 
   * @param files the log files to analyze.
   */
  public LogFileAnalyzer(FilePathType[] files) {
    // init must run before analyze, because analyze parses names with the pattern and date format
    // that init creates.
    init();
    analyze(files);
  }
  
  /**
   * Returns true if, given the current log files, the log server should be rolled prior
   * to the generation of a report.
   * @param report the report about to be generated.
   */
  public boolean shouldRollLogServer(Report report) {
  	// When no file name parsed as a log file, a roll is always requested.
  	if (m_logfiles.size() == 0) {
  		return true;
  	}
  	// The list is sorted ascending, so this is the newest file. If it starts on or before the
  	// report's last entry, entries for the report period may still be in that open file, so a roll
  	// is requested. A roll is not requested only when the newest file starts after the period
  	// closes.
  	LogFile lastLogfile = m_logfiles.get(m_logfiles.size()-1);
  	boolean lastLogfileIsAfterReport = lastLogfile.start.after(report.getTimeStampOfLastEntry());
  	return !lastLogfileIsAfterReport;
  }

  /**
   * Returns a list of all log files required to generate the given report.
   * @param report the report which is about to be generated.
   * @return a list of files.
   */
  public FilePath[] getRequiredLogFiles(Report report) {
  	List<FilePath> answerList = new ArrayList<FilePath>();
  	// A file is kept when its span, from its start to the next file's start, overlaps the report's
  	// span. Example: a daily report of day 9 keeps a file that starts on day 8 and whose successor
  	// starts on day 10. It drops a file whose successor starts on day 7, and any file that starts
  	// on day 10.
  	for (int i = 0; i < m_logfiles.size(); i++) {
    	LogFile logfile = m_logfiles.get(i);
    	Date logfileStartDate = logfile.start;
    	Date logfileEndDate = getLogfileEndDate(i);
    	boolean logFileStartsAfterReportEnd = logfileStartDate.after(report.getTimeStampOfLastEntry());
    	boolean logfileEndsBeforeReportStart = logfileEndDate.before(report.getStartDate());
    	if (logFileStartsAfterReportEnd || logfileEndsBeforeReportStart) {
    		continue;
    	}
  		answerList.add(logfile.file);
  	}
  	FilePath[] answerArray = new FilePath[answerList.size()];
  	answerList.toArray(answerArray);
  	return answerArray;
  }
  
  /**
   * Gets an array of log files which exist prior to the given number of days before the
   * given report's timestamp.
   * @param days the number of days that a log file must be "old" to be included.
   * @param report the report whose timestamp provides the reference point.
   * @return a list of FilePath objects corresponding to all files which are older 
   *         than <days> days old.
   */
  public FilePath[] getOldLogFiles(int days, Report report) {
    List<FilePath> answerList = new ArrayList<FilePath>();
  	// The cutoff is the report's last entry moved back by the given number of days, so 30 days
  	// means 30 days before the end of the report period.
  	Calendar cal = Calendar.getInstance();
    cal.setTime(report.getTimeStampOfLastEntry());
    cal.add(Calendar.DAY_OF_MONTH,-days);
    Date keepPeriodStarts = cal.getTime();
    for (int i = 0; i < m_logfiles.size(); i++) {
    	LogFile logfile = m_logfiles.get(i);
    	Date logfileEndDate = getLogfileEndDate(i);
    	// Only files whose successor started before the cutoff count as old. The newest file ends
    	// at Long.MAX_VALUE, so it is never returned.
    	if ( logfileEndDate.before(keepPeriodStarts) ) {
    		answerList.add(logfile.file);
    	}
    }
  	FilePath[] answerArray = new FilePath[answerList.size()];
  	answerList.toArray(answerArray);
  	return answerArray;
  }
  
  
  /**
   * Sorted ascending by start once construction finishes, so index i+1 always holds the next newer
   * file.
   */
  private List<LogFile> m_logfiles = new ArrayList<LogFile>();
  private Pattern m_pattern;
  private SimpleDateFormat m_sdf;
  
  /**
   * Ordering and equality use only the start time; the file path plays no part, so two files with
   * the same start compare equal.
   */
  private static class LogFile implements Comparable {
    public Date   start;
    public FilePath file;
    
    public int compareTo(Object obj) {
      LogFile other = (LogFile)obj;
      if (this.start.getTime() < other.start.getTime()) return -1;
      if (this.start.getTime() > other.start.getTime()) return 1;
      return 0;
    }
    public boolean equals(Object obj) {
      LogFile other = (LogFile)obj;
      return (this.start.getTime() == other.start.getTime());
    }
  }
  
  private void init() {
    String dddd = "\\d{4}"; // matches the year, 4 digits
    String dd = "\\d\\d"; // matches a 2-digit number
    m_pattern = Pattern.compile(
        ".*("+dddd+"_"+dd+"_"+dd+"."+dd+"_"+dd+"_"+dd+")(.gz)?");
    m_sdf = new SimpleDateFormat("yyyy_MM_dd.HH_mm_ss");
    m_sdf.setLenient(false); // so we don't try to parse "9999_78_99.45_88_34" as a date
  }

  private void analyze(FilePathType[] files) {
    for (int i = 0; i < files.length; i++) {
      String filename = files[i].getPath();
      Date timestamp = parseFilename(filename);
      if (timestamp != null) {
      	LogFile logfile = new LogFile();
        logfile.file = new FilePath(files[i].getPath());
        logfile.start = timestamp;
        m_logfiles.add(logfile);
      }
    }
    // Sorting is required because getLogfileEndDate reads the following index as the end of a
    // file.
    Collections.sort(m_logfiles);
  }

  // A log file ends where the next one starts; the last one is open-ended.
  private Date getLogfileEndDate(int i) {
  	// Long.MAX_VALUE makes the newest file extend past any date a caller compares against.
  	Date logfileEndDate = new Date(Long.MAX_VALUE);
  	if (i < m_logfiles.size() - 1) {
  		LogFile nextLogfile = m_logfiles.get(i+1);
  		logfileEndDate = nextLogfile.start;
  	}
  	return logfileEndDate;
  }
	
  /**
   * Parses the given log file name and returns the date of the first log entry in that file.
   * @param filename the name of the log file to parse.
   * @return the timestamp of the first entry in this log file.
   */
  private Date parseFilename(String filename) {
    Matcher matcher = m_pattern.matcher(filename);
    if (!matcher.matches()) {
      return null; // the file just didn't look like a log file
    }
    // A name that matches the pattern but is not a real date under the non-lenient format throws
    // here. That aborts the whole analyzer rather than skipping the file.
    String dateString = matcher.group(1);
    try {
      return m_sdf.parse(dateString);
    } catch (ParseException ex) {
      throw new RuntimeException("Unexpected parse error of '" + dateString + "'", ex);
    }
  }
  
}
