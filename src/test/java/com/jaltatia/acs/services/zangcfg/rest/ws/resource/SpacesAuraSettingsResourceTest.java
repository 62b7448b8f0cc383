/*
 * Seeds the zang configuration, a successful aura sync record, source "gw-1" and three user
 * setting changes through the DAOs from SpacesCfgServiceContext. It then GETs
 * SpacesAuraSettingsResource with the first change's time UUID as cursor. The page must hold the
 * other two changes in save order with no next page. All aura information and the zang
 * configuration are wiped before the test and again in finally.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.datalayer.common.SpacesAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesLDAPSettings;
import com.jaltatia.acs.datalayer.common.SpacesUpdatedUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserSettings;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.SpacesAuraSettingsDAO;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUserAuraSettingsDTO;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUsersAuraSettingsResDTO;

/**
 * A source that already read the Aura settings asks for the changes after the last one it saw: it
 * gets only the later changes, from Cassandra, in time order.
 */
public class SpacesAuraSettingsResourceTest {

    @Test
    public void subsequentRequestGetsTheLaterChangesOnly() throws Exception {
        ZangConfigDAO config = SpacesCfgServiceContext.getZangConfigDAO();
        SpacesAuraSettingsDAO aura = SpacesCfgServiceContext.getSpacesAuraSettingsDAO();
        // The wipe before seeding leaves only this test's rows, so the expected count of two is
        // exact.
        config.deleteZangConfiguration();
        aura.deleteSpacesAuraInformation();
        try {
            ZangConfiguration company = new ZangConfiguration();
            company.setCompanyId("aura-co");
            company.setCompanyName("Aura Co");
            company.setEnableZangIntegration(true);
            config.save(company);
            SyncTime audit = new SyncTime();
            audit.setSyncType("SpacesAuraSettingsSync");
            audit.setLastSyncStatus(SpacesSyncStatus.SUCCESSFUL.name());
            audit.setLastSyncTime(System.currentTimeMillis());
            // Records the last SpacesAuraSettingsSync as successful at the current time, part of
            // the stored state the request is answered from.
            SpacesCfgServiceContext.getSyncTimeDAO().save(audit);
            // Source "gw-1" of company "aura-co" is the id the request path names.
            aura.updateSpacesAuraSettingsSources("gw-1", "aura-co", null, System.currentTimeMillis());
            aura.updateSpacesASSourceLastSentUUID("gw-1", "aura-co");

            SpacesUserSettings old = settings("u1", "127.0.0.11");
            // The test relies on the three saves getting time UUIDs that increase in call order.
            // This first one is the cursor, so only the UPDATED u1 change and the ADDED u2 change
            // follow it.
            SpacesUpdatedUserAuraSettings first = new SpacesUpdatedUserAuraSettings("aura-co", null, "u1", "u1@example.com",
                    null, old, "ADDED");
            aura.saveUpdatedUserSettingsInfo(first);
            aura.saveUpdatedUserSettingsInfo(new SpacesUpdatedUserAuraSettings("aura-co", null, "u1", "u1@example.com",
                    old, settings("u1", "127.0.0.12"), "UPDATED"));
            aura.saveUpdatedUserSettingsInfo(new SpacesUpdatedUserAuraSettings("aura-co", null, "u2", "u2@example.com",
                    null, settings("u2", "127.0.0.13"), "ADDED"));

            ApplicationHandler app = new ApplicationHandler(
                    new ResourceConfig(SpacesAuraSettingsResource.class).register(JacksonFeature.class));
            // The cursor travels in the last_updated_time_uuid query parameter; Accept selects
            // JSON, which JacksonFeature provides.
            ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/resources/spacesuseraurasettings/details/gw-1?last_updated_time_uuid="
                            + first.getUpdatedTimeUUID()), "GET", null, new MapPropertiesDelegate(), null);
            request.getHeaders().putSingle("Accept", "application/json");
            ContainerResponse response = app.apply(request).get();

            assertEquals(200, response.getStatus());
            // The entity is still the resource's DTO object, because the response is read
            // in-process without serialization.
            SpacesUsersAuraSettingsResDTO page = (SpacesUsersAuraSettingsResDTO) response.getEntity();
            // Both remaining changes fit on one page, so no next page is announced.
            assertFalse(page.isNextPage());
            List<SpacesUserAuraSettingsDTO> changes = page.getData();
            assertEquals(2, changes.size());
            assertEquals("UPDATED", changes.get(0).getStatus());
            assertEquals("127.0.0.11", changes.get(0).getSettingsOld().getAuraSettings().getSettings().get("SIP_CONTROLLER"));
            assertEquals("u2", changes.get(1).getSpacesUserID());
        } finally {
            aura.deleteSpacesAuraInformation();
            config.deleteZangConfiguration();
        }
    }

    /**
     * Wraps an LDAP uid and a one-entry aura map under the key SIP_CONTROLLER, the key the
     * old-settings assertion reads.
     */
    private static SpacesUserSettings settings(String uid, String sipController) {
        return new SpacesUserSettings(new SpacesLDAPSettings(uid),
                new SpacesAuraSettings(Collections.singletonMap("SIP_CONTROLLER", sipController)));
    }
}
