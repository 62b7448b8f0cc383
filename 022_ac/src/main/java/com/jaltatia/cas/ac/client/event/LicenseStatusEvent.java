/*
 * GWT bus event carrying the server's new licence mode as a SharedConstants.LicenseServerMode
 * value. It reaches handlers registered under TYPE through onLicenseStatusChanged.
 */
package com.jaltatia.cas.ac.client.event;

import com.jaltatia.cas.ac.common.SharedConstants;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Reports the licence mode the server now runs in.
 */
public class LicenseStatusEvent extends GwtEvent<LicenseStatusEventHandler> {
    public static final Type<LicenseStatusEventHandler> TYPE = new Type<LicenseStatusEventHandler>();
    private final SharedConstants.LicenseServerMode mode;

    /**
     * The mode is stored as given; null is not rejected here.
     */
    public LicenseStatusEvent(final SharedConstants.LicenseServerMode mode) {
        this.mode = mode;
    }

    public SharedConstants.LicenseServerMode getMode() {
        return mode;
    }

    @Override
    public Type<LicenseStatusEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final LicenseStatusEventHandler handler) {
        handler.onLicenseStatusChanged(this);
    }
}
