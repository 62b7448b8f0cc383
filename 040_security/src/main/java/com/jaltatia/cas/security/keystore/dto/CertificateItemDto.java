/*
 * Serializable summary of one X.509 certificate: the subject and issuer distinguished names plus
 * the validity dates, filled by FileCertificateStore.toItem.
 */
package com.jaltatia.cas.security.keystore.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Summary of one certificate as listed to administrators: subject, issuer and validity.
 */
public class CertificateItemDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private String issuer;
    private Date validFrom;
    private Date validTo;

    /**
     * Leaves every field null; this stands for "no certificate", for example an entry without an
     * X.509 certificate or an interface without one.
     */
    public CertificateItemDto() {
    }

    public CertificateItemDto(String subject, String issuer, Date validFrom, Date validTo) {
        this.subject = subject;
        this.issuer = issuer;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public String getSubject() {
        return subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }
}
