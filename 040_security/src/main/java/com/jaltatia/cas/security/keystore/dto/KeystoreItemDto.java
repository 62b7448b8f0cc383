/*
 * Serializable listing row for one store entry, built by FileCertificateStore.getCertificateList.
 * The summary has null fields when the entry holds no X.509 certificate.
 */
package com.jaltatia.cas.security.keystore.dto;

import java.io.Serializable;

/**
 * One entry of a certificate store: its alias and the summary of its (first) certificate.
 */
public class KeystoreItemDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String alias;
    private CertificateItemDto certificate;

    public KeystoreItemDto() {
    }

    public KeystoreItemDto(String alias, CertificateItemDto certificate) {
        this.alias = alias;
        this.certificate = certificate;
    }

    public String getAlias() {
        return alias;
    }

    public CertificateItemDto getCertificate() {
        return certificate;
    }
}
