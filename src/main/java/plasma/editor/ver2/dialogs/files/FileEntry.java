/*
 * Represents one row of the file browser: a file or folder, the name to display and an icon
 * resource id. The File constructor takes the name and icon from the file itself. The static
 * factories build fixed entries for the root, the public Downloads, Pictures and DCIM folders, and
 * the .. parent link, each with its own name and icon. Entries sort folders before files.
 */
package plasma.editor.ver2.dialogs.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import plasma.vector.editor.app.common.R;

public class FileEntry implements Comparable<FileEntry> {
	
	public static final int defaultDrawableResId = R.drawable.ic_file;
	
	public File file;
	public String showName;
	/**
	 * Starts as the generic file icon; the special factories overwrite it.
	 */
	public int drawableResourceId = defaultDrawableResId;
	
	public FileEntry() {
	}
	
	public FileEntry(File file) {
		this.file = file;
		showName = file.getName();
		if(file.isDirectory()) {
			drawableResourceId = R.drawable.ic_file_folder;
		}
		// Runs after the folder check, so a matching extension decides the icon, even for a folder
		// whose name ends in one.
		resolveDrawableByExt();
	}
	
	public void resolveDrawableByExt() {
		if(file != null) {
			String fileName = file.getAbsolutePath();
			// The extension is everything from the last dot, lowercased, so photo.JPG becomes .jpg
			// and gets the raster icon.
			int dotPos = fileName.lastIndexOf('.');
			if(dotPos != -1) {
				String ext = fileName.substring(dotPos);
				ext = ext.toLowerCase();
				
				// now check all possible extensions
				if(".svg".equals(ext)) {
					drawableResourceId = R.drawable.ic_file_svg;
				} else if(".png".equals(ext) || ".jpg".equals(ext) || ".gif".equals(ext)) {
					drawableResourceId = R.drawable.ic_file_raster;
				} else if(".pdf".equals(ext)) {
					drawableResourceId = R.drawable.ic_file_pdf;
				}
				
			}
		}
	}
	
	@Override
	public String toString() {
		return showName;
	}

	@Override
	public int compareTo(FileEntry compareTo) {
		// Folders sort before files. Within each group, names compare case-sensitively, so Zeta
		// sorts before alpha.
		if(file.isDirectory() && !compareTo.file.isDirectory()) {
			return -1;
		} else if(!file.isDirectory() && compareTo.file.isDirectory()) {
			return 1;
		} else {
			return showName.compareTo(compareTo.showName);
		}
	}
	
	
	public static FileEntry getRootEntry(Context context) {
		FileEntry entry = new FileEntry();
		entry.file = new File("/");
		entry.showName = context.getResources().getString(R.string.fileItemRoot);
		entry.drawableResourceId = R.drawable.ic_file_root;
		return entry;
	}
	
	public static FileEntry getDownloadsEntry(Context context) {
		FileEntry entry = new FileEntry();
		entry.file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		entry.showName = context.getResources().getString(R.string.fileItemDownloads);
		entry.drawableResourceId = R.drawable.ic_file_downloads;
		return entry;
	}

	public static FileEntry getPicturesEntry(Context context) {
		FileEntry entry = new FileEntry();
		entry.file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		entry.showName = context.getResources().getString(R.string.fileItemPictures);
		entry.drawableResourceId = R.drawable.ic_file_raster;
		return entry;
	}

	public static FileEntry getCameraEntry(Context context) {
		FileEntry entry = new FileEntry();
		entry.file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		entry.showName = context.getResources().getString(R.string.fileItemPhoto);
		entry.drawableResourceId = R.drawable.ic_file_camera;
		return entry;
	}

	public static FileEntry getParentEntry(Context context, File parent) {
		FileEntry entry = new FileEntry();
		entry.file = parent;
		// The parent link is shown as .. but points at the real parent folder, so tapping it
		// navigates up.
		entry.showName = "..";
		entry.drawableResourceId = R.drawable.ic_file_parent;
		return entry;
	}
	
	
}
