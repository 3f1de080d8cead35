/*
 * Content a PdfStreamObject can write, giving an estimated byte length (-1 when unknown) and
 * receiving the owning document.
 */
package net.fenrino.pdfwriter;

public interface StreamData extends PdfElement {
	long getEstimatedLength();
	void setOwnerDocument(PdfDocument doc);
}
