/*
 * Builds an ImageFigure from an image element. The placement rectangle comes from x, y, width and
 * height, the bitmap is loaded from xlink:href, and preserveAspectRatio is mapped to the figure's
 * scaling and alignment fields.
 */
package plasma.editor.ver2.pro.svg;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.ImageFigure;

public class SVGImage extends SVGShape {
	private ImageFigure figure;

	@Override
	public String tagName() {
		return "image";
	}

	@Override
	protected void build(Attributes attrs) {
		figure=new ImageFigure();

		String value=attrs.getValue("x");
		if(value!=null && value.length()>0)
			figure.rect.left=getNumber(value);

		value=attrs.getValue("y");
		if(value!=null && value.length()>0)
			figure.rect.top=getNumber(value);

		// Right and bottom are stored as offsets from left and top, so x and y must be read first:
		// x=10 with width=50 gives right=60.
		value=attrs.getValue("width");
		if(value!=null && value.length()>0)
			figure.rect.right=getNumber(value)+figure.rect.left;

		value=attrs.getValue("height");
		if(value!=null && value.length()>0)
			figure.rect.bottom=getNumber(value)+figure.rect.top;


		value=attrs.getValue("xlink:href");
		if(value!=null)
		{
			boolean isRelative=true;

			// A leading scheme or "/" marks the link as absolute; anything else is treated as
			// relative to the imported file.
			for(String test : absoluteTriggers)
			{
				if(value.startsWith(test))
				{
					isRelative=false;
					break;
				}
			}

			InputStream is=null;
			try {

				// Relative links are resolved against the folder of the imported file
				if(isRelative && SVGImporter.importFileName!=null)
				{
					// Keeps the path up to and including its last '/'. For "/a/b.svg" and
					// "img.png" the folder is "/a/", and the file opened is "/a//img.png".
					String folder=SVGImporter.importFileName.substring(0, SVGImporter.importFileName.lastIndexOf('/') + 1);
					is=new FileInputStream(folder+"/"+value);
				}
				else if(value.startsWith("/"))
					is=new FileInputStream(value);
				else
				{
					// Scheme links such as http: or file: are opened as URL streams, and a
					// relative link with no import file name also ends up here.
					URL url=new URL(value);
					is=url.openStream();
				}

				// If opening or decoding throws, the exception is swallowed and bitmap stays null,
				// which also skips the aspect-ratio parsing below.
				figure.bitmap=BitmapFactory.decodeStream(is);
			} catch (Exception f) {
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (Exception f) {

					}
			}
		}

		if(figure.bitmap!=null)
		{
			String aspectRatio;

			final String defaultAspectRatio="xMidYMid meet";
			value=attrs.getValue("preserveAspectRatio");
			if(value!=null && value.length()>0)
			{
				aspectRatio=value;
			}
			else
			{
				aspectRatio=defaultAspectRatio;
			}
			aspectRatio=aspectRatio.toLowerCase();

			// Matching is by substring after lowercasing. Meet and mid alignments leave the
			// figure's defaults, and none wins over slice when both appear.
			if(aspectRatio.contains("slice"))
				figure.aspectRatio=1;
			if(aspectRatio.contains("none"))
				figure.aspectRatio=2;

			if(aspectRatio.contains("xmin"))
				figure.xAlign=-1;
			if(aspectRatio.contains("xmax"))
				figure.xAlign=1;

			if(aspectRatio.contains("ymin"))
				figure.yAlign=-1;
			if(aspectRatio.contains("ymax"))
				figure.yAlign=1;
		}
	}

	@Override
	public AbstractFigure toAbstractFigure() {
		return figure;
	}

	private static final String[] absoluteTriggers = {
			"http:",
			"https:",
			"ftp:",
			"sftp:",
			"file:",
			"/"
	};
}
