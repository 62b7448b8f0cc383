/*
 * Shared path segments and media type used both by the client's URL builder and by the JAX-RS
 * resource, so both sides agree on /filetransfer/push and multipart/related.
 */
package com.jaltatia.cas.filetransfer.common;

import javax.ws.rs.core.MediaType;

/**
 * Constants related to file transfer service
 */
public class FileTransferConstants {

    public static final String FILE_TRANSFER_PATH = "/filetransfer";

    public static final String PUSH_PATH = "/push";

    public static final MediaType MULTIPART_RELATED_TYPE = new MediaType("multipart", "related");
    public static final String MULTIPART_RELATED = "multipart/related";

    private FileTransferConstants() {
    }
}
