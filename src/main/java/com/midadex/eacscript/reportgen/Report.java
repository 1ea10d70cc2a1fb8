/*
 * Describes one daily or weekly report period, fixed relative to the moment the object is built.
 * The constructor derives a midnight start date from the current clock. The end date and the
 * last-entry timestamp are recomputed from that start by adding the length in days. Equality and
 * hashing depend only on the daily flag and the start date.
 */
package com.midadex.eacscript.reportgen;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Represents a single report to be generated.
 */
public class Report implements Serializable {
	
	/**
	 * Construct a report.
	 * @param daily true if this is a daily report, otherwise, false for weekly.
	 */
	public Report(boolean daily) {
		m_daily = daily;
		// The start is taken from the clock once, so every getter reflects the time this object
		// was built, not the time it is read.
		computeStartDate();
	}
	
	private void computeStartDate() {
		Calendar cal = Calendar.getInstance();
		// yesterday (daily) or a week ago (weekly)
		cal.add(Calendar.DAY_OF_YEAR,-getLength());
		// Example: built at 15:00 on day 10, a daily report starts at midnight on day 9 and a
		// weekly one at midnight on day 3.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
    m_startDate = cal.getTime();
	}
	
	/**
	 * @return the length of the report in days (e.g. 1 for daily, 7 for weekly).
	 */
	public int getLength() {
		if (m_daily) {
			return 1;
		}
		return 7;
	}
	
	/**
   * @return true if this is a daily report, otherwise, false for weekly.
	 */
	public boolean getDaily() {
		return m_daily;
	}
	
	/**
   * @return the first day of the report.  Note that this Date will have a time of midnight,
   *         not the actual time of the first log entry to be included in this report.
	 */
	public Date getStartDate() {
    return m_startDate;
	}
  
  /**
   * @return the last day of the report.  Note that this Date will have a time of midnight,
   *         the end of the report is actually *just before* midnight on the previous day.
   *         In other words, reports include all log entries with timestamps on or after the
   *         start date, and before the end date.
   */
  public Date getEndDate() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(m_startDate);
    // Daily example: a start at midnight on day 9 gives midnight on day 10 here.
    cal.add(Calendar.DAY_OF_YEAR, getLength());
    return cal.getTime();
  }
  
  /**
   * @return the timestamp of the last entry that should be included in this report.
   */
  public Date getTimeStampOfLastEntry() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(m_startDate);
    cal.add(Calendar.DAY_OF_YEAR, getLength());
    // One millisecond before the end date, for example day 9 at 23:59:59.999 for a daily report
    // starting on day 9. LogFileAnalyzer compares file starts against this inclusive upper bound.
    cal.add(Calendar.MILLISECOND,-1); 
    return cal.getTime();  
  }
	
	/**
   * @return a human-readable description of this report for display to the user.
	 */
	public String toString() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		if (m_daily) {
			return "Daily report for " + df.format(m_startDate);
		}
		// Weekly text uses the last-entry date rather than getEndDate, so a week starting on day 3
		// reads "day 3 through day 9".
		return "Weekly report for "
        + df.format(m_startDate) + " through " + df.format(getTimeStampOfLastEntry());
	}
  
  /**
   * @return an identification string that uniquely identifies reports w.r.t. start date.
   */
  public String getID() {
    // The ID holds only the start day, so daily and weekly reports are told apart by their prefix.
    DateFormat df = new SimpleDateFormat("yyyy_MM_dd");
    if (m_daily) {
      return "daily-report-" + df.format(m_startDate);
    }
    return "weekly-report-" + df.format(m_startDate);
  }
	
	// equals and hashCode are kept consistent so that reports can be compared and used
	// in hashed collections:

	public boolean equals(Object obj) {
    if (!(obj instanceof Report)) { // covers null-check also
      return false;
    }
    Report other = (Report)obj;
    return (this.m_daily == other.m_daily)
        && (this.m_startDate.equals(other.m_startDate));
	}
	
	public int hashCode() {
		// Equal reports share the start date and the daily flag, and therefore the length too,
		// which keeps this sum consistent with equals.
		return m_startDate.hashCode() + getLength();
	}

	private boolean m_daily;
	private Date m_startDate;
}
