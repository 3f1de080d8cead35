/*
 * Menu click actions that insert text and raster images into the current drawing, save it, and
 * share it as SVG. Each action extends SafeOnClickListener and does its work in realOnClick. The
 * insert and save actions set static fields of FileBrowseDialog before showing it, then read its
 * static results (chosen, chosenFileNameString, currentFolder) in the callback, so that shared
 * state must be set before each show; text insertion reads TextPropsDialog.changed the same way.
 * New figures go through State.current after a "save_state" message, and the view and image cache
 * are then invalidated through Message.sync.
 */
package plasma.editor.ver2.menus;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.dialogs.SimpleAlertDialog;
import plasma.editor.ver2.dialogs.SimpleProgressDialog;
import plasma.editor.ver2.dialogs.TextPropsDialog;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.ImageFigure;
import plasma.graphics.vectors.TextFigure;
import plasma.vector.editor.app.common.R;

/**
 * Contains main menu related actions
 * 
 */
public class MenuActions {
	
	/**
	 * Fills given RectF with area which is possible target for some actions
	 */
	public interface TargetAreaProvider {
		/**
		 * Implementations write the target rectangle into the given RectF instead of returning
		 * one; each insert action allocates a fresh RectF per click.
		 */
		void setAreaTo(RectF tofill);
	}
	
	/**
	 * Inserts new text into figure container
	 */
	public static class InsertTextAction extends SafeOnClickListener {

		/**
		 * Optional; when null the text gets a default size and is centred instead of being placed
		 * in a given area.
		 */
		private TargetAreaProvider areaProvider;
		
		public InsertTextAction(TargetAreaProvider areaProvider) {
			this.areaProvider = areaProvider;
		}
		
		@Override
		public void realOnClick(View v) {
			final TextFigure tf = new TextFigure();
			boolean center;
			// With an area, the text baseline sits at its bottom-left and the font size equals its
			// height, e.g. an area from top 100 to bottom 140 gives y = 140 and a 40 px font.
			if (areaProvider != null) {
				RectF tmp = new RectF();
				areaProvider.setAreaTo(tmp);
				tf.x = tmp.left;
				tf.y = tmp.bottom;
				tf.setFontSizeInPx(tmp.height());
				center = false;
			} else {
				// The default size is 32 times the screen factor divided by the zoom, e.g.
				// scaleFactor 1.5 at zoom 2 gives round(24) = 24, which shows as 48 screen pixels
				// at that zoom.
				tf.setFontSizeInPx(Math.round(32 * GraphicsConfig.scaleFactor / State.current.scale));
				center = true;
			}
			// Copied into a final local so the anonymous Runnable can read it.
			final boolean fcenter = center;
			TextPropsDialog.showDialog(tf, new Runnable() {
				
				@Override
				public void run() {
					// The figure is added only when the dialog reports a change, and centring is
					// computed after the dialog so it uses the edited figure; the invalidation
					// below runs either way.
					if (TextPropsDialog.changed) {
						if (fcenter) {
							float[] shift = State.current.calculatePositionShiftToPlaceFigureToCenter(tf);
							tf.move(shift[0], shift[1]);
						}
						// save_state is sent before addNewFigure, the same order
						// readImageAndInsert uses.
						Message.sync("save_state");
						State.current.addNewFigure(tf);
					}				
					Message.sync("view_invalidated");
					Message.sync("imagecache_invalidated");
				}
			});
		}

		
	}
	
	/**
	 * inserts new image file into figures
	 */
	public static class InsertImageAction extends SafeOnClickListener {

		private TargetAreaProvider areaProvider;
		
		public InsertImageAction(TargetAreaProvider areaProvider) {
			this.areaProvider = areaProvider;
		}
		
		@Override
		public void realOnClick(View v) {
			// Stays null without a provider, which makes readImageAndInsert fit and centre the
			// image itself.
			RectF area = null;
			if (areaProvider != null) {	
				area = new RectF();
				areaProvider.setAreaTo(area);
			}
			final RectF tmpR = area;
			
			// Each static field of the browser is reset before showing it; the start folder is the
			// last save folder from Config.
			FileBrowseDialog.titleResId = R.string.imgLoadTitle;
			FileBrowseDialog.readonly = true;
			FileBrowseDialog.filterType = FileBrowseDialog.SHOW_RASTER_FILES;
			FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
			FileBrowseDialog.showDialog(new Runnable() {
				@Override
				public void run() {
					if (FileBrowseDialog.chosen) {
						ImageFigure img = null;
						FileInputStream fis = null;
						String path = null;
						try {
							// The path uses the browser's folder at callback time, which can
							// differ from the start folder set above if the user navigated.
							path = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
							fis = new FileInputStream(path);
							img = readImageAndInsert(fis, tmpR);
						} catch (Exception e) {
							// Errors are only logged, and only when file logging is on; the user
							// sees the alert below because img stays null.
							if (Config.fileLog)
								FileLog.d("error reading [" + path + "]", e);
						} finally {
							// The stream is closed here, not in readImageAndInsert, and a failing
							// close is ignored.
							if (fis != null) 
								try {
									fis.close();
								} catch (IOException e) {
								}
						}	
						// A null figure means reading threw; a null bitmap means decoding failed,
						// and then nothing was added.
						if (img == null || img.bitmap == null) {
							SimpleAlertDialog.showDialog(R.string.fileLoadError);
						}
					}
					Message.sync("view_invalidated");
					Message.sync("imagecache_invalidated");
				}
			});
		}		

		/**
		 * Decodes the stream into a new ImageFigure and adds it to the drawing. With a target rect
		 * the image fills that rect exactly; otherwise it is fitted into 3/4 of the screen in
		 * drawing units, keeping its aspect, and centred. On a decode failure it returns the
		 * figure with a null bitmap and adds nothing. The caller owns and closes the stream.
		 */
		public static ImageFigure readImageAndInsert(InputStream fis, RectF tmpR) throws IOException {
			ImageFigure img;
			img = new ImageFigure();
			img.bitmap = BitmapFactory.decodeStream(fis);
			if (img.bitmap == null)
				return img;
			if (tmpR != null) {
				// The caller's RectF becomes the figure's rect as is.
				img.rect = tmpR;
			} else {
				// Screen limits are divided by the zoom to express them in drawing coordinates.
				float scrX = GraphicsConfig.screenWidth * 0.75f / State.current.scale;
				float scrY = GraphicsConfig.screenHeight * 0.75f / State.current.scale;
				float imgX = img.bitmap.getWidth();
				float imgY = img.bitmap.getHeight();
				// shrink image to fit into 3/4 of the screen
				if (!(imgX <= scrX && imgY <= scrY)) {
					// k is the larger overflow ratio, so both sides fit; e.g. 2000x1000 against a
					// 750x1200 limit gives k = max(0.83, 2.67) = 2.67 and a 750x375 result. Images
					// already inside the limit keep their size and are never enlarged.
					float k = imgY / scrY;
					float k2 = imgX / scrX;
					if (k2 > k) k = k2;
					imgX = imgX / k;
					imgY = imgY / k;
				}
				// The rect starts at the origin and is then shifted so the figure sits at the view
				// centre.
				img.rect.set(0, 0, imgX, imgY);
				float[] shift = State.current.calculatePositionShiftToPlaceFigureToCenter(img);
				img.move(shift[0], shift[1]);
			}
			Message.sync("save_state");
			State.current.addNewFigure(img);
			return img;
		}
	}

	/**
	 * saves file to last selected or new file name
	 */
	public static class SaveFileAction extends SafeOnClickListener {

		/**
		 * Used only while no file name is known; built with a null parent, so no dialog is
		 * cancelled after that save.
		 */
		private SaveFileAsAction saveAs = new SaveFileAsAction(null);
		
		@Override
		public void realOnClick(View v) {
			// SaveFileAsAction sets currentFileName once a save completes, so later saves reuse it
			// without showing the browser.
			if (Config.currentFileName == null) {
				saveAs.realOnClick(v);
			} else {
				State.current.proceedWithSave(Config.currentFileName, null);
			}
		}
		
	}
	
	/**
	 * shares current drawing as svg file
	 */
	public static class ShareFileAction extends SafeOnClickListener {
		
		static String TAG = "ShareFileAction";

		@Override
		public void realOnClick(final View view) {
			SimpleProgressDialog.showDialog(R.string.share_prepare_lbl);
			// The SVG is written on a background thread; toasts and sharing are handed back
			// through the post_runnable message, while the progress dialog is closed from the
			// worker itself.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Without external cache storage there is nowhere to write, so the dialog is
					// closed and an error toast is shown.
					File cacheDir = State.context.getExternalCacheDir();
					if (cacheDir == null) {
						SimpleProgressDialog.close();
						Message.sync("post_runnable", new Runnable() {
							@Override
							public void run() {
								Toast.makeText(view.getContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					File tmpDir = new File(cacheDir.getAbsolutePath() + "/tmpDir");
					// Files left from an earlier share are deleted before drawing.svg is written.
					tmpDir.mkdir();
					for (File f : tmpDir.listFiles())
						f.delete();
					File tmpFile = new File(tmpDir.getAbsolutePath() + "/drawing.svg");
					final String tmpSvgFile = tmpFile.getAbsolutePath();
					// The result is handled three ways below: null shows an error, an empty list
					// shares the single SVG, and a non-empty list is shared together with the SVG.
					final List<String> refs = State.current.svgWriter.writeAndGetRefs(tmpSvgFile);
					SimpleProgressDialog.close();
					Message.sync("post_runnable", new Runnable() {
						
						@Override
						public void run() {
							if (refs != null) {
								if (refs.isEmpty())
									State.current.shareFile(tmpSvgFile, null);
								else {
									refs.add(0, tmpSvgFile);
									State.current.shareFiles(refs, "image/*");
								}
							} else {
								Toast toast = Toast.makeText(view.getContext(), R.string.share_error, Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					});
				}
			});
			t.start();
		}
		
	}
	
	/**
	 * saves to new file name
	 */
	public static class SaveFileAsAction extends SafeOnClickListener {
		
		/**
		 * Dialog to cancel after a completed save; may be null.
		 */
		private Dialog parent;
		
		public SaveFileAsAction(Dialog parent) {
			this.parent = parent;
		}
		
		/**
		 * The remembered name and folder and the parent cancel are all set in the completion
		 * Runnable, so they change only when State.current.proceedWithSave runs it.
		 */
		private void proceedWithSave(final String file) {
			State.current.proceedWithSave(file, new Runnable() {
				@Override
				public void run() {
					Config.currentFileName = file;
					// The folder the user saved into becomes the start folder of the next load or
					// save browser.
					Config.fileSaveCurrentFolder = FileBrowseDialog.currentFolder.getAbsolutePath();
					if (parent != null) parent.cancel();
				}
			});
		}

		@Override
		public void realOnClick(View v) {
			FileBrowseDialog.titleResId = R.string.fileSaveTitle;
			FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
			FileBrowseDialog.readonly = false;
			FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SVG_FILES;
			final View view = v;
			FileBrowseDialog.showDialog(new Runnable() {
				public void run() {
					if (FileBrowseDialog.chosen) {
						// Appends .svgz in svgz filter mode unless it is already there; otherwise
						// appends .svg unless the name ends in .svg or .svgz, e.g. "sketch"
						// becomes "sketch.svg" and "a.svgz" is kept.
						if (FileBrowseDialog.filterType == FileBrowseDialog.SHOW_SVGz_FILES && !FileBrowseDialog.chosenFileNameString.endsWith(".svgz")) {
							FileBrowseDialog.chosenFileNameString = FileBrowseDialog.chosenFileNameString + ".svgz";
						} else if (!FileBrowseDialog.chosenFileNameString.endsWith(".svg") && !FileBrowseDialog.chosenFileNameString.endsWith(".svgz")) {
							FileBrowseDialog.chosenFileNameString = FileBrowseDialog.chosenFileNameString + ".svg";
						}

						final String file = FileBrowseDialog.currentFolder.getAbsolutePath() + "/"
								+ FileBrowseDialog.chosenFileNameString;
						File f = new File(file);
						// An existing file is overwritten only after the user confirms in the
						// standard overwrite dialog.
						if (f.exists()) {
							Dialog alert = BaseDialogs.standardOverwriteDialog(view.getContext(), new Runnable() {
								
								@Override
								public void run() {
									proceedWithSave(file);
								}
							});
							alert.show();
						} else {
							proceedWithSave(file);
						}
					}
				}
			});
			
		}
		
	}
	
}
