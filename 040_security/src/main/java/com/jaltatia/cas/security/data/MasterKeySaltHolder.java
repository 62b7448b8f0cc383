package com.jaltatia.cas.security.data;

/**
 * Data Class to hold master key and its salt value.
 */
public class MasterKeySaltHolder {

    /** The wrapped master key. */
    private String wrappedMasterKey;
    /** The salt value. */
    private String saltValue;

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unset fields print as null; the concatenation never fails on them.
        return "MasterKeySaltHolder [wrappedMasterKey=" + wrappedMasterKey + ", saltValue=" + saltValue + "]";
    }

    /**
     * Gets the wrapped master key.
     * @return the wrappedMasterKey
     */
    public String getWrappedMasterKey() {
        // KeyGeneratorHelper converts this holder to and from the Base64 JSON text that is stored
        // in the master key file.
        return wrappedMasterKey;
    }

    /**
     * Sets the wrapped master key.
     * @param wrappedMasterKey the wrappedMasterKey to set
     */
    public void setWrappedMasterKey(final String wrappedMasterKey) {
        this.wrappedMasterKey = wrappedMasterKey;
    }

    /**
     * Gets the salt value.
     * @return the saltValue
     */
    public String getSaltValue() {
        return saltValue;
    }

    /**
     * Sets the salt value.
     * @param saltValue the saltValue to set
     */
    public void setSaltValue(final String saltValue) {
        this.saltValue = saltValue;
    }
}
