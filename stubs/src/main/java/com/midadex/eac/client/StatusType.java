/*
 * Stands in for the EAC client: the status of a component.
 */
package com.midadex.eac.client;

import java.io.Serializable;

public class StatusType implements Serializable {

    private StateType m_state;

    public StatusType(StateType state) {
        m_state = state;
    }

    public StateType getState() {
        return m_state;
    }
}
