/*
 * Saves a figure data map to an SVG file, gzip-compressing it when the name ends in .svgz. write()
 * creates the write handler and element factory by reflection, using defaults unless the map names
 * other classes, reads the skip-invisible and skip-internal switches, and then passes itself to
 * the handler. Through that reference the handler and elements read the switches, the factory and
 * the file name, and can open extra files next to the main one with openRefForWrite, which records
 * each path it creates.
 */
package plasma.editor.svg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;

/**
 * <b>SVG writer</b> - writes internal structure of drawable objects to a file in internal SVG format.
 * 
 */
public class SVGWriter implements SVGInternalFormatConstants {

    protected String fileName;
    protected SVGWriteHandler handler;
    protected SVGElementFactory elementFactory;
    /**
     * Reset on every write, so it lists only the files created by the most recent save.
     */
    protected List<String> refFileNames;
    protected boolean skipInvisible;
    /**
     * When true, the sb and sp namespaces and all internal attributes are left out, giving plain
     * SVG.
     */
    protected boolean skipInternal;

    public boolean isSkipInvisible() {
        return skipInvisible;
    }

    public boolean isSkipInternal() {
        return skipInternal;
    }

    public SVGElementFactory getElementFactory() {
        return elementFactory;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getRefFileNames() {
        return refFileNames;
    }

    /**
     * Returns true only when the whole document was written without a stream error. Exceptions are
     * logged and turned into a false result.
     */
    public boolean write(String fileName, Map<String, Object> dataToSave) {
        this.fileName = fileName;
        refFileNames = new ArrayList<String>();
        PrintStream ps = null;
        try {
            Class<? extends SVGWriteHandler> writerClass = SVGWriteHandler.class;
            if (dataToSave.containsKey("key_writer_class")) {
                writerClass = (Class<? extends SVGWriteHandler>)dataToSave.get("key_writer_class");
            }
            handler = writerClass.newInstance();
            Class<? extends SVGElementFactory> factoryClass = SVGElementFactory.class;
            if (dataToSave.containsKey("key_factory_class")) {
                factoryClass = (Class<? extends SVGElementFactory>)dataToSave.get("key_factory_class");
            }
            elementFactory = factoryClass.newInstance();
            skipInternal = false;
            if (dataToSave.containsKey("key_skip_internal_elements")) {
                skipInternal = (Boolean)dataToSave.get("key_skip_internal_elements");
            }
            skipInvisible = false;
            if (dataToSave.containsKey("key_skip_invisible")) {
                skipInvisible = (Boolean)dataToSave.get("key_skip_invisible");
            }
            OutputStream outStream = new FileOutputStream(fileName);
            if (fileName.endsWith(".svgz")) {
                outStream = new GZIPOutputStream(outStream);
            }
            // UTF-8 matches the encoding declared in the XML header.
            ps = new PrintStream(outStream, true, "UTF-8");
            handler.writeAll(ps, dataToSave, this);
            // Closing flushes the data and, for .svgz, writes the gzip trailer. PrintStream hides
            // IOExceptions, so checkError is the only way to see a failed write or close.
            ps.close();
            if (ps.checkError()) {
                throw new IOException("Error while writing " + fileName);
            }
            return true;
        }
        catch (Exception e) {
            if (Config.fileLog) FileLog.d("Unable to write file", e);
        }
        finally {
            if (ps!=null) {
                // Runs on failure paths as well; closing a stream that is already closed has no
                // further effect.
                ps.close();
            }
        }
        return false;
    }

    public OutputStream openRefForWrite(String xlinkRef) throws IOException {
        // "/notes/doc.svg" with ref "img.png" gives "/notes/img.png"; a name without '/' gives a
        // folder of "" and a path relative to the working directory.
        String folder = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        String refFileName = folder + xlinkRef;
        refFileNames.add(refFileName);
        FileOutputStream fos = new FileOutputStream(refFileName);
        return fos;
    }
}
