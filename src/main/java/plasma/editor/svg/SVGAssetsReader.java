/*
 * Opens a linked resource by name from the examples folder of the application assets.
 */
package plasma.editor.svg;

import java.io.IOException;
import java.io.InputStream;

public class SVGAssetsReader extends SVGReader {

	@Override
	public InputStream openRefForRead(String xlink) throws IOException {
		InputStream is = context.getAssets().open("examples/"+xlink);
		return is;
	}
	
}
