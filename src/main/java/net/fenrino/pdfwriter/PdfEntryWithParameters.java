package net.fenrino.pdfwriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrino.pdfwriter.io.CountingOutputStream;

/**
 * The pdf element that extends PdfEntryWithParameters class
 * has dictionary associated with it. Each object in pdf resides
 * between obj and endobj key words and has form of dictionary.
 * In this dictionary parameters like content, length, encoding,
 * etc, for some object adds to dictionary.
 * <p/>
 * To add parameter to pdf object add parameter name and its
 * value to dictionary using methods {@link #setParameter(String, Object)},
 * {@link #setParameterArray(String, Object...)}  or {@link #setParameterList(String, List)} .
 * For simlpe get object from dictionary use get methdods. For
 * complex parameters like array, list, dictioanry, there ar special
 * get methods.
 * <p/>
 * For example for extracting all data from object, extending
 * for PdfEntryWithParameters, use
 * <pre>
 * foreach (String key: parameters) {
 * //get simple object
 * Object obj = getParameter(key);
 * //for arrays
 * if (obj.getClass().isArray()) {
 *
 * } else if (obj instanceof List) {
 * // for lists
 * } else if (obj instanceof Map) {
 * // for dictionaries
 * }
 * }
 * </pre>
 * For object extending PdfEntryWithParameters the methods {@link #writeHeader(CountingOutputStream)},
 * {@link #writeContent(CountingOutputStream)} and {@link #writeFooter(CountingOutputStream)}
 * should be implemented. For example code look at {@link PdfObject}.
 */
public abstract class PdfEntryWithParameters implements PdfElement {
    /**
     * Created on first setParameter. LinkedHashMap keeps insertion order, which is the order the
     * dictionary is written in.
     */
    protected Map<String, Object> parameters;

    /**
     * Checks if parameter exist
     *
     * @param name parameter's name
     * @return true, if parameter exists, false otherwise
     */
    public boolean hasParameter(String name) {
        // False when nothing has been set yet.
        return parameters != null && parameters.containsKey(name);
    }

    /**
     * Adds parameter to entity
     *
     * @param name  parameter's name
     * @param obj   parameter's object value
     */
    public void setParameter(String name, Object obj) {
        if (parameters == null) {
            parameters = new LinkedHashMap<String, Object>();
        }
        // A repeated name replaces the earlier value.
        parameters.put(name, obj);
    }

    /**
     * Add parameter as array
     *
     * @param name  parameter's name
     * @param array array to be written as value
     */
    public void setParameterArray(String name, Object... array) {
        // The varargs are stored as an Object[]. Readers cast back to Object[], as PdfDocument
        // does with /DescendantFonts.
        setParameter(name, array);
    }

    /**
     * Add parameter as list
     *
     * @param name parameter's name
     * @param list parameter's list value
     */
    public void setParameterList(String name, List<Object> list) {
        setParameter(name, list);
    }

    /**
     * Gets parameter as pdf object from dictionary
     *
     * @param name parameter's name
     * @return parameter's pdf object value
     */
    public PdfObject getParameterAsPdfObject(String name) {
        // Null when the name is absent. A stored value of another type throws ClassCastException,
        // and the same holds for the other typed getters.
        return parameters == null ? null : (PdfObject) parameters.get(name);
    }

    /**
     * Gets parameter as list from dictionary
     *
     * @param name parameter's name
     * @return parameter as list
     */
    public List<Object> getParameterAsList(String name) {
        return parameters == null ? null : (List<Object>) parameters.get(name);
    }

    /**
     * Gets simple parameter (not array or collection)
     *
     * @param name parameter's name
     * @return parameter
     */
    public Object getParameter(String name) {
        return parameters == null ? null : parameters.get(name);
    }

    /**
     * Return parameter as dictionary
     *
     * @param name parameter's name
     * @return parameter as dictionary
     */
    public Map<String, Object> getParameterAsDict(String name) {
        return parameters == null ? null : (Map<String, Object>) parameters.get(name);
    }

    /**
     * Write basic parameters to output stream
     *
     * @param out output stream
     * @throws IOException exception while writing to output stream
     */
    protected void writeParameters(CountingOutputStream out) throws IOException {
        // An empty or unset map writes nothing.
        if (parameters != null && !parameters.isEmpty()) {
            PdfUtils.writeParam(parameters, out, 0);
        }
    }

    /**
     * Writes pdf entry to output stream. Method contains
     * {@link #writeHeader(CountingOutputStream)},  {@link #writeParameters(net.fenrino.pdfwriter.io.CountingOutputStream)},
     * {@link #writeContent(CountingOutputStream)}  and {@link #writeFooter(CountingOutputStream)}.
     *
     * @param out output stream for writing
     * @throws IOException exception while writing to output stream
     */
    @Override
    public void writeBytes(CountingOutputStream out) throws IOException {
        // The order is fixed: header, dictionary, direct content, footer.
        writeHeader(out);
        writeParameters(out);
        writeContent(out);
        writeFooter(out);
    }

    /**
     * Write object header to output stream
     *
     * @param out output stream
     * @throws IOException exception while writing to stream
     */
    abstract protected void writeHeader(CountingOutputStream out) throws IOException;

    /**
     * Write entry content to output stream
     *
     * @param out output stream
     * @throws IOException exception while writing to output stream
     */
    abstract protected void writeContent(CountingOutputStream out) throws IOException;

    /**
     * Write entry footer to output stream
     *
     * @param out output stream
     * @throws IOException exception while writing to output stream
     */
    abstract protected void writeFooter(CountingOutputStream out) throws IOException;
}
