/*
 * Represents the defs element with no origin object; on close it only logs the collected
 * definition count when file logging is on.
 */
package plasma.editor.svg;

import java.util.Map;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;

public class SVGDefs extends SVGAbstract {
	
	protected void createNewOrigin() {
	}
	
	@Override
	public String svgTagName() {
		return "defs";
	}

	@Override
	public void parseCloseTag(Map<String, Object> defs) {
		if(Config.fileLog) {
			FileLog.d("definitions: "+defs.size());
		}
	}

}
