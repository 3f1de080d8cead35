/*
 * Runnable base whose final run calls realRun and hands any Throwable to Message.sync rather than
 * propagating it.
 */
package plasma.editor.ver2;

import plasma.graphics.utils.Message;

public abstract class SafeRunnable implements Runnable {

    @Override
    final public void run() {
        try {
            realRun();
        } catch (Throwable e) {
            Message.sync("instruction_to_processor_activity", "error", e);
        }
    }

    public abstract void realRun();
}
