/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

public enum TerminationType {
    SCHEDULE_END_TIME, ALL_ENDPOINT_LEFT;
}
