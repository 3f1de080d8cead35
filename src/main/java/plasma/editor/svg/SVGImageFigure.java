/*
 * Converts an image figure to and from an SVG image element. When writing, getSvgAttributes emits
 * the rectangle, derives a PNG file name next to the SVG file, stores it in xlinkRef and builds
 * preserveAspectRatio. getTextNode then saves the bitmap under that name, so it relies on
 * getSvgAttributes having run first for the same figure. When reading, parseOpenTag fills the
 * rectangle, decodes the referenced bitmap and maps preserveAspectRatio keywords back to the
 * numeric fields.
 */
package plasma.editor.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.vectors.ImageFigure;

public class SVGImageFigure extends SVGFigure {
    /**
     * Set only by getSvgAttributes and read by writeImage, so it names the PNG file that belongs
     * to the most recently written attributes.
     */
    private String xlinkRef;

    /**
     * Any failure while opening or compressing is rethrown unchecked, which aborts the save, while
     * a failure on close is swallowed. PNG is lossless, so the quality argument of 100 has no
     * effect on the output.
     */
    private void writeImage() {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        OutputStream fos = null;
        try {
            ImageFigure img = (ImageFigure) origin;
            fos = writer.openRefForWrite(xlinkRef);
            img.bitmap.compress(format, 100, fos);
        } catch (Exception e) {
            throw new RuntimeException("Unable to save bitmap", e);
        } finally {
            if (fos != null) {
               try {
                   fos.close();
               } catch (Exception e) {}
            }
        }
    }

    @Override
    public String getTextNode() {
        // Writing the bitmap happens as a side effect of asking for the text node, before the
        // inherited text is returned.
        writeImage();
        return super.getTextNode();
    }

    @Override
    public String svgTagName() {
        return SVG_IMG;
    }

    @Override
    public List<String> getSvgAttributes(Map<Object, String> defs) {
        List<String> list = super.getSvgAttributes(defs);
        ImageFigure img = (ImageFigure) origin;
        // Width and height are derived from the rectangle's edges, which is the inverse of the
        // right and bottom computation in parseOpenTag.
        list.add("x=\"" + img.rect.left + "\"");
        list.add("y=\"" + img.rect.top + "\"");
        list.add("width=\"" + img.rect.width() + "\"");
        list.add("height=\"" + img.rect.height() + "\"");
        String svgFileName = writer.getFileName();
        // Only the part after the last slash is kept, so the reference is relative to the SVG
        // file's folder, e.g. "/a/b/pic.svg" with id 7 gives "pic.svg.7.png". A name without any
        // slash is used whole, because lastIndexOf returns -1.
        xlinkRef = svgFileName.substring(svgFileName.lastIndexOf('/')+1) + "." + img.getId() + ".png";
        list.add("xlink:href=\"" + xlinkRef + "\"");
        String preserveAspectRatio = null;
        // aspectRatio: 0 = meet, 1 = slice, 2 = none; align: -1 = min, 0 = mid, 1 = max
        if (img.aspectRatio == 2) {
            preserveAspectRatio = "none";
        } else {
            if (img.xAlign == -1) preserveAspectRatio = "xMin";
            if (img.xAlign == 0) preserveAspectRatio = "xMid";
            if (img.xAlign == 1) preserveAspectRatio = "xMax";
            if (img.yAlign == -1) preserveAspectRatio += "YMin";
            if (img.yAlign == 0) preserveAspectRatio += "YMid";
            if (img.yAlign == 1) preserveAspectRatio += "YMax";
        }
        if (img.aspectRatio == 0) preserveAspectRatio += " meet";
        if (img.aspectRatio == 1) preserveAspectRatio += " slice";
        list.add("preserveAspectRatio=\"" + preserveAspectRatio + "\"");
        return list;
    }

    @Override
    protected void createNewOrigin() {
        origin = new ImageFigure();
    }

    @Override
    public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
        super.parseOpenTag(attributes, defs);
        ImageFigure img = (ImageFigure) origin;
        String s = attributes.getValue("x");
        // x must be stored before width is read, because the right edge is computed from it, e.g.
        // x=10 and width=20 give right=30.
        if (s != null) img.rect.left = Float.parseFloat(s);
        s = attributes.getValue("y");
        if (s != null) img.rect.top = Float.parseFloat(s);

        s = attributes.getValue("width");
        if (s != null) img.rect.right = Float.parseFloat(s) + img.rect.left;
        s = attributes.getValue("height");
        if (s != null) img.rect.bottom = Float.parseFloat(s) + img.rect.top;
        String ref = attributes.getValue("xlink:href");
        // The aspect ratio is parsed only when an href is present. A read failure is logged only
        // when file logging is on, and the bitmap field is left unchanged.
        if (ref != null) {
            InputStream is = null;
            try {
                is = reader.openRefForRead(ref);
                img.bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                if (Config.fileLog) FileLog.d("unable to read image", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {}
                }
            }
            s = attributes.getValue("preserveAspectRatio");
            if (s != null) {
                // Matching is by lower-case substring, so tokens such as "xMid" or "meet" change
                // nothing and the figure keeps whatever values it was created with.
                s = s.toLowerCase();
                if (s.contains("slice")) img.aspectRatio = 1;
                if (s.contains("none")) img.aspectRatio = 2;
                if (s.contains("xmin")) img.xAlign = -1;
                if (s.contains("xmax")) img.xAlign = 1;
                if (s.contains("ymin")) img.yAlign = -1;
                if (s.contains("ymax")) img.yAlign = 1;
            }
        }
    }
}
