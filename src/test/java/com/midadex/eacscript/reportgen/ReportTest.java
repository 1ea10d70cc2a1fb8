/*
 * Checks the period and labels of daily and weekly reports against midnights computed here with
 * Calendar in the default time zone. Both reports end at midnight today, and their last entry
 * falls one millisecond earlier. The daily starts a day back and the weekly seven days back; the
 * ID and text name the start day, and the weekly text also names yesterday.
 */
package com.midadex.eacscript.reportgen;

import org.junit.jupiter.api.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReportTest {

    @Test
    void dailyReportCoversYesterday() {
        Report report = new Report(true);
        Date yesterday = midnight(-1);
        assertEquals(yesterday, report.getStartDate());
        assertEquals(midnight(0), report.getEndDate());
        // One millisecond before the end, so the end instant itself is not covered.
        assertEquals(midnight(0).getTime() - 1, report.getTimeStampOfLastEntry().getTime());
        // The ID names the first day covered, not the end.
        assertEquals("daily-report-" + new SimpleDateFormat("yyyy_MM_dd").format(yesterday), report.getID());
        assertEquals("Daily report for " + DateFormat.getDateInstance(DateFormat.SHORT).format(yesterday),
                     report.toString());
    }

    @Test
    void weeklyReportCoversTheLastSevenDays() {
        Report report = new Report(false);
        Date weekAgo = midnight(-7);
        assertEquals(weekAgo, report.getStartDate());
        assertEquals(midnight(0), report.getEndDate());
        assertEquals(midnight(0).getTime() - 1, report.getTimeStampOfLastEntry().getTime());
        assertEquals("weekly-report-" + new SimpleDateFormat("yyyy_MM_dd").format(weekAgo), report.getID());
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        // The text ends at yesterday, the last whole day covered, not at the end date.
        assertEquals("Weekly report for " + df.format(weekAgo) + " through " + df.format(midnight(-1)),
                     report.toString());
    }

    private static Date midnight(int days) {
        Calendar cal = Calendar.getInstance();
        // Days are added before the time is zeroed, giving the local midnight of that day even
        // across month and year ends.
        cal.add(Calendar.DAY_OF_YEAR, days);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
