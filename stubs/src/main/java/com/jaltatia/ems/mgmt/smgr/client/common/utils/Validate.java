// Stand-in for System Manager's argument checks (not in any registry).
package com.jaltatia.ems.mgmt.smgr.client.common.utils;

public final class Validate {
    private Validate() {
    }

    public static void notEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("The validated string is empty");
        }
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("The validated object is null");
        }
    }
}
