/*
 * Base for image streams: it keeps the pixel width and height, both 0 until set, and leaves the
 * colour space name and the bytes to subclasses.
 */
package net.fenrino.pdfwriter.img;

import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.StreamData;

/**
 * Image XObject data; ImageManager writes its size and colour space into the image dictionary.
 */
public abstract class ImageStreamData implements StreamData {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public abstract String colorSpace();

    @Override
    public long getEstimatedLength() {
        // Always -1; no estimate is derived from width and height.
        return -1;
    }

    @Override
    public void setOwnerDocument(PdfDocument doc) {
    }
}
