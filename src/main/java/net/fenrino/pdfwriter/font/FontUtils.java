/*
 * Turns text into PDF width data in two steps. getGlyphIndexByUnicode maps a char to a glyph index
 * through the font's cmap, and getHorizAdvanceByGlyphIndex turns that index into a width.
 */
package net.fenrino.pdfwriter.font;

import org.apache.batik.svggen.font.Font;
import org.apache.batik.svggen.font.table.CmapFormat;

public class FontUtils {

	/**
	 * Looks the character up in the Windows Unicode cmap (3/1), else the symbol one (3/0); 0 means
	 * no glyph.
	 */
	public static int getGlyphIndexByUnicode(Font font, char c) {
		CmapFormat cmapFmt = font.getCmapTable().getCmapFormat((short) 3, (short) 1);
		if (cmapFmt == null) {
			cmapFmt = font.getCmapTable().getCmapFormat((short) 3, (short) 0);
		}
		return cmapFmt == null ? 0 : cmapFmt.mapCharCode(c);
	}

	/**
	 * Advance width in thousandths of an em, the unit of /W.
	 */
	public static int getHorizAdvanceByGlyphIndex(Font font, int glyphIndex) {
		// Integer division truncates: an advance of 1229 units at 2048 units per em gives 1229000
		// / 2048 = 600.
		return font.getHmtxTable().getAdvanceWidth(glyphIndex) * 1000 / font.getHeadTable().getUnitsPerEm();
	}
}
