package net.fenrino.pdfwriter;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;

/**
 * Each element presented in document is written as pdf string. The created
 * class can be written as pdf object only using {@link PdfDocument}
 */
public interface PdfElement extends PdfConstants {
    /**
     * Write object to output stream (without close). Implement this
     * interface and add objects to document for increasing poosibipities
     * of program
     *
     * @param out output stream
     * @throws IOException if io exception hapened
     */
    void writeBytes(CountingOutputStream out) throws IOException;
}
