/*
 * Passes every write, flush and close straight to the wrapped stream; after each write returns it
 * adds the written length to a running total and hands that total to the listener, so a write that
 * throws is neither counted nor reported.
 */
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an {@link OutputStream}, counting the number of
 * bytes written.
 */
public class CountingOutputStream extends OutputStream {

    private OutputStream orig;
    private TransferProgressListener listener;
    private long count;

    public CountingOutputStream(OutputStream orig, TransferProgressListener listener) {
        this.orig = orig;
        this.listener = listener;
    }

    public void write(int oneByte) throws IOException {
        orig.write(oneByte);
        count++;
        listener.transferred(count);
    }

    public void write(byte[] buffer) throws IOException {
        orig.write(buffer);
        count += buffer.length;
        listener.transferred(count);
    }

    /**
     * The parameter shadows the total field, hence this.count.
     */
    public void write(byte[] buffer, int offset, int count) throws IOException {
        orig.write(buffer, offset, count);
        this.count += count;
        listener.transferred(this.count);
    }

    public void flush() throws IOException {
        orig.flush();
    }

    public void close() throws IOException {
        orig.close();
    }
}
