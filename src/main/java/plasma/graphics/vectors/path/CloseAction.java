/*
 * Closes the current contour. Its single handle (flag 1) also drags the previous action's end
 * point, so the closing point and that point move together.
 */
package plasma.graphics.vectors.path;

import android.graphics.Path;

public class CloseAction extends PathAction {
	
	@Override
	public int getPointColor(int flag) {
		return flag==1? 0xA0808080 : 0;
	}

	@Override
	public int elementType() {
		return ELEMENT_CLOSE;
	}

	@Override
	public String svgSymbol() {
		return "Z";
	}

	@Override
	void appendPath(Path p, PathFigure owner) {
		p.close();
	}

	@Override
	public void move(float x, float y, int pointToMove) {
		if(this.checkPointAgainstTouchedFlag(pointToMove, 0x01)) {
			if(prev!=null) {
				if(prev instanceof ArcToAction) {
					ArcToAction pa = (ArcToAction)prev;
					// An arc predecessor is shifted by the difference from this action's old
					// position, so this.x and this.y must be updated only afterwards.
					pa.offset(x-this.x, y-this.y, true, true, false);
				} else {
					prev.x = x;
					prev.y = y;
				}
			}
			this.x = x;
			this.y = y;
		}
	}

	@Override
	public PathAction clone() {
		CloseAction a = new CloseAction();
		a.x = x;
		a.y = y;
		return a;
	}
	
	@Override
	public void translate(float x, float y) {
		this.baseTranslate(x, y);
	}

}
