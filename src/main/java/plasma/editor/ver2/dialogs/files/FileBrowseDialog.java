/*
 * Lets the user pick a file or folder by browsing device storage, using three lists: fixed
 * standard locations, recently used folders and the contents of the current folder. Callers and
 * the dialog share the static fields. The caller sets the start folder, title, filter and modes,
 * then calls showDialog. After OK, the caller reads chosen and getChosenFile. init builds the
 * views and listeners, and preShowInit resets state before a showing. Every list tap goes through
 * processChosenFile, which either moves into a folder or fills the name field. OK records the
 * current folder in Config.recentLocations with a weight.
 */
package plasma.editor.ver2.dialogs.files;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.EditNameDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class FileBrowseDialog extends AbstractDialog {

	/**
	 * Folder whose contents are listed. preShowInit replaces it with Downloads if it is missing,
	 * unreadable, or not writable while readonly is false.
	 */
	public static File currentFolder;
	public static String chosenFileNameString;
	/**
	 * Set to true only by an accepted OK press and cleared at the start of each preShowInit.
	 */
	public static boolean chosen;
	/**
	 * When true, OK is accepted with an empty name, so the current folder itself is chosen. It is
	 * reset to false after each OK press and on cancel.
	 */
	public static boolean allowChoseDirectory;
	public static int titleResId;
	/**
	 * Index into extensionFilters. preShowInit turns out-of-range values into 0, which shows all
	 * files.
	 */
	public static int filterType;
	
	
	private TextView currentFolderText;
	private EditText chosenFileName;
	private ListView standardListView;
	private ListView recentListView;
	private ListView currentListView;
	private Button newFolderBtn;
	private Spinner filterTypeSpinner;
	
	private FileListAdapter standardList;
	private FileListAdapter recentList;
	private FileListAdapter currentList;
	/**
	 * Extensions of the active filter. Null or an empty array lets every file through.
	 */
	private String[] allowedExtensions;
	/**
	 * Static initialisers run in declaration order from 0, so the constants below get 0 to 7 and
	 * fileTypeCount ends at 8, the length of extensionFilters. A new type needs both a constant
	 * here and a row in the static block.
	 */
	private static int fileTypeCount;
	public static final int SHOW_ALL_FILES = fileTypeCount++;
	public static final int SHOW_SVG_FILES = fileTypeCount++;
	public static final int SHOW_SVGz_FILES = fileTypeCount++;
	public static final int SHOW_RASTER_FILES = fileTypeCount++;
	public static final int SHOW_FONT_FILES = fileTypeCount++;
	public static final int SHOW_PDF_FILES = fileTypeCount++;
	public static final int SHOW_EXPORT_FILES = fileTypeCount++;
	public static final int SHOW_SETTINGS_FILES = fileTypeCount++;
	/**
	 * The spinner's selected position indexes this array directly, so position 3 shows only .png,
	 * .jpg and .gif files.
	 */
	public static final String[][] extensionFilters;
	static {
		extensionFilters = new String[fileTypeCount][];
		extensionFilters[SHOW_ALL_FILES] = new String[]{};
		extensionFilters[SHOW_SVG_FILES] = new String[]{".svg"};
		extensionFilters[SHOW_SVGz_FILES] = new String[]{".svgz"};
		extensionFilters[SHOW_RASTER_FILES] = new String[]{".png", ".jpg", ".gif"};
		extensionFilters[SHOW_FONT_FILES] = new String[]{".ttf", ".otf"};
		extensionFilters[SHOW_PDF_FILES] = new String[]{".pdf"};
		extensionFilters[SHOW_EXPORT_FILES] = new String[]{".png", ".jpg", ".gif", ".svg", ".svgz", ".pdf"};
		extensionFilters[SHOW_SETTINGS_FILES] = new String[]{".xml"};
	}
	/**
	 * Choose if only reading mode supported.
	 */
	public static boolean readonly = true;
	
	
	public static void showDialog(Runnable run) {
		Message.sync("show_dialog", 281, run);
	}


	/**
	 * Directories always pass so navigation stays possible. File names are lowercased before
	 * matching, so IMG.JPG passes the .jpg filter.
	 */
	private FileFilter extensionFileFilter = new FileFilter() {
		
		@Override
		public boolean accept(File file) {
			boolean accepted = true;
			if(allowedExtensions != null && allowedExtensions.length != 0 && !file.isDirectory()) {
				String fileName = file.getName().toLowerCase();
				
				accepted = checkAgainstExtensions(fileName, allowedExtensions);
			}
			return accepted;
		}
	};

	public FileBrowseDialog(Context context) {
		super(context);
	}

	
	/**
	 * Input for chosen file (valid after ok button pressed)
	 * @return
	 */
	public static File getChosenFile() {
		// Joins the folder path and the name. With an empty name, which OK allows when
		// allowChoseDirectory is set, java.io.File drops the trailing slash and the result is the
		// current folder.
		return new File(currentFolder.getAbsolutePath()+"/"+chosenFileNameString);
	}
	
	private void refreshRecentList() {
		// first refresh recent locations
		Collections.sort(Config.recentLocations);
		while(Config.recentLocations.size() > 20) {
			Config.recentLocations.remove(Config.recentLocations.size() - 1);
		}
		
		recentList.clear();
		for(RecentLocation rl : Config.recentLocations) {
			// Folders that no longer exist stay in the config list but are not shown.
			if(rl.location.exists() && rl.location.isDirectory()) {
				recentList.add(new FileEntry(rl.location));
			}
		}
	}
	
	
	@Override
	protected void onCancel() {
		super.onCancel();
		allowChoseDirectory = false;
	}
	
	private void refreshStandardList() {
		standardList.clear();
		standardList.add(FileEntry.getRootEntry(getContext()));
		standardList.add(FileEntry.getDownloadsEntry(getContext()));
		standardList.add(FileEntry.getPicturesEntry(getContext()));
		standardList.add(FileEntry.getCameraEntry(getContext()));
	}
	
	private void refreshCurrentList() {
		currentFolderText.setText(currentFolder.getAbsolutePath());
		// listFiles returns null when the folder cannot be listed, which leaves only the parent
		// entry.
		File[] files = currentFolder.listFiles(extensionFileFilter);
		List<FileEntry> entries = new ArrayList<FileEntry>();
		if(files != null) {
			for(File f : files) {
				entries.add(new FileEntry(f));
			}
		}
		// Folders come first, then names in case-sensitive order.
		Collections.sort(entries);
		
		
		currentList.clear();
		// There is no .. entry at the filesystem root, whose parent is null.
		if(currentFolder.getParentFile() != null) {
			currentList.add(FileEntry.getParentEntry(getContext(), currentFolder.getParentFile()));
		}
		for(FileEntry entry : entries) {
			currentList.add(entry);
		}
		newFolderBtn.setEnabled(currentFolder.canWrite() & !readonly);
		chosenFileName.setText("");
	}


	protected void processChosenFile(File file) {
		// Missing or unreadable entries are ignored, so tapping a greyed row does nothing.
		if(file.exists() && file.canRead()) {
			if(file.isDirectory()) {
				currentFolder = file;
				refreshCurrentList();
			} else {
			    chosenFileName.setText(file.getName());
			}
		}
	}

	@Override
	public void init() {
		baseInit(R.layout.file_browse);
		
		standardListView = (ListView)findViewById(R.id.fileStandardLocations);
		recentListView = (ListView)findViewById(R.id.fileRecentLocations);
		currentListView = (ListView)findViewById(R.id.fileCurrentFolder);
		currentFolderText = (TextView)findViewById(R.id.fileCurrentFolderView);
		chosenFileName = (EditText)findViewById(R.id.fileName);
		filterTypeSpinner = (Spinner)findViewById(R.id.fileFilter);
		newFolderBtn = (Button)findViewById(R.id.fileCreateNewFolderButton);
		newFolderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditNameDialog.showDialog("NewFolder", new Runnable() {
					@Override
					public void run() {
						// EditNameDialog.chosen is false when the name dialog was cancelled.
						if(EditNameDialog.chosen) {
							String fileName = currentFolder.getAbsolutePath()+"/"+EditNameDialog.text;
							File newFile = new File(fileName);	
							if(Config.fileLog) {
								FileLog.d("trying to create folder ["+newFile.getAbsolutePath()+"]");
							}
							// On success the browser moves into the new folder; on failure it
							// stays where it is. The list is refreshed in both cases.
							if(newFile.mkdir()) {
								currentFolder = newFile;
								if(Config.fileLog) {
									FileLog.d("success");
								}
							}
							
							refreshCurrentList();
						}
					}
				});
			}
		});

		
		
		standardList = new FileListAdapter(getContext());
		recentList = new FileListAdapter(getContext());
		currentList = new FileListAdapter(getContext());
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.fileFilterValues, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterTypeSpinner.setAdapter(adapter);
		
		filterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
					long id) {
				allowedExtensions = extensionFilters[pos];
				filterType = pos;
				refreshCurrentList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		
		standardListView.setAdapter(standardList);
		refreshStandardList();
		recentListView.setAdapter(recentList);
		refreshRecentList();
		currentListView.setAdapter(currentList);
		
		
		// listeners for list items
		standardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				FileEntry chosen = standardList.getItem(pos);
				processChosenFile(chosen.file);
			}
		});
		recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				FileEntry chosen = recentList.getItem(pos);
				processChosenFile(chosen.file);
			}
		});
		currentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				FileEntry chosen = currentList.getItem(pos);
				processChosenFile(chosen.file);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chosenFileNameString = chosenFileName.getText().toString();
				if(Config.fileLog) {
					FileLog.d("Chosen file name: "+chosenFileNameString);
				}
				// An empty name is accepted only when choosing a directory is allowed. Otherwise
				// the press is ignored and the dialog stays open.
				if(chosenFileNameString.length() > 0 || allowChoseDirectory) {
					chosen = true;
					
					// add new or increase weight
					RecentLocation rl = new RecentLocation();
					rl.location = currentFolder;
					// equals compares folders only, so this finds an existing entry whatever its
					// weight.
					int pos = Config.recentLocations.indexOf(rl);
					if(Config.fileLog) {
						FileLog.d("Recent location pos: "+pos);
					}
					if(pos >= 0) {
						RecentLocation location = Config.recentLocations.get(pos);
						location.increaseWeight();
					} else {
						// New folders start at weight 5, and each later OK in the same folder adds
						// 1, so after two more uses the weight is 7.
						rl.weight = 5;
						Config.recentLocations.add(rl);						
						if(Config.fileLog) {
							FileLog.d("Add new: "+pos);
						}
					}
					
					cancel();
				}
				// Directory selection covers one OK press only, so callers must set it again
				// before each showing.
				allowChoseDirectory = false;
			}
		});
	}

	/**
	 * This method is executed after show and when all global variables are set. 
	 */
	@Override
	public void preShowInit() {
		titleTextView.setText(titleResId);
		
		chosen = false;
		// Turns stale filter values such as -1 or 8 into 0 before they index extensionFilters.
		if(filterType < 0 || filterType >= extensionFilters.length) {
			filterType = 0;
		}
		// In write mode the folder must also be writable, so that new files and folders can be
		// created there.
		if(currentFolder == null || !currentFolder.exists() || !currentFolder.canRead() || (!readonly && !currentFolder.canWrite())) {
			currentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}
		allowedExtensions = extensionFilters[filterType];
		filterTypeSpinner.setSelection(filterType);
		refreshRecentList();
		refreshCurrentList();
		// Restores the previously chosen name, which refreshCurrentList has just cleared.
		if(chosenFileNameString != null) {
			chosenFileName.setText(chosenFileNameString);
		} else {
			chosenFileName.setText("");
		}
		
		// Read-only mode blocks typing a name and creating folders, so only existing files can be
		// chosen, by tapping them.
		chosenFileName.setEnabled(!readonly);
		newFolderBtn.setEnabled(!readonly);
	}


	/**
	 * Checks whether the file name ends with one of the given extensions
	 * @param fileName
	 * @param extensions
	 * @return
	 */
	public static boolean checkAgainstExtensions(String fileName,
			String[] extensions) {
		// Returns true at the first extension that is a suffix of the name. The match is
		// case-sensitive, and an empty list returns false. For example, photo.jpg against {.png,
		// .jpg} gives true.
		boolean accepted = false;
		for(String ext : extensions) {
			if(fileName.endsWith(ext)) {
				accepted = true;
				break;
			}
		}
		return accepted;
	}
	
	
	
	
}
