package com.jaltatia.cas.common;

/**
 * Valid deployment types.
 */
public enum DeploymentType {
    /* Deployment types */
    CONF, TE_CONF, TE;
}
