/*
 * A click listener that sends one synchronous message with fixed parameters. The event name is
 * either fixed at construction, as the processor name with the "instruction_to_processor_" prefix,
 * or asked from a provider on every click.
 */
package plasma.editor.ver2.actions;

import android.view.View;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;

public class SendInstructionOnClickListener extends SafeOnClickListener {
	private String eventName;
	private Object[] parameters;
	private SwitchableEventNameProvider nameGenerator;

	public interface SwitchableEventNameProvider{
		public String getEventName();
	}


	public SendInstructionOnClickListener(SwitchableEventNameProvider nameProvider, Object... params){
		this.nameGenerator=nameProvider;
		this.parameters=params;
	}

	public SendInstructionOnClickListener(String processorName, Object... params){
		this.eventName= "instruction_to_processor_"+processorName;
		this.parameters=params;
	}

	@Override
	public void realOnClick(View v) {
		// nameGenerator is null only after the String constructor; the provider constructor leaves
		// eventName null.
		if(nameGenerator==null) Message.sync(eventName, parameters);
		else Message.sync(nameGenerator.getEventName(), parameters);
	}
}
