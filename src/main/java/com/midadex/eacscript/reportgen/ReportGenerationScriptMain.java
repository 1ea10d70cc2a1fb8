package com.midadex.eacscript.reportgen;

import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.UsageException;

/**
 * Main process for running report generation script from the command line.  Usage is:
 *
 * <pre>
 *   com.midadex.eacscript.reportgen.ReportGenerationScriptMain [ daily | weekly ]
 * </pre>
 *
 * The so-called "time range" argument may be "daily" or "weekly".  This indicates that
 * the script is to generate either daily or weekly reports.
 *
 * <p>
 * The script uses three environment variables to determine the application details:</p>
 *
 * <ul>
 *   <li><code>EAC_HOST</code> -- Name or IP of the machine hosting the EAC in which the application
 *                                uses for ITL services.</li>
 *
 *   <li><code>EAC_PORT</code> -- Port number for the EAC defined by <code>$EAC_HOST</code>.  It
 *                                must be a valid integer.</li>
 *
 *   <li><code>EAC_APP</code>  -- Name of the application that the script is executed against.</li>
 * </ul>
 *
 * <p>
 * Set each of the three EAC environment variables so they refer to the EAC that manages
 * the target application, the listening port of that EAC, and the name of that application.</p>
 */
public class ReportGenerationScriptMain
{
  private static final String USAGE = "Usage: " +
      "com.midadex.eacscript.reportgen.ReportGenerationScriptMain [ daily | weekly ]";

  /**
   * Main script launcher.
   *
   * @param args command-line arguments
   */
  public static void main(String[] args)
  {
    // Any failure other than UsageException or EACScriptException is not caught here and
    // propagates out of main.
    try {
      // Command-line argument processing:
      if (args.length != 1) { throw new UsageException("Wrong number of arguments."); }

      // Is the restriction "daily" or "weekly"?
      String timeRangeArg = args[0];
      boolean isDaily;
      // Matching ignores case, so "Daily" or "WEEKLY" are accepted too.
      if (timeRangeArg.equalsIgnoreCase("daily")) {
        isDaily = true;
      }
      else if (timeRangeArg.equalsIgnoreCase("weekly")) {
        isDaily = false;
      }
      else { throw new UsageException("Time range must be 'daily' or 'weekly'"); }

      // Environment variable setup:
      String eacHost = System.getenv("EAC_HOST");
      if (eacHost == null) {
        throw new UsageException("Cannot execute script. EAC_HOST is not defined in your environment.");
      }
      String eacPort = System.getenv("EAC_PORT");
      // Integer.parseInt also rejects null, so an unset EAC_PORT fails here with the same message
      // as a non-numeric one.
      try {
        // The parsed value is discarded; the port is passed on as the original string, so this
        // only validates it.
        Integer.parseInt(eacPort);
      }
      catch (Exception e) {
        throw new UsageException("Cannot execute script. EAC_PORT must be defined in your" +
                                 " environment as a valid integer.");
      }
      String appID = System.getenv("EAC_APP");
      if (appID == null) {
        throw new UsageException("Cannot execute script. EAC_APP is not defined in your environment.");
      }

      // Run the report generation:
      ReportGenerationScript script = new ReportGenerationScript(eacHost, eacPort, appID, isDaily);
      script.run();
    }
    catch (UsageException ue) {
      // The usage text is printed only when the exception carries a message; either way the
      // process exits with status 1.
      if (ue.getMessage() != null) {
        System.out.println("  ERROR: " + ue.getMessage());
        System.out.println(USAGE);
      }
      System.exit(1);
    }
    catch (EACScriptException ese) {
      // Unlike usage errors, EAC failures print no usage line, since the arguments were accepted.
      if (ese.getMessage() != null) {
        System.out.println("  ERROR: " + ese.getMessage());
      }
      System.exit(1);
    }
  }
}
