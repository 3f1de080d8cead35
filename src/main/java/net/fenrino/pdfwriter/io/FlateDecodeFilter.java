/*
 * Deflate-compresses stream data by wrapping the original output in a DeflaterOutputStream, and
 * reports /FlateDecode as its filter name.
 */
package net.fenrino.pdfwriter.io;

import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class FlateDecodeFilter extends Filter {

    @Override
    public void initWrapperStream() {
        wrapperOfOrig = new DeflaterOutputStream(orig);
    }

    @Override
    public String name() {
        return "/FlateDecode";
    }

    /**
     * finish() writes the remaining deflate data without closing orig.
     */
    @Override
    public void close() throws IOException {
        ((DeflaterOutputStream) wrapperOfOrig).finish();
        // A finished deflater stream rejects further writes, so the reference is dropped.
        wrapperOfOrig = null;
    }
}
