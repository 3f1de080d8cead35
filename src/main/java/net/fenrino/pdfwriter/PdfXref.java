/*
 * Builds a PDF cross-reference section. Records are kept in a TreeMap by object id, so they are
 * written in ascending id order whatever the order of addRecord calls. Adding the same id again
 * replaces the earlier record. writeBytes emits "xref", a subsection header, then one record per
 * line.
 */
package net.fenrino.pdfwriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.TreeMap;

import net.fenrino.pdfwriter.io.CountingOutputStream;

public class PdfXref implements PdfElement {
	private static DecimalFormat offsetFormat = new DecimalFormat("0000000000");
	private static DecimalFormat genFormat = new DecimalFormat("00000");

	/**
	 * First object id of the subsection; 0 unless set.
	 */
	private int startId;

	private TreeMap<Integer, String> records = new TreeMap<Integer, String>();

	public void addDefaultRecord() {
		// Entry for id 0: offset 0, gen 65536 printed as "65536", marked free.
		addRecord(0, 0, 65536, false);
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public void addRecord(long offset, int id, int gen, boolean inuse) {

		StringBuilder sb = new StringBuilder();
		// Offset is padded to 10 digits and gen to 5, e.g. 1234 and 0 give "0000001234 00000 n ".
		sb.append(offsetFormat.format(offset)).append(' ')
				.append(genFormat.format(gen)).append(' ');

		// 'n' marks an object in use and 'f' a free one; the trailing space keeps each record the
		// same width before the line feed.
		sb.append(inuse ? 'n' : 'f').append(' ');

		records.put(id, sb.toString());
	}

	@Override
	public void writeBytes(CountingOutputStream out) throws IOException {
		out.write("xref".getBytes());
		out.write(lf);

		// The header states records.size() ids starting at startId, but records carry no id of
		// their own, so stored ids are expected to run consecutively from startId.
		out.write((Integer.toString(startId) + " " + Integer
				.toString(records.size())).getBytes());
		out.write(lf);

		for (String record : records.values()) {
			out.write(record.getBytes());
			out.write(lf);
		}

	}

}
