/*
 * Holds a font family name and up to four font file paths, one slot per style bit combination. It
 * can copy a font, pick a file for a requested style, and sort fonts by family name.
 */
package plasma.editor.ver2.fonts;

public class Font implements Comparable<Font> {

	public String[] styleFiles = new String[4];
	public String fontFamily;
	
	public Font(){
	}
	
	public Font(Font orig){
		fontFamily = orig.fontFamily;
		for (int i = 0; i < styleFiles.length; i++) {
			this.styleFiles[i] = orig.styleFiles[i];
		}
	}
	
	public String getBestMatchingFontPath(int style){
		// Only the two low bits are kept, so any style maps to slots 0 to 3; for example, style 6
		// becomes 2. If that slot is empty, the first non-null slot in index order is used, and
		// the result is null when all four are empty.
		style = style & 3;
		String path = styleFiles[style];
		if(path == null){ // try to find something
			for(String s : styleFiles)
				if(s != null){
					path = s;
					break;
				}
		}
		return path;
	}
	
	@Override
	public String toString() {
		return fontFamily;
	}
	
	@Override
	public int compareTo(Font another) {
		// Both fonts need a non-null family name.
		return this.fontFamily.compareTo(another.fontFamily);
	}
	
}
