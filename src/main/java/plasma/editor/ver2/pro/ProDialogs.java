/*
 * Maps integer dialog IDs to dialog instances for the pro edition, adding editing and animation
 * dialogs on top of those the base factory builds. Callers pass an ID constant and an Activity to
 * create; the base factory is asked first, and only IDs it does not handle fall through to the
 * switch here, which builds a new dialog bound to that Activity.
 */
package plasma.editor.ver2.pro;

import android.app.Activity;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.pro.animation.dialogs.CopyFrameDialog;
import plasma.editor.ver2.pro.animation.dialogs.FilmFramePropsDialog;
import plasma.editor.ver2.pro.animation.dialogs.FilmPropsDialog;
import plasma.editor.ver2.pro.animation.dialogs.LayersAnimDialog;
import plasma.editor.ver2.pro.animation.dialogs.TransformationListDialog;
import plasma.editor.ver2.pro.dialogs.FileImportDialog;
import plasma.editor.ver2.pro.dialogs.ScaleDialog;
import plasma.editor.ver2.pro.dialogs.ShapeBlineDialog;
import plasma.editor.ver2.pro.dialogs.ShapeEllipseDialog;
import plasma.editor.ver2.pro.dialogs.ShapeImgDialog;
import plasma.editor.ver2.pro.dialogs.ShapePathDialog;
import plasma.editor.ver2.pro.dialogs.ShapeRectDialog;
import plasma.editor.ver2.pro.dialogs.SkewRotateDialog;
import plasma.editor.ver2.pro.dialogs.SnapEditDialog;
import plasma.editor.ver2.pro.dialogs.ToVectorDialog;
import plasma.editor.ver2.pro.dialogs.ToVectorTestDialog;
import plasma.editor.ver2.pro.dialogs.TransformationMatrixDialog;
import plasma.editor.ver2.pro.dialogs.TranslateDialog;

public class ProDialogs extends BaseDialogs {
	
	/**
	 * Base for the editing dialog IDs: 0x200 + 1 gives 513, so this group spans 513 to 525 and
	 * stays apart from the animation group at 0x300, so no two constants here collide.
	 */
	private static final int PRO_DIALOG_ID = 0x200;
	public static final int FileImportDialog = PRO_DIALOG_ID + 1;
	public static final int ScaleDialog = PRO_DIALOG_ID + 2;
	public static final int ShapeBlineDialog = PRO_DIALOG_ID + 3;
	public static final int ShapeEllipseDialog = PRO_DIALOG_ID + 4;
	public static final int ShapeImgDialog = PRO_DIALOG_ID + 5;
	public static final int ShapePathDialog = PRO_DIALOG_ID + 6;
	public static final int ShapeRectDialog = PRO_DIALOG_ID + 7;
	public static final int SkewRotateDialog = PRO_DIALOG_ID + 8;
	public static final int ToVectorDialog = PRO_DIALOG_ID + 9;
	public static final int ToVectorTestDialog = PRO_DIALOG_ID + 10;
	public static final int TransformationMatrixDialog = PRO_DIALOG_ID + 11;
	public static final int TranslateDialog = PRO_DIALOG_ID + 12;
	public static final int SnapEditDialog = PRO_DIALOG_ID + 13;

	/**
	 * Base for the animation dialog IDs, 769 to 773; a new animation dialog takes the next offset,
	 * ANIM_DIALOG_ID + 6, and needs a matching case in create.
	 */
	private static final int ANIM_DIALOG_ID = 0x300;
	public static final int CopyFrameDialog = ANIM_DIALOG_ID + 1;
	public static final int FilmFramePropsDialog = ANIM_DIALOG_ID + 2;
	public static final int FilmPropsDialog = ANIM_DIALOG_ID + 3;
	public static final int LayersAnimDialog = ANIM_DIALOG_ID + 4;
	public static final int TransformationListDialog = ANIM_DIALOG_ID + 5;

	@Override
	public AbstractDialog create(int id, Activity context) {
		// The base factory wins for any ID it recognises, so a constant here that equals one of
		// the base IDs would never reach the switch.
		AbstractDialog result = super.create(id, context);
		if (result != null) return result;

		// Each case label names the int constant of this class, while each new expression names
		// the dialog class of the same name; Java resolves the simple name by context, so the two
		// never clash. Every call builds a fresh instance.
		switch (id) {
		case CopyFrameDialog:
			result = new CopyFrameDialog(context);
			break;
		case FileImportDialog:
			result = new FileImportDialog(context);
			break;
		case FilmFramePropsDialog:
			result = new FilmFramePropsDialog(context);
			break;
		case FilmPropsDialog:
			result = new FilmPropsDialog(context);
			break;
		case LayersAnimDialog:
			result = new LayersAnimDialog(context);
			break;
		case ScaleDialog:
			result = new ScaleDialog(context);
			break;
		case ShapeBlineDialog:
			result = new ShapeBlineDialog(context);
			break;
		case ShapeEllipseDialog:
			result = new ShapeEllipseDialog(context);
			break;
		case ShapeImgDialog:
			result = new ShapeImgDialog(context);
			break;
		case ShapePathDialog:
			result = new ShapePathDialog(context);
			break;
		case ShapeRectDialog:
			result = new ShapeRectDialog(context);
			break;
		case SkewRotateDialog:
			result = new SkewRotateDialog(context);
			break;
		case ToVectorDialog:
			result = new ToVectorDialog(context);
			break;
		case ToVectorTestDialog:
			result = new ToVectorTestDialog(context);
			break;
		case TransformationListDialog:
			result = new TransformationListDialog(context);
			break;
		case TransformationMatrixDialog:
			result = new TransformationMatrixDialog(context);
			break;
		case TranslateDialog:
			result = new TranslateDialog(context);
			break;
		case SnapEditDialog:
			result = new SnapEditDialog(context);
			break;
		// IDs known to neither factory give null, which callers have to handle.
		default:
			result = null;
			break;
		}

		return result;
	}

}
