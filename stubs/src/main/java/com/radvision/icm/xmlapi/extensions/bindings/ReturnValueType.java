/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers; only the constant they name.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

public enum ReturnValueType {
    OK("OK");

    private final String value;

    ReturnValueType(String value) {
        this.value = value;
    }

    /** The text iView puts in a response's ReturnValue. */
    public String value() {
        return value;
    }
}
