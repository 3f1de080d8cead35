/*
 * Turns an SVG color string into an Android packed color int. Named keywords are first looked up
 * in a table that maps each one to an rgb(...) string, so a keyword and its rgb spelling take the
 * same parsing path. Then rgb(r, g, b) with integer components is tried, then #rgb or #rrggbb hex,
 * and anything else yields 0.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class SVGColors {
		
	/**
	 * Keys are lowercase, matching the lowercasing in parseColor. Values are rgb(...) strings,
	 * some with a space after the parenthesis, which the per-component trim absorbs; gray and grey
	 * spellings map to the same value.
	 */
	static Map<String, String> keywords = new HashMap<String, String>() {{
		put("aliceblue", "rgb(240, 248, 255)");
		put("antiquewhite", "rgb(250, 235, 215)");
		put("aqua", "rgb( 0, 255, 255)");
		put("aquamarine", "rgb(127, 255, 212)");
		put("azure", "rgb(240, 255, 255)");
		put("beige", "rgb(245, 245, 220)");
		put("bisque", "rgb(255, 228, 196)");
		put("black", "rgb( 0, 0, 0)");
		put("blanchedalmond", "rgb(255, 235, 205)");
		put("blue", "rgb( 0, 0, 255)");
		put("blueviolet", "rgb(138, 43, 226)");
		put("brown", "rgb(165, 42, 42)");
		put("burlywood", "rgb(222, 184, 135)");
		put("cadetblue", "rgb( 95, 158, 160)");
		put("chartreuse", "rgb(127, 255, 0)");
		put("chocolate", "rgb(210, 105, 30)");
		put("coral", "rgb(255, 127, 80)");
		put("cornflowerblue", "rgb(100, 149, 237)");
		put("cornsilk", "rgb(255, 248, 220)");
		put("crimson", "rgb(220, 20, 60)");
		put("cyan", "rgb( 0, 255, 255)");
		put("darkblue", "rgb( 0, 0, 139)");
		put("darkcyan", "rgb( 0, 139, 139)");
		put("darkgoldenrod", "rgb(184, 134, 11)");
		put("darkgray", "rgb(169, 169, 169)");
		put("darkgreen", "rgb( 0, 100, 0)");
		put("darkgrey", "rgb(169, 169, 169)");
		put("darkkhaki", "rgb(189, 183, 107)");
		put("darkmagenta", "rgb(139, 0, 139)");
		put("darkolivegreen", "rgb( 85, 107, 47)");
		put("darkorange", "rgb(255, 140, 0)");
		put("darkorchid", "rgb(153, 50, 204)");
		put("darkred", "rgb(139, 0, 0)");
		put("darksalmon", "rgb(233, 150, 122)");
		put("darkseagreen", "rgb(143, 188, 143)");
		put("darkslateblue", "rgb( 72, 61, 139)");
		put("darkslategray", "rgb( 47, 79, 79)");
		put("darkslategrey", "rgb( 47, 79, 79)");
		put("darkturquoise", "rgb( 0, 206, 209)");
		put("darkviolet", "rgb(148, 0, 211)");
		put("deeppink", "rgb(255, 20, 147)");
		put("deepskyblue", "rgb( 0, 191, 255)");
		put("dimgray", "rgb(105, 105, 105)");
		put("dimgrey", "rgb(105, 105, 105)");
		put("dodgerblue", "rgb( 30, 144, 255)");
		put("firebrick", "rgb(178, 34, 34)");
		put("floralwhite", "rgb(255, 250, 240)");
		put("forestgreen", "rgb( 34, 139, 34)");
		put("fuchsia", "rgb(255, 0, 255)");
		put("gainsboro", "rgb(220, 220, 220)");
		put("ghostwhite", "rgb(248, 248, 255)");
		put("gold", "rgb(255, 215, 0)");
		put("goldenrod", "rgb(218, 165, 32)");
		put("gray", "rgb(128, 128, 128)");
		put("grey", "rgb(128, 128, 128)");
		put("green", "rgb( 0, 128, 0)");
		put("greenyellow", "rgb(173, 255, 47)");
		put("honeydew", "rgb(240, 255, 240)");
		put("hotpink", "rgb(255, 105, 180)");
		put("indianred", "rgb(205, 92, 92)");
		put("indigo", "rgb( 75, 0, 130)");
		put("ivory", "rgb(255, 255, 240)");
		put("khaki", "rgb(240, 230, 140)");
		put("lavender", "rgb(230, 230, 250)");
		put("lavenderblush", "rgb(255, 240, 245)");
		put("lawngreen", "rgb(124, 252, 0)");
		put("lemonchiffon", "rgb(255, 250, 205)");
		put("lightblue", "rgb(173, 216, 230)");
		put("lightcoral", "rgb(240, 128, 128)");
		put("lightcyan", "rgb(224, 255, 255)");
		put("lightgoldenrodyellow", "rgb(250, 250, 210)");
		put("lightgray", "rgb(211, 211, 211)");
		put("lightgreen", "rgb(144, 238, 144)");
		put("lightgrey", "rgb(211, 211, 211)");
		put("lightpink", "rgb(255, 182, 193)");
		put("lightsalmon", "rgb(255, 160, 122)");
		put("lightseagreen", "rgb( 32, 178, 170)");
		put("lightskyblue", "rgb(135, 206, 250)");
		put("lightslategray", "rgb(119, 136, 153)");
		put("lightslategrey", "rgb(119, 136, 153)");
		put("lightsteelblue", "rgb(176, 196, 222)");
		put("lightyellow", "rgb(255, 255, 224)");
		put("lime", "rgb( 0, 255, 0)");
		put("limegreen", "rgb( 50, 205, 50)");
		put("linen", "rgb(250, 240, 230)");
		put("magenta", "rgb(255, 0, 255)");
		put("maroon", "rgb(128, 0, 0)");
		put("mediumaquamarine", "rgb(102, 205, 170)");
		put("mediumblue", "rgb( 0, 0, 205)");
		put("mediumorchid", "rgb(186, 85, 211)");
		put("mediumpurple", "rgb(147, 112, 219)");
		put("mediumseagreen", "rgb( 60, 179, 113)");
		put("mediumslateblue", "rgb(123, 104, 238)");
		put("mediumspringgreen", "rgb( 0, 250, 154)");
		put("mediumturquoise", "rgb( 72, 209, 204)");
		put("mediumvioletred", "rgb(199, 21, 133)");
		put("midnightblue", "rgb( 25, 25, 112)");
		put("mintcream", "rgb(245, 255, 250)");
		put("mistyrose", "rgb(255, 228, 225)");
		put("moccasin", "rgb(255, 228, 181)");
		put("navajowhite", "rgb(255, 222, 173)");
		put("navy", "rgb( 0, 0, 128)");
		put("oldlace", "rgb(253, 245, 230)");
		put("olive", "rgb(128, 128, 0)");
		put("olivedrab", "rgb(107, 142, 35)");
		put("orange", "rgb(255, 165, 0)");
		put("orangered", "rgb(255, 69, 0)");
		put("orchid", "rgb(218, 112, 214)");
		put("palegoldenrod", "rgb(238, 232, 170)");
		put("palegreen", "rgb(152, 251, 152)");
		put("paleturquoise", "rgb(175, 238, 238)");
		put("palevioletred", "rgb(219, 112, 147)");
		put("papayawhip", "rgb(255, 239, 213)");
		put("peachpuff", "rgb(255, 218, 185)");
		put("peru", "rgb(205, 133, 63)");
		put("pink", "rgb(255, 192, 203)");
		put("plum", "rgb(221, 160, 221)");
		put("powderblue", "rgb(176, 224, 230)");
		put("purple", "rgb(128, 0, 128)");
		put("red", "rgb(255, 0, 0)");
		put("rosybrown", "rgb(188, 143, 143)");
		put("royalblue", "rgb( 65, 105, 225)");
		put("saddlebrown", "rgb(139, 69, 19)");
		put("salmon", "rgb(250, 128, 114)");
		put("sandybrown", "rgb(244, 164, 96)");
		put("seagreen", "rgb( 46, 139, 87)");
		put("seashell", "rgb(255, 245, 238)");
		put("sienna", "rgb(160, 82, 45)");
		put("silver", "rgb(192, 192, 192)");
		put("skyblue", "rgb(135, 206, 235)");
		put("slateblue", "rgb(106, 90, 205)");
		put("slategray", "rgb(112, 128, 144)");
		put("slategrey", "rgb(112, 128, 144)");

		put("snow", "rgb(255, 250, 250)");
		put("springgreen", "rgb( 0, 255, 127)");
		put("steelblue", "rgb( 70, 130, 180)");
		put("tan", "rgb(210, 180, 140)");
		put("teal", "rgb( 0, 128, 128)");
		put("thistle", "rgb(216, 191, 216)");
		put("tomato", "rgb(255, 99, 71)");
		put("turquoise", "rgb( 64, 224, 208)");
		put("violet", "rgb(238, 130, 238)");
		put("wheat", "rgb(245, 222, 179)");
		put("white", "rgb(255, 255, 255)");
		put("whitesmoke", "rgb(245, 245, 245)");
		put("yellow", "rgb(255, 255, 0)");
		put("yellowgreen", "rgb(154, 205, 50)");

	}};
	
	/**
	 * name must be non-null, since it is trimmed straight away. A failure inside a recognized form
	 * either throws or falls through to the 0 result, depending on the form.
	 */
	public static int parseColor(String name) {
		// Lowercasing makes the keyword and prefix checks case-insensitive, so "Red" and
		// "RGB(1,2,3)" both match, and "#ABC" reaches Color.parseColor as "#abc".
		String s = name.trim().toLowerCase();
		String kw = keywords.get(s);
		if (kw != null) s = kw;
		
		// try to parse [rgb(r, g, b)] string
		if (s.startsWith("rgb(")) {
			// Example: "rgb(255, 0, 0)" gives idx0 = 4 and idx1 = 13, so the substring is "255, 0,
			// 0".
			int idx0 = s.indexOf("rgb(") + "rgb(".length();
			int idx1 = s.indexOf(")", idx0);
			// With no closing parenthesis idx1 is -1, and an empty "rgb()" gives idx1 == idx0;
			// both skip to the hex check, which fails, so 0 is returned.
			if (idx1 > idx0) {
				s = s.substring(idx0, idx1);
				String[] ss = s.split(",");
				// Splitting on commas must give exactly three parts; a four-part or two-part list
				// falls through to 0.
				if (ss.length == 3) {
					// Each component must be a plain integer after trimming; a percentage or
					// decimal such as "50%" makes Integer.parseInt throw NumberFormatException out
					// of this method.
					int r = Integer.parseInt(ss[0].trim());
					int g = Integer.parseInt(ss[1].trim());
					int b = Integer.parseInt(ss[2].trim());
					return Color.rgb(r, g, b);
				}
			}
		}
		
		// The short form is widened by doubling each digit, e.g. "#f0a" becomes "#ff00aa".
		if (s.startsWith("#")) {
			// check for short form
			if (s.length() == 4)
				s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
			// Only the six-digit form reaches Color.parseColor, so eight-digit or other-length hex
			// strings return 0; non-hex digits in a seven-character string make Color.parseColor
			// throw IllegalArgumentException.
			if (s.length() == 7) 
				return Color.parseColor(s);
		}
		
		// Reached for names absent from the table, malformed rgb(...) strings and hex strings of
		// the wrong length; 0 packs to fully transparent black.
		return 0;
	}

}
