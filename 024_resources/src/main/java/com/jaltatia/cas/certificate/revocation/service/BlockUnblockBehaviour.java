/*
 * Callbacks that CertRevocationTLSWayCheck.verify calls once per round: one with the revoked
 * servers to block, one with the passing servers to unblock. Neither list is ever empty.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.common.dto.ServerConnectionDetails;

import java.util.List;

/**
 * What to do with the connections to servers whose certificate is revoked: block them, and
 * unblock them once their certificates pass again.
 */
public interface BlockUnblockBehaviour {

    void blockServer(List<ServerConnectionDetails> serverConnectionDetList);

    void unBlockServer(List<ServerConnectionDetails> serverConnectionDetList);
}
