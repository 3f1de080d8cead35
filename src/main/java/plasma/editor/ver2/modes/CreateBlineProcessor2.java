/*
 * Builds a BLineFigure one vertex per single tap, chaining each new vertex after the previous one
 * held in vertex. Instructions then toggle whether the shape is closed, discard it, or finish it
 * either as is or after makeSmooth. Finishing adds a non-empty figure after a saved state.
 * Clearing or finishing sets bline to null, so the next tap starts a new figure.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.BLineFigure.Vertex;
import plasma.vector.editor.app.common.R;

public class CreateBlineProcessor2 extends ModeProcessor {

	protected BLineFigure bline;
	protected Paint paint;
	protected Vertex vertex;
	
	@Override
	public int setToolTipsInfo(
		int startPosition,
		int[] stringResourceId,
		float[] leftCoord,
		float[] topCoord,
		float[] anchorX,
		float[] anchorY) {

		int res = 0;
		stringResourceId[startPosition] = R.string.ht_create_bline_point;
		res++;
		return res;
	}
	
	@Override
	public String name() {
		return "create_bline_2";
	}

	@Override
	public void init() {
		super.init();
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
	}

	@Override
	public void reset() {
		super.reset();
		bline = null;		
	}

	@Override
	protected void processInstructions(Object... params) {
		super.processInstructions(params);
		// Codes that arrive with no figure in progress are ignored.
		if (bline == null) { return; }
		String code = (String)params[0];
		if ("loop".equals(code)) {
			// Toggling only flips closure and repaints; the figure stays in progress.
			bline.loop = !bline.loop;
			bline.invalidatePath();
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		}
		else if ("clear".equals(code)) {
			bline = null;
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");
		} else if ("sharp".equals(code)) {
			if (!bline.isEmpty()) {
				Message.sync("save_state");
				State.current.addNewFigure(bline);
			}
			bline = null;
		} else if ("smooth".equals(code)) {
			bline.makeSmooth();
			bline.invalidatePath();
			if (!bline.isEmpty()) {
				Message.sync("save_state");
				State.current.addNewFigure(bline);
			}	
			bline = null;
		}
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if (bline != null && bline.first != null) {
			canvas.setMatrix(State.current.matrix_transform);
			bline.draw(canvas, State.current.matrix_transform);
			// A figure with a single vertex is marked with a dot, so the first tap shows on
			// screen.
			if (bline.first.next == null) {
				canvas.drawCircle(
					bline.first.x,
					bline.first.y,
					ControlsConfig.pointRadius/State.current.scale,
					paint
				);
			}
		}
	}
	
	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		if (event.isSingleTap()) {
			if (bline == null) {
				bline = new BLineFigure();
				bline.setColor(Color.BLUE);
				bline.setFillColor(0x20000000);
				bline.setStrokeWidthPx(ControlsConfig.editLineWidth);
				// A new figure starts its chain from no previous vertex, so this tap becomes its
				// first vertex.
				vertex = null;
			}
			vertex = bline.addVertexAfter(
				vertex, State.current.touchPoint[0], State.current.touchPoint[1]
			);
			bline.resetVertexTypes();
			bline.invalidatePath();
			result = true;
		}
		return result;
	}
	
}
