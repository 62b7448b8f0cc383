/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

public enum VideoProfileType {
    AUTO, SD, INTERMEDIATE, HDCP, FULL_HDCP, FULL_HDCP_HIGH_MOTION, DISABLED, CASCADING, FULL_HDCP_SYMMETRIC;
}
