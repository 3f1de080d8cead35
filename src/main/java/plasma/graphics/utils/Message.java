/*
 * Provides a process-wide, string-keyed event bus plus per-subscriber data maps, all held in
 * static state. Listeners register under an event name. sync delivers to a snapshot of that
 * event's listeners on the calling thread. async only queues the event until some thread calls
 * triggerAsyncEvents, which drains the queue through sync. getMessagesForSubscriber hands out a
 * lazily created map per subscriber name for sharing arbitrary data. clearAll resets listeners and
 * pending events but leaves subscriber maps intact.
 */
package plasma.graphics.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import plasma.editor.ver2.config.Config;

public class Message {
	
	/**
	 * Event-name keys: matching is by string value, so two constants with equal strings would
	 * reach the same listeners.
	 */
	public static final String NEW_FILE = "new_file";
	
	public static final String INSTRUCTION_TO_PROCESSOR = "instruction_to_processor_";
	public static final String INSTRUCTION_TO_ACTIVITY = "instruction_to_processor_activity";
	public static final String VIDEO_SET_RENDER_PARAMS = "video_set_render_params";
	public static final String VIDEO_SET_FIGURES_FOR_TIME = "video_set_figures_for_time";

	public static final String POST_RUNNABLE = "post_runnable";
	public static final String APP_PAUSE = "app_pause";
	public static final String APP_DESTROY = "app_destroy";
	public static final String APP_KILL = "app_kill";
	public static final String APP_RESUME = "app_resume";
	
	public static final String SAVE_STATE = "save_state";
	public static final String DEBUG = "debug";
	
	public static final String REDO = "redo";
	public static final String UNDO = "undo";
	
	public static final String IMPORT_IMAGE = "import_image";
	public static final String IMPORT_SVG = "import_svg";
	
	public static final String CLEAR_UNDO = "clear_undo";
	
	public static final String BLOCK_FLING = "block_fling";
	public static final String BLOCK_TAPS = "block_taps";
	public static final String GROUP_ENTER = "group_enter";
	public static final String GROUP_EXIT = "group_exit";
	public static final String GROUP_EXIT_TOP = "group_exit_top";
	
	public static final String PATH_ELEMENT_CHOSEN = "path_element_chosen";
	
	public static final String ROTATE = "rotate";
	
	public static final String SHOW_DIALOG = "show_dialog";
	
	public static final String VIEW_POSTSCALE = "view_postscale";
	public static final String VIEW_POSTTRANSLATE = "view_posttranslate";
	public static final String VIEW_INVALIDATED = "view_invalidated";
	public static final String POINTER_PROVIDER_CHANGED = "pointer_provider_changed";
	public static final String POINTERS_INVALIDATED = "pointers_invalidated";
	public static final String IMAGECACHE_INVALIDATED = "imagecache_invalidated";
	public static final String IMAGECACHE_RELEASE = "imagecache_release";
	public static final String MODE_CHANGED = "mode_changed";
	
	public static final String FILM_FRAME_CHOSEN = "film_frame_chosen";
	public static final String FILM_CHOSEN_FRAME_CENTERED = "film_chosen_frame_centered";
	public static final String FILM_REBUILD_TAPE = "film_rebuild_tape";
	
	/**
	 * Receives the params exactly as passed to sync or async; the array may be empty, and its
	 * contents depend on the event.
	 */
	public static interface EventListener {
		public void event(Object ...params);
	}
	
	/**
	 * Listener lists keyed by event name; the synchronized wrapper covers individual calls on the
	 * outer map.
	 */
	private static Map<String, List<EventListener>> eventMap = 
			Collections.synchronizedMap(new HashMap<String, List<EventListener>>());
	
	/**
	 * Per-subscriber data maps; clearAll does not touch them, so entries live as long as the
	 * class.
	 */
	private static Map<String, Map<String, Object>> messageMap = 
			Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
	
	/**
	 * Non-blocking queue filled by async and emptied by triggerAsyncEvents.
	 */
	private static Queue<AsyncEvent> asyncEvents = new ConcurrentLinkedQueue<Message.AsyncEvent>();
	
	/**
	 * Creates and stores an empty list for an unknown event, so dispatching to or removing from an
	 * unregistered event also leaves an entry in eventMap.
	 */
	private static List<EventListener> getListeners(String event) {
		List<EventListener> list = eventMap.get(event);
		if (list == null) {
			list = new ArrayList<Message.EventListener>();
			eventMap.put(event, list);
		}
		return list;
	}
	
	public static void clearAll() {
		eventMap.clear();
		asyncEvents.clear();
	}
	
	/**
	 * Duplicates are judged by equals, so adding the same listener twice registers it once and it
	 * is called once per dispatch.
	 */
	public static void addEventListener(String event, EventListener listener) {
		List<EventListener> list = getListeners(event);
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}
	
	public static void removeEventListener(String event, EventListener listener) {
		List<EventListener> list = getListeners(event);
		list.remove(listener);
	}
	
	/**
	 * Iterates over a copy of the list, so a listener that adds or removes listeners during
	 * dispatch does not disturb this round; such changes apply from the next sync. Each listener's
	 * Throwable is caught and logged only when Config.fileLog is set, and the remaining listeners
	 * still run.
	 */
	public static void sync(String event, Object... params) {
		List<EventListener> list = new ArrayList<EventListener>(getListeners(event));
		for (EventListener listener : list) {
			try {
				listener.event(params);
			} catch (Throwable t) {
				if (Config.fileLog) {
					FileLog.d("Error", t);
				}
			}
		}
	}
	
	/**
	 * Nothing is delivered here; listeners run later on whichever thread calls triggerAsyncEvents.
	 */
	public static void async(String event, Object... params) {
		asyncEvents.add(new AsyncEvent(event, params));
	}
	
	public static void triggerAsyncEvents() {
		if (Config.fileLog) {
			FileLog.d("Process async events " + asyncEvents.size());
		}
		// Loops until the queue is empty, so events that listeners queue during this drain are
		// delivered in the same call. The null check covers another thread polling the last event
		// between isEmpty and poll.
		while (!asyncEvents.isEmpty()) {
			AsyncEvent ae = asyncEvents.poll();
			if (ae != null) {
				sync(ae.name, ae.params);
			}
		}
	}
	
	/**
	 * Return a map, where the object can store any data
	 */
	public static Map<String, Object> getMessagesForSubscriber(String subscriberName) {
		// Each call with the same name returns the same mutable map, created on first use; the
		// inner map is a plain HashMap.
		Map<String, Object> messages = messageMap.get(subscriberName);
		if (messages == null) {
			messages = new HashMap<String, Object>();
			messageMap.put(subscriberName, messages);
		}
		return messages;
	}
	
	/**
	 * Keeps the name and params of one queued event until it is replayed through sync.
	 */
	private static class AsyncEvent {
		String name;
		Object[] params;
		public AsyncEvent(String name, Object[] params) {
			this.name = name;
			this.params = params;
		}
	}
}
