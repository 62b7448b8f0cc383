/*
 * Wraps GetOrganization requests on the iView XML proxy. Both public lookups go through send,
 * which casts the reply and turns a proxy failure or an unexpected reply type into
 * IllegalStateException. A request with a member id asks for one organization, and one without it
 * asks for all.
 */
package com.jaltatia.cas.auth.service;

import java.util.List;

import com.jaltatia.iview.service.IViewXMLProxyAPI;
import com.radvision.icm.xmlapi.extensions.bindings.GetOrganizationRequestElement;
import com.radvision.icm.xmlapi.extensions.bindings.GetOrganizationResponseElement;
import com.radvision.icm.xmlapi.extensions.bindings.OrganizationType;
import com.radvision.iview.xmlservice.client.exception.IViewException;

/**
 * Looks up iView organizations (member ids and their language and dial-in settings) through the
 * iView XML API. A failed request is thrown as an unchecked IllegalStateException, which the callers
 * catch as RuntimeException.
 */
public class OrganizationLookupService {

    private final IViewXMLProxyAPI iViewXMLProxyAPI;

    public OrganizationLookupService(IViewXMLProxyAPI iViewXMLProxyAPI) {
        this.iViewXMLProxyAPI = iViewXMLProxyAPI;
    }

    /**
     * @return the organization with this member id, or null when iView knows none
     */
    public OrganizationType getOrganizationByID(String memberId) {
        GetOrganizationRequestElement request = new GetOrganizationRequestElement();
        request.setMemberId(memberId);
        List<OrganizationType> organizations = send(request);
        // When the reply lists several organizations, only the first is returned.
        return organizations.isEmpty() ? null : organizations.get(0);
    }

    public List<OrganizationType> getAllOrganizations() {
        // The request carries no member id, and the result is the proxy's list as is.
        return send(new GetOrganizationRequestElement());
    }

    private List<OrganizationType> send(GetOrganizationRequestElement request) {
        try {
            return ((GetOrganizationResponseElement) iViewXMLProxyAPI.sendRequest(request)).getOrganizations();
        } catch (IViewException | ClassCastException e) {
            throw new IllegalStateException("iView organization lookup failed for member id " + request.getMemberId(), e);
        }
    }
}
