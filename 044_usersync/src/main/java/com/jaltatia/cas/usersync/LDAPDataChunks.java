package com.jaltatia.cas.usersync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the attribute labels required from LDAP directories and the search status of each directory.
 */
public class LDAPDataChunks {

    /**
     * List of data require for processing the directory data successfully.
     */
    public static final List<String> DATA_REQUIRE = new ArrayList<String>();

    /** The data chunk size to be fetched from Directory server. */
    public static final int BATCH_SIZE = 1000;

    /** The each directory search status. For multithreading. */
    public static final Map<String, Boolean> eachDirectorySearchStatus = new ConcurrentHashMap<String, Boolean>();

    static {
        // Labels are matched against getAttrLabel with List.contains, so a match must be exact,
        // including case.
        DATA_REQUIRE.add("Givenname");
        DATA_REQUIRE.add("Surname");

        DATA_REQUIRE.add("BusinessPhone");
        DATA_REQUIRE.add("BusinessPhone-1");

        DATA_REQUIRE.add("Fax");
        DATA_REQUIRE.add("Fax-1");

        DATA_REQUIRE.add("HomePhone");
        DATA_REQUIRE.add("HomePhone-1");

        DATA_REQUIRE.add("MobilePhone");
        DATA_REQUIRE.add("MobilePhone-1");

        DATA_REQUIRE.add("Pager");
        DATA_REQUIRE.add("Pager-1");

        DATA_REQUIRE.add("EmailAddress");
        DATA_REQUIRE.add("EmailAddress-1");

        DATA_REQUIRE.add("IMHandle");
        DATA_REQUIRE.add("IMHandle-1");

        DATA_REQUIRE.add("SMGRLoginname");
        DATA_REQUIRE.add("PictureURL");
        DATA_REQUIRE.add("Alias");
        DATA_REQUIRE.add("Displayname");

        DATA_REQUIRE.add("ASCIIGivenname");
        DATA_REQUIRE.add("ASCIISurname");

        DATA_REQUIRE.add("Department");
        DATA_REQUIRE.add("City");
    }

    /**
     * Checks if is all directory finished searching. It will be used for multithreading.
     *
     * @return true, if is all directory finished searching
     */
    public static boolean isAllDirectoryFinishedSearching() {
        // An empty status map counts as all finished. Otherwise the result is false as soon as any
        // directory is false.
        boolean flag = true;
        synchronized (eachDirectorySearchStatus) {
            Collection<Boolean> listOfStatusOfEachDirectory = eachDirectorySearchStatus.values();

            for (Boolean b : listOfStatusOfEachDirectory) {
                flag = b.booleanValue();
                if (flag == false)
                    break;
            }
            return flag;
        }
    }
}
