package com.jaltatia.cas.licensing.enums;

/**
 * Licence mode of the product.
 */
public enum LicenseMode {
    /** No licence refresh has completed yet. */
    Unknown,
    /** Licensed. */
    Normal,
    /** Not licensed, within the grace period. */
    Error,
    /** Not licensed and the grace period is over. */
    Restricted
}
