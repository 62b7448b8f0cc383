package com.jaltatia.mgmt.trust.tmclient.service;

import java.io.IOException;

/**
 * Stand-in for the trust management service client factory of System Manager (not available
 * here): opens the settings of a trust management service (see TMServiceQuery).
 */
public class TMServiceQueryFactory
{
    public TMServiceQuery getTMServiceQuery(String serviceName, String location) throws IOException
    {
        return new TMServiceQuery(serviceName, location);
    }
}
