/*
 * SAX handler that offers every start and end element to AnimReader first and passes only the ones
 * it does not consume to the base SVG handler.
 */
package plasma.editor.ver2.pro.animation.svg;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import plasma.graphics.vectors.svg.SVGReadHandler;

public class ProSVGReadHandler extends SVGReadHandler {

	public ProSVGReadHandler(Context ctx, boolean loadFromAssets, String loadFileName) {
		super(ctx, loadFromAssets, loadFileName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Copies the inherited oldFormat flag before each element, so AnimReader sees the value
		// the base handler holds at that point.
		AnimReader.oldFormat = oldFormat;
		boolean done = AnimReader.startElement(uri, localName, qName, attributes);
		if (!done)
			super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		boolean done = AnimReader.endElement(uri, localName, qName);
		if (!done)
			super.endElement(uri, localName, qName);
	}

}
