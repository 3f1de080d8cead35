/*
 * Turns rendered bitmaps into GIF frames. Each frame's ARGB pixels are binned, reduced to a
 * palette, mapped to indices and LZW-compressed into 255-byte sub-blocks. The first frame also
 * writes the logical screen descriptor and, when frames is above 1, the looping extension. acc,
 * accBits, blockLen and block hold bit-packing state shared by writeLzw, writeCode and writeByte,
 * and writeLzw resets them for each frame. frames, repeat, delay and the sizes are inherited from
 * AbstractExportJob.
 */
package plasma.graphics.utils.export.jobs;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.JobProgressListener;
import plasma.graphics.utils.RenderUtils;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.common.R;

/**
 * Writes a GIF89a file, animated when more than one frame is set. Each frame gets its own colour
 * table of up to 255 colours, chosen by popularity of 15-bit colours, and index 255 for pixels
 * whose alpha is below half. The call order is start, then addFrame per frame, then finish.
 */
public class AnimatedGifJob extends AbstractExportJob {
    /**
     * The palette holds at most 255 colours at indices 0 to 254, so quantize never gives a colour
     * this index.
     */
    private static final int TRANSPARENT = 255;
    private OutputStream out;
    private boolean needToClose;
    private int frameCount;
    private int acc, accBits, blockLen;
    private byte[] block = new byte[255];

    public AnimatedGifJob() {
        super(R.id.typeGIF);
    }

    @Override
    public boolean start(String fileNameWOExt, String extension) {
        super.start(fileNameWOExt, extension);
        // Only this path sets needToClose, so finish closes the file stream opened here.
        needToClose = true;
        try {
            return start(new FileOutputStream(computeFileName()));
        } catch (IOException e) {
            return false;
        }
    }

    public boolean start(OutputStream os) {
        frameCount = 0;
        // Buffered because headers and LZW output are written a byte at a time.
        out = new BufferedOutputStream(os);
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean finish() {
        try {
            // 0x3B is the GIF trailer that ends the file.
            out.write(0x3B);
            out.flush();
            if (needToClose) {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addFrame(List<AbstractFigure> figures, JobProgressListener progressListener) {
        Bitmap bm = RenderUtils.getScaledDrawingForJob(figures, origWidth, origHeight, width, height, progressListener);
        return addFrame(bm);
    }

    public boolean addFrame(Bitmap bm) {
        try {
            int w = bm.getWidth();
            int h = bm.getHeight();
            // The first frame's size becomes the logical screen size.
            if (frameCount == 0) {
                // logical screen descriptor without a global colour table
                writeShort(w);
                writeShort(h);
                // Packed fields 0 (no global colour table), then background colour index 0 and
                // aspect ratio 0.
                out.write(0);
                out.write(0);
                out.write(0);
                if (frames > 1) {
                    // Application extension NETSCAPE2.0, which viewers use for looping; a repeat
                    // of 0 means loop forever.
                    out.write(new byte[] {0x21, (byte) 0xFF, 11});
                    out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    // A 3-byte sub-block: id 1, then the 16-bit repeat count written next, then a
                    // 0 terminator.
                    out.write(new byte[] {3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
            }
            int[] px = new int[w * h];
            bm.getPixels(px, 0, w, 0, 0, w, h);
            // Always 256 entries to match the table size in the 0x87 field; unused slots stay
            // zero.
            byte[] palette = new byte[256 * 3];
            byte[] indexed = quantize(px, palette);
            // graphic control extension: dispose to background, transparent index, delay in 1/100 s
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 0x09});
            // delay is divided by 10 to get hundredths: 125 gives Math.round(12.5) = 13.
            writeShort(Math.round(delay / 10f));
            out.write(TRANSPARENT);
            // Block terminator of the graphic control extension.
            out.write(0);
            // image descriptor with a local colour table of 256 entries
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(w);
            writeShort(h);
            // 0x87: local colour table present, not interlaced, size field 7, so 2^(7+1) = 256
            // entries.
            out.write(0x87);
            out.write(palette);
            writeLzw(indexed);
            frameCount++;
            return true;
        } catch (Exception e) {
            if (Config.fileLog) {
                FileLog.d("Unable to add", e);
            }
            return false;
        }
    }

    /**
     * Fills palette with the mean colours of the 255 most used 15-bit colours and returns the
     * index of every pixel.
     */
    private byte[] quantize(int[] px, byte[] palette) {
        int[] count = new int[32768];
        long[] sum = new long[32768 * 3];
        for (int p : px) {
            // Pixels under half alpha are left out of the counts; they become index 255 below.
            if ((p >>> 24) < 128) {
                continue;
            }
            // Top 5 bits of each channel, with red in bits 10 to 14, green in 5 to 9 and blue in 0
            // to 4; 0xFFFF8040 gives 31<<10 | 16<<5 | 8 = 32264.
            int bin = ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
            count[bin]++;
            // Channel sums let each bin's colour be the exact mean of its pixels, not the
            // truncated bin value.
            sum[bin * 3] += (p >> 16) & 0xFF;
            sum[bin * 3 + 1] += (p >> 8) & 0xFF;
            sum[bin * 3 + 2] += p & 0xFF;
        }
        int used = 0;
        long[] order = new long[32768];
        for (int bin = 0; bin < 32768; bin++) {
            if (count[bin] > 0) {
                // Count in the high bits and bin in the low 15, so one ascending sort orders bins
                // by use, with ties broken by bin number.
                order[used++] = ((long) count[bin] << 15) | bin;
            }
        }
        Arrays.sort(order, 0, used);
        int colours = Math.min(used, 255);
        for (int i = 0; i < colours; i++) {
            // The most used bins sit at the end of the sort, so palette index i gets the ith most
            // used bin.
            int bin = (int) (order[used - 1 - i] & 0x7FFF);
            for (int c = 0; c < 3; c++) {
                // Mean per channel: a sum of 300 over 2 pixels gives 150.
                palette[i * 3 + c] = (byte) (sum[bin * 3 + c] / count[bin]);
            }
        }
        // Every used bin, including those past the first 255, maps to the palette entry nearest
        // its mean by squared RGB distance; an exact match ends the search early.
        int[] map = new int[32768];
        for (int j = 0; j < used; j++) {
            int bin = (int) (order[j] & 0x7FFF);
            int best = 0, bestDist = Integer.MAX_VALUE;
            for (int i = 0; i < colours && bestDist > 0; i++) {
                int dist = 0;
                for (int c = 0; c < 3; c++) {
                    int d = (int) (sum[bin * 3 + c] / count[bin]) - (palette[i * 3 + c] & 0xFF);
                    dist += d * d;
                }
                if (dist < bestDist) {
                    bestDist = dist;
                    best = i;
                }
            }
            map[bin] = best;
        }
        byte[] indexed = new byte[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // If every pixel is transparent, used is 0 and each index becomes 255.
            indexed[i] = (byte) ((p >>> 24) < 128 ? TRANSPARENT
                    : map[((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F)]);
        }
        return indexed;
    }

    /**
     * GIF LZW with 8-bit symbols: clear code 256, end code 257, codes of 9 to 12 bits, cleared
     * when the table is full. table maps prefix code and next symbol to the code of the string.
     */
    private void writeLzw(byte[] data) throws IOException {
        // Lookup indexed by prefix << 8 | symbol; 0 means absent, which works because stored
        // string codes start at 258.
        int[] table = new int[4096 << 8];
        // Records which slot each code filled, so a clear resets only those slots.
        int[] keys = new int[4096];
        int next = 258, size = 9;
        acc = 0;
        accBits = 0;
        blockLen = 0;
        // Minimum code size 8, for 8-bit indices.
        out.write(8);
        writeCode(256, size);
        int prefix = data[0] & 0xFF;
        for (int i = 1; i < data.length; i++) {
            int symbol = data[i] & 0xFF;
            int key = (prefix << 8) | symbol;
            // The current string plus symbol is already in the table, so it keeps growing.
            if (table[key] != 0) {
                prefix = table[key];
                continue;
            }
            writeCode(prefix, size);
            if (next < 4096) {
                table[key] = next;
                keys[next] = key;
                // The width grows when next reaches 2^size: assigning code 512 moves from 9 to 10
                // bits. next stops below 4096, so size peaks at 12.
                if (next == 1 << size) {
                    size++;
                }
                next++;
            } else {
                // Table full: a clear code goes out at 12 bits, and the dictionary restarts at 258
                // with 9-bit codes.
                writeCode(256, size);
                for (int j = 258; j < 4096; j++) {
                    table[keys[j]] = 0;
                }
                next = 258;
                size = 9;
            }
            // The new string starts from the symbol that did not match.
            prefix = symbol;
        }
        writeCode(prefix, size);
        // Same width step as in the loop, capped at 12, before the end code is sent.
        if (next == 1 << size && size < 12) {
            size++;
        }
        writeCode(257, size);
        // Pads the last partial byte with zero bits.
        if (accBits > 0) {
            writeByte(acc);
        }
        // Flushes the last sub-block, which is shorter than 255 bytes.
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
        }
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed least significant bit first: a 9-bit 256 with an empty accumulator
        // writes byte 0x00 and leaves 1 bit.
        acc |= code << accBits;
        accBits += size;
        while (accBits >= 8) {
            writeByte(acc & 0xFF);
            acc >>>= 8;
            accBits -= 8;
        }
    }

    /**
     * Image data goes out in sub-blocks of at most 255 bytes, each led by its length.
     */
    private void writeByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            out.write(255);
            out.write(block);
            blockLen = 0;
        }
    }

    /**
     * Little-endian, as GIF requires: 300 is written as 0x2C, then 0x01.
     */
    private void writeShort(int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }
}
