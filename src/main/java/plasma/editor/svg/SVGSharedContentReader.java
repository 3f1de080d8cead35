package plasma.editor.svg;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>SVG reader</b> - reads file in internal SVG format, creates out internal structure of drawable objects.
 * Works with shared content.
 * 
 */
public class SVGSharedContentReader extends SVGReader {
    @SuppressWarnings("unused")
    private static final String TAG = "SVGSharedContentReader";
    public Uri baseUri;

    /**
     * Only a reference equal to the last segment of baseUri is opened; any other name returns
     * null. baseUri and context must be set before reading.
     */
    @Override
    public InputStream openRefForRead(String xlink) throws IOException {
        InputStream is = null;
        if (xlink.equals(baseUri.getLastPathSegment())) {
            is = context.getContentResolver().openInputStream(baseUri);
        }
        return is;
    }

}
