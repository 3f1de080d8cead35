/*
 * Imports an SVG or gzip-compressed SVGZ file on a background thread and turns it into one editor
 * figure. loadAsFigure records the file and callback in static fields and starts the worker, which
 * counts lines for progress reporting and then runs a SAX parse with a fresh importer instance.
 * The start and end element handlers keep a stack of open shapes; each finished shape is styled,
 * transformed, named and handed to its enclosing shape. The root document shape then builds the
 * result. Static state allows one import at a time, and cancelImport sets a flag that the next
 * element event turns into an abort.
 */
package plasma.editor.ver2.pro.svg;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class SVGImporter extends DefaultHandler {
    /**
     * Set by startElement when the svg document element is pushed, and read by the worker after
     * parsing, so it is static rather than per handler.
     */
    static SVGDocument root;
    /**
     * Open shapes from outer to inner; the top is the parent of the next element and the receiver
     * of text content.
     */
    private Stack<SVGShape> elements = new Stack<SVGShape>();
    /**
     * Numbers elements without an id attribute in progress messages only; it does not affect
     * figure names.
     */
    private int unknownId;
    private Locator locator;

    static String importFileName;
    /**
     * Line count of the file, used as the denominator for progress percentages; zero disables
     * line-based progress.
     */
    private static int totalLines;
    /**
     * Guards against a second import starting while one runs; cleared in the worker's finally
     * block.
     */
    private static boolean importInProgress;
    private static boolean importCanceled;
    static ImportCallback importCallback;


    /**
     * Carries the figure and page size on success, or only a result code on failure.
     */
    public static class ImportResult {
        public static int OK = 0;
        public static int CANCELED = 1;
        public static int INPROGRESS = 2;
        public static int ERROR = -1;
        public static int OUT_OF_MEMORY_ERROR = -2;

        public AbstractFigure figure;
        public float pageWidth;
        public float pageHeight;
        public Dimensions pageDimension;
        public int resultcode;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * Reads the whole file once, decompressing when the import file name ends with .svgz, and
     * counts lines while the reader reports ready. Any exception is logged and the lines counted
     * so far are returned, so the import still proceeds with coarser progress.
     */
    private static int countLines(String filename) {
        int lines = 0;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(filename);
            if (importFileName.endsWith(".svgz")) is = new GZIPInputStream(is);

            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while (br.ready()) {
                br.readLine();
                ++lines;
            }
        } catch (Exception ex_) {
            if (Config.fileLog) FileLog.d("unable to count lines [" + filename + "]", ex_);
        } finally {
            if (br != null) try {
                br.close();
            } catch (IOException ex) {
            }
            if (isr != null) try {
                isr.close();
            } catch (IOException ex) {
            }
            if (is != null) try {
                is.close();
            } catch (IOException ex) {
            }
        }
        if (Config.fileLog) FileLog.d("total lines [" + lines + "]");
        return lines;
    }

    /**
     * Only sets a flag; the parse stops at the next start or end element event, and the worker
     * then reports CANCELED.
     */
    public static void cancelImport() {
        if (importInProgress) {
            importCanceled = true;
        }
    }

    /**
     * When an import is already running, the callback's cancel is called at once on the caller's
     * thread with INPROGRESS and the new file is ignored.
     */
    public static void loadAsFigure(String fileName, ImportCallback callback) {
        if (importInProgress) {
            ImportResult ir = new ImportResult();
            ir.resultcode = ImportResult.INPROGRESS;
            callback.cancel(ir, 0);
        } else {
            importInProgress = true;
            importCanceled = false;
            importFileName = fileName;
            importCallback = callback;
            importPhase();
        }
    }

    private static void importPhase() {
        Thread importThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream fis = null;
                InputStream input = null;
                try {
                    // The lines are counted before parsing so that startElement can turn parser
                    // line numbers into percentages.
                    totalLines = countLines(importFileName);

                    fis = new FileInputStream(importFileName);
                    input = fis;
                    if (importFileName.endsWith(".svgz")) input = new GZIPInputStream(fis);
                    importCanceled = false;
                    importInProgress = true;
                    root = null;

                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    // keep external entities of the imported file from being resolved
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception ignored) {
                        // the parser does not support these features
                    }
                    SAXParser saxParser = factory.newSAXParser();
                    SVGImporter importer = new SVGImporter();
                    saxParser.parse(input, importer);
                    ImportResult result = new ImportResult();
                    // Page-level DPI correction is applied as a uniform scale about the origin
                    // after the whole figure tree is built.
                    result.figure = root.toAbstractFigure();
                    if (root.dpiCorrection != 1f) {
                        result.figure.scale(root.dpiCorrection, root.dpiCorrection, 0, 0);
                    }
                    result.pageWidth = root.pageWidth;
                    result.pageHeight = root.pageHeight;
                    result.pageDimension = root.pageDimension;
                    result.resultcode = ImportResult.OK;
                    importCallback.done(result, 0);
                } catch (OutOfMemoryError oou_) {
                    if (Config.fileLog) FileLog.d("unable to load [" + importFileName + "]", oou_);
                    ImportResult result = new ImportResult();
                    result.resultcode = ImportResult.OUT_OF_MEMORY_ERROR;
                    importCallback.cancel(result, 0);
                } catch (Exception ex_) {
                    if (Config.fileLog) FileLog.d("unable to load [" + importFileName + "]", ex_);
                    ImportResult result = new ImportResult();
                    // A cancel request surfaces as the RuntimeException thrown from a handler, so
                    // the flag tells a cancel apart from a real parse failure.
                    result.resultcode = importCanceled ? ImportResult.CANCELED : ImportResult.ERROR;
                    importCallback.cancel(result, 0);
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                    // Resets all shared state so the next loadAsFigure call can start, whatever
                    // the outcome.
                    importInProgress = false;
                    importFileName = null;
                    importCanceled = false;
                    importCallback = null;
                    Runtime.getRuntime().gc();
                }
            }
        }, "import-svg");
        importThread.start();

    }
    @Override
    public void startElement(String uri, String tag, String qName, Attributes attrs) throws SAXException {
        // An interrupt of the worker thread is treated the same as cancelImport.
        if (Thread.interrupted()) {
            importCanceled = true;
        }

        if (importCanceled) throw new RuntimeException("cancel");

        if (Config.fileLog) FileLog.d("[PRE] start element <" + tag + ">");
        int progress = 50;
        if (totalLines > 0 && locator != null) {
            progress = locator.getLineNumber() * 100 / totalLines;
        }
        String tagInfo = tag;
        String id = attrs.getValue("id");
        if (id == null) id = "unknown-" + (unknownId++);
        tagInfo += " (" + id + ")";
        importCallback.progress(progress, R.string.adv_import_progress_progress, tagInfo);

        if (SVGShape.supportedTags.contains(tag)) {
            SVGShape el = SVGShape.parseOpenTag(tag, attrs, root);
            if (el != null) {
                el.id = attrs.getValue("id");
                if (elements.size() > 0) {
                    // Inherited styles are copied first and the element's own style is applied
                    // afterwards, so its own values override the parent's.
                    el.styles.putAll(elements.peek().styles);
                }
                el.styles.putAll(SVGStyles.parseStyle(attrs));
                el.transform = SVGTransform.parseTransformation(attrs);
                el.build(attrs);
                elements.push(el);
                if (el instanceof SVGDocument) root = (SVGDocument) el;
            }
        }

        if (SVGDefinitions.supportedTags.contains(tag)) {
            SVGDefinitions.startElement(tag, attrs);
        }
        if (Config.fileLog) FileLog.d("[POST] stack size [" + elements.size() + "]");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Trimmed text goes to the innermost open shape; SAX may deliver one text run in several
        // calls, each passed on separately.
        if (elements.size() > 0) {
            String text = new String(ch, start, length).trim();
            elements.peek().parseNodeValue(text);
        }
    }

    @Override
    public void endElement(String uri, String tag, String qName) throws SAXException {
        if (Config.fileLog) FileLog.d("[PRE] end element <" + tag + ">, stack=[" + elements.size() + "]");
        if (importCanceled) throw new RuntimeException("cancel");

        if (SVGShape.supportedTags.contains(tag) && elements.size() > 0) {
            // Shapes that report not ready after their closing tag are dropped and never reach
            // their parent.
            SVGShape top = elements.pop();
            top.processClosingTag(tag);
            if (top.ready()) {
                top.applyStyles();
                top.toAbstractFigure().postTransform(top.transform);
                top.toAbstractFigure().setId(FiguresConfig.idCounter++);
                // Without an id attribute the name is tag plus figure id, for example "rect-42".
                if (top.id == null) {
                    top.toAbstractFigure().setName(top.tagName() + "-" + top.toAbstractFigure().getId());
                } else top.toAbstractFigure().setName(top.id);

                if (elements.size() > 0) {
                    SVGShape el = elements.peek();
                    el.processEnclosedElement(top);
                }
            }
        }

        if (SVGDefinitions.supportedTags.contains(tag)) {
            SVGDefinitions.endElement(tag);
        }
        if (Config.fileLog) FileLog.d("[POST] end element <" + tag + ">, stack=[" + elements.size() + "]");
    }

    public interface ImportCallback {
        void cancel(ImportResult result, int code, Object... params);

        void done(ImportResult result, int code, Object... params);

        void progress(int percents, int message, Object... params);
    }
}
