package com.jaltatia.cas.usersync.common;

import com.jaltatia.cas.directory.DirectoryResults;

public class DirectoryResultsWithDirID {

    /**
     * The ID of the directory corresponding to results
     */
    String dirID;

    DirectoryResults directoryResults;

    /**
     * @return The ID of the directory corresponding to results
     */
    public String getDirID() {
        return dirID;
    }

    /**
     * @return The directory results
     */
    public DirectoryResults getDirectoryResults() {
        return directoryResults;
    }

    /**
     * Constructor. Creates an empty object.
     */
    public DirectoryResultsWithDirID() {
    }

    /**
     * Both arguments are stored as given; either may be null.
     */
    public DirectoryResultsWithDirID(String DirID, DirectoryResults directoryResults) {
        this.dirID = DirID;
        this.directoryResults = directoryResults;
    }

    /**
     *
     * @return True if the results are null or empty. False, otherwise.
     */
    public boolean isEmpty() {
        // A null result set counts as empty, so an object built with the no-argument constructor
        // reports empty; otherwise the wrapped results decide.
        if (directoryResults == null) {
            return true;
        } else {
            return directoryResults.isEmpty();
        }
    }

}
