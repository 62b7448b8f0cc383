/*
 * A serializable bean that pairs an auth directory's IWA configuration with its authorization
 * parameters. It does no checking, so either field may be null, for example after the no-argument
 * constructor.
 */
package com.jaltatia.cas.directory;

import java.io.Serializable;

/**
 * The settings an auth directory has beyond a search directory: IWA (may be null) and the role
 * settings.
 */
public class AdditionalAuthParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private IWAConfig iwaConfig;
    private DirectoryAuthorizationMiscParams dirAuthMiscParams;

    public AdditionalAuthParams() {
    }

    public AdditionalAuthParams(IWAConfig iwaConfig, DirectoryAuthorizationMiscParams dirAuthMiscParams) {
        this.iwaConfig = iwaConfig;
        this.dirAuthMiscParams = dirAuthMiscParams;
    }

    public IWAConfig getIwaConfig() { return iwaConfig; }
    public void setIwaConfig(IWAConfig iwaConfig) { this.iwaConfig = iwaConfig; }
    public DirectoryAuthorizationMiscParams getDirAuthMiscParams() { return dirAuthMiscParams; }
    public void setDirAuthMiscParams(DirectoryAuthorizationMiscParams p) { this.dirAuthMiscParams = p; }

    @Override
    public String toString() {
        // The output depends on the toString of the two held objects.
        return "AdditionalAuthParams [iwaConfig=" + iwaConfig + ", dirAuthMiscParams=" + dirAuthMiscParams + "]";
    }
}
