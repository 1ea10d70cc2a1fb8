/*
 * Runs daily report generation against a SampleEAC whose logserver_output folder holds files named
 * by start time, then checks what the run leaves on disk. The report XML under
 * webstudio/reports/daily must name exactly the files overlapping yesterday. A folder named for
 * the day must sit beside it, and a file that ended long ago must be gone. The second test runs
 * twice with no log files, which shows that a failed run gives back its lock.
 */
package com.midadex.eacscript.reportgen;

import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.SampleEAC;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReportGenerationScriptTest {

    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    @TempDir
    Path m_dir;

    @Test
    void dailyReportNamesTheLogFilesOfItsDayAndOldFilesAreDeleted()
        throws Exception
    {
        // Offsets are taken from the daily report's start, midnight yesterday.
        Date start = new Report(true).getStartDate();
        // This file ends at -35 days, where the next one starts, and is deleted; that next one
        // lasts until -2 days and is kept.
        String tooOld = logFile(start, -40 * DAY);
        String old = logFile(start, -35 * DAY);
        String before = logFile(start, -2 * DAY);
        String overlapping = logFile(start, -12 * HOUR);
        // Six hours into the report's day, so this is the newest file, and the -12 hour one before
        // it overlaps the day too.
        String newest = logFile(start, 6 * HOUR);
        try (SampleEAC eac = new SampleEAC(m_dir)) {
            for (String file : new String[] { tooOld, old, before, overlapping, newest }) {
                eac.touch("logserver_output/" + file);
            }
            new ReportGenerationScript("localhost", String.valueOf(eac.m_port), SampleEAC.APP, true).run();
        }

        String day = new SimpleDateFormat("yyyy_MM_dd").format(start);
        Path daily = m_dir.resolve("webstudio/reports/daily");
        String report = Files.readString(daily.resolve(day + ".xml"));
        // Splitting on the tag gives one more piece than there are tags, so this requires exactly
        // two logFile entries.
        assertEquals(2, report.split("<logFile>").length - 1, report);
        assertTrue(report.contains(overlapping) && report.contains(newest), report);
        assertTrue(Files.isDirectory(daily.resolve(day)));
        assertFalse(Files.exists(m_dir.resolve("logserver_output/" + tooOld)));
        assertTrue(Files.exists(m_dir.resolve("logserver_output/" + old)));
    }

    @Test
    void failsWithoutLogFilesAndReleasesItsLock()
        throws Exception
    {
        try (SampleEAC eac = new SampleEAC(m_dir)) {
            // a second run would end the process if the first had kept the lock
            for (int run = 0; run < 2; run++) {
                ReportGenerationScript script = new ReportGenerationScript("localhost", String.valueOf(eac.m_port),
                                                                           SampleEAC.APP, true);
                // A new script object is made on each pass, so nothing held in the script itself
                // carries over to the second run.
                assertEquals("No log files found for date range.",
                             assertThrows(EACScriptException.class, script::run).getMessage());
            }
        }
    }

    private static String logFile(Date start, long offset) {
        return "sample." + new SimpleDateFormat("yyyy_MM_dd.HH_mm_ss").format(new Date(start.getTime() + offset));
    }
}
