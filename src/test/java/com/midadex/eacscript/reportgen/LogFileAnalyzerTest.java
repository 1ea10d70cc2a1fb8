/*
 * Checks how LogFileAnalyzer chooses log files by the start time in their names, against daily and
 * weekly reports that both end at midnight today. log builds such names at offsets from that
 * midnight. analyzer wraps them as FilePathType, and names turns the FilePath results back into
 * strings for comparison. The expected results treat a file as running from its own start to the
 * next file's start, and they are sorted by start.
 */
package com.midadex.eacscript.reportgen;

import com.midadex.eac.client.FilePathType;
import com.midadex.eacscript.util.FilePath;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogFileAnalyzerTest {

    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private final Report m_daily = new Report(true);
    private final Report m_weekly = new Report(false);
    /** Midnight today, where both reports end. */
    private final long m_end = m_daily.getEndDate().getTime();

    @Test
    void requiredFilesAreThoseWhoseSpanOverlapsTheReport() {
        String[] files = { log(-9 * DAY), log(-8 * DAY), log(-3 * DAY), log(-12 * HOUR), log(HOUR) };
        // listed out of order, as a directory may list them
        LogFileAnalyzer lfa = analyzer(files[3], files[0], files[4], files[2], files[1]);

        // Daily runs from -1 day to 0: the -3 day file lasts until -12 hours, so it overlaps, and
        // the +1 hour file starts after the end.
        assertArrayEquals(new String[] { files[2], files[3] }, names(lfa.getRequiredLogFiles(m_daily)));
        // Weekly starts at -7 days, which the -8 day file reaches because it lasts until -3 days;
        // the -9 day file ends at -8 days.
        assertArrayEquals(new String[] { files[1], files[2], files[3] }, names(lfa.getRequiredLogFiles(m_weekly)));
    }

    @Test
    void rollsUnlessTheNewestFileStartsAfterTheReport() {
        assertTrue(analyzer().shouldRollLogServer(m_daily));
        assertTrue(analyzer(log(-2 * DAY), log(-12 * HOUR)).shouldRollLogServer(m_daily));
        // The newest file starts at +1 hour, after the end at midnight, so the -12 hour file is
        // already closed.
        assertFalse(analyzer(log(-12 * HOUR), log(HOUR)).shouldRollLogServer(m_daily));
    }

    @Test
    void oldFilesAreThoseThatEndedBeforeTheLifespan() {
        LogFileAnalyzer lfa = analyzer(log(-29 * DAY), log(-40 * DAY), log(-31 * DAY), log(-35 * DAY));
        // The -40 and -35 day files end at -35 and -31 days, the -31 day file lasts until -29
        // days, and the -29 day file is newest and still open.
        assertArrayEquals(new String[] { log(-40 * DAY), log(-35 * DAY) }, names(lfa.getOldLogFiles(30, m_daily)));

        // the newest file is still being written
        assertArrayEquals(new String[0], names(analyzer(log(-100 * DAY)).getOldLogFiles(30, m_daily)));
    }

    @Test
    void takesCompressedFilesAndPassesOverOtherNames() {
        // A .gz suffix after the timestamp still yields a usable start time.
        String compressed = log(-12 * HOUR) + ".gz";
        // A plain name and a name with a date but no time are left out rather than rejected.
        LogFileAnalyzer lfa = analyzer("/logs/readme.txt", compressed, "/logs/app.2026_01_01");
        assertArrayEquals(new String[] { compressed }, names(lfa.getRequiredLogFiles(m_daily)));

        // A name of the right form with out-of-range month, day or time fields makes the
        // constructor throw instead of rolling the values over.
        assertThrows(RuntimeException.class, () -> analyzer("/logs/app.2026_13_45.25_61_61"));
    }

    /**
     * @return the name of a log file that starts at the given offset from midnight today
     */
    private String log(long offset) {
        // The same pattern the analyzer reads, year_month_day.hour_minute_second after the
        // application name.
        return "/logs/app." + new SimpleDateFormat("yyyy_MM_dd.HH_mm_ss").format(new Date(m_end + offset));
    }

    private static LogFileAnalyzer analyzer(String... files) {
        return new LogFileAnalyzer(Arrays.stream(files).map(FilePathType::new).toArray(FilePathType[]::new));
    }

    private static String[] names(FilePath[] paths) {
        return Arrays.stream(paths).map(FilePath::toString).toArray(String[]::new);
    }
}
