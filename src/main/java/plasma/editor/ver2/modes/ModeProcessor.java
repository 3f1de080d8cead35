package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.Arrays;

import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;

public class ModeProcessor {
	/**
	 * Подписывает процессор на инструкции, адресованные ему по имени
	 */
	public void init() {
		if (Config.fileLog) {
			FileLog.d(name() + " init");
		}
		
		// The channel name comes from name(), so each subclass needs its own name to get only its
		// own instructions.
		Message.addEventListener("instruction_to_processor_" + name(), new Message.EventListener() {
			
			@Override
			public void event(Object... params) {
				processInstructions(params);
			}
		});
	}

	public int setToolTipsInfo(int direction, int[] stringId, float[] x, float[] y, float[] cX, float[] cY) {
		return 0;
	}
	
	public int setToolTipsInfo(int direction, int[] stringId, float []x, float []y, float []cX, float []cY, float touchX, float touchY, float r) {
		return 0;
	}
	
	protected void processInstructions(Object ... params) {
		if (Config.fileLog) {
			FileLog.d(name() + " processInstructions: " + Arrays.toString(params));
		}
	}
	
	/**
	 * Выполняет сброс состояния
	 */
	public void reset() {
	}
	
	/**
	 * Должен возвращать понятный ID для идентификации данного процессора вне зависимости от локализации
	 */
	public String name() {
		return "abstract-mode-processor";
	}
	
	/**
	 * Запрос на отрисовку View для данного режима,
	 * позволяет режиму отрисоваться в момент вызова.
	 * @param canvas 
	 */
	public void drawModeView(Canvas canvas) {
	}
	
	/**
	 * возвращает true, если событие целиком обработано и его дальнейшая обработка не нужна,
	 * иначе возвращает false.
	 * @param event
	 */
	public boolean processTouchEvent(TouchEvent event) {
		return false;
	}

	/**
	 * Points are x,y pairs; bit k is set when pair k lies within precision. From pair 32 on, flag
	 * has shifted to zero and no bit is set.
	 */
	protected int getTouchFlagForPoints(float[] points, float x, float y, float precision) {
		int res = 0;
		for (int i = 0, flag = 1; i < points.length;) {
			float distance = PointF.length(points[i++] - x, points[i++] - y);
			if (distance < precision) {
				res |= flag;
			}
			flag = flag << 1; 
		}
		return res;
	}
	
	protected boolean putTouchedPointCoords(float[] points, int touchPointFlag, float[] toPut) {
		// Uses the highest set bit: flag 0b0110 gives bit 2, so id 4 reads points[4] and
		// points[5]. A zero flag gives id -2 and returns false.
		int id = (31 - Integer.numberOfLeadingZeros(touchPointFlag)) * 2 ;
		
		boolean ok = true;
		if (id >= 0 && id < points.length) {
			toPut[0] = points[id++];
			toPut[1] = points[id++];
		} else {
			ok = false;
		}
		return ok;
	}
}
