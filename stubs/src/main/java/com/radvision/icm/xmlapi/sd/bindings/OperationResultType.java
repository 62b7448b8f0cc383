/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers; only the constants they name.
 */
package com.radvision.icm.xmlapi.sd.bindings;

public enum OperationResultType {
    OK;
}
