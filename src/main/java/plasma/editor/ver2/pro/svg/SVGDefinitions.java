/*
 * Collects gradient definitions in static state while an SVG document is parsed with SAX. A linear
 * or radial gradient tag creates the current gradient, and stop tags inside it are built and added
 * to it. Closing a gradient stores it by id, and closing defs lets every stored gradient resolve
 * its link once all are known. Lookup accepts ids with or without a leading '#'.
 */
package plasma.editor.ver2.pro.svg;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SVGDefinitions {
	static Map<String, SVGGradient> gradients = new HashMap<String, SVGGradient>();

	static SVGGradient currentGradient;

	static Set<String> supportedTags = new HashSet<String>() {
		{
			add("radialGradient");
			add("linearGradient");
			add("stop");
			add("defs");
		}
	};

	public static SVGGradient getGradientByLink(String link) {
		if (link.startsWith("#")) {
			link = link.substring(1);
		}
		SVGGradient g = gradients.get(link);
		return g;
	}

	public static void startElement(String tag, Attributes attrs) throws SAXException {
		if ("linearGradient".equals(tag)) {
			currentGradient = new SVGLinearGradient();
			currentGradient.build(attrs);
		}
		if ("radialGradient".equals(tag)) {
			currentGradient = new SVGRadialGradient();
			currentGradient.build(attrs);
		}
		if ("stop".equals(tag) && currentGradient != null) {
			SVGElement stop = new SVGStop();
			stop.build(attrs);
			currentGradient.processEnclosedElement(stop);
		}
		if ("defs".equals(tag)) {
			if (gradients != null) {
				// Removes gradients left over from a previous document; a second defs in the same
				// document also drops the earlier ones.
				gradients.clear();
			} else {
				gradients = new HashMap<String, SVGGradient>();
			}
		}
	}

	public static void endElement(String tag) throws SAXException {
		if ("linearGradient".equals(tag)
				|| "radialGradient".equals(tag)) {
			gradients.put(currentGradient.id, currentGradient);
			currentGradient = null;
		}
		if ("defs".equals(tag)) {
			// Links are resolved only here, so a gradient may reference one defined after it.
			for (SVGGradient g : gradients.values()) {
				g.copyFromLink();
			}
		}
	}
}
