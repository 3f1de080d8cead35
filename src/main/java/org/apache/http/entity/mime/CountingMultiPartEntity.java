/*
 * Wraps the stream passed to writeTo in a CountingOutputStream bound to the listener. The parent
 * multipart encoder then writes through it, and every byte it sends is reported.
 */
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link MultipartEntity} that reports the bytes written to a {@link TransferProgressListener},
 * which may cancel the upload by throwing.
 */
public class CountingMultiPartEntity extends MultipartEntity {

    private final TransferProgressListener listener;

    public CountingMultiPartEntity(TransferProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
