/*
 * Passes every write through to a wrapped stream and adds the number of bytes to a running total,
 * so currentOffset gives the bytes written since creation. Flush and close are passed through as
 * well.
 */
package net.fenrino.pdfwriter.io;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    protected OutputStream orig;

    protected long        count;

    /**
     * Leaves orig null, so setOrigOutputStream must be called before any write or the write throws
     * NullPointerException; close tolerates the null.
     */
    protected CountingOutputStream() {
    }

    public void setOrigOutputStream(OutputStream orig) {
        this.orig = orig;
    }

    public CountingOutputStream(OutputStream orig) {
        this.orig = orig;
    }

    @Override
    public void write(int oneByte) throws IOException {
        orig.write(oneByte);
        count++;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        orig.write(buffer);
        count += buffer.length;
    }

    /**
     * The count parameter shadows the field, hence this.count.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        orig.write(buffer, offset, count);
        this.count += count;
    }

    @Override
    public void flush() throws IOException {
        orig.flush();
    }

    @Override
    public void close() throws IOException {
        if (orig != null) {
            orig.close();
        }
    }

    public long currentOffset() {
        return count;
    }
}
