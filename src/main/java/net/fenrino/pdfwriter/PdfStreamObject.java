/*
 * Writes a PDF stream object whose content is a StreamData. Before the inherited write runs,
 * checkParameters sets /Length from the data's estimate and /Filter from the filter's name.
 * writeContent then emits the "stream" keyword, the data (through the filter when one is set) and
 * "endstream". It records how many bytes the data step added to the output.
 */
package net.fenrino.pdfwriter;

import java.io.IOException;

import net.fenrino.pdfwriter.io.CountingOutputStream;
import net.fenrino.pdfwriter.io.Filter;

public class PdfStreamObject extends PdfObject {
	private Filter filter;
	/**
	 * Stays -1 until writeContent has written non-null data. After that it holds the bytes the
	 * output stream received during that step.
	 */
	private long streamDataLength = -1;

	public PdfStreamObject(int idx, int gen) {
		super(idx, gen);
	}
	
	public PdfStreamObject(int idx, int gen, StreamData data) {
		super(idx, gen);
		setStreamData(data);
	}	
	
	public long getStreamDataLength() {
		return streamDataLength;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * A /Length already set is kept. An estimate of -1 means unknown, so no /Length is added.
	 */
	protected void checkParameters() {
		StreamData data = (StreamData) content;
		if (!hasParameter("/Length") && data.getEstimatedLength() > -1) {
			setParameter("/Length", data.getEstimatedLength());
		}
		if (filter != null) {
			setParameter("/Filter", filter.name());
		}
	}
	
	
	@Deprecated
	@Override
	public void setContent(Object content) {
		super.setContent(content);
	}


	public void setStreamData(StreamData data) {
		setContent(data);
	}

	@Override
	protected void writeContent(CountingOutputStream out) throws IOException {
		StreamData data = (StreamData) this.content;

		out.write(lf);
		out.write("stream".getBytes());
		out.write(lf);

		// With null data the keywords are still written, but streamDataLength keeps its earlier
		// value.
		if (data != null) {
			// The length is the difference of the output's offset before and after, so it counts
			// bytes that reached out, not bytes the data produced.
			long pos = out.currentOffset();
			if (filter != null) {
				filter.initWrapperStream();
				data.writeBytes(filter);
				filter.close();
			} else {
				data.writeBytes(out);
			}
			streamDataLength = out.currentOffset() - pos;
			
			out.write(lf);
		}

		out.write("endstream".getBytes());
		out.write(lf);
	}

	@Override
	public void writeBytes(CountingOutputStream out) throws IOException {
		// Must run before the inherited write so /Length and /Filter are in place when the
		// parameters are written.
		checkParameters();
		super.writeBytes(out);
	}

}
