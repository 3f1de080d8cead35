/*
 * Builds and uses a map from family name to Font. It walks a directory tree and reads each file's
 * TrueType name table through Batik to form a family name. It then asks Android for a Typeface to
 * learn the file's style and stores the path in that style slot. Directory imports report progress
 * and a final count through ProgressCallback, and they stop early when the current thread is
 * interrupted. persistFonts replaces the shared FontConfig map, which loadTypeface and setTypeface
 * then read to create typefaces from the stored paths.
 */
package plasma.editor.ver2.fonts;

import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.batik.svggen.font.table.DirectoryEntry;
import org.apache.batik.svggen.font.table.NameTable;
import org.apache.batik.svggen.font.table.TableDirectory;
import org.apache.batik.svggen.font.table.TableFactory;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.FontConfig;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.TextFigure;

public class FontManager {

	private final static String TAG = "FontManager";
	private static final String system_fonts_dir = "/system/fonts/";

	public static Map<String, Font> getPersitentFontMap() {
		return FontConfig.persistentFontMap;
	}

	/**
	 * Returns null when the family is not in the persisted map or the typeface cannot be created;
	 * any throwable from creation is caught and only logged when file logging is on.
	 */
	public static Typeface loadTypeface(String family, int style) {
		Font f = getPersitentFontMap().get(family);
		if(f != null){
			String fontPath = f.getBestMatchingFontPath(style);			
			try {
				return Typeface.createFromFile(fontPath);
			} catch (Throwable t){
				if(Config.fileLog) FileLog.d("error in loadTypeface", t);
			}
		}
		return null;
	}
	
	/**
	 * Always asks for the normal style, so getBestMatchingFontPath falls back to the first stored
	 * path when the regular slot is empty.
	 */
	public static Typeface loadTypeface(Font f) {
		if(f != null){
			String fontPath = f.getBestMatchingFontPath(Typeface.NORMAL);
			if(fontPath != null){
				try {
					return Typeface.createFromFile(fontPath);
				} catch (Throwable t){
					if(Config.fileLog) FileLog.d("error in loadTypeface", t);
				}
			}
		}
		return null;
	}

	/**
	 * Builds a Typeface style bitmask from the figure's bold and italic flags, stores the result
	 * (which may be null) on the figure, and invalidates its cached typeface.
	 */
	public static void setTypeface(TextFigure tf) {
		int style = (tf.isBold ? Typeface.BOLD : 0)
				| (tf.isItalic ? Typeface.ITALIC : 0);

		Typeface t = FontManager.loadTypeface(tf.font, style);
		tf.typeface = t;
		tf.invalidateTypeFace();
	}

	/**
	 * The map is cleared before copying, so families missing from the given map are dropped.
	 */
	public static void persistFonts(Map<String, Font> fonts) {
		FontConfig.persistentFontMap.clear();
		FontConfig.persistentFontMap.putAll(fonts);
	}

	static public interface ProgressCallback {
		public void done(int count);

		public void progress(int percent);
		
		public void fontLoaded(String fontFamily, int style, String filePath);
	}

	/**
	 * Returns true only when both the name table is read and a Typeface is created. The family
	 * entry is put into fontMap as soon as the name table is read, so a file that then fails
	 * leaves an empty Font behind. A later file with the same family and style replaces the
	 * earlier path. On failure the callback receives fontLoaded with a null family and style -1.
	 */
	public static boolean importFont(File fontFile,
			Map<String, Font> fontMap, ProgressCallback callback) {
		if(Config.fileLog) FileLog.d("import font at ["+fontFile+"]");
		NameTable nt = readNameTable(fontFile);
		if(nt != null){
			String family = makeFamily(nt);
			if(Config.fileLog) FileLog.d("  family ["+family+"]");
			Font f = fontMap.get(family);
			if(f == null){
				f = new Font();
				f.fontFamily = family;
				fontMap.put(family, f);
			}
			Typeface tf = null;
			try {
				tf = Typeface.createFromFile(fontFile);
			} catch (Throwable t){
				if(Config.fileLog) FileLog.d("unable to create typeface", t);
			}
			if(tf != null){
				int style = tf.getStyle() & 3;
				if(Config.fileLog) FileLog.d("  style ["+style+"]");
				if(f.styleFiles[style] != null){
				}
				f.styleFiles[style] = fontFile.getAbsolutePath();		
				if(Config.fileLog) FileLog.d("import font updated ["+f+"]");			
				if (callback != null)
					callback.fontLoaded(f.fontFamily, style, fontFile.toString());
				return true;
			}
		} 		
		if (callback != null)
			callback.fontLoaded(null, -1, null);
		if(Config.fileLog) FileLog.d("file ignored");
		return false;
	}

	public static void loadFromDir(File importDir, Map<String, Font> fontMap, ProgressCallback callback) {
		int count = importFontDir(importDir, fontMap, callback, 0, 0);
		if (callback != null)
			callback.done(count);

	}

	/**
	 * count and total are passed down, and the updated count is returned. total grows by each
	 * directory's entry count and shrinks by one per subdirectory, so progress is files imported
	 * over files seen so far. Example: a first directory with 4 entries, one of them a
	 * subdirectory, gives total 3 before recursing.
	 */
	private static int importFontDir(final File importDir, Map<String, Font> fontMap, ProgressCallback callback, int count, int total) {
		if (importDir.exists() && importDir.canRead()) {
			// count total files and dir
			File[] files = importDir.listFiles();
			if (files != null) {
				total += files.length;
				for (File file : files) {
					// On interruption, done is reported here with the count so far before
					// returning to the caller.
					if (Thread.currentThread().isInterrupted()) {
						if (callback != null)
							callback.done(count);
						return count;
					}
					if(Config.fileLog) FileLog.d("import fonts, count["+count+"], total=["+total+"]");
					if (file.isDirectory()) {
						total--;
						count = importFontDir(file, fontMap, callback, count, total);
					} else {
						if(importFont(file, fontMap, callback))
							count++;
						if (callback != null) {
							// Integer division: 2 imported out of 3 seen gives 66.
							int progress = count * 100 / total;
							callback.progress(progress);
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Appends to the family name every word of the subfamily name except regular, bold or italic
	 * (in any case). For example, family "Foo" with subfamily "Bold Condensed" gives "Foo
	 * Condensed". Returns null when the family record is missing.
	 */
	private static String makeFamily(NameTable nt) {
		// record 2 is the font subfamily name, record 1 the family name
		String face = nt.getRecord((short) 2);
		String family = nt.getRecord((short) 1);
		if(family != null){
			family = family.trim();
			if(face != null && face.length() > 0){
				String[] faceSplit = face.split("\\s");
				if(faceSplit != null && faceSplit.length > 0){
					for (String s : faceSplit) {
						if(s != null && s.length() > 0){
							String t = s.toLowerCase();
							if("regular".equals(t) || "bold".equals(t) || "italic".equals(t)){
								continue;
							}
							family += " " + s.trim();
						}
					}
				}
			}
		}
		return family;
	}

	public static void importSystemFonts(Map<String, Font> fontMap, ProgressCallback callback) {
		File sysDir = new File(system_fonts_dir);
		int count = importFontDir(sysDir, fontMap, callback, 0, 0);
		if (callback != null)
			callback.done(count);
	}

	/**
	 * Returns the name table only when the file's first four bytes equal the TrueType 1.0 version
	 * value. Other headers, a missing name entry and I/O errors all yield null. The file is closed
	 * in every case, after TableFactory has read the table.
	 */
	private static NameTable readNameTable(File f) {
		final int ttfv10int = 0x00010000;
		final NameTable nt = null;
		RandomAccessFile input = null;
		try {
			input = new RandomAccessFile(f, "r");
			int test = input.readInt();
			if(Config.fileLog) FileLog.d("test header: "+Integer.toHexString(test));
			if (ttfv10int == test) {
				input.seek(0);

				TableDirectory td = new TableDirectory(input);

				// 'name' table tag
				DirectoryEntry de = td
						.getEntryByTag(0x6e616d65);

				// Get the name table
				if (de != null) {
					return (NameTable) TableFactory.create(de, input);

				}

			} else {
				if(Config.fileLog) FileLog.d("wrong header");
			}
		} catch (IOException re) {
			re.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}

		return nt;
	}

}
