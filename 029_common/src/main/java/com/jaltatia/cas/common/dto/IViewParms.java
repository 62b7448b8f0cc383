package com.jaltatia.cas.common.dto;

/**
 * 
 * Keys of the iView report parameters
 */
public enum IViewParms {
    /**
     * Renaming a constant changes its name(), and so any key built from it.
     */
    IVIEW_VERSION,
    IVIEW_ADDRESS,
    IS_SECURED,
    PORT_NUMBER,
    SCOPIA_SYNC_INTERVAL
}
