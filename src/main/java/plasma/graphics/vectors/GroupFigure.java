/*
 * Holds a list of figures and makes them act as one figure. Drawing, transforms and style setters
 * are forwarded to each member in list order, while style getters read the first member and fall
 * back to a default (0, null, 1f or the inherited value) when the group is empty. Hit testing
 * stops at the first member that reports a hit, and bounds are the union of the members' bounds,
 * written into the inherited bounds field. The two-argument scale and the flip methods call
 * calculateBounds first, so they work around the group's current center.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.NoSelectionException;
import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.touch.Pointer;

/**
 * Группа фигур {@link #getFigures()}, которые можно воспринимать как одну фигуру и соответственно
 * производить над ними действия - перемещать, изменять размер, цвет, копировать их все.
 * Отрисовка и преобразования передаются каждой фигуре группы.
 *
 */
public class GroupFigure extends AbstractFigure {
	/**
	 * Stays null until the first call to getFigures, so every access in this class goes through
	 * that method rather than reading the field.
	 */
	private List<AbstractFigure> figures;
	
	public GroupFigure() {}
	
	public boolean isEmpty() { return getFigures().isEmpty(); }
	public void clear() { getFigures().clear(); }

	public boolean contains(AbstractFigure figure) { return getFigures().contains(figure); }
	
	public List<AbstractFigure> getFigures() {
		// The list is built once, on the first call; the synchronized wrapper makes each single
		// list call synchronized.
		if (figures==null) figures = Collections.synchronizedList(new ArrayList<AbstractFigure>());
		return figures;
	}
	
	/**
	 * A figure added twice is stored twice, and removeFigure then drops only its first occurrence,
	 * as List.remove does.
	 */
	public void addFigure(AbstractFigure figure) { getFigures().add(figure); }
	public void removeFigure(AbstractFigure figure) { getFigures().remove(figure); }

	@Override
	public boolean intersects(float x, float y, Paint.Style fillStyle) {
		// No group-level transform handling happens here; the point goes straight to
		// intersectsUntransformed, which asks each member's own intersects.
		return intersectsUntransformed(x, y, fillStyle);
	}
	
	@Override
	protected boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle) {
		boolean result = false;
		List<AbstractFigure> l = getFigures();
		// Returns true at the first member that is hit, so later members are not tested; an empty
		// group returns false.
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			if (f.intersects(x,y, fillStyle)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public void calculateBounds() {
		calculateBoundsUntransformed();
	}
	
	@Override
	public void calculateBoundsUntransformed() {
		// computeUnitedBounds is given the member list and the inherited bounds field, and the
		// result lands in that field.
		computeUnitedBounds(getFigures(), bounds);
	}

	@Override
	public void draw(Canvas canvas, Matrix globalTransform) {
		// Members are painted in list order with the same global transform, so later members
		// appear on top of earlier ones.
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.draw(canvas, globalTransform);
		}
	}

	@Override
	public void draw(Canvas canvas, Matrix globalTransform, ColorFilter filter) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.draw(canvas, globalTransform, filter);
		}
	}

	/**
	 * Left empty because both draw overrides paint each member themselves instead of going through
	 * this hook.
	 */
	@Override
	protected void drawUntransformed(Canvas canvas) {
		
	}
	
	@Override
	public GroupFigure clone() {
		// copyMainParams copies the group's own settings, and the loop adds each member's clone()
		// rather than the member itself.
		GroupFigure newF = new GroupFigure();
		copyMainParams(newF);
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			newF.getFigures().add(f.clone());
		}
		return newF; 
	}

	@Override
	public int getColor() {
		// The group's color is the first member's color; an empty group reports 0.
		int result = 0;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getColor();
		}
		return result;
	}

	@Override
	public void setColor(int color) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setColor(color);
		}
	}
	
	@Override
	public void setFillGradient(Gradient fillGradient) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setFillGradient(fillGradient);
		}
	}
	
	@Override
	public Gradient getFillGradient() {
		Gradient result = null;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getFillGradient();
		}
		return result;
	}
	
	@Override
	public Gradient getStrokeGradient() {
		Gradient result = null;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeGradient();
		}
		return result;
	}
	
	@Override
	public int getFillColor() {
		int result = 0;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getFillColor();
		}
		return result;
	}

	@Override
	public void setFillColor(int fillColor) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setFillColor(fillColor);
		}
	}
	
	@Override
	public Paint.Cap getStrokeCap() {
		// Falls back to the inherited value when there is no member to read.
		Paint.Cap result;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeCap();
		} else {
			result = super.getStrokeCap();
		}
		return result;
	}

	@Override
	public void setStrokeCap(Paint.Cap strokeCap) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setStrokeCap(strokeCap);
		}
	}
	
	@Override
	public Paint.Join getStrokeJoin() {
		Paint.Join result;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeJoin();
		} else {
			result = super.getStrokeJoin();
		}
		return result;
	}

	@Override
	public void setStrokeJoin(Paint.Join strokeJoin) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setStrokeJoin(strokeJoin);
		}
	}

	@Override
	public float getStrokeMitter() {
		// An empty group reports a miter of 1f.
		float result = 1f;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeMitter();
		}
		return result;
	}

	@Override
	public void setStrokeMitter(float strokeMitter) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setStrokeMitter(strokeMitter);
		}
	}
	
	@Override
	public float getStrokeWidthPx() {
		float result = 0f;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeWidthPx();
		}
		return result;
	}
	
	@Override
	public NumberWithDimension getStrokeWidth() {
		// An empty group reports null.
		NumberWithDimension result = null;
		List<AbstractFigure> l = getFigures();
		if (!l.isEmpty()) {
			AbstractFigure f = l.get(0);
			result = f.getStrokeWidth();
		}
		return result;
	}
	
	@Override
	public void setStrokeWidthPx(float lineWidth) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setStrokeWidthPx(lineWidth);
		}
	}
	
	@Override
	public void setStrokeWidth(NumberWithDimension strokeWidth) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.setStrokeWidth(strokeWidth);
		}
	}

	@Override
	public RectF getBounds() {
		return super.getBounds();
	}

	public List<Pointer> touchObjectAndGetPointers(float x, float y) {
		// A group offers no touch pointers and always returns an empty list.
		return Collections.emptyList();
	}

	public AbstractFigure getOneFigure() {
		// An empty group throws NoSelectionException instead of returning null.
		if (getFigures().size()==0) throw new NoSelectionException();
		return getFigures().get(0);
	}

	@Override
	public void move(float dx, float dy) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.move(dx, dy);
		}
	}

	@Override
	public void rotate(float degrees, float px, float py) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.rotate(degrees, px, py);
		}	
	}

	@Override
	public void skew(float kx, float ky, float px, float py) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.skew(kx, ky, px, py);
		}		}

	@Override
	public void scale(float scaleX, float scaleY) {
		// Bounds are recomputed first so the center reflects the members as they are now. For
		// example, members spanning x 0..100 and y 0..50 give a center of (50, 25), and every
		// member scales about that point, so the gaps between members scale too.
		calculateBounds();
		float centerX = bounds.centerX();
		float centerY = bounds.centerY();
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.scale(scaleX, scaleY, centerX, centerY);
		}	
	}

	@Override
	public void flipX() {
		calculateBounds();
		float centerX = bounds.centerX();
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			// Each member gets the distance from its own center to the group center. For example,
			// a group center of 50 and a member center of 20 pass 30.
			f.flip(true, false, centerX-f.getBounds().centerX(), 0);
		}	
	}
	
	@Override
	public void flipY() {
		calculateBounds();
		float centerY = bounds.centerY();
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.flip(false, true, 0, centerY-f.getBounds().centerY());
		}	
	}
	
	@Override
	public void flip(boolean x, boolean y, float deltaX, float deltaY) {
		calculateBounds();
		// The group center is shifted by the given deltas, and each member gets its distance to
		// that shifted center. When a member is itself a GroupFigure, adding that distance back to
		// its own center yields this same point, so nested groups flip around the outer center.
		float centerX = bounds.centerX()+deltaX;
		float centerY = bounds.centerY()+deltaY;
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.flip(x, y, centerX-f.getBounds().centerX(), centerY-f.getBounds().centerY());
		}	
	}
	
	@Override
	public void scale(float scaleX, float scaleY, float centerX, float centerY) {
		// Unlike the two-argument scale, this one computes no center and passes the caller's
		// center through unchanged.
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.scale(scaleX, scaleY, centerX, centerY);
		}	
	}

	@Override
	public void postTransform(Matrix matrix) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.postTransform(matrix);
		}
	}
	
	@Override
	public void preTransform(Matrix matrix) {
		List<AbstractFigure> l = getFigures();
		for (int i = 0; i < l.size(); i++) {
			AbstractFigure f = l.get(i);
			f.preTransform(matrix);
		}
	}

}
