/*
 * Stands in for the EAC client: how a report breaks its period down.
 */
package com.midadex.eac.client;

public enum TimeSeriesType {
    Hourly, Daily
}
