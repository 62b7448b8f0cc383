/*
 * Pairs a network interface with the summary of the certificate it presents, for display.
 */
package com.jaltatia.cas.security.keystore.dto;

import java.io.Serializable;

import com.jaltatia.cas.security.keystore.Component;

/**
 * A network interface with the summary of the certificate it presents (empty fields when it has
 * none).
 */
public class DisplayInterfaceItemDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Component interfaceName;
    private CertificateItemDto certificateItem;

    public DisplayInterfaceItemDto() {
    }

    public DisplayInterfaceItemDto(Component component, CertificateItemDto certificateItem) {
        this.interfaceName = component;
        // A null summary is replaced by an empty CertificateItemDto, so an object built this way
        // yields null fields rather than a null item.
        this.certificateItem = certificateItem == null ? new CertificateItemDto() : certificateItem;
    }

    public Component getInterfaceName() {
        return interfaceName;
    }

    public CertificateItemDto getCertificateItem() {
        return certificateItem;
    }
}
