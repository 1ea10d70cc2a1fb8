/*
 * Checks both command-line mains by starting each in its own java process and reading what it
 * prints. run builds the java command from the test JVM's java.home and class path. It removes the
 * three EAC variables from the inherited environment and sets only those passed in. It then
 * requires exit status 1 and returns stdout and stderr together. environment gives a complete set
 * aimed at a local port with no listener, and without drops one variable from it.
 */
package com.midadex.eacscript;

import com.midadex.eacscript.baseline.BaselineUpdateScriptMain;
import com.midadex.eacscript.reportgen.ReportGenerationScriptMain;
import org.junit.jupiter.api.Test;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each main runs as its own java process, since it ends with System.exit.
 */
class MainsTest {

    private static final String BASELINE = BaselineUpdateScriptMain.class.getName();
    private static final String REPORTS = ReportGenerationScriptMain.class.getName();
    /**
     * The usage line the report main must print on argument mistakes, built from the class name so
     * it follows a rename.
     */
    private static final String USAGE = "Usage: " + REPORTS + " [ daily | weekly ]";

    @Test
    void environmentMistakesAreReported()
        throws Exception
    {
        // Each environment mistake is checked on both mains; "daily" is a valid report argument,
        // so the environment mistake is the only one left to report.
        for (String main : new String[] { BASELINE, REPORTS }) {
            assertError("Cannot execute script. EAC_HOST is not defined in your environment.",
                        run(main, without("EAC_HOST"), "daily"));
            Map<String, String> env = environment();
            // A non-numeric port, with host and application still set.
            env.put("EAC_PORT", "abc");
            assertError("Cannot execute script. EAC_PORT must be defined in your environment as a valid integer.",
                        run(main, env, "daily"));
            assertError("Cannot execute script. EAC_APP is not defined in your environment.",
                        run(main, without("EAC_APP"), "daily"));
        }
    }

    @Test
    void reportArgumentMistakesAreReportedWithTheUsage()
        throws Exception
    {
        // A complete environment but no arguments at all.
        String output = run(REPORTS, environment());
        assertError("Wrong number of arguments.", output);
        assertTrue(output.contains(USAGE), output);
        output = run(REPORTS, environment(), "monthly");
        assertError("Time range must be 'daily' or 'weekly'", output);
        assertTrue(output.contains(USAGE), output);
    }

    @Test
    void anEACThatCannotBeReachedIsReported()
        throws Exception
    {
        // The environment is valid, but the port has no listener, so each main must fail while
        // connecting and still exit with 1.
        String output = run(BASELINE, environment());
        assertTrue(output.contains("  ERROR: Connection to http://localhost:"), output);
        output = run(REPORTS, environment(), "weekly");
        assertTrue(output.contains("  ERROR: Connection to http://localhost:"), output);
        // A connection failure is not an argument mistake, so no usage line may follow it.
        assertFalse(output.contains(USAGE), output);
    }

    private static void assertError(String message, String output) {
        // The full two-space ERROR prefix is matched, so text that only contains the message
        // elsewhere does not pass.
        assertTrue(output.contains("  ERROR: " + message), output);
    }

    /**
     * @return EAC_HOST, EAC_PORT and EAC_APP, with a port on which nothing listens
     */
    private static Map<String, String> environment()
        throws Exception
    {
        Map<String, String> env = new HashMap<String, String>();
        env.put("EAC_HOST", "localhost");
        // freePort closes its probe socket before returning, so nothing listens on this port when
        // the main connects.
        env.put("EAC_PORT", String.valueOf(SampleEAC.freePort()));
        env.put("EAC_APP", SampleEAC.APP);
        return env;
    }

    private static Map<String, String> without(String name)
        throws Exception
    {
        Map<String, String> env = environment();
        env.remove(name);
        return env;
    }

    /**
     * Runs the main with only the given EAC variables set, and checks that it exits with 1.
     *
     * @return what it printed
     */
    private static String run(String main, Map<String, String> env, String... args)
        throws Exception
    {
        // Uses the test JVM's own java executable and class path, so the child finds the main
        // classes and their dependencies.
        List<String> command = new ArrayList<String>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                                             "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        // stderr is merged into stdout, so one read captures every message whichever stream it
        // went to.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Inherited values are removed first, so a variable left out of env is truly undefined in
        // the child.
        builder.environment().keySet().removeAll(List.of("EAC_HOST", "EAC_PORT", "EAC_APP"));
        builder.environment().putAll(env);
        Process process = builder.start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full output
        // pipe.
        String output = new String(process.getInputStream().readAllBytes());
        // The output is the assertion message, so a wrong exit code shows what the main printed.
        assertEquals(1, process.waitFor(), output);
        return output;
    }
}
