/*
 * Shows what the service test returned: version, maximum file size in kilobytes, and active and
 * total task counts. showDialog stores the JSON in a static field that preShowInit reads. The OK
 * button is hidden, leaving only a return button.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import plasma.editor.ver2.State;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class ToVectorTestDialog extends AbstractDialog {

	public static void showDialog(final JSONObject j) {
		json = j;
		Message.sync("show_dialog", 522);
	}
	
	private static JSONObject json;

	private TextView version;
	private TextView maxSize;
	private TextView active;
	private TextView total;
	
	public ToVectorTestDialog(final Context context) {
		super(context);
	}

	@Override public void preShowInit() {
		// A missing or mistyped key stops filling at that field, and the later fields keep their
		// previous text.
		try {
			version.setText(json.getString("version"));
			// Integer division truncates, so 1048576 bytes shows as "1024" followed by the unit
			// string, and 1500 shows as "1".
			maxSize.setText((json.getLong("maxFileSize")/1024) + State.context.getString(R.string.adv_img_to_vector_test_kb));
			active.setText(json.getString("activeTasks"));
			total.setText(json.getString("totalTasks"));
		} catch (Exception e) {
		}
	}

	@Override public void init() {
		baseInit(R.layout.adv_img_to_vector_test);
		
		titleTextView.setText(R.string.adv_img_to_vector_test_ok);
		cancelBtn.setText(R.string.common_return);
		okBtn.setVisibility(View.GONE);
		
		version = (TextView) findViewById(R.id.advImgToVectorTestVersion);
		maxSize = (TextView) findViewById(R.id.advImgToVectorTestMaxSize);
		active = (TextView) findViewById(R.id.advImgToVectorTestActive);
		total = (TextView) findViewById(R.id.advImgToVectorTestTotal);
		
	}
	
}
