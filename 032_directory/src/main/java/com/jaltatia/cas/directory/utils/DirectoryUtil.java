/*
 * Builds picture etags of the form userid, an optional colon and contactId, then "_Picture_" and a
 * counter. The counter is one more than the last part of a previous etag, or 1 when there is none
 * or it cannot be read.
 */
package com.jaltatia.cas.directory.utils;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import org.apache.commons.lang.StringUtils;

/**
 * Directory utility class
 */
public final class DirectoryUtil {
    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryUtil.class.getName());

    private static final String PICTURE_TAG = "Picture";

    private static final String UNDERSCORE_CONN = "_";

    private static final String COLON = ":";

    /**
     * A readable existing etag splits into exactly this many underscore-separated parts.
     */
    private static final int ETAG_LENGTH = 3;

    private DirectoryUtil() {

    }

    /**
     * create Etag
     * 
     * @param userid
     * @param contactId
     * @param existingEtag
     * @return etag
     */
    public static String createEtag(final String userid, final String contactId, final String existingEtag) {
        LOGGER.logBuilderFiner(new Object[] { "createEtag:: userId:", userid, ", contactId:", contactId, ", existing eTag", existingEtag });

        // No etag can be built without a user id, so null is returned and the error is logged.
        if (userid == null) {
            LOGGER.error("UserID shouldn't be null for createEtag()");
            return null;
        }
        StringBuilder genEtag = new StringBuilder(userid);
        if (contactId != null) {
            genEtag.append(COLON).append(contactId);
        }

        // Append PICTURE (Constant string)
        genEtag.append(UNDERSCORE_CONN).append(PICTURE_TAG).append(UNDERSCORE_CONN);
        // Stays 1 when there is no existing etag, or when its last part is not a number.
        int counter = 1;
        if (existingEtag != null) {
            // Split it with '_'
            String[] strArr = StringUtils.split(existingEtag, UNDERSCORE_CONN);
            LOGGER.logBuilderFiner(new Object[] { "createEtag::strArr.length ", strArr.length });
            // For example, "u1:c1_Picture_4" splits into 3 parts, so the counter becomes 5 and the
            // result is "u1:c1_Picture_5". A user id that contains an underscore gives more parts,
            // so the counter resets to 1.
            if (strArr.length == ETAG_LENGTH && strArr[ETAG_LENGTH - 1] != null) {
                LOGGER.logBuilderFiner(new Object[] { "createEtag::strArr[ETAG_LENGTH -1 ] ", strArr[ETAG_LENGTH - 1] });
                try {
                    counter = Integer.parseInt(strArr[ETAG_LENGTH - 1]) + 1;
                }
                catch (NumberFormatException ne) {
                    LOGGER.error("Execption in finding etag counter", ne);
                }
            }
            else {
                LOGGER.error("Invalid Existing Etag resetting it to original " + existingEtag);
            }
        }
        genEtag.append(counter);

        LOGGER.logBuilderFine(new Object[] { "Returned etag is ", genEtag.toString() });
        return genEtag.toString();
    }

}
