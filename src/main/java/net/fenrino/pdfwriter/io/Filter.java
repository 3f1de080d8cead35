/*
 * Base for stream filters: writes go to wrapperOfOrig rather than orig, while count still tallies
 * the bytes handed in before filtering. Subclasses must set wrapperOfOrig in initWrapperStream
 * before the first write and must define close themselves; toString gives the filter name.
 */
package net.fenrino.pdfwriter.io;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Filter extends CountingOutputStream {

    protected OutputStream wrapperOfOrig;

    @Override
    public void write(int oneByte) throws IOException {
        wrapperOfOrig.write(oneByte);
        count++;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        wrapperOfOrig.write(buffer);
        count += buffer.length;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        wrapperOfOrig.write(buffer, offset, count);
        this.count += count;
    }

    @Override
    public void flush() throws IOException {
        wrapperOfOrig.flush();
    }

    @Override
    public abstract void close() throws IOException;

    public abstract void initWrapperStream();

    public abstract String name();

    @Override
    public String toString() {
        return name();
    }
}
