/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

/** No caller names a constant; values come from the iView XML API as read. */
public enum DefaultDialModeType {
}
