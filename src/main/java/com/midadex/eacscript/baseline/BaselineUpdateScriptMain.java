/*
 * Reads EAC_HOST, EAC_PORT and EAC_APP from the environment, runs one baseline update, and if
 * there is a usage or script error prints it and exits with status 1.
 */
package com.midadex.eacscript.baseline;

import com.midadex.eacscript.EACScriptException;
import com.midadex.eacscript.UsageException;

public class BaselineUpdateScriptMain {

    public static void main(String[] args) {

        try {
            // Get the EAC host
            String host = System.getenv("EAC_HOST");
            if (host == null) {
                throw new UsageException("Cannot execute script. EAC_HOST is not defined in your environment.");
            }

            // Get the EAC port
            String port = System.getenv("EAC_PORT");
            // Integer.parseInt throws NumberFormatException both when the variable is missing
            // (null) and for text like "80a", so both cases give the same usage error.
            int i_port = -1;
            try {
                i_port = Integer.parseInt(port);
            } catch (Exception e) {
                throw new UsageException("Cannot execute script. EAC_PORT must be defined in your environment as a valid integer.");
            }

            // Get the EAC app
            String app = System.getenv("EAC_APP");
            if (app == null) {
                throw new UsageException("Cannot execute script. EAC_APP is not defined in your environment.");
            }

            // run baseline update
            BaselineUpdateScript script = new BaselineUpdateScript(host, i_port, app);
            // On success main simply returns; no explicit exit call is made.
            script.run();
        } catch (UsageException ue) {
            if (ue.getMessage() != null) {
                System.out.println("  ERROR: " + ue.getMessage());
            } else {
                System.out.println("  Encountered unexpected UsageException.");
            }
            // Both handlers exit with status 1, so a calling shell sees a failure but cannot tell
            // usage errors from run errors by the status alone.
            System.exit(1);
        } catch (EACScriptException ese) {
            if (ese.getMessage() != null) {
                System.out.println("  ERROR: " + ese.getMessage());
            } else {
                System.out.println("  Encountered unexpected EACScriptException.");
            }
            System.exit(1);
        }
    }
}
