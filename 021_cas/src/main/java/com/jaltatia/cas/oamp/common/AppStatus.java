/*
 * Run states an application can be in: partly started, running, stopped, or unknown.
 */
package com.jaltatia.cas.oamp.common;

public enum AppStatus {
    PARTIAL_START,
    RUNNING,
    STOPPED,
    UNKNOWN
}
