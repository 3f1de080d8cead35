/*
 * Supplies the trailer's pieces to the inherited write. These are a "trailer" header line, content
 * of "startxref" followed by the stored cross-reference offset, and a closing "%%EOF" with no line
 * feed after it.
 */
package net.fenrino.pdfwriter;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;

public class PdfTrailer extends PdfEntryWithParameters {
	/**
	 * Byte offset printed after startxref; 0 unless setxRefOffset is called.
	 */
	private long xRefOffset;

	public void setxRefOffset(long xRefOffset) {
		this.xRefOffset = xRefOffset;
	}

	@Override
	protected void writeHeader(CountingOutputStream out) throws IOException {
		out.write("trailer".getBytes());
		out.write(lf);
	}

	@Override
	protected void writeFooter(CountingOutputStream out) throws IOException {
		out.write("%%EOF".getBytes());
	}

	@Override
	protected void writeContent(CountingOutputStream out) throws IOException {
		out.write("startxref".getBytes());
		out.write(lf);
		out.write(Long.toString(xRefOffset).getBytes());
		out.write(lf);
	}

}
