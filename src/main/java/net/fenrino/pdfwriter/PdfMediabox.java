/*
 * Holds four page bounds that only the constructor sets. The fields are private and only getters
 * read them, so a box can't change after it is built and one instance can be shared by several
 * pages.
 */
package net.fenrino.pdfwriter;

/**
 * Page bounds in points, written by PdfDocument.addPage as /MediaBox [left top right bottom].
 */
public class PdfMediabox {
    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * Values are stored as given, with no check that left is below right or top below bottom.
     */
    public PdfMediabox(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
