/*
 * Stands in for the EAC client: the fault that the EAC answers a call with.
 */
package com.midadex.eac.client;

/**
 * A fault answered by the EAC, carrying the reason it gave.
 */
public class EACFault
    extends Exception
{
    private String m_faultReason;

    public EACFault(String faultReason) {
        super(faultReason);
        m_faultReason = faultReason;
    }

    public String getFaultReason() {
        return m_faultReason;
    }
}
