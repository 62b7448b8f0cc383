/*
 * Creates a single process-wide instance lazily with double-checked locking. It takes the iView
 * proxy from IViewXMLProxyAPIImpl.getInstance() and builds an OrganizationLookupService on that
 * same proxy, so both getters always hand out objects tied to one proxy.
 */
package com.jaltatia.cas.auth.factory;

import com.jaltatia.cas.auth.service.OrganizationLookupService;
import com.jaltatia.iview.service.IViewXMLProxyAPI;
import com.jaltatia.iview.service.IViewXMLProxyAPIImpl;
import com.radvision.iview.xmlservice.client.exception.IViewException;

/**
 * Holds the iView XML API proxy shared by the CAS iView authentication and the ACS iView services,
 * and the organization lookup made on it. Built once, on first use.
 */
public final class IViewAuthenticatorFactory {

    /**
     * Volatile so a thread that sees it non-null without taking the lock also sees the fully
     * constructed instance.
     */
    private static volatile IViewAuthenticatorFactory factory;

    private final IViewXMLProxyAPI iViewXMLProxyAPI;
    private final OrganizationLookupService organizationLookupService;

    private IViewAuthenticatorFactory(IViewXMLProxyAPI iViewXMLProxyAPI) {
        this.iViewXMLProxyAPI = iViewXMLProxyAPI;
        this.organizationLookupService = new OrganizationLookupService(iViewXMLProxyAPI);
    }

    public static IViewAuthenticatorFactory getFactory() {
        if (factory == null) {
            synchronized (IViewAuthenticatorFactory.class) {
                if (factory == null) {
                    try {
                        factory = new IViewAuthenticatorFactory(IViewXMLProxyAPIImpl.getInstance());
                    } catch (IViewException e) {
                        // The field stays null when the proxy cannot be obtained, so the next
                        // getFactory call tries again.
                        throw new IllegalStateException("Unable to get the iView proxy", e);
                    }
                }
            }
        }
        return factory;
    }

    public IViewXMLProxyAPI getiViewXMLProxyAPI() {
        return iViewXMLProxyAPI;
    }

    public OrganizationLookupService getOrganizationLookupService() {
        return organizationLookupService;
    }
}
