/*
 * Keeps the trimmed text of a desc element as its origin, which SVGDocument takes as its
 * description; null text leaves origin unchanged.
 */
package plasma.editor.svg;

import java.util.Map;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;

public class SVGDesc extends SVGAbstract {

	@Override
	public String svgTagName() {
		return "desc";
	}
	
	protected void createNewOrigin() {
	}

	@Override
	public void parseTextNode(String textNode, Map<String, Object> defs) {
		if(Config.fileLog) {
			FileLog.d(textNode);
		}
		if(textNode != null) {
			origin = textNode.trim();
		}
	}

}
