package com.jaltatia.cas.security.data;

/**
 * Data Class to hold the holds the information of Global Symmetric Key + Master Key (Wrapped using Global Symmetric
 * Key)
 */
public class KeyHolder {
    /** The global symm key one. */
    private String globalSymmKeyOne;

    /** The global symm key two. */
    private String globalSymmKeyTwo;

    /** The global master key. */
    private String globalMasterKey;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Builds a bracketed listing of all three fields in a fixed order; unset fields appear as
        // the text null rather than causing a failure.
        return "KeyHolder [globalSymmKeyOne=" + globalSymmKeyOne
               + ", globalSymmKeyTwo=" + globalSymmKeyTwo
               + ", globalMasterKey=" + globalMasterKey + "]";
    }

    /**
     * Gets the global symm key one.
     * @return the global symm key one
     */
    public String getGlobalSymmKeyOne() {
        // Returns whatever was last set, or null if the setter was never called.
        return globalSymmKeyOne;
    }

    /**
     * Sets the global symm key one.
     * @param globalSymmKeyOne the new global symm key one
     */
    public void setGlobalSymmKeyOne(final String globalSymmKeyOne) {
        // No validation here: null or empty strings are stored exactly as given, and the same
        // holds for the other two setters.
        this.globalSymmKeyOne = globalSymmKeyOne;
    }

    /**
     * Gets the global symm key two.
     * @return the global symm key two
     */
    public String getGlobalSymmKeyTwo() {
        return globalSymmKeyTwo;
    }

    /**
     * Sets the global symm key two.
     * @param globalSymmKeyTwo the new global symm key two
     */
    public void setGlobalSymmKeyTwo(final String globalSymmKeyTwo) {
        this.globalSymmKeyTwo = globalSymmKeyTwo;
    }

    /**
     * Gets the global master key.
     *
     * @return the global master key
     */
    public String getGlobalMasterKey() {
        return globalMasterKey;
    }

    /**
     * Sets the global master key.
     *
     * @param globalMasterKey the new global master key
     */
    public void setGlobalMasterKey(final String globalMasterKey) {
        this.globalMasterKey = globalMasterKey;
    }
}
