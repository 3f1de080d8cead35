package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import plasma.editor.ver2.PointerMode;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;

/**
 * ModeProcessor that supports generation of Pointers for the selected PointerProvider
 * and shifts the touch point by the offset of the touched pointer.
 */
public class PointerFilterProcessor extends ModeProcessor {
	private Pointer.PointerProvider object;
	
	private boolean pointersGenerated;
	protected int startAngleCounter = 0;
	
	/**
	 * Current displayed pointers.
	 */
	private List<Pointer> pointers = new ArrayList<Pointer>();

	/**
	 * Updates after each pointers adding (creating). Stores unique ids of current pointers.  
	 */
	private Set<String> pointersIds = new HashSet<String>();

	/**
	 * Stores the angle of each pointer. This is used to save pointer in the same angle
	 * after multiple pointer adding  
	 */
	private Map<String, Double> angleMap = new WeakHashMap<String, Double>();
	
	/**
	 * Pointer touched at the moment.
	 */
	protected Pointer touchedPointer;

	
	@Override
	public String name() {
		return "pointer-filter";
	}
	
	public PointerFilterProcessor() {
		// Both listeners drop the displayed pointers and the touched one. angleMap is kept, so a
		// pointer that comes back returns to its last angle.
		Message.addEventListener("pointers_invalidated", new Message.EventListener() {
			
			@Override
			public void event(Object... params) {
				pointers.clear();
				pointersIds.clear();
				touchedPointer = null;
			}
		});

		Message.addEventListener("pointer_provider_changed", new Message.EventListener() {
			
			@Override
			public void event(Object... params) {
				object = (Pointer.PointerProvider) params[0];
				pointers.clear();
				pointersIds.clear();
				touchedPointer = null;
			}
		});
	}	

	/**
	 * One step is a full turn divided by pointersSteps. A negative orientation moves the start one
	 * step further on each call and wraps to zero after pointersSteps calls. Otherwise the start
	 * is fixed at orientation steps. For example, 8 steps with orientation 2 gives π/2.
	 */
	protected double getStartAngleAddition() {
		double res = 2d * Math.PI / ControlsConfig.pointersSteps;
		if (ControlsConfig.pointersOrientation < 0) {
			res *= startAngleCounter;
			startAngleCounter++;
			if (startAngleCounter >= ControlsConfig.pointersSteps) {
				startAngleCounter = 0;
			}
		} else {
			res *= ControlsConfig.pointersOrientation;
		}
		
		return res;		
	}


	
	/**
	 * Places ({@link Pointer#initAt(float, float)}) each of the given pointers
	 * with coordinates relative to the touch point. Points are placed evenly along the circle
	 * with the center in x,y. Radius ({@link ControlsConfig#pointerDistance}) and start angle are configurable (
	 * {@link ControlsConfig#pointersSteps} and {@link ControlsConfig#pointersOrientation}).
	 * Angles are cached for each point in order to place point in the same place for multiple
	 * pointer adding.
	 */
	private void addPointersAround(float x, float y, List<Pointer> newPointers){
		final float radius = ControlsConfig.pointerDistance;
		Double cachedAngle;
		final double byAddHor = 2d * Math.PI / newPointers.size();
		// -π/2 puts the first pointer straight above the touch point, since canvas y grows
		// downward. The rest follow, spaced by a full turn over the list size.
		double lastAng = -Math.PI / 2 + getStartAngleAddition();
		
		for (Pointer p : newPointers) {
			cachedAngle = angleMap.get(p.getUniqueId());
			// A pointer seen before restarts from its stored angle. If it is still displayed, it
			// moves one step on so the new copy does not cover the old one. Pointers after it
			// continue from that angle.
			if (cachedAngle != null) {
				lastAng = cachedAngle;
				if (pointersIds.contains(p.getUniqueId())) {
					lastAng += 2d * Math.PI / ControlsConfig.pointersSteps;
				}
			}													
			angleMap.put(p.getUniqueId(), lastAng);
			p.initAt((float)(Math.cos(lastAng) * radius) + x, (float)(Math.sin(lastAng) * radius) + y);
			lastAng += byAddHor;
		}
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		for (Pointer p : pointers) {
			p.draw(canvas);
		}
	}

	/**
	 * Removes the current pointer with the same unique id as the given one.
	 */
	private void removePointerForTheSameOrigin(Pointer p) {
		for (int i = 0; i < pointers.size(); i++) {
			Pointer op = pointers.get(i);
			if (op.getUniqueId().equals(p.getUniqueId())) {
				pointers.remove(i);
				break;
			}
		}

	}
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {

		boolean result = false;
		
		if (object != null) {
			
			if (event.isDown()) {
				final float x = State.current.touchPoint[0];
				final float y = State.current.touchPoint[1];
				
				List<Pointer> pl = object.touchObjectAndGetPointers(x, y);
				
				if (ControlsConfig.pointersMode != PointerMode.NEVER && 
						(pl.size() > 1 || (ControlsConfig.pointersMode == PointerMode.ALWAYS && pl.size() == 1))) {
					for (Pointer p : pl) {
						Log.i(name(), p.getUniqueId());
					}
					// This runs before pointersIds is rebuilt, so the step-on check still sees the
					// previously displayed set.
					addPointersAround(x, y, pl);
					// New pointers replace older ones with the same id, and the remaining old ones
					// are appended after them.
					if (ControlsConfig.addPointersToExisting) {
						for (Pointer p : pl) {
							removePointerForTheSameOrigin(p);
						}
						pl.addAll(pointers);
					}
					pointers = pl;
					pointersIds.clear();
					for (Pointer p : pointers) {
						pointersIds.add(p.getUniqueId());
					}
					result = true;
					pointersGenerated = true;
				} 

			} 
			
			// Once pointers were generated, the rest of that gesture is consumed. Its up event
			// ends it and blocks taps.
			if (!result) {
				if (pointersGenerated) {
					if (event.isUp()) {
						pointersGenerated = false;
						Message.sync("block_taps");
					}
					result = true;
				} else {
					if (event.isDown()) {
							// The first touched pointer wins, and pointers checked before it are
							// marked untouched.
							for (Pointer p : pointers) {
								if (p.touched(event)) {
									touchedPointer = p;
									p.setCurrentlyTouchedStatus(true);
									break;
								} else {
									p.setCurrentlyTouchedStatus(false);
								}
							}
					} 
					
					if (touchedPointer != null) {
						State.current.touchPoint[0] -=  touchedPointer.dx / State.current.scale;
						State.current.touchPoint[1] -=  touchedPointer.dy / State.current.scale;
						// The snapped point is overwritten too, so it matches the shifted point.
						State.current.touchPointSnapped[0] = State.current.touchPoint[0];
						State.current.touchPointSnapped[1] = State.current.touchPoint[1];
					}
					
					if (event.isUp()) {
						if (touchedPointer != null) {
							touchedPointer.setCurrentlyTouchedStatus(false);
						}
						touchedPointer = null;
					}
				}
			}
		} 
		
		return result;
	}

}
