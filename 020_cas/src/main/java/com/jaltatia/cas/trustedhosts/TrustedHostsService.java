/*
 * Read-only source of the trusted host set; a failed read throws the checked exception below.
 */
package com.jaltatia.cas.trustedhosts;

import java.util.Set;

/**
 * The hosts whose client certificate alone authenticates them as servers.
 */
public interface TrustedHostsService {

    Set<HostDataObject> getAllHosts() throws TrustedHostsServiceException;
}
