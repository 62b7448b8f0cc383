/*
 * Registers every certificate file the SecurityGateway instance reports with the given
 * file-transfer service. Each map key is used as the transfer identifier and its value as the file
 * path. The private constructor limits the class to its single static method.
 */
package com.jaltatia.cas.security.utils;

import java.util.Map;

import com.jaltatia.cas.filetransfer.service.FileTransferRegistration;
import com.jaltatia.cas.filetransfer.service.FileTransferService;
import com.jaltatia.cas.security.keystore.SecurityGateway;

/**
 * Lets this node accept the certificate store files another node pushes after a change: each store
 * file is registered under its file-transfer identifier.
 */
public final class FileTransfer {

    private FileTransfer() {
    }

    public static void registerCertificateFileTransfers(FileTransferService fileTransferService) {
        for (Map.Entry<String, String> file : SecurityGateway.getInstance().getAllCertificateFiles().entrySet()) {
            fileTransferService.registerFileTransfer(new FileTransferRegistration(file.getKey(), file.getValue()));
        }
    }
}
