/*
 * Streams an image as raw rows: it asks a subclass for one pixel's samples at a time and packs
 * them into a row buffer that is written once per row.
 */
package net.fenrino.pdfwriter.img;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;

/**
 * Uncompressed 8-bit samples, row 0 first; subclasses fill one pixel at a time in setColor.
 */
public abstract class ImagePlainStreamData extends ImageStreamData {

    public abstract void setColor(byte[] color, int x, int y);

    protected abstract byte[] colorBuffer();

    @Override
    public void writeBytes(CountingOutputStream out) throws IOException {
        // The buffer's length sets the samples per pixel for the whole image.
        byte[] color = colorBuffer();
        // Row length is width times samples per pixel, so 100 pixels of 3-byte colour take 300
        // bytes; the same buffer serves every row.
        byte[] row = new byte[getWidth() * color.length];
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                // setColor fills the shared colour buffer in place, so it is copied into the row
                // before the next pixel overwrites it.
                setColor(color, x, y);
                System.arraycopy(color, 0, row, x * color.length, color.length);
            }
            out.write(row);
        }
    }
}
