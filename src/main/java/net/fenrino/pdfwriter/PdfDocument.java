package net.fenrino.pdfwriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fenrino.pdfwriter.font.FontManager;
import net.fenrino.pdfwriter.font.PdfFont;
import net.fenrino.pdfwriter.img.ImageManager;
import net.fenrino.pdfwriter.img.ImageStreamData;
import net.fenrino.pdfwriter.io.CountingOutputStream;
import net.fenrino.pdfwriter.io.FileStreamData;
import net.fenrino.pdfwriter.io.Filter;
import net.fenrino.pdfwriter.opacity.Opacity;
import net.fenrino.pdfwriter.opacity.OpacityManager;
import net.fenrino.pdfwriter.shaders.ShaderManager;

/**
 * The main PDF document class. Use this class for manipulating document.
 * The document can be created from empty sequence of pdf elements (objects,
 * xref, filters, etc.) and using {@link #writeBytes(net.fenrino.pdfwriter.io.CountingOutputStream)} method
 * writes document to {@link java.io.OutputStream}.<br/>
 * <br/>
 * In additiona the document can be initialized by default:<br/>
 * <ul>
 * <li>{@link PdfHeader} - pdf file version {@link PdfDocument#PdfDocument()}</li>
 * <li>{@link PdfTrailer} - pdf trailer {@link PdfDocument#PdfDocument()}</li>
 * <li>{@link PdfXref} - cross reference description {@link PdfDocument#PdfDocument()}</li>
 * <li>{@link PdfObject} - objects with resources for inserting pdf entities like fonts,
 * images, etc. {@link PdfDocument#initPages()}</li>
 * <li>{@link Filter} - dafault filter for creating compressed streams {@link PdfDocument#setFilter(net.fenrino.pdfwriter.io.Filter)}</li>
 * </ul>
 * After initializing document as described above the method {@link #addPage(PdfMediabox, StreamData)}
 * can be called to add new page to document. The parameters for the method is
 * {@link PdfMediabox} and {@link StreamData}
 * that will draw content of the pdf page.
 */
public class PdfDocument implements PdfElement {
    private PdfHeader header;
    private PdfTrailer trailer;
    private PdfXref xRef;

    /**
     * Object numbers start at 1. Entry 0 of the xref is the default record added in the
     * constructor.
     */
    private int objectId = 1;
    private int genId = 0;

    private List<PdfObject> objects;
    private Filter filter;

    private PdfObject catalogRoot;
    private PdfObject pages;
    private List<PdfObject> pageList;
    private PdfObject resources;

    private FontManager fontManager;
    private ImageManager imageManager;
    private ShaderManager shaderManager;
    private OpacityManager opacityManager;

    /**
     * initPages must be called before addPage, which relies on the pages and resources objects.
     */
    public PdfDocument() {
        header = new PdfHeader();
        trailer = new PdfTrailer();
        xRef = new PdfXref();
        xRef.addDefaultRecord();
        objects = new ArrayList<PdfObject>();
        pageList = new ArrayList<PdfObject>();

        fontManager = new FontManager();
        imageManager = new ImageManager();
        shaderManager = new ShaderManager();
        opacityManager = new OpacityManager();
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    /**
     * Set document filter. Filter used for compression (or encryption, etc)
     *
     * @param filter filter to be applied to document
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Retunrs Pdf dictionary of resources used by all pages in document
     *
     * @return document resources
     */
    public PdfObject getResources() {
        return resources;
    }


    public FontManager getFontManager() {
        return fontManager;
    }

    public ImageManager getImageManager() {
        return imageManager;
    }


    public OpacityManager getOpacityManager() {
        return opacityManager;
    }

    /**
     * This method creates basic document structure with Catalog, Pages and Resources
     * objects required for documents.
     */
    public void initPages() {
        /* catalog */
        catalogRoot = new PdfObject();
        catalogRoot.setParameter(P_TYPE, V_CATALOG);
        trailer.setParameter(P_ROOT, catalogRoot);

        /* pages */
        pages = new PdfObject();
        pages.setParameter(P_TYPE, V_PAGES);
        pages.setParameterList(P_KIDS, new ArrayList<Object>());
        catalogRoot.setParameter(P_PAGES, pages);

        resources = new PdfObject();
        resources.setParameter(P_FONT, new LinkedHashMap<String, Object>());
        resources.setParameter("/XObject", new LinkedHashMap<String, Object>());
        resources.setParameter(P_EXTGSSTATE, new LinkedHashMap<String, Object>());
        resources.setParameter("/Pattern", new LinkedHashMap<String, Object>());
    }

    /**
     * Adds new page to document with content described by content object and mediabox
     *
     * @param mediaBox page mediabox
     * @param data     stream of page content
     */
    public void addPage(PdfMediabox mediaBox, StreamData data) {
        // The page is numbered only in writeBytes, after all resources, so its id is higher than
        // those of its content and resources.
        PdfObject page = new PdfObject();
        page.setParameter(P_TYPE, V_PAGE);
        pageList.add(page);
        pages.getParameterAsList(P_KIDS).add(page);
        // /Count is recomputed from /Kids on every call, so it always matches the number of pages
        // added.
        pages.setParameter(P_COUNT, pages.getParameterAsList(P_KIDS).size());

        // Values are passed in left, top, right, bottom order.
        page.setParameterArray(P_MEDIABOX, mediaBox.getLeft(), mediaBox.getTop(),
                mediaBox.getRight(), mediaBox.getBottom());
        // The ids passed here are replaced by addObject two lines below.
        PdfStreamObject stream = new PdfStreamObject(0, 0, data);
        // Gives the content access to the document's font, opacity and shader managers before it
        // is written.
        data.setOwnerDocument(this);
        addObject(stream);
        page.setParameter(P_CONTENTS, stream);
        page.setParameter(P_PARENT, pages);
        /* page contains resources by default */
        page.setParameter(P_RESOURCES, resources);
    }

    /**
     * Adds PdfObject to document. The object must be empty (do not contains
     * some pdf object id) and setables object's ID and generation number
     *
     * @param obj empty pdf object without references
     */
    public void addObject(PdfObject obj) {
        // Overwrites any id the object already had and consumes the next object number.
        obj.setIdx(objectId++);
        obj.setGen(genId);
        objects.add(obj);
    }

    /* writes pdf object to output stream */
    private void writeObject(CountingOutputStream out, int i) throws IOException {
        PdfObject object = objects.get(i);
        // The xref entry records the offset before the object header is written, so it points at
        // "idx gen obj".
        xRef.addRecord(out.currentOffset(), object.getIdx(), object.getGen(), true);
        PdfObject streamLength = null;

        if (object instanceof PdfStreamObject) {
            PdfStreamObject streamObject = (PdfStreamObject) object;

            streamObject.setFilter(filter);
            // The length is unknown until the stream is written. It therefore becomes a separate
            // indirect object inserted at i + 1 and written right after this one, once setContent
            // below has filled it.
            if (!streamObject.hasParameter(P_LENGTH)) {
                streamLength = new PdfObject(objectId++, genId);
                objects.add(i + 1, streamLength);
                streamObject.setParameter(P_LENGTH, streamLength);
            }
        }
        object.writeBytes(out);
        if (streamLength != null) {
            streamLength.setContent(((PdfStreamObject) object).getStreamDataLength());
        }
    }

    /**
     * This method:
     * <ul>
     * <li>> writes all objects to output stream</li>
     * <li>> makes xRef record for every objects record (xref.setRecord)</li>
     * <li>> finally writes constructed xref and stream's xref offset (stream in implied)</li>
     * </ul>
     *
     * @param out output stream for pdf document
     * @throws IOException exception writing to stream (outer methods will close stream)
     */
    @Override
    public void writeBytes(CountingOutputStream out) throws IOException {
        // The filter gets the underlying stream so that compressed output lands in the same
        // document.
        if (filter != null) {
            filter.setOrigOutputStream(out);
        }


        header.writeBytes(out);

        int objCount = 0;

        // Re-reads the size on every pass because writeObject may insert /Length objects.
        while (objects.size() > objCount) {
            writeObject(out, objCount);
            objCount++;
        }

        /* add shaders */
        Set<String> shaderAliases = shaderManager.shaderAliases();
        if (shaderAliases != null && !shaderAliases.isEmpty()) {
            for (String shaderAlias : shaderAliases) {
                PdfObject shaderObj = shaderManager.getPdfObject(shaderAlias);
                addObject(shaderObj);
                resources.getParameterAsDict("/Pattern").put(shaderAlias, shaderObj);
            }
        }

        Set<String> fontAliases = fontManager.getFontAliases();

        if (fontAliases != null && !fontAliases.isEmpty()) {
            for (String fontAlias : fontAliases) {
                PdfFont pdfFont = fontManager.getPdfFont(fontAlias);
                // Fonts whose unicode map is empty are neither embedded nor added to the
                // resources.
                if (!pdfFont.getUnicodeMapStreamData().isEmpty()) {
                    PdfObject fontObj = fontManager.getFontObject(fontAlias);
                    // Only the first entry of /DescendantFonts is numbered and written.
                    PdfObject descenFontObj = (PdfObject) ((Object[]) fontObj.getParameter("/DescendantFonts"))[0];
                    PdfObject fontDescrObj = fontObj.getParameterAsPdfObject("/FontDescriptor");
                    FileStreamData fsd = new FileStreamData(pdfFont.getFile());
                    // The font file and ToUnicode streams get ids directly. The font dictionaries
                    // are numbered afterwards by addObject.
                    PdfStreamObject ttf = new PdfStreamObject(objectId++, genId, fsd);
                    objects.add(ttf);
                    fontDescrObj.setParameter("/FontFile2", ttf);
                    PdfStreamObject unicodeMapObj = new PdfStreamObject(objectId++, genId, pdfFont.getUnicodeMapStreamData());
                    objects.add(unicodeMapObj);
                    fontObj.setParameter(P_TOUNICODE, unicodeMapObj);
                    addObject(fontObj);
                    addObject(descenFontObj);
                    addObject(fontDescrObj);
                    resources.getParameterAsDict(V_FONT).put(fontAlias, fontObj);
                }
            }
        }

        Set<String> imgAliases = imageManager.imageAliases();

        if (imgAliases != null && !imgAliases.isEmpty()) {
            for (String imgAlias : imgAliases) {
                ImageStreamData img = imageManager.getImage(imgAlias);
                if (img != null && img.getWidth() > 0 && img.getHeight() > 0) {
                    PdfStreamObject imgStream = imageManager.getPdfObject(imgAlias, objectId++, genId);
                    objects.add(imgStream);
                    resources.getParameterAsDict("/XObject").put(imgAlias, imgStream);

                    String maskAlias = imageManager.getMaskFor(imgAlias);

                    if (maskAlias != null) {
                        // The mask is found only if it is already in /XObject, meaning an earlier
                        // alias in this iteration produced it.
                        Object mask = resources.getParameterAsDict("/XObject").get(maskAlias);
                        imgStream.setParameter("/SMask", mask);
                    }
                }
            }
        }

        Set<String> opacityAliases = opacityManager.opacityNames();
        if (opacityAliases != null && !opacityAliases.isEmpty()) {
            for (String alias : opacityAliases) {
                Opacity opacity = opacityManager.getOpacity(alias);
                Map<String, Object> dict = resources.getParameterAsDict(P_EXTGSSTATE);
                // Opacity states are written inline in /ExtGState, not as separate indirect
                // objects.
                Map<String, Object> opDict = new HashMap<String, Object>();
                opDict.put("/CA", opacity.getFill());
                opDict.put("/ca", opacity.getStroke());
                dict.put(alias, opDict);
            }
        }

        // Resources, pages and catalog are numbered last so that all their entries are complete
        // and every object they reference already has an id.
        addObject(resources);
        for (PdfObject p : pageList) {
            addObject(p);
        }
        addObject(pages);
        addObject(catalogRoot);

        /* write new objects */
        while (objects.size() > objCount) {
            writeObject(out, objCount);
            objCount++;
        }

        // The offset must be taken before the xref is written, because the trailer points at its
        // start.
        long xRefPos = out.currentOffset();
        xRef.writeBytes(out);
        trailer.setxRefOffset(xRefPos);
        trailer.setParameter(P_SIZE, objects.size() + 1);
        trailer.writeBytes(out);
    }
}
