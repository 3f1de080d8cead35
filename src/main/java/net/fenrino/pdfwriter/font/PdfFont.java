/*
 * Holds one TrueType font loaded with Batik's Font.create, plus the PDF names used for it:
 * subtype, base font, PostScript name and encoding. Both constructors load the file immediately.
 * Each instance owns a UnicodeMapStreamData that records which characters were drawn with this
 * font and which glyphs they use. FontManager reads the glyphs from that map to build widths, and
 * the map's writeBytes emits a character map for them.
 */
package net.fenrino.pdfwriter.font;

import org.apache.batik.svggen.font.Font;

public class PdfFont {

	public static final String ENC_IdentityH = "/Identity-H";
	public static final String ENC_WinAnsiEncoding = "/WinAnsiEncoding";

	public static final String SUB_TYPE1 = "/Type1";

	private String subtype;
	private String postscript;
	private String basefont;
	private String encoding;
	private String file;
	private Font font;
	
	/**
	 * One map per font instance, so glyph usage is tracked separately for each font.
	 */
	private UnicodeMapStreamData unicodeMap = new UnicodeMapStreamData();

	
	public UnicodeMapStreamData getUnicodeMapStreamData() {
		return unicodeMap;
	}

	public PdfFont(String file) {
		super();
		this.file = file;
		font = Font.create(file);

	}

	public PdfFont(String subtype, String basefont, String encoding,
			String file) {
		super();
		this.subtype = subtype;
		this.basefont = basefont;
		this.encoding = encoding;
		this.file = file;
		this.font = Font.create(file);
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getBasefont() {
		return basefont;
	}

	public void setBasefont(String basefont) {
		this.basefont = basefont;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public Font getFont() {
		return font;
	}

	public String getFamilyName() {
		// Name record 1 is the TrueType font family name; FontManager puts it in parentheses as
		// /FontFamily.
		return font.getNameTable().getRecord((short) 1);
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

	public String getPostscript() {
		return postscript;
	}

	@Override
	public String toString() {
		return "PdfFont [subtype=" + subtype + ", postscript=" + postscript
				+ ", basefont=" + basefont + ", file=" + file + ", font="
				+ font + "]";
	}

}
