/*
 * Immutable snapshot of a refresh's outcome. The manager replaces it whole after each refresh.
 */
package com.jaltatia.cas.licensing;

import com.jaltatia.cas.licensing.enums.LicenseMode;
import com.jaltatia.cas.licensing.util.LicenseError;

import java.util.Collections;
import java.util.List;

/**
 * Licence mode and errors after a refresh.
 */
public class LicenseStatus {

    private final LicenseMode mode;
    private final List<LicenseError> errors;

    public LicenseStatus(LicenseMode mode, List<LicenseError> errors) {
        this.mode = mode;
        // unmodifiableList wraps the given list without copying it. The status stays fixed only
        // while the caller leaves that list alone, as refreshLicense does after building it.
        this.errors = Collections.unmodifiableList(errors);
    }

    public LicenseMode getMode() {
        return mode;
    }

    public List<LicenseError> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "LicenseStatus[" + mode + ", " + errors + "]";
    }
}
