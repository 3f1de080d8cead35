/*
 * Registers image stream data under generated resource aliases, and later turns an alias into a
 * PDF image XObject stream. addImage deduplicates by the image's equals and hashCode, so adding an
 * equal image again returns the alias it already has. Aliases iterate in the order they were
 * added. Mask links map one alias to another and are kept apart from the image maps; nothing
 * checks that either alias is registered.
 */
package net.fenrino.pdfwriter.img;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fenrino.pdfwriter.PdfConstants;
import net.fenrino.pdfwriter.PdfStreamObject;

public class ImageManager implements PdfConstants {

    private Map<String, ImageStreamData> images = new LinkedHashMap<String, ImageStreamData>();
    private Map<ImageStreamData, String> imgToAlias = new HashMap<ImageStreamData, String>();
    private Map<String, String> maskMap = new HashMap<String, String>();

    private int idx;

    public Set<String> imageAliases() {
        return images.keySet();
    }

    public ImageStreamData getImage(String alias) {
        return images.get(alias);
    }

    public String addImage(ImageStreamData img) {
        String name = imgToAlias.get(img);
        if (name == null) {
            // Aliases run "/img0", "/img1", and so on; the counter advances only when a new image
            // is added.
            name = "/img" + (idx++);
            imgToAlias.put(img, name);
            images.put(name, img);
        }
        return name;
    }

    public void linkMaskTo(String imageAlias, String maskImageAlias) {
        maskMap.put(imageAlias, maskImageAlias);
    }

    public String getMaskFor(String imageAlias) {
        return maskMap.get(imageAlias);
    }

    /**
     * The alias must be registered; otherwise img is null and getWidth throws
     * NullPointerException. BitsPerComponent is fixed at 8, which fits the one byte per component
     * of the gray and RGB data.
     */
    public PdfStreamObject getPdfObject(String alias, int objId, int genId) {
        PdfStreamObject obj = new PdfStreamObject(objId, genId);
        ImageStreamData img = images.get(alias);
        obj.setStreamData(img);
        obj.setParameter("/Type", "/XObject");
        obj.setParameter("/Subtype", "/Image");
        obj.setParameter("/Width", img.getWidth());
        obj.setParameter("/Height", img.getHeight());
        obj.setParameter("/ColorSpace", img.colorSpace());
        obj.setParameter("/BitsPerComponent", 8);
        return obj;
    }

}
