package com.jaltatia.cas.security.keystore;

/**
 * The owner of a certificate store: the whole system, or one network interface of the node.
 */
public enum Component {
    /** The node-wide key store, trust store and CSR store. */
    SYSTEM,
    /** The REST interface used by clients. */
    REST,
    /** The node-to-node interface of the cluster. */
    CLUSTER,
    /** The administration (OA&M) interface. */
    OAM,
    /** The SIP interface. */
    SIP
}
