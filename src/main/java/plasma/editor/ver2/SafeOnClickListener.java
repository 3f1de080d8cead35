/*
 * Click listener base whose final onClick runs the subclass's realOnClick and passes any thrown
 * Throwable to Message.sync instead of propagating it.
 */
package plasma.editor.ver2;

import android.view.View;

import plasma.graphics.utils.Message;

public abstract class SafeOnClickListener implements View.OnClickListener {
    @Override
    final public void onClick(View v) {
        try {
            realOnClick(v);
        } catch (Throwable t) {
            Message.sync("instruction_to_processor_activity", "error", t);
        }
    }

    public abstract void realOnClick(final View v);
}
