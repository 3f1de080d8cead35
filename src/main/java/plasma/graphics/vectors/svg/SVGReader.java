/*
 * Loads a drawing into the shared editor state from bundled example assets, a shared content Uri
 * or a file path. Each public loader first tries a format-specific reader, which fills a map that
 * finalizeLoad copies into the state. On NotKnownFormatException the example and path loaders fall
 * back to a SAX parse through SVGReadHandler. The deprecated fields pass the source kind and path
 * to handlerInstance, so they must be set before loadFromInputStream runs.
 */
package plasma.graphics.vectors.svg;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import plasma.editor.svg.NotKnownFormatException;
import plasma.editor.svg.SVGAssetsReader;
import plasma.editor.svg.SVGSharedContentReader;
import plasma.editor.ver2.Dimensions;
import plasma.editor.ver2.PageOrientation;
import plasma.editor.ver2.PageSize;
import plasma.editor.ver2.State;

public class SVGReader {

	@Deprecated
	protected boolean loadFromAssets;

	@Deprecated
	protected String loadFileName;
	
	/**
	 * Keeps names ending in .svg in any letter case, so "Tree.SVG" is kept; a failure while
	 * listing assets returns null, not an empty array.
	 */
	public String[] getExampleList(Context context) {
		String[] result;
		try {
			String[] assetsList = context.getAssets().list("examples");
			List<String> finalList = new ArrayList<String>();
			for (String name : assetsList) {
				if (name.toLowerCase().endsWith(".svg")) {
					finalList.add(name);
				}
			}
			result = new String[finalList.size()];
			finalList.toArray(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Falls back only on an unknown format; a false result from a known format is returned as is.
	 */
	public boolean loadExample(Context context, String name) {
		boolean result;
		plasma.editor.svg.SVGReader reader = new SVGAssetsReader();
		try {
			result = loadNewFormat(context, name, reader);
		} catch (NotKnownFormatException e) {
			result = loadExampleOld(context, name);
		}
		return result;
	}

	public boolean loadSharedContent(Context context, Uri content) {
		boolean result;
		// File Uris go through the path loader and so get the old-format fallback; other schemes
		// use the content reader with the Uri as its base and return false on an unknown format.
		if (content.getScheme().startsWith("file")) {
			result = load(context, content.getPath());
		} else {
			SVGSharedContentReader reader = new SVGSharedContentReader();
			reader.baseUri = content;
			result = false;
			try {
				result = loadNewFormat(context, content.getLastPathSegment(), reader);
			} catch (NotKnownFormatException e) {
			}
		}
		return result;
	}

	@Deprecated
	public boolean loadExampleOld(Context context, String name) {
		boolean result = true;
		loadFromAssets = true;
		try {
			InputStream inputStream = context.getAssets().open("examples/" + name);
			loadFromInputStream(context, inputStream);
			inputStream.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public boolean load(Context context, String path) {
		plasma.editor.svg.SVGReader reader = new plasma.editor.svg.SVGReader();
		boolean result;
		try {
			result = loadNewFormat(context, path, reader);
		} catch (NotKnownFormatException e) {
			result = loadOld(context, path);
		}
		return result;
	}

	/**
	 * Hook run on the empty map before the reader fills it, so subclasses can seed entries; does
	 * nothing here.
	 */
	protected void updateMapForRead(Map<String, Object> map) {
	}

	/**
	 * A Custom page size takes width, height and unit from the map; any other size takes the
	 * orientation instead.
	 */
	protected void finalizeLoad(Map<String, Object> map) {
		State.current.baseFigureProvider.removeAllFigures();
		State.current.baseSelectionProvider.getSelection().clear();
		State.current.baseFigureProvider.getFigures().addAll((List)map.get("key_figures"));
		PageSize pageSize = (PageSize) map.get("key_page_size");
		if (pageSize == PageSize.Custom) {
			State.current.setCustomPage((Float) map.get("key_width"), (Float) map.get("key_height"),
					(Dimensions) map.get("key_dimension"));
		} else {
			State.current.setPage(pageSize, (PageOrientation) map.get("key_page_orientation"));
		}
	}

	private boolean loadNewFormat(Context context, String fileName, plasma.editor.svg.SVGReader reader) {
		Map<String, Object> map = new HashMap<String, Object>();

		updateMapForRead(map);

		boolean result = reader.read(context, fileName, map);
		// The editor state is replaced only when the read succeeds, so a failed read leaves the
		// current drawing unchanged.
		if (result) {
			finalizeLoad(map);
		}
		return result;
	}

	@Deprecated
	public boolean loadOld(Context context, String path) {
		boolean result = false;
		// handlerInstance reads these values, so they must be set before loadFromInputStream.
		loadFromAssets = false;
		loadFileName = path;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			// open stream for gzip files
			if (path.endsWith(".svgz")) {
				inputStream = new GZIPInputStream(inputStream);
			}
			loadFromInputStream(context, inputStream);
			// Becomes true only if parsing completes; any exception leaves it false, and the
			// stream is still closed in finally.
			result = true;
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	@Deprecated
	protected SVGReadHandler handlerInstance(Context context) {
		return new SVGReadHandler(context, loadFromAssets, loadFileName);
	}

	@Deprecated
	public void loadFromInputStream(Context context, InputStream inputStream) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// do not resolve external entities of the loaded document
		try {
			// If the parser does not support a feature, the exception is ignored and parsing goes
			// on.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		SAXParser sp = spf.newSAXParser();
		SVGReadHandler handler = handlerInstance(context);
		sp.parse(inputStream, handler);
		// Runs only after parse returns without throwing, so a failed parse leaves the state
		// untouched.
		State.current.baseFigureProvider.removeAllFigures();
		State.current.baseSelectionProvider.getSelection().clear();
		State.current.baseFigureProvider.getFigures().addAll(handler.figures);
		State.current.setCustomPage(handler.w, handler.h, Dimensions.px);
	}

}
