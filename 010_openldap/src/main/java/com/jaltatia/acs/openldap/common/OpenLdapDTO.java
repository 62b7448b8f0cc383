/*
 * Holds one user's directory fields taken from a CSV row. The constructor turns an empty phone or
 * department into null and a null given or last name into an empty string. It also copies the
 * image bytes and works out their Base64 text once. The getters return the stored values, and the
 * image getter returns a new copy on each call, so no caller shares the held array.
 */
package com.jaltatia.acs.openldap.common;

import com.jaltatia.cas.common.CommonUtils;

import java.util.Arrays;
import java.util.Base64;

/**
 * Data bean for open ldap.
 *
 */

public class OpenLdapDTO {

    private final  String email;
    private final  String telephoneNumber;
    private final  String givenName;
    private final  String lastName;
    private final  String uid;
    private final  byte[] image;
    private final  String encodedImage;
    private final String department;

    public OpenLdapDTO(final String email,
                       final String telephoneNumber,
                       final String givenName,
                       final String lastName,
                       final String uid,
                       final String department,
                       final String imageFilePath,
                       final byte[] image) {
        this.email = email;
        this.telephoneNumber = (CommonUtils.isStringNullOrEmpty(telephoneNumber)) ? null : telephoneNumber;
        this.givenName = (givenName == null) ? "" : givenName;
        this.lastName = (lastName == null) ? "" : lastName;
        this.uid = uid;
        this.department = CommonUtils.isStringNullOrEmpty(department) ? null: department;
        // The array is copied so later changes to the caller's array cannot reach this object;
        // encodedImage is built from the same bytes, so getEncodedImage never has to encode again.
        this.image = (image == null) ? null : Arrays.copyOf(image, image.length);
        this.encodedImage = (image != null) ? Base64.getEncoder().encodeToString(image) : null;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public String getGivenName() {
        return givenName;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public String getUid() {
        return uid;
    }

    /**
     * A null image stays null; any other image is copied again here, so changing the returned
     * array leaves the held bytes and encodedImage unchanged.
     */
    public byte[] getImage() {
        return (image == null) ? null : Arrays.copyOf(image, image.length);
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public String getDepartment() {
        return department;
    }

}
