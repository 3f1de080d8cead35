/*
 * Collects PDF page content operators for paths, colors, line style, text, images and graphics
 * state as bytes, and hands them to a document as a stream. Content is produced in one of two
 * ways. Between startDraw and stopDraw the operators are buffered in memory and later copied out.
 * If nothing was buffered, writeBytes points the output at the target stream and calls draw, which
 * a subclass overrides. Every public operator method goes through the private write helpers onto
 * the single out field. Text operators must sit between startText and endText, and drawText also
 * needs an earlier setTextFont; either check throws IllegalStateException.
 */
package net.fenrino.pdfwriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import net.fenrino.pdfwriter.font.PdfFont;
import net.fenrino.pdfwriter.io.CountingOutputStream;
import net.fenrino.pdfwriter.opacity.Opacity;
import net.fenrino.pdfwriter.shaders.ShaderUtils;

/**
 * This class wraps system odstream as canvas object.
 */
public class CanvasStreamData implements StreamData {
    /**
     * Non-null only between startDraw and stopDraw, or while writeBytes runs draw; every write
     * helper targets it, so a drawing call outside those windows fails on null.
     */
    private OutputStream out;
    private PdfObject resources;
    /**
     * Tracks an open BT block; startText and endText flip it and the text-only operators test it.
     */
    private boolean textStarted;
    /**
     * Resolved by setTextFont and cleared at each BT and ET, so a font must be set again inside
     * every text block before drawText.
     */
    private PdfFont currentPdfFont;
    private PdfDocument doc;
    /**
     * Bytes captured by stopDraw; when present, writeBytes copies them instead of calling draw.
     */
    private byte[] data;
    private Map<Opacity, String> opacityMap;

    /**
     * PdfDocument.addPage calls this when the page is added; doc must be set before setOpacity or
     * setTextFont run.
     */
    @Override
    public final void setOwnerDocument(PdfDocument doc) {
        resources = doc.getResources();
        this.doc = doc;
    }

    /**
     * Draw elements to {@link #out}.
     */
    public void draw() {
        // Its body throws, so content that is not buffered through startDraw and stopDraw needs a
        // subclass that overrides this and writes operators to out.
        throw new UnsupportedOperationException("Override onDraw for asynchronous drawing");
    }

    /*
     * Start drawing stream
     */
    public final void startDraw() {
        // A non-null out means a buffer or a writeBytes call is already active.
        if (out != null) {
            throw new IllegalStateException("Draw already initialized");
        } else {
            // Drops any earlier buffer, so getEstimatedLength returns -1 until stopDraw captures
            // the new bytes.
            data = null;
            out = new ByteArrayOutputStream();
        }
    }

    public final void stopDraw() {
        if (out == null) {
            throw new IllegalStateException("Draw is not initialized");
        } else {
            // During writeBytes, out is the caller's counting stream rather than a buffer, so
            // stopDraw is refused then.
            if (!(out instanceof ByteArrayOutputStream)) {
                throw new IllegalStateException("Asynchronous writing started");
            } else {
                data = ((ByteArrayOutputStream) out).toByteArray();
            }
            // Clearing out ends the buffering window; a later startDraw may begin again and
            // replace data.
            out = null;
        }
    }

    /**
     * Begins a new subpath with operator m at (x, y), written as "x y m" and a line feed.
     */
    public final void moveTo(float x, float y) {
        writeFloat(x);
        writeSpace();
        writeFloat(y);
        writeSpace();
        writeChar('m');
        writeLf();
    }

    public final void lineTo(float x, float y) {
        writeFloat(x);
        writeSpace();
        writeFloat(y);
        writeSpace();
        writeChar('l');
        writeLf();
    }

    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        writeFloat(x1);
        writeSpace();
        writeFloat(y1);
        writeSpace();
        writeFloat(x2);
        writeSpace();
        writeFloat(y2);
        writeSpace();
        writeFloat(x3);
        writeSpace();
        writeFloat(y3);
        writeSpace();
        writeChar('c');
        writeLf();
    }

    /**
     * Appends a rectangle subpath with operator re; width and height are sizes, not a second
     * corner.
     */
    public final void drawRect(float x, float y, float width, float height) {
        writeFloat(x);
        writeSpace();
        writeFloat(y);
        writeSpace();
        writeFloat(width);
        writeSpace();
        writeFloat(height);
        writeSpace();
        writeString("re");
        writeLf();
    }

    public final void strokeFill(boolean stroke, boolean fill) {
        // Both flags give B (fill and stroke), one flag gives S or f, and neither writes only the
        // line feed, leaving the path unpainted.
        if (stroke & fill) {
            writeChar('B');
        } else {
            if (stroke) {
                writeChar('S');
            }
            if (fill) {
                writeChar('f');
            }
        }
        writeLf();
    }

    /**
     * Switches the nonstroking color space to Pattern and selects the pattern by its alias, so
     * later fills use the shader; setStrokeGrad does the same for stroking with CS and SCN.
     */
    public final void setFillGrad(String shaderAlias) {
        writeString("/Pattern");
        writeSpace();
        writeString("cs");
        writeSpace();
        writeString(shaderAlias);
        writeSpace();
        writeString("scn");
        writeLf();
    }

    public final void setStrokeGrad(String shaderAlias) {
        writeString("/Pattern");
        writeSpace();
        writeString("CS");
        writeSpace();
        writeString(shaderAlias);
        writeSpace();
        writeString("SCN");
        writeLf();
    }

    public final void close(boolean stroke, boolean fill) {
        // Operator h closes the current subpath with a straight segment before it is painted.
        writeChar('h');
        writeSpace();
        strokeFill(stroke, fill);
    }

    public final void drawLine(float x0, float y0, float x1, float y1) {
        moveTo(x0, y0);
        lineTo(x1, y1);
    }

    /**
     * Appends cm, which multiplies the current transformation matrix by [a b c d e f]; e and f are
     * the translation.
     */
    public final void concatMatrix(float a, float b, float c, float d, float e, float f) {
        writeFloat(a);
        writeSpace();
        writeFloat(b);
        writeSpace();
        writeFloat(c);
        writeSpace();
        writeFloat(d);
        writeSpace();
        writeFloat(e);
        writeSpace();
        writeFloat(f);
        writeSpace();
        writeString("cm");
        writeLf();
    }

    /**
     * Emits four operators on one line: width w, cap style J, join style j and miter limit M.
     */
    public final void setLineStyle(float lineWidth, int capStyle, int joinStyle, float miterLimit) {
        writeFloat(lineWidth);
        writeSpace();
        writeChar('w');
        writeSpace();
        writeInt(capStyle);
        writeSpace();
        writeChar('J');
        writeSpace();
        writeInt(joinStyle);
        writeSpace();
        writeChar('j');
        writeSpace();
        writeFloat(miterLimit);
        writeSpace();
        writeChar('M');
        writeLf();
    }

    public final void setColorAndOpacity(int strokeArgb, int fillArgb) {
        // Each component is extracted from the ARGB value by ShaderUtils; the two alpha values go
        // to setOpacity, so one call emits RG, rg and gs.
        setStrokeColor(ShaderUtils.getRedComponentAsFloat(strokeArgb),
                ShaderUtils.getGreenComponentAsFloat(strokeArgb),
                ShaderUtils.getBlueComponentAsFloat(strokeArgb));
        setFillColor(ShaderUtils.getRedComponentAsFloat(fillArgb),
                ShaderUtils.getGreenComponentAsFloat(fillArgb),
                ShaderUtils.getBlueComponentAsFloat(fillArgb));
        setOpacity(ShaderUtils.getAlfaComponentAsFloat(strokeArgb), ShaderUtils.getAlfaComponentAsFloat(fillArgb));
    }

    public final void setStrokeColor(float r, float g, float b) {
        writeColor(r, g, b);
        writeString("RG");
        writeLf();
    }

    public final void setFillColor(float r, float g, float b) {
        writeColor(r, g, b);
        writeString("rg");
        writeLf();
    }

    public final void setOpacity(float stroke, float fill) {
        // The document's opacity manager supplies the resource name written before gs;
        // PdfDocument.writeBytes later turns each registered name into an /ExtGState entry. The
        // Opacity constructor receives fill first.
        writeString(doc.getOpacityManager().addOpacity(new Opacity(fill, stroke)));
        writeSpace();
        writeString("gs");
        writeLf();
    }

    private void assertTextStarted() {
        if (!textStarted) {
            throw new IllegalStateException("Text not started");
        }
    }

    public final void startText() {
        if (textStarted) {
            throw new IllegalStateException("Text already started");
        }
        // BT opens the text object; a nested BT is refused by the check above.
        writeString("BT");
        writeLf();

        textStarted = true;
        currentPdfFont = null;
    }

    public final void endText() {
        assertTextStarted();

        writeString("ET");
        writeLf();

        textStarted = false;
        currentPdfFont = null;
    }

    /**
     * Tm replaces the text matrix rather than concatenating with it.
     */
    public final void setTextMatrix(float a, float b, float c, float d, float e, float f) {
        assertTextStarted();
        writeFloat(a);
        writeSpace();
        writeFloat(b);
        writeSpace();
        writeFloat(c);
        writeSpace();
        writeFloat(d);
        writeSpace();
        writeFloat(e);
        writeSpace();
        writeFloat(f);
        writeSpace();
        writeString("Tm");
        writeLf();
    }

    public final void setTextFont(String fontAlias, float sizePt) {
        assertTextStarted();

        // The font is looked up by alias for glyph mapping in drawText, while the alias itself is
        // written as the Tf name.
        currentPdfFont = doc.getFontManager().getPdfFont(fontAlias);
        System.out.println(currentPdfFont);

        writeString(fontAlias);
        writeSpace();
        writeFloat(sizePt);
        writeSpace();
        writeString("Tf");
        writeLf();

    }

    public final void saveState() {
        writeString("q");
        writeLf();
    }

    public final void restoreState() {
        writeString("Q");
        writeLf();
    }

    public final void setTextPosition(float x, float y) {
        assertTextStarted();

        writeFloat(x);
        writeSpace();
        writeFloat(y);
        writeSpace();
        writeString("Td");
        writeLf();
    }

    public final void drawText(String text) {
        assertTextStarted();

        if (currentPdfFont == null) {
            throw new IllegalStateException("Font is not set");
        }

        writeChar('[');

        // Each char is mapped to a glyph index by the current font's unicode map and written in
        // angle brackets via getCuteHex with width 4; an empty string writes "[] TJ".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String uc = "<" + PdfUtils.getCuteHex(currentPdfFont.getUnicodeMapStreamData().getCharIndex(c, currentPdfFont), 4) + ">";
            writeString(uc);
        }

        writeChar(']');
        writeSpace();
        writeString("TJ");
        writeLf();

    }

    /**
     * One text run in order: BT, a translation-only Tm at (x, y), Tf, TJ, ET; throws if a text
     * block is already open.
     */
    public final void drawTextBlock(String fontAlias, float sizePt, float x, float y, String text) {
        startText();
        setTextMatrix(1, 0, 0, 1, x, y);
        setTextFont(fontAlias, sizePt);
        drawText(text);
        endText();
    }

    /**
     * Unlike the other text operators, this does not check textStarted.
     */
    public final void setTextRenderringMode(int mode) {
        writeInt(mode);
        writeSpace();
        writeString("Tr");
        writeLf();
    }

    /**
     * Paints the XObject named by the alias with Do; PdfDocument adds images to /XObject under
     * their image manager alias.
     */
    public final void drawImage(String imgAlias) {
        writeString(imgAlias);
        writeSpace();
        writeString("Do");
        writeLf();
    }

    private void writeColor(float r, float g, float b) {
        writeFloat(r);
        writeSpace();
        writeFloat(g);
        writeSpace();
        writeFloat(b);
        writeSpace();
    }


    private void writeRawByte(int n) {
        try {
            out.write(n);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each helper wraps an IOException in RuntimeException, so drawing methods need no throws
     * clause.
     */
    private void writeSpace() {
        try {
            out.write(space);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeLf() {
        try {
            out.write(lf);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeString(String s) {
        try {
            // getBytes uses the platform default charset.
            out.write(s.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeInt(int i) {
        try {
            out.write(Integer.toString(i).getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeChar(char c) {
        try {
            // OutputStream.write(int) keeps only the low 8 bits of the char.
            out.write((int) c);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeFloat(float f) {
        try {
            // Every number goes through the shared PdfUtils.df format, so all operators print
            // numbers the same way.
            out.write(PdfUtils.df.format(f).getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void writeBytes(CountingOutputStream out) throws IOException {
        try {
            // Buffered bytes take priority; after a startDraw and stopDraw pair, draw is not
            // called here.
            if (data != null) {
                out.write(data);
            } else {
                // draw writes straight to the target stream through out, which is cleared
                // afterward.
                this.out = out;
                draw();
                this.out = null;
            }
        } catch (IOException io) {
            // IOExceptions pass through unchanged; anything else, including helper
            // RuntimeExceptions that wrap an IOException, is wrapped once more.
            throw io;
        } catch (Throwable e) {
            throw new RuntimeException("unexpected exception", e);
        }
    }


    @Override
    public final long getEstimatedLength() {
        // -1 reports an unknown length when the content will only be produced by draw at write
        // time.
        return data != null ? data.length : -1;
    }
}
