package net.fenrino.pdfwriter;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;

/**
 * Custom pdf header with version setupped. Use this element
 * as header for pdf document.
 * <p/>
 * By defalt header with version 1.5 contstructs
 */
public class PdfHeader implements PdfElement {
    private int verMajor;
    private int verMinor;

    /**
     * The default writes "%PDF-1.5".
     */
    public PdfHeader() {
        this(1, 5);
    }

    public PdfHeader(int verMajor, int verMinor) {
        this.verMajor = verMajor;
        this.verMinor = verMinor;
    }

    @Override
    public void writeBytes(CountingOutputStream out) throws IOException {
        // The version line is followed by a single LF.
        out.write(("%PDF-" + verMajor + "." + verMinor).getBytes());
        out.write(lf);
    }
}
