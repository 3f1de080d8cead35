/*
 * Parses the SVG transform attribute into an Android Matrix. parseFunctions splits the text into
 * name and argument-list pairs and keeps only supported functions. parseTransformation then folds
 * these pairs into one matrix by pre-concatenation, so the first function listed is applied last
 * to points, as in SVG's left-to-right composition. Numbers are read through BigDecimal.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.Matrix;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class SVGTransform {

	/**
	 * set of supported transformations, that can be a part of a "transform" attribute.
	 */
	private static final Set<String> supportedFunctions = new HashSet<String>();
    static {
    	supportedFunctions.add("matrix");
    	supportedFunctions.add("translate");
    	supportedFunctions.add("scale");
    	supportedFunctions.add("rotate");
    	supportedFunctions.add("skewX");
    	supportedFunctions.add("skewY");
    }

    /**
     * Example: "translate(10,20) scale(2)" gives [translate:[10,20], scale:[2]]. Unsupported names
     * are still consumed but are not added to the result.
     */
    public static List<Map.Entry<String, List<String>>> parseFunctions(String functions) {
    	List<Map.Entry<String, List<String>>> result = new ArrayList<Map.Entry<String, List<String>>>();
    	int idx = 0;
    	while (idx < functions.length()) {
    		int functionBegin = idx,
    			functionEnd = functions.indexOf('(', functionBegin);
    		// This catches both a missing '(' (indexOf returns -1) and an empty name directly at
    		// idx.
    		if (functionEnd <= functionBegin)
    			break; // Function is invalid, stop parsing cycle.
    		String cmd = functions.substring(functionBegin, functionEnd);
    		int argsBegin = functionEnd + 1,
    				argsEnd = functions.indexOf(')', argsBegin);
    		String args = functions.substring(argsBegin, argsEnd);
    		idx = argsEnd + 1;
        	cmd = cmd.trim();
        	// This drops the comma allowed between functions, as in "translate(1),scale(2)".
        	if (cmd.startsWith(","))
        		cmd = cmd.substring(1).trim();
        	if (supportedFunctions.contains(cmd)) {
        		List<String> arguments = new ArrayList<String>();
        		// The arguments are split on commas or single whitespace characters, and empty
        		// pieces, such as the one produced by ", ", are dropped.
        		String[] parts = args.split(",|\\s");
        		for (String part : parts) {
        			part = part.trim();
        			if (part.length() > 0)
        				arguments.add(part);
        		}
        		result.add(new AbstractMap.SimpleEntry<String, List<String>>(cmd, arguments));
        	}
    	}
    	return result;
    }

	public static Matrix parseTransformation(Attributes attrs) {
		Matrix m = new Matrix();
		float[] tmp = new float[9];
		// tmp starts from the identity values, so cells 6 to 8 keep the 0, 0, 1 bottom row each
		// time a matrix function reuses the array.
		m.getValues(tmp);

		String functions = attrs.getValue("transform");
		if (functions != null && functions.length() > 0) {
			List<Map.Entry<String, List<String>>> commands = parseFunctions(functions);
			// apply all commands one-by-one
			for (Map.Entry<String, List<String>> function : commands) {
				String cmd = function.getKey();
				List<String> args = function.getValue();

				if ("matrix".equals(cmd)) {
					//apply matrix
					Matrix transform = new Matrix();
					// SVG matrix(a,b,c,d,e,f) lists the values by column, while Android's nine
					// values are row-major. The result is the rows [a c e], [b d f] and [0 0 1],
					// hence the indexes 0, 3, 1, 4, 2 and 5.
					tmp[0]= new BigDecimal(args.get(0)).floatValue();
					tmp[3]= new BigDecimal(args.get(1)).floatValue();
					tmp[1]= new BigDecimal(args.get(2)).floatValue();
					tmp[4]= new BigDecimal(args.get(3)).floatValue();
					tmp[2]= new BigDecimal(args.get(4)).floatValue();
					tmp[5]= new BigDecimal(args.get(5)).floatValue();
					transform.setValues( tmp );
					// preConcat computes M times T, so later functions act on points first.
					// Example: "translate(10,0) scale(2)" maps x = 1 to 2 and then to 12.
					m.preConcat(transform);
				} else
					if ("translate".equals(cmd)) {
						//apply translate
						float tx = 0, ty = 0;
						tx = new BigDecimal(args.get(0)).floatValue();
						// A translate with a single argument leaves ty at 0.
						if (args.size() > 1)
							ty = new BigDecimal(args.get(1)).floatValue();
						m.preTranslate(tx, ty);
					} else
						if ("scale".equals(cmd)) {
							//apply scale
							float sx = 1, sy = 1;
							sx = new BigDecimal(args.get(0)).floatValue();
							// A scale with a single argument scales both axes by the same amount.
							sy = sx;
							if (args.size() > 1)
								sy = new BigDecimal(args.get(1)).floatValue();
							m.preScale(sx, sy);
						} else
							if ("rotate".equals(cmd)) {
								float angle = new BigDecimal(args.get(0)).floatValue();
								// With exactly two arguments the second one is ignored, and the
								// rotation is about the origin.
								if (args.size() < 3) {
									m.preRotate(angle);
								} else {
									//rotate with center
									float cx = new BigDecimal(args.get(1)).floatValue();
									float cy = new BigDecimal(args.get(2)).floatValue();
									m.preRotate(angle, cx, cy);
								}
							} else
								if ("skewX".equals(cmd)) {
									// skew angles are given in degrees
									m.preSkew((float) Math.tan(Math.toRadians(new BigDecimal(args.get(0)).floatValue())), 0);
								} else
									if ("skewY".equals(cmd)) {
										m.preSkew(0, (float) Math.tan(Math.toRadians(new BigDecimal(args.get(0)).floatValue())));
									}
			}
		}
		return m;
	}
}
