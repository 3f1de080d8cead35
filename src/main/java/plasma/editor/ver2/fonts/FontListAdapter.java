/*
 * Fills a font spinner so that each row shows its font's name in that font. Both the closed view
 * and the drop-down rows pass through setTypeface, which loads each typeface at most once per
 * successful load and caches it by path.
 */
package plasma.editor.ver2.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Row text comes from Font.toString, which is the family name, drawn in the font's regular
 * typeface. The row root must be a TextView.
 */
public class FontListAdapter extends ArrayAdapter<Font> {

	/**
	 * Keyed by font file path. A font with no file, like the text dialog's default entry, keeps the
	 * default typeface.
	 */
	private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public FontListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setTypeface(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setTypeface(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * A cached null counts as missing, so a path whose load returned null is tried again on the
	 * next call.
	 */
	private View setTypeface(View view, int position) {
		// Views that are not TextView are returned unchanged.
		if(view instanceof TextView) {
			Font font = getItem(position);
			// Null when the font has no file; such rows skip loading and get a null typeface.
			String path = font.getBestMatchingFontPath(Typeface.NORMAL);
			Typeface tf = typefaces.get(path);
			if(tf == null && path != null) {
				tf = FontManager.loadTypeface(font);
				typefaces.put(path, tf);
			}
			// Rows are reused, so a null typeface resets a row to the default.
			((TextView)view).setTypeface(tf);
		}
		return view;
	}

}
