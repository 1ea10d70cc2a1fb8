package com.midadex.eacscript;

import com.midadex.eac.client.BatchStatusType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.client.UtilityPort;

import java.rmi.RemoteException;

/**
 * Utility class for waiting on the EAC to perform various operations.
 */
public class WaitFor {

    /**
     * Wait for a utility to succeed.
     *
     * @param port UtilityPort instance
     * @param token handle to the utility being invoked
     * @throws EACFault
     * @throws EACScriptException
     * @throws java.rmi.RemoteException
     */
    public static void utilityNotRunning(UtilityPort port, FullyQualifiedUtilityTokenType token)
        throws EACFault, EACScriptException, RemoteException
    {
        // Polls once a second with no timeout, so a utility that never leaves its running state
        // blocks the caller forever.
        BatchStatusType status;
        while (true) {
            status = port.getStatus(token);
            // Failed is checked before NotRunning, so a failed run raises an exception instead of
            // returning as a success.
            if (status.getState().equals(StateType.Failed)) {
                throw new EACScriptException("Utility invocation " + token.getToken() + " failed.");
            }
            if (status.getState().equals(StateType.NotRunning)) {
                return;
            }

            // sleep for a bit
            try {
                // Interrupts are swallowed and polling continues, so the thread's interrupt status
                // is lost.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Wait for a component to succeed.
     *
     * @param port ComponentControlPort instance
     * @param compID handle to the component being invoked
     * @throws EACFault
     * @throws EACScriptException
     * @throws java.rmi.RemoteException
     */
    public static void componentNotRunning(ComponentControlPort port, FullyQualifiedComponentIDType compID)
        throws EACFault, EACScriptException, RemoteException
    {
        // Polls once a second with no timeout; a component that stays Running or Starting blocks
        // forever.
        StatusType status;
        while (true) {
            status = port.getComponentStatus(compID);
            // Any state other than Failed or NotRunning keeps the loop polling.
            if (status.getState().equals(StateType.Failed)) {
                throw new EACScriptException("Component " + compID.getComponentID() + " has failed.");
            }
            if (status.getState().equals(StateType.NotRunning)) {
                return;
            }

            // sleep for a bit
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
            }
        }
    }
}
