/*
 * Immutable input to CSRManagerImpl.createCSR: the alias the new key is stored under, the subject
 * fields, the alternative names, the RSA key length and the signature algorithm. Only the
 * alternative names are normalised; every other field is kept as given. createCSR rejects a blank
 * alias, skips blank subject fields, and dereferences the key length and the algorithm.
 */
package com.jaltatia.cas.security.keystore.dto;

import java.util.ArrayList;
import java.util.List;

import com.jaltatia.cas.common.Pair;

/**
 * What a new certificate signing request asks for: the alias its key is kept under, the subject
 * fields, the subject alternative names (GeneralName tag number and value) and the key.
 */
public class CSRDetails {

    private final String alias;
    private final String commonName;
    private final String organizationalUnit;
    private final String organization;
    private final String locality;
    private final String state;
    private final String country;
    /**
     * Each pair is a GeneralName tag number (left) and its value (right); createCSR turns them
     * into the subjectAlternativeName extension.
     */
    private final List<Pair<Integer, String>> alternativeNames;
    private final KeyLength keyLength;
    private final SignatureAlgorithm algorithm;

    public CSRDetails(String alias, String commonName, String organizationalUnit, String organization, String locality,
            String state, String country, List<Pair<Integer, String>> alternativeNames, KeyLength keyLength,
            SignatureAlgorithm algorithm) {
        this.alias = alias;
        this.commonName = commonName;
        this.organizationalUnit = organizationalUnit;
        this.organization = organization;
        this.locality = locality;
        this.state = state;
        this.country = country;
        // A null list becomes an empty one, which createCSR reads as "no alternative names" and so
        // adds no extension request. A list that is given is kept, not copied, so later changes by
        // the caller show through.
        this.alternativeNames = alternativeNames == null ? new ArrayList<>() : alternativeNames;
        this.keyLength = keyLength;
        this.algorithm = algorithm;
    }

    public String getAlias() {
        return alias;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public String getOrganization() {
        return organization;
    }

    public String getLocality() {
        return locality;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public List<Pair<Integer, String>> getAlternativeNames() {
        return alternativeNames;
    }

    public KeyLength getKeyLength() {
        return keyLength;
    }

    public SignatureAlgorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * Covers every field; the object holds only request parameters, no key material.
     */
    @Override
    public String toString() {
        return "CSRDetails [alias=" + alias + ", commonName=" + commonName + ", organizationalUnit=" + organizationalUnit
                + ", organization=" + organization + ", locality=" + locality + ", state=" + state + ", country="
                + country + ", alternativeNames=" + alternativeNames + ", keyLength=" + keyLength + ", algorithm="
                + algorithm + "]";
    }
}
