/*
 * Takes over showDialog for dialogs the activity already holds: it prepares them through the
 * activity's own onPrepareDialog and then shows them, leaving the first showing to ShadowActivity.
 */
package plasma.vector.editor.app.ver2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's Activity.showDialog(id) calls onPrepareDialog before every showing of a managed
 * dialog; Robolectric's ShadowActivity calls it only when the dialog is created. The editor sets
 * each dialog's inputs and callback in onPrepareDialog, so a dialog shown a second time needs it too.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = getDialogById(id);
		// Null on the first showing, when ShadowActivity still has to create the dialog through
		// onCreateDialog.
		if (dialog == null) {
			return super.showDialog(id, args);
		}
		// onPrepareDialog is protected, so it is called by reflection on the real activity behind
		// this shadow.
		ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
		dialog.show();
		return true;
	}
}
