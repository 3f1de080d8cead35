/*
 * Serializes Java values into PDF syntax. writeParam dispatches on type: a Map becomes a << >>
 * dictionary with one indented line per entry, a Map.Entry becomes key, space, value, and Object
 * arrays and Lists become [ ] arrays with each element handled recursively. Primitive float and
 * int arrays become arrays of plain numbers. Anything else goes to writeSimpleObject, which writes
 * raw bytes, formatted numbers, indirect references or toString text.
 */
package net.fenrino.pdfwriter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PdfUtils implements PdfConstants{

	/**
	 * Padding source for getCuteHex: len must not exceed 16 or be shorter than the hex text, or
	 * substring throws. Example: getCuteHex(255, 4) gives "ff", padded with "00" to "00ff".
	 */
	private final static String zerostring = "0000000000000000";
	
	/**
	 * Fixed eight decimals with US symbols so the separator is always '.'; 1.5 is written as
	 * "1.50000000".
	 */
	public static final DecimalFormat df = new DecimalFormat("0.00000000",
			new DecimalFormatSymbols(Locale.US));

	public static String getCuteHex(int i, int len) {
		String s = Integer.toHexString(i);
		return zerostring.substring(0, len - s.length())+s;
	}

	private static void writeIndent(OutputStream out, int indent)
			throws IOException {
		for (int i = 0; i < indent; i++) {
			out.write(indentBytes);
		}
	}

	public static void writeParam(Object obj, OutputStream out, int indent)
			throws IOException {
		// Keys are written as given, so they must already carry their leading slash; entry order
		// follows the map's own iteration.
		if (obj instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> dict = (Map<String, Object>) obj;
			writeIndent(out, indent);
			out.write('<');
			out.write('<');
			out.write(lf);
			for (Iterator<Map.Entry<String, Object>> iter = dict.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> entry = iter.next();
				// Entries are indented one level deeper than the brackets.
				writeParam(entry, out, indent + 1);
			}
			writeIndent(out, indent);
			out.write('>');
			out.write('>');
			out.write(lf);
		} else if (obj instanceof Map.Entry) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Object> entry = (java.util.Map.Entry<String, Object>) obj;
			writeIndent(out, indent);
			out.write(entry.getKey().getBytes());
			out.write(space);
			writeParam(entry.getValue(), out, indent);
			out.write(lf);
		} else if (obj instanceof Object[]) {
			out.write('[');
			out.write(space);
			for (Object o : (Object[]) obj) {
				writeParam(o, out, indent);
				// A PdfObject element is written as a reference, and each reference is followed by
				// a line feed and indent, so arrays of references print one per line.
				if (o instanceof PdfObject) {
					out.write(lf);
					writeIndent(out, indent);
				} else {
					out.write(space);
				}
			}
			out.write(']');
		} else if (obj instanceof float[]) {
			out.write('[');
			out.write(space);
			// Each float is boxed to Float, so it gets the eight-decimal format.
			for (float o : (float[]) obj) {
				writeSimpleObject(o, out, indent);
				out.write(space);
			}
			out.write(']');
		} else if (obj instanceof int[]) {
			out.write('[');
			out.write(space);
			for (int o : (int[]) obj) {
				writeSimpleObject(o, out, indent);
				out.write(space);
			}
			out.write(']');
		} else if (obj instanceof List<?>) {
			out.write('[');
			out.write(space);
			for (Object o : (List<?>) obj) {
				writeParam(o, out, indent);
				if (o instanceof PdfObject) {
					out.write(lf);
					writeIndent(out, indent);
				} else {
					out.write(space);
				}
			}
			out.write(']');
		} else {
			writeSimpleObject(obj, out, indent);
		}

	}

	public static void writeSimpleObject(Object obj, OutputStream out,
			int indent) throws IOException {

		// Byte arrays are written as is, letting callers pass ready-made tokens.
		if (obj instanceof byte[]) {
			out.write((byte[]) obj);
		} else if (obj instanceof Float || obj instanceof Double) {
			Number n = (Number) obj;
			out.write(df.format(n.doubleValue()).getBytes());
		} else if (obj instanceof Integer || obj instanceof Long
				|| obj instanceof Short || obj instanceof Byte) {
			Number n = (Number) obj;
			out.write(Long.toString(n.longValue()).getBytes());
		} else if (obj instanceof PdfObject) {
			PdfObject pdfObj = (PdfObject) obj;
			out.write(Integer.toString(pdfObj.getIdx()).getBytes());
			out.write(space);
			out.write(Integer.toString(pdfObj.getGen()).getBytes());
			out.write(space);
			out.write('R');
		} else {
			// Strings and other objects use toString encoded with the platform default charset; a
			// null obj throws NullPointerException here.
			out.write(obj.toString().getBytes());
		}

	}
}
