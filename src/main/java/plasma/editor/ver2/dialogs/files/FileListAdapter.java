/*
 * Array adapter that shows FileEntry rows in the file_list_row layout; the fileName text view gets
 * the entry's toString, its display name. getView then styles each row with a cached icon of fixed
 * size, a dim color for missing or unreadable files, and bold text for folders.
 */
package plasma.editor.ver2.dialogs.files;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import plasma.vector.editor.app.common.R;

public class FileListAdapter extends ArrayAdapter<FileEntry> {
	
	/**
	 * Icons keyed by resource id, so each icon is loaded once per adapter and shared by all rows
	 * that use it.
	 */
	private SparseArray<Drawable> drawables = new SparseArray<Drawable>();

	public FileListAdapter(Context context) {
		super(context, R.layout.file_list_row, R.id.fileName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The extra styling applies only when the row view returned by ArrayAdapter is itself a
		// TextView.
		if(view instanceof TextView) {
			TextView txt = (TextView)view;
			
			FileEntry item = getItem(position);
			txt.setCompoundDrawables(getDrawableFromCache(item.drawableResourceId), null, null, null);
			
			if(item.file.exists() && item.file.canRead()) {
				txt.setTextColor(0xFFE0E0E0);
			} else {
				txt.setTextColor(0xFF808080);
			}
			
			if(item.file.isDirectory()) {
			    // bold text for folders
			    txt.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
			    txt.setPaintFlags(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}
		return view;
	}
	
	/**
	 * Load Drawable for list item from cache
	 *
	 * @param drawableResId
	 * @return
	 */
	private Drawable getDrawableFromCache(int drawableResId) {
		// An id of 0 falls back to the generic file icon.
		if(drawableResId == 0) {
			drawableResId = FileEntry.defaultDrawableResId;
		}
		Drawable result = drawables.get(drawableResId);
		if(result == null) {
			result = prepareDrawableForListItem(drawableResId);
			drawables.put(drawableResId, result);
		}
		return result;
	}

	/**
	 * Prepare list drawable: bounds are set to the list item icon size
	 * 
	 * @param drawableResId
	 * @return
	 */
	private Drawable prepareDrawableForListItem(int drawableResId) {
		Drawable result = getContext().getResources().getDrawable(drawableResId);
		// calculate size
		int iconSize = Math.round(getContext().getResources().getDimension(R.dimen.file_list_item_icon_size));
		
		// setCompoundDrawables uses the drawable's own bounds, so this line is what sizes the icon
		// to the list item icon dimension.
		result.setBounds(0, 0, iconSize, iconSize);
		
		return result;
	}

	
	
	
	

}
