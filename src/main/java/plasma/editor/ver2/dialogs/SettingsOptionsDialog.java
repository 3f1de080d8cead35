/*
 * Lists extra settings actions: reset to defaults, import from a file and export to a file.
 * showDialog stores an apply action and a pre-save action in static fields and then posts id 293.
 * Each list tap closes the list before acting. Reset and import read a
 * PropertiesBasedSharedPreferences into Config and run the apply action. Export runs the pre-save
 * action, stores Config and writes it to an XML file, asking before it overwrites one.
 * FileBrowseDialog is set up through its static fields before each showDialog, and its result is
 * read back in the callback.
 */
package plasma.editor.ver2.dialogs;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

import plasma.editor.ver2.PropertiesBasedSharedPreferences;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class SettingsOptionsDialog extends AbstractDialog
{

	/**
	 * Static because showDialog sets them before the shown instance is known; each showDialog call
	 * replaces both.
	 */
	private static Runnable okAction;
	private static Runnable needToSaveAction;
	
	public static void showDialog(Runnable action, Runnable needToSave)
	{
		okAction = action;
		needToSaveAction = needToSave;
		Message.sync("show_dialog", 293, null);
	}
	
	public SettingsOptionsDialog(Context context)
	{
		super(context);
	}
	
	public void preShowInit()
	{
	}
	
	public void init()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_settings_options);

		ListView lv = (ListView) findViewById(R.id.mi_option_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getContext(), 
				R.layout.small_list_item,
				R.id.smal_list_text,
				getContext().getResources().getStringArray(R.array.settingsMoreOptions));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{
				cancel();
				switch(pos)
				{
					case 0:
						BaseDialogs.standardAreYouSureDialog(
								getContext(),
								R.string.settingsMoreResetWarn,
								new Runnable()
								{
									public void run()
									{
										// A new preferences object with nothing loaded into it is
										// read into Config; this is what the reset option does.
										PropertiesBasedSharedPreferences sp =new PropertiesBasedSharedPreferences(); 
										Config.read(sp);
										// Unlike import, refreshAll runs here only when an apply
										// action was given.
										if(okAction != null)
										{
											okAction.run();
											refreshAll();
										}
									}
								}).show();
						break;
						
					case 1:
						BaseDialogs.standardAreYouSureDialog(
								getContext(),
								R.string.settingsMoreImportWarn,
								new Runnable()
								{
									public void run()
									{
										FileBrowseDialog.titleResId = R.string.settingsMoreFileTitle;
										FileBrowseDialog.readonly = true;
										FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SETTINGS_FILES;
										FileBrowseDialog.showDialog(new Runnable()
										{
											public void run()
											{
												// Nothing is loaded unless the browser reports that
												// a file was chosen.
												if(FileBrowseDialog.chosen)
												{
													String fileName = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
													PropertiesBasedSharedPreferences sp = new PropertiesBasedSharedPreferences();
													try
													{
														sp.loadFromFile(new File(fileName));
														Config.read(sp);
														if(okAction != null) okAction.run();
														refreshAll();
														Builder b = new Builder(getContext());
														b.setMessage(R.string.fileLoadOk).setPositiveButton(R.string.common_ok, null).show();
													} catch (Exception e)
													{
														// A failure in loading or reading is logged, and
														// also written to the file log when Config.fileLog
														// is on, then reported to the user.
														Log.e("SettingsOptionsDialog", "Unable to load settings", e);
														if(Config.fileLog) FileLog.d("Unable to load settings", e);
														Builder b = new Builder(getContext());
														b.setMessage(R.string.fileLoadError).setPositiveButton(R.string.common_ok, null).show();
													}
												}
											}
										});
									}
								}).show();
						break;
						
					case 2:
						FileBrowseDialog.titleResId = R.string.settingsMoreFileTitle;
						// Export opens the browser with readonly off, while import opens it with
						// readonly on.
						FileBrowseDialog.readonly = false;
						FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SETTINGS_FILES;
						FileBrowseDialog.showDialog(new Runnable()
						{
							public void run()
							{
								if(FileBrowseDialog.chosen)
								{
									String fileName = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
									// Any other ending gets .xml appended, e.g. "mine" becomes
									// "mine.xml" and "mine.txt" becomes "mine.txt.xml"; "A.XML"
									// stays as it is because the check ignores case.
									if(!fileName.toLowerCase().endsWith(".xml")) fileName += ".xml";
								
									final File file = new File(fileName);
									Runnable doSaveAction = new Runnable()
									{
										public void run()
										{
											// The pre-save action runs before Config.store, so
											// whatever it changes is part of the saved snapshot.
											if(needToSaveAction != null) needToSaveAction.run();
											
											PropertiesBasedSharedPreferences sp = new PropertiesBasedSharedPreferences();
											Config.store(sp);
											try
											{
												sp.saveToFile(file);
												Builder b = new Builder(getContext());
												b.setMessage(R.string.fileSaveOk).setPositiveButton(R.string.common_ok, null).show();
											} catch (Exception e)
											{
												Log.e("SettingsOptionsDialog", "Unable to save settings", e);
												if(Config.fileLog) FileLog.d("Unable to save settings", e);
												Builder b = new Builder(getContext());
												b.setMessage(R.string.fileSaveError).setPositiveButton(R.string.common_ok, null).show();
											}
										}
									};
									
									// An existing file is written only after the user confirms; a
									// new file is written at once.
									if(file.exists())
										BaseDialogs.standardOverwriteDialog(getContext(), doSaveAction).show();
									else
										doSaveAction.run();
								}
							}
						});
						break;
				}
			}
			
		});
	}

	private void refreshAll()
	{
		// Sends the debug setting out as "on" or "off", then asks the processor activity to save
		// the config.
		Message.sync("debug", "debug", Config.debugInfo ? "on" : "off");
		Message.sync("instruction_to_processor_activity", "save_config");
	}
	
}
