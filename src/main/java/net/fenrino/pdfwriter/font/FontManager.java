/*
 * Registers font files and builds PDF font dictionaries for them. addFont loads each absolute path
 * once, hands out aliases /F0, /F1 and so on, and names the base font from a letter prefix plus
 * the PostScript name. getFontObject later builds a Type0 font with a CIDFontType2 descendant and
 * a shared font descriptor. Its widths come from the glyphs recorded so far in the font's unicode
 * map, so it belongs after all text using the font has been mapped.
 */
package net.fenrino.pdfwriter.font;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fenrino.pdfwriter.PdfConstants;
import net.fenrino.pdfwriter.PdfObject;

public class FontManager implements PdfConstants {

	private int fontCounter;
	/**
	 * Letter used in the next base font name, advanced once per new font: the first font gets 'A',
	 * the second 'B'.
	 */
	private int currentBaseFontPrefix = 65; // 'A'

	private Map<String, PdfFont> fonts = new HashMap<String, PdfFont>();
	private Map<String, String> aliases = new HashMap<String, String>();

	public String addFont(String fontPath) {
		return addFont(new File(fontPath));
	}
	
	public String addFont(File file) {
		String path = file.getAbsolutePath();
		// A known path returns its existing alias without loading the file again. Paths are
		// compared as absolute strings, not resolved, so two different paths to one file load it
		// twice.
		String fontAlias = aliases.get(path);
		if (fontAlias == null) {
			fontAlias = "/F" + fontCounter++;
			PdfFont font = new PdfFont(path);
			// Name record 6 is the TrueType PostScript name.
			String postScriptName = font.getFont().getNameTable()
					.getRecord((short) 6);
			// Example: the first font added, with PostScript name Foo, gets "/BSPRFA+Foo".
			String baseName = "/BSPRF" + (char) (currentBaseFontPrefix++)
					+ "+" + postScriptName;
			font.setBasefont(baseName);
			font.setPostscript(postScriptName);
			fonts.put(fontAlias, font);
			aliases.put(path, fontAlias);
		}
		return fontAlias;
	}
	
	public PdfFont getPdfFont(String fontAlias) {
		return fonts.get(fontAlias);
	}

	
	public Set<String> getFontAliases() {
		return fonts.keySet();
	}

	public PdfObject getFontObject(String fontAlias) {

		// An unknown alias yields null here and the getBasefont calls below throw
		// NullPointerException.
		PdfFont pdfFont = fonts.get(fontAlias);

		PdfObject df = new PdfObject();
		df.setParameter("/Type", "/Font");
		df.setParameter("/Subtype", "/CIDFontType2");
		df.setParameter("/BaseFont", pdfFont.getBasefont());
		Map<String, Object> cidSystemInfo = new LinkedHashMap<String, Object>();
		cidSystemInfo.put("/Ordering", "(Identity)");
		cidSystemInfo.put("/Registry", "(Adobe)");
		cidSystemInfo.put("/Supplement", 0);
		df.setParameter("/CIDSystemInfo", cidSystemInfo);
		df.setParameter("/CIDToGIDMap", "/Identity");

		PdfObject f = new PdfObject();
		f.setParameter("/Type", "/Font");
		f.setParameter("/Subtype", "/Type0");
		f.setParameter("/BaseFont", pdfFont.getBasefont());
		f.setParameter("/Encoding", "/Identity-H");
		f.setParameterArray("/DescendantFonts", df);

		PdfObject fd = new PdfObject();
		fd.setParameter("/Type", "/FontDescriptor");
		fd.setParameter("/FontName", pdfFont.getBasefont());
		fd.setParameter("/FontFamily", "(" + pdfFont.getFamilyName() + ")");
		// The descriptor is attached to both the descendant font and the Type0 font.
		df.setParameter("/FontDescriptor", fd);
		
		StringBuilder horisAdvanceInfo = new StringBuilder();
		
		horisAdvanceInfo.append('[');
		// The glyph indexes come from the map's values, so their order follows HashMap iteration.
		// A glyph shared by several characters appears more than once.
		for (Integer glyphIndex : pdfFont.getUnicodeMapStreamData().getUsedGlyphIndexes()) {
			int horisAdvance = FontUtils.getHorizAdvanceByGlyphIndex(pdfFont.getFont(), glyphIndex);
			// Each glyph adds "index[width]" with no separator. Glyphs 36 and 37 with widths 1229
			// and 1100 give "[36[1229]37[1100]]", which is written out raw as a string.
			horisAdvanceInfo.append(glyphIndex).append('[').append(horisAdvance).append(']');
		}
		horisAdvanceInfo.append(']');
		df.setParameter("/W", horisAdvanceInfo.toString());
		
		f.setParameter("/FontDescriptor", fd);

		return f;
	}

}
