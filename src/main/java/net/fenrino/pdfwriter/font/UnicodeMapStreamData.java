/*
 * Records which characters were mapped to glyph indexes and writes a CMap stream that maps each
 * glyph back to its character. The header declares a two-byte code space from 0000 to ffff. Then
 * comes one bfrange line per distinct glyph, sorted by glyph index. The estimated length is -1,
 * and the owner document is ignored.
 */
package net.fenrino.pdfwriter.font;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.fenrino.pdfwriter.PdfDocument;
import net.fenrino.pdfwriter.PdfUtils;
import net.fenrino.pdfwriter.StreamData;
import net.fenrino.pdfwriter.io.CountingOutputStream;

public class UnicodeMapStreamData implements StreamData {

	private Map<Character, Integer> map = new HashMap<Character, Integer>();

	/**
	 * The first lookup of a character asks the font and caches the result; later lookups return
	 * the cached index without using the font argument.
	 */
	public int getCharIndex(Character c, PdfFont font) {
		Integer i = map.get(c);
		if (i == null) {
			i = FontUtils.getGlyphIndexByUnicode(font.getFont(), c);
			map.put(c, i);
		}
		return i;
	}

	/**
	 * Returns the map's live values view, which can hold the same glyph index more than once.
	 */
	public Collection<Integer> getUsedGlyphIndexes() {
		return map.values();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public void writeBytes(CountingOutputStream out) throws IOException {
		out.write("/CIDInit /ProcSet findresource begin".getBytes());
		out.write(lf);
		out.write("12 dict begin".getBytes());
		out.write(lf);
		out.write("begincmap".getBytes());
		out.write(lf);
		out.write("/CIDSystemInfo".getBytes());
		out.write(lf);
		out.write("<< /Registry (TTX+0)".getBytes());
		out.write(lf);
		out.write("   /Ordering (T42UV)".getBytes());
		out.write(lf);
		out.write("   /Supplement 0".getBytes());
		out.write(lf);
		out.write(">> def".getBytes());
		out.write(lf);
		out.write("/CMapName /TTX+0 def".getBytes());
		out.write(lf);
		out.write("/CMapType 2 def".getBytes());
		out.write(lf);
		out.write("1 begincodespacerange".getBytes());
		out.write(lf);
		out.write("<0000> <ffff>".getBytes());
		out.write(lf);
		out.write("endcodespacerange".getBytes());
		out.write(lf);
		
		// glyph index -> character, sorted by glyph index
		TreeMap<Integer, Character> reverse = new TreeMap<Integer, Character>();
		
		// When two characters share a glyph, the one met later in HashMap iteration replaces the
		// other, so each glyph maps back to exactly one character.
		for(Map.Entry<Character, Integer> entry : map.entrySet()) {
			reverse.put(entry.getValue(), entry.getKey());
		}
		// The count is the number of distinct glyphs, matching the lines written below.
		out.write(Integer.toString(reverse.size()).getBytes());
		out.write(" beginbfrange".getBytes());
		out.write(lf);
		
		for(Map.Entry<Integer, Character> entry : reverse.entrySet()) {
			out.write('<');
			// Each range starts and ends on the same glyph. Glyph 36 for 'A' (0x41) gives "<0024>
			// <0024> <0041>"; a glyph index above 0xffff would make getCuteHex throw.
			out.write(PdfUtils.getCuteHex(entry.getKey(), 4).getBytes());
			out.write('>');
			out.write(space);
			out.write('<');
			out.write(PdfUtils.getCuteHex(entry.getKey(), 4).getBytes());
			out.write('>');
			out.write(space);
			out.write('<');
			out.write(PdfUtils.getCuteHex(entry.getValue(), 4).getBytes());
			out.write('>');
			out.write(lf);
		}
		
		
		out.write("endbfrange".getBytes());
		out.write(lf);
		out.write("endcmap".getBytes());
		out.write(lf);
		out.write("CMapName currentdict /CMap defineresource pop".getBytes());
		out.write(lf);
		out.write("end".getBytes());
		out.write(lf);
		out.write("end".getBytes());
		out.write(lf);
		
		
	}

	@Override
	public long getEstimatedLength() {
		// -1 means unknown, so PdfStreamObject sets no /Length from this data.
		return -1;
	}

	@Override
	public void setOwnerDocument(PdfDocument doc) {
		// do nothing;
	}

}
