/*
 * Reads an SVG or gzip-compressed SVGZ file into the editor's figure list and document settings.
 * read() creates a SAX handler and an element factory by reflection, using defaults unless the
 * caller's data map names other classes, and keeps both on the reader so the handler and elements
 * can reach the factory and referenced files. After parsing it scales the figures when the
 * document asks for a DPI correction, then writes figures, size, dimension unit, page size and
 * orientation back into the same map.
 */
package plasma.editor.svg;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.AbstractFigure;

/**
 * <b>SVG reader</b> - reads file in internal SVG format, creates out internal structure of drawable objects.
 * 
 */
public class SVGReader implements SVGInternalFormatConstants {

    /**
     * Full path given to read(); openRefForRead resolves referenced files against its directory.
     */
    protected String fileName;
    protected Context context;
    protected SVGReadHandler handler;
    protected SVGElementFactory elementFactory;
    /**
     * Caller's map, used as input (optional handler and factory classes) and as output for the
     * parsed results.
     */
    protected Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public SVGElementFactory getElementFactory() {
        return elementFactory;
    }

    /**
     * Allows reading additional data.
     * @param xlink	reference
     * @return opened InputStream
     * @throws IOException
     */
    public InputStream openRefForRead(String xlink) throws IOException {
        // Everything up to and including the last '/', so references resolve in the same directory
        // as the main file.
        String folder = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        InputStream fis = new FileInputStream(folder + "/" + xlink);
        return fis;
    }

    /**
     * Returns true only when parsing finished and every result key was stored. The handler and
     * factory classes need public no-argument constructors, since newInstance() is used.
     */
    public boolean read(Context context, String fileName, Map<String, Object> data) {
        this.context = context;
        this.fileName = fileName;
        this.data = data;
        InputStream is = null;
        try {
            Class<? extends SVGReadHandler> parserClass = SVGReadHandler.class;
            if (data.containsKey("key_parser_class")) {
                parserClass = (Class<? extends SVGReadHandler>)data.get("key_parser_class");
            }
            handler = parserClass.newInstance();
            handler.setReader(this);
            Class<? extends SVGElementFactory> factoryClass = SVGElementFactory.class;
            if (data.containsKey("key_factory_class")) {
                factoryClass = (Class<? extends SVGElementFactory>)data.get("key_factory_class");
            }
            elementFactory = factoryClass.newInstance();
            // For "/docs/pic.svg" this is "pic.svg"; the main file is opened through
            // openRefForRead, so a subclass that overrides it also supplies the main document.
            String shortName = fileName;
            if (fileName.lastIndexOf('/')>0) {
                shortName = fileName.substring(fileName.lastIndexOf('/')+1);
            }
            is = openRefForRead(shortName);
            if (fileName.endsWith(".svgz")) {
                is = new GZIPInputStream(is);
            }
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            parser.parse(is, handler);
            SVGDocument doc = handler.getDocument();
            data.put("key_width", doc.getWidth());
            data.put("key_height", doc.getHeight());
            float scale = doc.getDpiCorrection();
            List<AbstractFigure> figures = doc.getFigures();
            // Each figure is scaled by the same factor on both axes, only when the document
            // reports a correction other than 1.
            if (scale !=1.0f) {
                for (AbstractFigure figure : figures) {
                    figure.scale(scale, scale, 0, 0);
                }
            }
            data.put("key_figures", figures);
            data.put("key_dimension", doc.getDimension());
            data.put("key_page_size", doc.getPageSize());
            data.put("key_page_orientation", doc.getPageOrientation());
            return true;
        }
        catch (Exception e) {
            // This exception is passed on unchecked so callers can tell an unknown format apart
            // from other failures, which are only logged and reported by returning false.
            if (e instanceof NotKnownFormatException) {
                throw (NotKnownFormatException)e;
            }
            if (Config.fileLog) FileLog.d("Unable to read", e);
        }
        finally {
            // Close errors are ignored so they cannot hide the result already decided above.
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception e) {
                }
            }
        }
        return false;
    }
}
