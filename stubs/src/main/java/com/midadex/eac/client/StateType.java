/*
 * Stands in for the EAC client: the states of a component or utility.
 */
package com.midadex.eac.client;

public enum StateType {
    Running, Starting, NotRunning, Failed
}
