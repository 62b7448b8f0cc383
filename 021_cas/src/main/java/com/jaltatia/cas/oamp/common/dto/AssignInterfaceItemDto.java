/*
 * Serializable value pairing an interface with a keystore alias. Both are fixed by the
 * two-argument constructor and only read afterwards.
 */
package com.jaltatia.cas.oamp.common.dto;

import com.jaltatia.cas.security.keystore.Component;

import java.io.Serializable;

/**
 * One assignment of a keystore entry (by alias) to an interface.
 */
public class AssignInterfaceItemDto implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Component is the keystore interface enumeration; null is left as null, since the constructor
     * does no check.
     */
    private Component interfaceName;
    private String keystoreAlias;

    /**
     * For GWT-RPC serialization.
     */
    public AssignInterfaceItemDto() {
    }

    public AssignInterfaceItemDto(Component interfaceName, String keystoreAlias) {
        this.interfaceName = interfaceName;
        this.keystoreAlias = keystoreAlias;
    }

    public Component getInterfaceName() {
        return interfaceName;
    }

    public String getKeystoreAlias() {
        return keystoreAlias;
    }
}
