/*
 * Stands in for the EAC client: the status of a utility run.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class BatchStatusType implements Serializable {

    private StateType m_state;

    public BatchStatusType(StateType state) {
        m_state = state;
    }

    public StateType getState() {
        return m_state;
    }
}
