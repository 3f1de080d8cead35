/*
 * Copies, restores and reads figure transformation matrices. A TransformationTree mirrors a
 * figure's group structure and stores a matrix for each non-group figure. It can be filled from
 * one figure and later applied to the same figure or one of identical shape; shape mismatches are
 * skipped rather than reported. The matrix readers and mirrorFigure share one static scratch
 * array, so each call overwrites the values left by the previous one.
 */
package plasma.graphics.utils;

import android.graphics.Matrix;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class TransformUtils {

	
	public static TransformationTree getTransformationTree(AbstractFigure source) {
		TransformationTree tree = new TransformationTree();
		fillTransformationTree(source, tree);
		return tree;
	}
	
	/**
	 * A group gets one child node per member, in order, and its own node's matrix stays at
	 * identity; only non-group figures copy their matrix.
	 */
	private static void fillTransformationTree(AbstractFigure source, TransformationTree destination) {
		if (source instanceof GroupFigure) {
			GroupFigure s = (GroupFigure) source;
			for (int i = 0; i < s.getFigures().size(); i++) {
				TransformationTree child = new TransformationTree();
				destination.getChildren().add(child);
				fillTransformationTree(s.getFigures().get(i), child);
			}
		} else {
			destination.getTransformation().set(source.getTransformation());
		}
	}
	
	public static void applyTransformationTree(TransformationTree source, AbstractFigure destination) {
		// A node with children applies only to a group with the same member count; otherwise the
		// figure is left untouched. Children are matched by index, so reordered members would
		// receive each other's matrices.
		if (!source.getChildren().isEmpty()) {
			if (!(destination instanceof GroupFigure)) {
				return;
				
			}
			GroupFigure d = (GroupFigure) destination;
			if (source.getChildren().size() == d.getFigures().size()) {
				for (int i = 0; i < source.getChildren().size(); i++) {
					applyTransformationTree(source.getChildren().get(i), d.getFigures().get(i));
				}
			}
		} else {
			destination.getTransformation().set(source.getTransformation());
		}
	}
	
	/**
	 * Runtime classes must match exactly at every level; a class mismatch or a differing group
	 * size stops copying for that branch only.
	 */
	public static void copyTransformationForClone(AbstractFigure source, AbstractFigure destination) {
		if (source.getClass() == destination.getClass()) {
			if (source instanceof GroupFigure) {
				GroupFigure s = (GroupFigure) source;
				GroupFigure d = (GroupFigure) destination;
				if (s.getFigures().size() == d.getFigures().size()) {
					for (int i = 0; i < s.getFigures().size(); i++) {
						copyTransformationForClone(s.getFigures().get(i), d.getFigures().get(i));
					}
				}
			} else {
				destination.getTransformation().set(source.getTransformation());
			}
		}
	}
	
	/**
	 * Ten floats: Matrix.getValues fills nine, and getRotation uses the first four as two points.
	 */
	private static float[] tmp = new float[10];

	/**
	 * Maps (0,0) and (1,0) and returns the angle of the vector between them in degrees;
	 * translation cancels out. For a 90 degree rotation the points become (0,0) and (0,1), and
	 * atan2(1,0) gives 90.
	 */
	public static float getRotation(Matrix matrix) {
		tmp[0] = 0;
		tmp[1] = 0;
		tmp[2] = 1;
		tmp[3] = 0;
		matrix.mapPoints(tmp);
		float dx = tmp[2] - tmp[0];
		float dy = tmp[3] - tmp[1];

		double rads = Math.atan2(dy, dx);
		float degrees = (float) Math.toDegrees(rads);
		return degrees;
	}

	public static float getScaleX(Matrix matrix) {
		matrix.getValues(tmp);
		// Length of the first matrix row (scale x, skew x), so pure rotation leaves it unchanged:
		// a 90 degree rotation with scale 2 gives the row (0,-2) and a result of 2, where
		// getScaleXSimple would return 0.
		float scaleX = (float) Math.sqrt(tmp[0] * tmp[0] + tmp[1] * tmp[1]);
		return scaleX;
	}
	public static float getScaleXSimple(Matrix matrix) {
		matrix.getValues(tmp);
		float scaleX = tmp[Matrix.MSCALE_X];
		return scaleX;
	}
	public static float getScaleYSimple(Matrix matrix) {
		matrix.getValues(tmp);
		float scaleY = tmp[Matrix.MSCALE_Y];
		return scaleY;
	}
	
	public static float getScaleY(Matrix matrix) {
		matrix.getValues(tmp);
		// Same idea on the second row, indices 3 (MSKEW_Y) and 4 (MSCALE_Y).
		float scaleY = (float) Math.sqrt(tmp[3] * tmp[3] + tmp[4] * tmp[4]);
		return scaleY;
	}

	public static float getTranslationX(Matrix matrix) {
		matrix.getValues(tmp);
		// Index 2 is Matrix.MTRANS_X; the skew getters read index 1 (MSKEW_X) and index 3
		// (MSKEW_Y).
		return tmp[2];
	}

	public static float getTranslationY(Matrix matrix) {
		matrix.getValues(tmp);
		return tmp[Matrix.MTRANS_Y];
	}
	
	public static float getSkewX(Matrix matrix) {
		matrix.getValues(tmp);
		return tmp[1];
	}
	
	public static float getSkewY(Matrix matrix) {
		matrix.getValues(tmp);
		return tmp[3];
	}
	
	
	public static void mirrorFigureY(AbstractFigure figure) {
		mirrorFigure(figure, false, true);
	}
	
	public static void mirrorFigureX(AbstractFigure figure) {
		mirrorFigure(figure, true, false);
	}
	
	/**
	 * Negating a whole matrix row flips the mapped x or y coordinate, which also mirrors the
	 * figure's position about the origin. Bounds centers are taken before and after the flip, and
	 * the figure is moved by their difference: a center at x=10 that lands at -10 gives dx=20, so
	 * the figure stays where it was.
	 */
	public static void mirrorFigure(AbstractFigure figure, boolean x, boolean y) {
		figure.calculateBounds();
		float cx = figure.getBounds().centerX();
		float cy = figure.getBounds().centerY();
		
		Matrix matrix = figure.getTransformation();
		matrix.getValues(tmp);
		
		if (x) {
			tmp[Matrix.MSCALE_X] = -tmp[Matrix.MSCALE_X];
			tmp[Matrix.MSKEW_X] = -tmp[Matrix.MSKEW_X];
			tmp[Matrix.MTRANS_X] = -tmp[Matrix.MTRANS_X];
		}
		
		if (y) {
			tmp[Matrix.MSCALE_Y] = -tmp[Matrix.MSCALE_Y];
			tmp[Matrix.MSKEW_Y] = -tmp[Matrix.MSKEW_Y];
			tmp[Matrix.MTRANS_Y] = -tmp[Matrix.MTRANS_Y];
		}
		
		matrix.setValues(tmp);
		figure.calculateBounds();
		
		float dx = cx - figure.getBounds().centerX();
		float dy = cy - figure.getBounds().centerY();
		
		figure.move(dx, dy);
	}
}
