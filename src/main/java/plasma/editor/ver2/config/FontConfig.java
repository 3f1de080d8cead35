/*
 * Persists the registered fonts as one preference string of entries
 * "family:path0:path1:path2:path3", each followed by '|'. read() rebuilds persistentFontMap keyed
 * by family and puts each non-empty path into the matching styleFiles slot. store() writes the map
 * back in the same shape, and it needs read() to have created the map first.
 */
package plasma.editor.ver2.config;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import plasma.editor.ver2.fonts.Font;
import plasma.graphics.utils.FileLog;

public class FontConfig {

    private static final String TAG = FontConfig.class.getSimpleName();

    // constants:
    private static final String key_registeredFonts = "registeredFonts";

    /**
     * Replaced by a new map on each read(), so entries that are not in the preferences are
     * discarded.
     */
    public static Map<String, Font> persistentFontMap;

    public static void read(SharedPreferences sp) {
        persistentFontMap = new HashMap<String, Font>();
        String fontMapString = sp.getString(key_registeredFonts, "");
        if (fontMapString.length() > 0) {
            String[] fonts = fontMapString.split("\\|");
            for (String font : fonts) {
                if (font != null && font.length() > 0) {
                    String[] values = font.split("\\:");
                    // Only entries with exactly five ':'-separated parts are kept; a family or
                    // path containing ':' or '|' changes the count, and the entry is then skipped
                    // without a log.
                    if (values != null && values.length == 5) {
                        Font f = new Font();
                        f.fontFamily = values[0].trim();
                        int i = 0;
                        String path = values[1].trim();
                        // store() writes an empty slot as the text "null" through
                        // StringBuilder.append, so that text is treated here like an empty path
                        // and the slot stays unset.
                        if (path.length() > 0 && !"null".equals(path)) {
                            f.styleFiles[0] = path;
                            i++;
                        }
                        path = values[2].trim();
                        if (path.length() > 0 && !"null".equals(path)) {
                            f.styleFiles[1] = path;
                            i++;
                        }
                        path = values[3].trim();
                        if (path.length() > 0 && !"null".equals(path)) {
                            f.styleFiles[2] = path;
                            i++;
                        }
                        path = values[4].trim();
                        if (path.length() > 0 && !"null".equals(path)) {
                            f.styleFiles[3] = path;
                            i++;
                        }
                        // A repeated family replaces the earlier entry, since the map is keyed by
                        // the trimmed family name.
                        persistentFontMap.put(f.fontFamily, f);
                        if (Config.fileLog) {
                            FileLog.d("Font [" + f.fontFamily + "] added with [" + i + "] styles");
                        }
                    }

                }
            }
        }
    }

    public static void store(SharedPreferences.Editor ed) {
        StringBuilder fontMap = new StringBuilder();
        for (Map.Entry<String, Font> entry : persistentFontMap.entrySet()) {
            fontMap.append(entry.getKey()).append(":");
            // Keys and paths are written without escaping, so a round trip through read() works
            // only under the separator rule above.
            fontMap.append(entry.getValue().styleFiles[0]);
            fontMap.append(":");
            fontMap.append(entry.getValue().styleFiles[1]);
            fontMap.append(":");
            fontMap.append(entry.getValue().styleFiles[2]);
            fontMap.append(":");
            fontMap.append(entry.getValue().styleFiles[3]);
            fontMap.append("|");
        }
        ed.putString(key_registeredFonts, fontMap.toString());
    }
}
