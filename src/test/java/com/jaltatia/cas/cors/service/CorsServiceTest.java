/*
 * Saves CORS settings through CorsService and reads them back from CorsConfigurationStore in
 * Cassandra. It then has CorsConfigurationObserver render cors-service.conf and tests the origin
 * regex in that file by compiling it and matching it the way nginx does. Each test resets the
 * shared SERVICE row to a disabled, empty configuration in a finally block.
 */
package com.jaltatia.cas.cors.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.jaltatia.cas.cors.audit.CorsConfigurationObserver;
import com.jaltatia.cas.cors.dao.CorsConfigDO;
import com.jaltatia.cas.cors.dao.CorsConfigurationStore;
import com.jaltatia.cas.cors.dao.CorsType;

/** CORS settings saved through the CORS service into Cassandra and written to the nginx file. */
public class CorsServiceTest {

    /** The origin regex of the nginx file's "if ($http_origin ~* ...) {" line, as nginx matches it. */
    private static Pattern originPattern(String nginx) {
        // The regex captures everything between "~* " and the closing ") {", and the assertTrue
        // that carries the file text fails clearly when no such line exists.
        Matcher m = Pattern.compile("if \\(\\$http_origin ~\\* (.*)\\) \\{").matcher(nginx);
        assertTrue(nginx, m.find());
        // nginx's ~* operator is a case-insensitive regex match that does not have to cover the
        // whole string, which is why the pattern uses CASE_INSENSITIVE and the callers use find().
        return Pattern.compile(m.group(1), Pattern.CASE_INSENSITIVE);
    }

    @Test
    public void savedDomainsReachTheNginxFileAndDuplicatesAreRefused() throws Exception {
        CorsConfigurationStore store = new CorsConfigurationStore();
        // The config is saved through the service, with the acting user name, rather than through
        // the store directly, so the service's duplicate check applies.
        CorsService service = CorsServiceFactory.getFactory().getCorsService();
        CorsConfigDO config = new CorsConfigDO(CorsType.SERVICE, true, false,
                "https://a.example.test, https://b.example.test", CorsConfigDO.SameSite.LAX);
        service.saveCorsConfiguration(config, "admin");
        try {
        // The stored row must equal the object that was saved.
        assertEquals(config, store.getCorsConfiguration(CorsType.SERVICE));

        File dir = Files.createTempDirectory("cors").toFile();
        // The observer writes into a fresh temporary directory, so the file read next is the one
        // it just produced.
        CorsConfigurationObserver observer = new CorsConfigurationObserver(store, dir.getPath());
        assertTrue(observer.updateConfiguration());
        String nginx = new String(Files.readAllBytes(new File(dir, "cors-service.conf").toPath()), StandardCharsets.UTF_8);
        Pattern origins = originPattern(nginx);
        assertTrue(nginx, origins.matcher("https://a.example.test").find());
        // An origin with an explicit port must still match.
        assertTrue(nginx, origins.matcher("https://b.example.test:8443").find());
        // The hyphen lookalike must not match, which would fail if the dots in the domain acted as
        // regex wildcards.
        assertFalse(nginx, origins.matcher("https://a-example.test").find());

        try {
            service.saveCorsConfiguration(new CorsConfigDO(CorsType.SERVICE, true, false,
                    "https://c.example.test,https://c.example.test", CorsConfigDO.SameSite.LAX), "admin");
            fail("duplicate origins must be refused");
        } catch (CorsServiceException e) {
            // The refused save must leave the earlier configuration in place.
            assertEquals(config, store.getCorsConfiguration(CorsType.SERVICE));
        }
        } finally {
            store.saveCorsConfiguration(new CorsConfigDO(CorsType.SERVICE, false, false, "", CorsConfigDO.SameSite.NONE));
        }
    }

    @Test
    public void wildcardDomainAdmitsItsSubdomains() throws Exception {
        CorsConfigurationStore store = new CorsConfigurationStore();
        CorsServiceFactory.getFactory().getCorsService().saveCorsConfiguration(new CorsConfigDO(CorsType.SERVICE, true, false,
                "*.c.example.test", CorsConfigDO.SameSite.LAX), "admin");
        try {
            File dir = Files.createTempDirectory("cors").toFile();
            assertTrue(new CorsConfigurationObserver(store, dir.getPath()).updateConfiguration());
            Pattern origins = originPattern(new String(Files.readAllBytes(new File(dir, "cors-service.conf").toPath()),
                    StandardCharsets.UTF_8));
            // The leading wildcard admits a subdomain label but, as the next assertion shows, not
            // a host in which a dot has become a hyphen.
            assertTrue(origins.matcher("https://app.c.example.test").find());
            assertFalse(origins.matcher("https://app.c-example.test").find());
        } finally {
            store.saveCorsConfiguration(new CorsConfigDO(CorsType.SERVICE, false, false, "", CorsConfigDO.SameSite.NONE));
        }
    }
}
