/*
 * Supplies one of two prefixed instruction names, chosen at each call by whether the current mode
 * is video mode. The prefix matches the one SendInstructionOnClickListener adds to a plain
 * processor name.
 */
package plasma.editor.ver2.actions;

import plasma.editor.ver2.State;

public class VideoSwitchableInstructionNameProvider implements SendInstructionOnClickListener.SwitchableEventNameProvider {

	private String baseName;
	private String videoName;

	public VideoSwitchableInstructionNameProvider(String baseName, String videoName) {
		this.baseName = "instruction_to_processor_"+baseName;
		this.videoName = "instruction_to_processor_"+videoName;
	}

	@Override
	public String getEventName() {
		return State.current.currentMode.isVideoMode()?videoName:baseName;
	}

}
