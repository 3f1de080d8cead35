/*
 * Collects PDF name tokens and byte sequences shared by the writer; since PdfElement extends this
 * interface, its implementers use them unqualified, as CanvasStreamData does with space and lf.
 */
package net.fenrino.pdfwriter;

/**
 * Constants for acces to pdf dictionaries
 */
public interface PdfConstants {
    /**
     * Names with P_ are dictionary keys.
     */
    String P_CONTENTS = "/Contents";
    String P_KIDS = "/Kids";
    String P_COUNT = "/Count";
    String P_PARENT = "/Parent";
    String P_TYPE = "/Type";
    String P_MEDIABOX = "/MediaBox";
    String P_RESOURCES = "/Resources";
    String P_BASEFONT = "/BaseFont";
    String P_SUBTYPE = "/Subtype";
    String P_ENCODING = "/Encoding";
    String P_TOUNICODE = "/ToUnicode";
    String P_LENGTH = "/Length";
    String P_FILTER = "/Filter";
    String P_FONT = "/Font";
    String P_PAGES = "/Pages";
    String P_ROOT = "/Root";
    String P_INFO = "/Info";
    String P_SIZE = "/Size";
    String P_EXTGSSTATE = "/ExtGState";

    /**
     * Names with V_ are dictionary values; V_FONT and P_FONT hold the same text.
     */
    String V_CATALOG = "/Catalog";
    String V_TYPE1 = "/Type1";
    String V_FONT = "/Font";
    String V_PAGES = "/Pages";
    String V_PAGE = "/Page";

    /**
     * Single line feed written after headers, object lines and operators.
     */
    byte[] lf = {0x0a};
    byte[] indentBytes = {0x20, 0x20};
    byte[] space = {0x20};
}
