/*
 * Geometry helpers that turn figures and path segments into cubic Bezier form, and convert arcs
 * between the endpoint form used by SVG and the oval-plus-angles form that path actions hold. An
 * arc is approximated by splitting its sweep into 90-degree pieces. Each piece is built from a
 * unit-circle cubic template and mapped onto the ellipse through a shared static Matrix.
 * convertToPath and convertPathToBline run replaceArcsByCubic first, so later steps see only
 * lines, quadratics and cubics. On success, both give the new figure a fresh id from
 * FiguresConfig.idCounter. The vector helpers that return vectors work on two-element float arrays
 * and allocate a new array for each result.
 */
package plasma.graphics.vectors.path;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;

public class PathUtils {

	/**
	 * Arc in centre form: oval is the unrotated bounding box of the ellipse, startAngle and
	 * sweepAngle are in degrees, xTrAngle is the ellipse rotation in degrees, and the start and
	 * end points are kept as given.
	 */
	public static class ArcStruct {

		public RectF oval;
		public float startAngle;
		public float sweepAngle;
		public float xTrAngle;
		public float endX;
		public float endY;
		public float startX;
		public float startY;

		@Override
		public String toString() {
			return "ArcStruct [oval=" + this.oval + ", startAngle=" + this.startAngle + ", sweepAngle="
					+ this.sweepAngle + ", xTrAngle=" + this.xTrAngle + ", endX=" + this.endX + ", endY=" + this.endY
					+ ", startX=" + this.startX + ", startY=" + this.startY + "]";
		}
	}

	/**
	 * Arc in SVG endpoint form: the radii, the start and end points, the rotation xAngle in
	 * degrees, and the large-arc and sweep flags stored as 0 or 1.
	 */
	public static class SVGArcStruct {
		public float rx;
		public float ry;
		public float x1;
		public float y1;
		public float x2;
		public float y2;
		public int largeArc;
		public int sweep;
		public float xAngle;

		@Override
		public String toString() {
			return "SVGArcStruct [rx=" + this.rx + ", ry=" + this.ry + ", x1=" + this.x1 + ", y1=" + this.y1 + ", x2="
					+ this.x2 + ", y2=" + this.y2 + ", largeArc=" + this.largeArc + ", sweep=" + this.sweep + ", xangle="
					+ this.xAngle + "]";
		}
	}

	/**
	 * Scratch matrix shared by rotateAndScale and approximateSmallCircularArc, and each of them
	 * resets it before use. It is declared before the static block because that block uses it
	 * during class initialisation.
	 */
	private static Matrix tmpMatrix = new Matrix();
	/**
	 * Precomputed cubic for a 90-degree unit arc, in the layout that approximateSmallCircularArc
	 * produces. approxPathAction copies it before mapping, so the template itself stays untouched.
	 */
	private static final float[] buff8_90 = new float[8];

	static {
		PathUtils.approximateSmallCircularArc(90, PathUtils.buff8_90);
	}

	/**
	 * Returns true as soon as any pixel differs from Color.TRANSPARENT (0), scanning column by
	 * column, and a bitmap with zero width or height gives false. The whole ARGB value is
	 * compared, so a pixel with alpha 0 but non-zero colour bits counts as drawn.
	 */
	public static boolean isPointInBitmap(final Bitmap bm) {
		boolean result = false;
		for(int ix = 0; ix < bm.getWidth(); ix++) {
			for(int iy = 0; iy < bm.getHeight(); iy++) {
				final int testColor = bm.getPixel(ix, iy);
				if(testColor != Color.TRANSPARENT) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Converts an SVG endpoint arc to centre form. The half chord is rotated by -ax into the
	 * ellipse frame, the centre offset is found there and rotated back onto the chord midpoint,
	 * and both angles come from angleBetweenVectors on radius-normalised vectors. Example: (0,0)
	 * to (2,0), rx = ry = 1, ax = 0, sweep true gives step1 = (-1,0), lambda = 1, step2K = 0,
	 * centre (1,0) and step4 = (-1,0). Both angles come back 0, so deltaA and startA each become
	 * pi, giving oval (0,-1,2,1), start 180 and sweep 180.
	 */
	public static ArcStruct convertToStruct(final float startX, final float startY, float rx, float ry,
			final float ax, final boolean largeArc, final boolean sweep, final float endX, final float endY)
	{
		final double radX = Math.toRadians(ax);
		final float[] step1 = PathUtils.matrix2x2MultiplyVector(new float[] {
				(float) Math.cos(radX), (float) Math.sin(radX), -(float) Math.sin(radX), (float) Math.cos(radX) },
				new float[] { (startX - endX) / 2f, (startY - endY) / 2f });

		// Radii too small to span both end points are scaled up in proportion until they do
		final float lambda = (step1[0] * step1[0]) / (rx * rx) + (step1[1] * step1[1]) / (ry * ry);
		// For rx = ry = 1 and a half chord of (2,0), lambda = 4, so both radii double to 2 and
		// step2K_0 comes out 0, which puts the centre on the chord midpoint.
		if(lambda > 1f) {
			rx *= (float) Math.sqrt(lambda);
			ry *= (float) Math.sqrt(lambda);
		}

		final float rxry = rx * rx * ry * ry;
		final float rxy1r = rx * rx * step1[1] * step1[1];
		final float ryx1r = ry * ry * step1[0] * step1[0];
		// Squared centre offset factor. After the scaling above it can only be negative by
		// rounding.
		float step2K_0 = (rxry - rxy1r - ryx1r) / (rxy1r + ryx1r);

		if(step2K_0 < 0) step2K_0 = 0;
		float step2K = (float) Math.sqrt(step2K_0);
		// Of the two candidate centres, the sign picks the one that gives a large or small arc in
		// the requested direction, and equal flags take the negative root.
		if(largeArc == sweep) {
			step2K = -step2K;
		}
		// step2 is the centre in the rotated frame: the half chord turned a quarter turn,
		// stretched by rx/ry and multiplied by step2K.
		final float[] step2 = PathUtils.koeffMultiplyVector(step2K,
				new float[] { step1[1] * rx / ry, -ry * step1[0] / rx });

		final float[] step3_0 = PathUtils.matrix2x2MultiplyVector(new float[] {
				(float) Math.cos(radX), -(float) Math.sin(radX), (float) Math.sin(radX), (float) Math.cos(radX) }, step2);

		final float[] center = PathUtils.vectorPlusVector(step3_0, new float[] { (startX + endX) / 2f,
				(startY + endY) / 2f });

		final float[] step4 = new float[2];
		step4[0] = (step1[0] - step2[0]) / rx;
		step4[1] = (step1[1] - step2[1]) / ry;

		// angleBetweenVectors yields NaN when a vector has zero length, and 0 when the vectors are
		// parallel or opposite, so both cases are patched below.
		double startA = PathUtils.angleBetweenVectors(new float[] { 1, 0 }, step4);

		double deltaA = PathUtils.angleBetweenVectors(step4, new float[] { (-step1[0] - step2[0]) / rx,
				(-step1[1] - step2[1]) / ry });
		if(Double.isNaN(startA)) startA = 0;
		if(Double.isNaN(deltaA)) deltaA = 0;
		// Gives deltaA the sign of the sweep flag by adding or subtracting a full turn, and an
		// opposite-vector result of 0 becomes a half turn in the sweep direction.
		if(!sweep && (deltaA > 0)) {
			deltaA -= (2 * Math.PI);
		} else if(sweep && (deltaA < 0)) {
			deltaA += (2 * Math.PI);
		} else if(deltaA == 0) {
			deltaA = sweep ? Math.PI : -Math.PI;
		}
		// A startA of 0 with step4[0] negative means step4 points along -x, the opposite-vector
		// case, so the start angle is set to a half turn.
		if((startA == 0) && (step1[0] < step2[0])) {
			startA = Math.PI;
		}

		final double startAgrad = Math.toDegrees(startA);
		final double deltaAgrad = Math.toDegrees(deltaA);

		final ArcStruct r = new ArcStruct();
		r.oval = new RectF(center[0] - rx, center[1] - ry, center[0] + rx, center[1] + ry);
		r.startAngle = (float) startAgrad;
		r.sweepAngle = (float) deltaAgrad;
		r.xTrAngle = ax;
		r.endX = endX;
		r.endY = endY;
		r.startX = startX;
		r.startY = startY;

		return r;
	}

	/**
	 * Converts a centre-form arc back to SVG endpoint form: the start and end points are the
	 * ellipse points at startA and at startA + deltaA, rotated by xAngle about the oval centre as
	 * in getPointOnArc. Example: oval (0,-1,2,1), xAngle 0, start 180 and delta 180 give (0,0) to
	 * (2,0), largeArc 0 and sweep 1.
	 */
	public static SVGArcStruct convertToStruct(final RectF oval, final float xAngle, final float startA,
			final float deltaA)
	{
		final SVGArcStruct struct = new SVGArcStruct();
		final double radX = Math.toRadians(xAngle);
		final double radStart = Math.toRadians(startA);
		final double radDelta = Math.toRadians(deltaA);
		final float rx = oval.width() / 2f;
		final float ry = oval.height() / 2f;
		final float cx = oval.centerX();
		final float cy = oval.centerY();

		final float[] center = new float[] { cx, cy };
		final float[] rotator = new float[] { (float) Math.cos(radX), -(float) Math.sin(radX),
				(float) Math.sin(radX), (float) Math.cos(radX) };
		float[] start = PathUtils.matrix2x2MultiplyVector(rotator,
				new float[] { (float) (rx * Math.cos(radStart)), (float) (ry * Math.sin(radStart)) });
		start = PathUtils.vectorPlusVector(start, center);
		float[] end = PathUtils.matrix2x2MultiplyVector(rotator,
				new float[] {
						(float) (rx * Math.cos(radStart + radDelta)), (float) (ry * Math.sin(radStart + radDelta)) });
		end = PathUtils.vectorPlusVector(end, center);
		// The large-arc flag is set only for deltaA above 180 degrees and the sweep flag only for
		// a positive deltaA, so a delta of exactly 180 counts as small.
		final boolean largeArc = (radDelta > Math.PI) ? true : false;
		final boolean sweep = (radDelta > 0) ? true : false;
		struct.largeArc = largeArc ? 1 : 0;
		struct.sweep = sweep ? 1 : 0;
		struct.x1 = start[0];
		struct.y1 = start[1];
		struct.x2 = end[0];
		struct.y2 = end[1];
		struct.rx = rx;
		struct.ry = ry;
		struct.xAngle = xAngle;
		return struct;
	}

	/**
	 * Возвращает точку эллипса с центром center и радиусами rx, ry, повёрнутого на угол radX, для
	 * угла rad (в радианах).
	 */
	public static float[] getPointOnArc(final double radX, final double rad, final float[] center, final float rx,
			final float ry)
	{
		final float[] s1 = PathUtils.matrix2x2MultiplyVector(new float[] {
				(float) Math.cos(radX), -(float) Math.sin(radX), (float) Math.sin(radX), (float) Math.cos(radX) },
				new float[] { (float) (rx * Math.cos(rad)), (float) (ry * Math.sin(rad)) });
		final float[] result = PathUtils.vectorPlusVector(s1, center);
		return result;
	}

	/**
	 * Multiplies a row-major 2x2 matrix {a, b, c, d} by a column vector. With {cos, -sin, sin,
	 * cos} it rotates by the angle from +x toward +y, and with the sines swapped it rotates back.
	 */
	public static float[] matrix2x2MultiplyVector(final float[] matrix, final float[] vector) {
		final float[] result = new float[2];
		result[0] = matrix[0] * vector[0] + matrix[1] * vector[1];
		result[1] = matrix[2] * vector[0] + matrix[3] * vector[1];
		return result;
	}

	public static float[] vectorPlusVector(final float[] vector1, final float[] vector2) {
		final float[] result = new float[2];
		result[0] = vector1[0] + vector2[0];
		result[1] = vector1[1] + vector2[1];
		return result;
	}

	public static float[] koeffMultiplyVector(final float k, final float[] vector) {
		final float[] result = new float[2];
		result[0] = vector[0] * k;
		result[1] = vector[1] * k;
		return result;
	}

	/**
	 * Returns the signed angle in radians from v1 to v2, within -pi..pi, taking its sign from the
	 * cross product. Parallel or opposite vectors give 0 because the sign is 0, and a zero-length
	 * vector gives NaN from 0/0, which convertToStruct replaces with 0.
	 */
	public static double angleBetweenVectors(final float[] v1, final float[] v2) {
		// sign > 0 => проворот "по часу", и наоборот
		final float sign = Math.signum(v1[0] * v2[1] - v1[1] * v2[0]);
		double scalar = v1[0] * v2[0] + v1[1] * v2[1];
		return sign * Math.acos(scalar / (PathUtils.moduleVector(v1) * PathUtils.moduleVector(v2)));
	}

	public static double moduleVector(final float[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1]);
	}

	/**
	 * Builds one segment of the given element type that ends at (x1, y1) and is shaped as the
	 * straight line from (x0, y0). Cubic controls sit at one and two thirds of the way along, and
	 * the quadratic control sits at the midpoint. An unknown type returns null.
	 */
	public static PathAction createPathAction(final float x0, final float y0, final float x1, final float y1,
			final int type)
	{
		PathAction actionToAdd = null;
		final float dx = x1 - x0;
		final float dy = y1 - y0;
		if(type == PathAction.ELEMENT_LINE) {
			final LineToAction lta = new LineToAction();
			lta.x = x1;
			lta.y = y1;
			actionToAdd = lta;
		}

		if(type == PathAction.ELEMENT_CUBE) {
			final CubicToAction cta = new CubicToAction();
			cta.x = x1;
			cta.y = y1;
			cta.x1 = dx / 3 + x0;
			cta.y1 = dy / 3 + y0;
			cta.x2 = x1 - dx / 3;
			cta.y2 = y1 - dy / 3;
			actionToAdd = cta;
		}

		if(type == PathAction.ELEMENT_SCUBE) {
			final SmoothCubicToAction scta = new SmoothCubicToAction();
			scta.x = x1;
			scta.y = y1;
			scta.x2 = x1 - dx / 3;
			scta.y2 = y1 - dy / 3;
			actionToAdd = scta;
		}

		if(type == PathAction.ELEMENT_QUAD) {
			final QuadraticToAction qta = new QuadraticToAction();
			qta.x = x1;
			qta.y = y1;
			qta.x1 = dx / 2 + x0;
			qta.y1 = dy / 2 + y0;
			actionToAdd = qta;
		}

		if(type == PathAction.ELEMENT_SQUAD) {
			final SmoothQuadraticToAction sqta = new SmoothQuadraticToAction();
			sqta.x = x1;
			sqta.y = y1;
			actionToAdd = sqta;
		}

		// The arc is a half ellipse over the chord: rx is half the chord, ry is half of rx, the
		// ellipse is rotated to the chord direction, and it sweeps 180 degrees. Example: (0,0) to
		// (6,0) gives centre (3,0), oval (0,-1.5,6,1.5) and rotation 0, so angle 180 lands on
		// (0,0) and 360 on (6,0).
		if(type == PathAction.ELEMENT_ARC) {
			final ArcToAction ata = new ArcToAction();
			final float rx = PointF.length(dx, dy) / 2;
			final float ry = rx / 2;
			double ax = Math.atan2(dy, dx);
			if(Double.isNaN(ax)) ax = 0;
			ax = Math.toDegrees(ax);
			final float cx = x0 + dx / 2;
			final float cy = y0 + dy / 2;
			final RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
			ata.xRotateAngle = (float) ax;
			ata.startAngle = 180;
			ata.sweepAngle = 180;
			ata.oval = oval;
			actionToAdd = ata;
		}
		return actionToAdd;
	}

	/**
	 * Replaces each ArcToAction of source in place with the cubic figure that approxPathAction
	 * builds from the arc's own oval and angles, so the zero coordinates passed here go unused.
	 * The count is re-read on each pass. After a replacement the walk resumes from index i + 1
	 * through getActionAt, not through the arc's next link.
	 */
	public static void replaceArcsByCubic(final PathFigure source) {
		PathAction current = source.getFirstAction();
		for(int i = 0; (source != null) && (i < source.getActionCount()); i++) {
			if(current instanceof ArcToAction) {
				final ArcToAction arc = (ArcToAction) current;
				source.replaceAction(current,
						PathUtils.approxPathAction(0, 0, 0, 0, PathAction.ELEMENT_CUBE, arc));
				current = source.getActionAt(i + 1);
			} else {
				current = current.next;
			}
		}
	}

	/**
	 * "Аппроксимирует" действие from действиями типа type.<br>
	 * * если from является CloseAction или MoveToAction, то ничего не происходит<br>
	 * * для type == 2 добавляется LineTo, если from не является LineToAction<br>
	 * * для type == 3 действия LineToAction, SmoothCubicToAction, QuadraticToAction и ArcToAction
	 * переводятся в CubicTo (дуга - частями по 90 градусов и остатком)<br>
	 * 
	 * @return если ничего не получилось, то возвращается пустой Path
	 */
	public static PathFigure approxPathAction(final float fromX, final float fromY, final float toX, final float toY,
			final int type, final PathAction from)
	{
		final PathFigure approx = new PathFigure();
		final float dx = toX - fromX;
		final float dy = toY - fromY;
		// Move and close actions give an empty figure, as does any type other than line and cubic.
		// A plain CubicToAction with type cube also gives an empty figure, and convertPathToBline
		// relies on this to keep that cubic as it is.
		if(!(from instanceof MoveToAction) && !(from instanceof CloseAction)) {
			if((type == PathAction.ELEMENT_LINE) && !(from instanceof LineToAction)) {
				approx.addLineTo(toX, toY);
			}
			if((type == PathAction.ELEMENT_CUBE)
					&& (!(from instanceof CubicToAction) || (from instanceof SmoothCubicToAction)))
			{
				if(from instanceof LineToAction) {
					final float x1 = fromX + dx / 3;
					final float y1 = fromY + dy / 3;
					final float x2 = toX - dx / 3;
					final float y2 = toY - dy / 3;
					approx.addCubicTo(x1, y1, x2, y2, toX, toY);
				}
				// Reflects the previous cubic's second control about its end point to get the
				// first control, so a previous end (10,0) with second control (8,0) gives (12,0).
				// After any other action the first control is the start point, and with no
				// previous action it stays at (0,0).
				if(from instanceof SmoothCubicToAction) {
					final SmoothCubicToAction src = (SmoothCubicToAction) from;
					final float x2 = src.x2;
					final float y2 = src.y2;
					float x1 = 0;
					float y1 = 0;
					if(from.prev != null) {
						if(from.prev instanceof CubicToAction) {
							final CubicToAction pa = (CubicToAction) from.prev;
							x1 = 2 * pa.x - pa.x2;
							y1 = 2 * pa.y - pa.y2;
						} else {
							x1 = fromX;
							y1 = fromY;
						}
					}
					approx.addCubicTo(x1, y1, x2, y2, toX, toY);
				}
				// Degree elevation places each cubic control two thirds of the way from its end
				// point toward the quadratic control. Example: (0,0) to (6,0) with control (3,3)
				// gives controls (2,2) and (4,2).
				if(from instanceof QuadraticToAction) {
					final QuadraticToAction src = (QuadraticToAction) from;
					final float x1 = fromX + (src.x1 - fromX) * 2 / 3;
					final float x2 = toX + (src.x1 - toX) * 2 / 3;
					final float y1 = fromY + (src.y1 - fromY) * 2 / 3;
					final float y2 = toY + (src.y1 - toY) * 2 / 3;
					approx.addCubicTo(x1, y1, x2, y2, toX, toY);
				}
				// Splits the sweep into whole 90-degree pieces taken from the template plus one
				// smaller remainder, and maps each onto the ellipse at its offset. Example: a
				// 200-degree sweep gives pieces at offsets 0 and 90, then a 20-degree piece at
				// 180. A sweep under 90, including any negative value left after fixAngles, gives
				// no whole piece and is drawn as one cubic.
				if(from instanceof ArcToAction) {
					final ArcToAction arc = (ArcToAction) from;
					final float[] buff8 = new float[8];
					arc.fixAngles();
					final int parts_90 = (int) (arc.sweepAngle / 90);
					int p_90 = 0;
					if(parts_90 > 0) {
						for(p_90 = 0; p_90 < parts_90; p_90++) {
							// The template is copied first because mapPoints overwrites the array
							// in place.
							System.arraycopy(PathUtils.buff8_90, 0, buff8, 0, buff8.length);
							PathUtils.rotateAndScale(arc, p_90 * 90, buff8);
							// The argument order follows the template layout: indices 4,5 hold the
							// control near the start, 2,3 the control near the end and 0,1 the end
							// point. Indices 6,7 hold the start, which the path already has.
							approx.addCubicTo(buff8[4], buff8[5], buff8[2], buff8[3], buff8[0], buff8[1]);
						}
					}
					final double remaining = arc.sweepAngle - p_90 * 90;
					// A zero remainder is skipped, because approximateSmallCircularArc divides by
					// the sine of half the angle, which would be 0.
					if(Math.abs(remaining) > 0) {
						PathUtils.approximateSmallCircularArc(remaining, buff8);
						PathUtils.rotateAndScale(arc, p_90 * 90, buff8);
						approx.addCubicTo(buff8[4], buff8[5], buff8[2], buff8[3], buff8[0], buff8[1]);
					}
				}
			}
		}
		return approx;
	}

	/**
	 * Returns the tangent direction in degrees at a start angle of 0, 90, 180 or 270 on a circle,
	 * a quarter turn ahead when clockwise and a quarter turn behind otherwise, so 0 clockwise
	 * gives 90. Any other start angle gives 0.
	 */
	private static float getTangent1(final float startA, final boolean clockwise) {
		float tangent1 = 0;
		if(startA == 0) {
			if(clockwise) {
				tangent1 = 90;
			} else {
				tangent1 = 270;
			}
		} else if(startA == 90) {
			if(clockwise) {
				tangent1 = 180;
			} else {
				tangent1 = 0;
			}
		} else if(startA == 180) {
			if(clockwise) {
				tangent1 = 270;
			} else {
				tangent1 = 90;
			}
		} else if(startA == 270) {
			if(clockwise) {
				tangent1 = 0;
			} else {
				tangent1 = 180;
			}
		}
		return tangent1;
	}

	/**
	 * Normalises degrees into 0..360 by remainder. Java's % keeps the sign of the dividend, so -90
	 * stays -90 and then becomes 270, while 720 becomes 0.
	 */
	public static float fixGrads(final float a) {
		final float f = (a % 360);
		return f < 0 ? f + 360 : f;
	}

	/**
	 * Quadrant index 0..3 of an angle: 135 gives 1, and -10 normalises to 350 and gives 3. The
	 * final % 4 maps a normalised value of 360 to quadrant 0.
	 */
	public static int getQuorterFromGrads(final float a) {
		return ((int) fixGrads(a) / 90) % 4;
	}

	/**
	 * Maps template points from the unit circle onto the arc's ellipse. It rotates to startAngle
	 * plus the piece offset, scales by the half width and half height, rotates by xRotateAngle,
	 * then moves to the oval centre; post-concatenation applies the steps in that order.
	 */
	static void rotateAndScale(final ArcToAction arc, final float sweepStart, final float[] buff8) {
		PathUtils.tmpMatrix.reset();
		PathUtils.tmpMatrix.postRotate(arc.startAngle + sweepStart);
		PathUtils.tmpMatrix.postScale(arc.oval.width() / 2, arc.oval.height() / 2);
		PathUtils.tmpMatrix.postRotate(arc.xRotateAngle);
		PathUtils.tmpMatrix.postTranslate(arc.oval.centerX(), arc.oval.centerY());
		PathUtils.tmpMatrix.mapPoints(buff8);
	}

	// Computes the points of a cubic Bezier curve approximating a unit circular arc
	// from 0 to angleGrads degrees (not greater than 90 degrees)
	static void approximateSmallCircularArc(final double angleGrads, final float[] buff8) {
		// The arc is first built symmetric about the x axis, from -angle/2 to +angle/2, and is
		// rotated by angle/2 at the end, so it runs from (1,0) to the given angle.
		final double angleRads = Math.toRadians(angleGrads);

		// This point is used to construct additional control points.
		buff8[0] = (float) Math.cos(angleRads / 2);
		buff8[1] = (float) Math.sin(angleRads / 2);

		// The first control point contains the coordinates which are calculated as
		// follows:
		// x1 = (4 - x0)/3.0f;
		// y1 = (1 - x0)(3 - x0)/3y0;
		buff8[2] = (4 - buff8[0]) / 3;
		// Example for 90 degrees: x0 = y0 ≈ 0.7071 gives a control at (1.0976, 0.3166). After the
		// final 45-degree rotation, the control near the start sits at (1, 0.5523).
		buff8[3] = (1 - buff8[0]) * (3 - buff8[0]) / (3 * buff8[1]);

		// The second control point can be considered equal to the first, but
		// symmetrically mirrored with respect to the axis OX
		buff8[4] = buff8[2];
		buff8[5] = -buff8[3];

		// The last point is symmetrical to the first, but mirrored with respect to the axis OX
		buff8[6] = buff8[0];
		buff8[7] = -buff8[1];

		PathUtils.tmpMatrix.reset();
		PathUtils.tmpMatrix.postRotate((float) angleGrads / 2);
		PathUtils.tmpMatrix.mapPoints(buff8);
	}

	/**
	 * Converts a path to a BLineFigure whose vertices keep their control points as offsets from
	 * their own position. The arcs of pf are first replaced by cubics in place, so the input path
	 * is changed. The result is null when no vertex was made; otherwise the new figure gets pf's
	 * main parameters, a fresh id and a prefixed name.
	 */
	public static BLineFigure convertPathToBline(final PathFigure pf) {
		BLineFigure bline = new BLineFigure();
		PathUtils.replaceArcsByCubic(pf);
		if(pf.getActionCount() > 0) {
			BLineFigure.Vertex current = null;

			PathAction currPa = pf.getFirstAction();

			while(currPa != null) {
				if((currPa instanceof MoveToAction) || (currPa instanceof LineToAction)) {
					current = bline.addVertexAfter(current, currPa.x, currPa.y, 0, 0, 0, 0);
					current.move = currPa instanceof MoveToAction ? true : false;
				} else if(currPa instanceof CloseAction) {
					// A close action adds a vertex at the first point unless the last vertex is
					// already there.
					if((current == null) || (current.x != bline.first.x) || (current.y != bline.first.y)) {
						// замикаємо фігуру ...
						current = bline.addVertexAfter(current, bline.first.x, bline.first.y, 0, 0, 0, 0);
					}
				} else {
					// The segment starts at the previous action's end point, or at (0,0) when
					// there is no previous action.
					float fromX = 0;
					float fromY = 0;
					if(currPa.prev != null) {
						fromX = currPa.prev.x;
						fromY = currPa.prev.y;
					}
					final PathFigure pf2 = PathUtils.approxPathAction(fromX, fromY, currPa.x, currPa.y,
							PathAction.ELEMENT_CUBE, currPa);
					// approxPathAction gives a cubic for quadratics and smooth cubics, and an
					// empty figure for plain cubics, which are then used as they are. Any other
					// action that yields nothing adds no vertex.
					CubicToAction cubic = null;
					if(pf2.getActionCount() > 0) {
						cubic = (CubicToAction) pf2.getFirstAction();
					} else if(currPa instanceof CubicToAction) {
						cubic = (CubicToAction) currPa;
					}
					if(cubic != null) {
						final float c1x = cubic.x1;
						final float c1y = cubic.y1;
						final float c2x = cubic.x2;
						final float c2y = cubic.y2;
						final float nx = cubic.x;
						final float ny = cubic.y;
						// The first control is stored on the previous vertex as its outgoing
						// offset, and the second on the new vertex as its incoming offset.
						// Example: from (0,0) with controls (2,2) and (4,2) to (6,0), the previous
						// vertex gets (2,2) and the new vertex at (6,0) gets (-2,2).
						current.cdx = c1x - current.x;
						current.cdy = c1y - current.y;
						current = bline.addVertexAfter(current, nx, ny, 0, 0, c2x - nx, c2y - ny);
					}
				}
				currPa = currPa.next;
			}
			bline.resetVertexTypes();
		}
		if(bline.vertexCount() > 0) {
			pf.copyMainParams(bline);
			bline.setId(FiguresConfig.idCounter++);
			bline.setName("[BLine] " + pf.getName()); // TODO[sys]- I18N !!!
		} else {
			bline = null;
		}
		return bline;
	}

	/**
	 * Builds a path for a rectangle, oval or path figure, replaces its arcs with cubics, and gives
	 * it af's main parameters, a fresh id and a prefixed name. A path figure is cloned before the
	 * arc replacement runs, and any other figure type gives null.
	 */
	public static PathFigure convertToPath(final AbstractFigure af) {
		PathFigure pf = new PathFigure();
		if(af instanceof RectFigure) {
			final RectFigure rect = (RectFigure) af;
			final float x = rect.rect.left;
			final float y = rect.rect.top;

			// The corners are rounded only when both radii are non-zero, and each radius is
			// clamped to half its side. The outline starts on the left edge below the top-left
			// corner and runs through the top-left, top-right, bottom-right and bottom-left arcs,
			// adding straight edges only where a side is longer than two radii. Example: a 100x50
			// rectangle with rx 10 and ry 30 clamps ry to 25, so no vertical edges are drawn.
			if((rect.rx != 0) && (rect.ry != 0)) {
				float rx = rect.rx;
				if(rx > (rect.rect.width() / 2)) {
					rx = rect.rect.width() / 2;
				}
				float ry = rect.ry;
				if(ry > (rect.rect.height() / 2)) {
					ry = rect.rect.height() / 2;
				}
				pf.addMoveTo(x, y + ry);
				pf.addArcTo(new RectF(x, y, x + rx * 2, y + ry * 2), 180, 90, 0);

				// One dx serves both horizontal edges, since they have the same length.
				final float dx = Math.abs(rect.rect.width() - 2 * rx);
				if(dx > 0) {
					pf.addLineTo(rect.rect.right - rx, y);
				}

				pf.addArcTo(new RectF(rect.rect.right - rx * 2, y, rect.rect.right, y + ry * 2), 270, 90, 0);
				if(Math.abs(rect.rect.height() - 2 * ry) > 0) {
					pf.addLineTo(rect.rect.right, rect.rect.bottom - ry);
				}

				pf.addArcTo(new RectF(rect.rect.right - rx * 2, rect.rect.bottom - ry * 2, rect.rect.right,
						rect.rect.bottom), 0, 90, 0);
				if(dx > 0) {
					pf.addLineTo(x + rx, rect.rect.bottom);
				}

				pf.addArcTo(new RectF(x, rect.rect.bottom - ry * 2, x + rx * 2, rect.rect.bottom), 90, 90, 0);
				pf.addCloseAction();
			} else {
				pf.addMoveTo(x, y);

				pf.addLineTo(rect.rect.width() + x, y);
				pf.addLineTo(rect.rect.width() + x, rect.rect.height() + y);
				pf.addLineTo(x, rect.rect.height() + y);
				pf.addCloseAction();
			}
		}
		if(af instanceof OvalFigure) {
			final OvalFigure of = (OvalFigure) af;
			// Two half arcs over the same oval, 180 to 360 and then 0 to 180, starting and ending
			// at the leftmost point.
			pf.addMoveTo(of.cx - of.rx, of.cy);
			pf.addArcTo(new RectF(of.cx - of.rx, of.cy - of.ry, of.cx + of.rx, of.cy + of.ry), 180, 180, 0);
			pf.addArcTo(new RectF(of.cx - of.rx, of.cy - of.ry, of.cx + of.rx, of.cy + of.ry), 0, 180, 0);
			pf.addCloseAction();
		}
		if(af instanceof PathFigure) {
			pf = (PathFigure) af.clone();
		}
		if(pf.getActionCount() > 0) {
			PathUtils.replaceArcsByCubic(pf);
			af.copyMainParams(pf);
			pf.setId(FiguresConfig.idCounter++);
			pf.setName("[Path] " + pf.getName()); // TODO[sys]- I18N !!!
		} else {
			pf = null;
		}
		return pf;
	}

	/**
	 * Splits a path into one PathFigure per closed sub-path, each holding cloned actions up to and
	 * including a CloseAction and named by its index in the group. Actions after the last
	 * CloseAction are not added. A path with two actions or fewer gives null, after an id has
	 * already been taken.
	 */
	public static GroupFigure splitPathToSegments(final PathFigure source) {
		GroupFigure gf = new GroupFigure();
		gf.setName(source.getName());
		gf.setId(FiguresConfig.idCounter++);
		if((source != null) && (source.getActionCount() > 2)) {
			PathFigure target = null;
			PathAction srcAction = source.getFirstAction();
			while(srcAction != null) {
				if(target == null) {
					target = new PathFigure();
					source.copyMainParams(target);

					target.setName("Segment-" + gf.getFigures().size()); // TODO[sys]- I18N !!!
					target.setId(FiguresConfig.idCounter++);
				}
				target.addActionAfter(target.getLastAction(), srcAction.clone());
				if(srcAction instanceof CloseAction) {
					// зупиняємось ...
					gf.addFigure(target);
					target = null;
				}
				srcAction = srcAction.next;
			}
		} else {
			gf = null;
		}
		return gf;
	}
}
