/*
 * POSTs an auto-assign LDAP group with one licence as JSON to SpacesAutoAssignGroupResource for a
 * fresh company id, going through an in-process Jersey handler. It then reads the company's groups
 * back through SpacesAutoAssignGroupDAO and checks their status and licence service type. finally
 * deletes the group by company, DN and server id.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.datalayer.common.SpacesAutoAssignLDAPGrpLicenseInfo;
import com.jaltatia.acs.datalayer.dao.SpacesAutoAssignGroupDAO;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;

/**
 * Registering an auto-assign LDAP group stores the group with the licences sent with it.
 */
public class SpacesAutoAssignGroupResourceTest {

    @Test
    public void registeredGroupKeepsItsLicences() throws Exception {
        // The random company id keeps this group apart from any other stored groups, so get(0) is
        // this test's group.
        String companyId = "comp-" + UUID.randomUUID();
        SpacesAutoAssignGroupDAO dao = SpacesCfgServiceContext.getSpacesAutoAssignGroupDAO();
        // The company's auto-assign page info is stored with false before the request is sent.
        dao.saveAutoAssignPageInfoDelete(companyId, false);
        ApplicationHandler app = new ApplicationHandler(
                new ResourceConfig(SpacesAutoAssignGroupResource.class).register(JacksonFeature.class));
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"), URI.create(
                "http://localhost/admin/resources/spacesautoassign/ldapgrp/spaces/companies/" + companyId + "/groupdn"),
                "POST", null, new MapPropertiesDelegate(), null);
        request.getHeaders().putSingle("Content-Type", MediaType.APPLICATION_JSON);
        // Besides the DN and server id, the body holds an empty language list and one licence.
        // Only service_type is checked; DN and server id must match the delete in finally.
        request.setEntityStream(new ByteArrayInputStream(("{\"ldapgrp_dn\":\"cn=sales,dc=acs,dc=test\",\"ldapserver_id\":\"ldap1\",\"languages\":[],"
                + "\"licenses\":[{\"product_type_id\":\"p1\",\"product_type\":\"spaces\",\"service_type\":\"zangspaces_business\"}]}")
                .getBytes(StandardCharsets.UTF_8)));
        try {
            // The status is checked inside try, so cleanup runs even when the POST fails.
            assertEquals(200, app.apply(request).get().getStatus());
            SpacesAutoAssignLDAPGrpLicenseInfo group = dao.getAutoAssignLdapGroupsLicense(companyId).get(0);
            // A newly stored group is kept as TO_BE_REGISTERED, not yet registered.
            assertEquals("TO_BE_REGISTERED", group.getStatus());
            assertEquals("zangspaces_business", group.getLdapGrpLicenseInfo().get(0).getServiceType());
        } finally {
            dao.deleteLDAPGrpAndLicenseDet(companyId, "cn=sales,dc=acs,dc=test", "ldap1");
        }
    }
}
