/*
 * Represents a numbered indirect PDF object: writeBytes, inherited, emits "idx gen obj", the
 * dictionary, any direct content and then "endobj". toString gives the reference form, so idx 3
 * and gen 0 yield "3 0 R".
 */
package net.fenrino.pdfwriter;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;

/**
 * Pdf object contains parameters written in pdf file like pdf dictionary.
 * This class containes also direct comntent without any parametes.
 */
public class PdfObject extends PdfEntryWithParameters {
    public int getIdx() {
        return idx;
    }

    public int getGen() {
        return gen;
    }

    /**
     * idx and gen stay 0 until PdfDocument.addObject numbers the object.
     */
    public PdfObject() {
    }

    public void setGen(int gen) {
        this.gen = gen;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * For objects numbered up front, such as the /Length object PdfDocument creates for a stream.
     */
    public PdfObject(int idx, int gen) {
        this.idx = idx;
        this.gen = gen;
    }

    @Override
    /* writes object header */
    protected void writeHeader(CountingOutputStream out) throws IOException {
        out.write(Integer.toString(idx).getBytes());
        out.write(space);
        out.write(Integer.toString(gen).getBytes());
        out.write(space);
        out.write("obj".getBytes());
        out.write(lf);
    }

    @Override
    /* writes object footer */
    protected void writeFooter(CountingOutputStream out) throws IOException {
        out.write("endobj".getBytes());
        out.write(lf);
    }

    @Override
    /* writes direct object content */
    protected void writeContent(CountingOutputStream out) throws IOException {
        // Without content only the dictionary appears; PdfDocument fills a /Length object's
        // content after its stream is written, before that object's own turn comes.
        if (content != null) {
            PdfUtils.writeSimpleObject(content, out, 0);
            out.write(lf);
        }
    }

    public void setContent(Object content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return idx + " " + gen + " R";
    }

    private int idx;
    private int gen;
    protected Object content;
}
