/*
 * Computes subtract, intersection, exclusion and union of two closed cubic outlines (BLineFigure)
 * by finding where they cross and tracing new contours between the crossings. Callers pick two
 * figures with get2TopFiguresForBitwiseOps, turn them into transformed, closed, clockwise clones
 * with prepareFiguresForBitwiseOperations, then pass the pair to one operation. Each operation
 * calls findIntersections, which pairs crossings found from both sides through android Region
 * clipping. It then traces contours from the first unconsumed Intersection, switching outlines at
 * each crossing according to its direction flags until the walk returns to its start. After each
 * contour the handles around every crossing vertex are rebuilt from the source curves split at the
 * crossing; with fewer than two crossings each operation joins or picks whole figures instead.
 */
package plasma.editor.ver2.pro.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.utils.FigureUtils;
import plasma.graphics.utils.FigureUtils.IntersectionCandidate;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.BLineFigure.Vertex;

/**
 * Utility class for bitwise operations on shapes: intersection, union, substract, exclude
 */

public class BitwiseUtils {
	private static final String TAG = BitwiseUtils.class.getSimpleName();
	/**
	 * Largest distance, in path units, at which a crossing found on bline1 and one found on bline2
	 * are paired as the same Intersection; the test is strict, so a distance of exactly 3.0 does
	 * not pair.
	 */
	private static final float precision = 3.0f;

	/**
	 * Sorts the caller's list in place by layer order and returns its last two entries as
	 * {second-to-last, last}; returns null for a list of zero or one figure, so callers must check
	 * before indexing.
	 */
	public static AbstractFigure[] get2TopFiguresForBitwiseOps(List<AbstractFigure> selection) {
		AbstractFigure[] figures = null;
		if (selection.size() > 1) {
			Collections.sort(selection, FigureUtils.layerOrderComparator);
			figures = new AbstractFigure[] { selection.get(selection.size() - 2), selection.get(selection.size() - 1) };
		}
		return figures;
	}

	/**
	 * Returns null when the bounding boxes do not overlap or either figure cannot be converted;
	 * otherwise it transforms, closes and reorients the objects returned by clone(), not the
	 * converted figures themselves.
	 */
	public static BLineFigure[] prepareFiguresForBitwiseOperations(AbstractFigure[] figures) {
		BLineFigure[] result = null;

		figures[0].calculateBounds();
		figures[1].calculateBounds();

		if (RectF.intersects(figures[0].getBounds(), figures[1].getBounds())) {
			BLineFigure bline1 = FigureUtils.convertToBline(figures[0]);
			BLineFigure bline2 = FigureUtils.convertToBline(figures[1]);

			if (bline1 != null && bline2 != null) {
				bline1 = bline1.clone();
				bline2 = bline2.clone();

				// The transform is baked into the vertices before the orientation test, so winding
				// is judged on the shape as drawn.
				FigureUtils.applyTransformationToShape(bline1);
				FigureUtils.applyTransformationToShape(bline2);
				FigureUtils.forceCloseBline(bline1);
				FigureUtils.forceCloseBline(bline2);

				// Counter-clockwise outlines are reversed so that forward walks along either
				// outline run the same way round.
				boolean b1cw = FigureUtils.isShapeClockWise(bline1);
				if (!b1cw) {
					bline1 = FigureUtils.revertVertexOrder(bline1);
				}
				boolean b2cw = FigureUtils.isShapeClockWise(bline2);
				if (!b2cw) {
					bline2 = FigureUtils.revertVertexOrder(bline2);
				}
				// Marks each first vertex as a subpath start; the contour walks carry this move
				// flag into the output.
				bline1.first.move = true;
				bline2.first.move = true;

				result = new BLineFigure[] { bline1, bline2 };
			}
		}
		return result;
	}

	/**
	 * Subtracts bline2 from bline1. Both inputs may be changed: findIntersections can insert
	 * vertices into them, and the fallback branch appends into bline1.
	 */
	public static BLineFigure substract(BLineFigure bline1, BLineFigure bline2) {
		BLineFigure result = null;

		List<Intersection> isecs = findIntersections(bline1, bline2);

		// Fewer than two crossings: bline2 is reversed to the opposite winding and appended to
		// bline1 as an extra subpath; no new id or name is assigned on this path.
		if (isecs.size() < 2) {
			bline2 = FigureUtils.revertVertexOrder(bline2);
			bline2.first.move = true;
			FigureUtils.joinBlineFigures(bline1, bline2);
			result = FigureUtils.optimizeBlineFigure(bline1);
			result.resetVertexTypes();
			result.invalidatePath();
		} else {
			List<Intersection> processed = new ArrayList<Intersection>();
			result = new BLineFigure();
			// Each pass traces one contour from the first remaining crossing; every contour adds
			// at least that crossing to processed, so removeAll shrinks isecs and the loop ends.
			while (isecs.size() > 0) {
				BLineFigure contour = excludeContour(isecs, processed, bline1, bline2, true);
				FigureUtils.joinBlineFigures(result, contour);
				isecs.removeAll(processed);
			}
			result = FigureUtils.optimizeBlineFigure(result);
			result.resetVertexTypes();

			bline1.copyMainParams(result);
			// Post-increment: the result takes the shared counter's current value and the counter
			// advances for the next figure.
			result.setId(FiguresConfig.idCounter++);

			result.setName("[SUBSTRACT [" + bline2.getName() + "] FROM [" + bline1.getName() + "]");

		}
		return result;
	}

	public static BLineFigure intersection(BLineFigure bline1, BLineFigure bline2) {
		BLineFigure result = null;

		List<Intersection> isecs = findIntersections(bline1, bline2);

		// With fewer than two crossings the result is null when the boxes do not overlap, else
		// bline1 when compareBounds gives zero or less and bline2 otherwise, returned as is; union
		// makes the opposite choice.
		if (isecs.size() < 2) {
			bline1.calculateBounds();
			bline2.calculateBounds();
			if (!RectF.intersects(bline1.getBounds(), bline2.getBounds())) {
				result = null;
			} else if (AbstractFigure.compareBounds(bline1, bline2) <= 0) {
				result = bline1;
			} else {
				result = bline2;
			}
		} else {
			List<Intersection> processed = new ArrayList<Intersection>();
			// The first contour becomes result directly and later ones are appended to it, unlike
			// substract and exclude, which start from an empty figure.
			result = intersectContour(isecs, processed, bline1, bline2);
			isecs.removeAll(processed);
			while (isecs.size() > 0) {
				BLineFigure contour = intersectContour(isecs, processed, bline1, bline2);
				FigureUtils.joinBlineFigures(result, contour);
				isecs.removeAll(processed);
			}
			result = FigureUtils.optimizeBlineFigure(result);
			result.resetVertexTypes();

			bline1.copyMainParams(result);
			result.setId(FiguresConfig.idCounter++);

			result.setName("[INTERSECTION OF] [" + bline1.getName() + "] and [" + bline2.getName() + "]");
		}
		return result;
	}

	public static BLineFigure exclude(BLineFigure bline1, BLineFigure bline2) {
		BLineFigure result = null;

		List<Intersection> isecs = findIntersections(bline1, bline2);

		if (isecs.size() < 2) {
			bline2 = FigureUtils.revertVertexOrder(bline2);
			bline2.first.move = true;
			FigureUtils.joinBlineFigures(bline1, bline2);
			result = FigureUtils.optimizeBlineFigure(bline1);
			result.resetVertexTypes();
			result.invalidatePath();
		} else {
			// The list is copied before the first pass empties isecs, so the second pass, which
			// walks the other sides with viaFirstPath false, can visit every crossing again.
			List<Intersection> isecsPreserve = new ArrayList<Intersection>(isecs);
			List<Intersection> processed = new ArrayList<Intersection>();
			result = new BLineFigure();
			while (isecs.size() > 0) {
				BLineFigure contour = excludeContour(isecs, processed, bline1, bline2, true);
				FigureUtils.joinBlineFigures(result, contour);
				isecs.removeAll(processed);
			}
			// processed is emptied so that removeAll in the second pass drops only crossings
			// visited in that pass.
			processed.clear();
			isecs = isecsPreserve;
			while (isecs.size() > 0) {
				BLineFigure contour = excludeContour(isecs, processed, bline1, bline2, false);
				FigureUtils.joinBlineFigures(result, contour);
				isecs.removeAll(processed);
			}
			result = FigureUtils.optimizeBlineFigure(result);
			result.resetVertexTypes();

			bline1.copyMainParams(result);
			result.setId(FiguresConfig.idCounter++);

			result.setName("[EXCLUDE OF] [" + bline1.getName() + "] and [" + bline2.getName() + "]");
		}
		return result;
	}

	/**
	 * Traces one closed contour of the intersection result starting at isecs[0] and returns it as
	 * a new figure; every visited crossing is appended to processed.
	 */
	private static BLineFigure intersectContour(List<Intersection> isecs, List<Intersection> processed, BLineFigure bline1,
			BLineFigure bline2) {
		BLineFigure main = null;

		// prepare
		for (Intersection isec : isecs) {
			// Clears contour vertices left by earlier contours (exclude reuses the same
			// Intersection objects in its second pass), so the fix-up below touches only vertices
			// of this contour.
			isec.vertex = null;
		}

		// loop
		BLineFigure contour = new BLineFigure();
		int idx = 0;
		while (idx != -1) {
			// Each call places one crossing, walks to the next and returns its index; coming back
			// to index 0, or a crossing whose flags select no walk, yields -1 and ends the
			// contour.
			idx = intersectionRoutineCW(contour, isecs, processed, idx, bline1, bline2);
		}

		// fix isec vertexes
		for (Intersection isec : isecs) {
			if (isec.vertex != null) {
				// Handles are rebuilt only at crossings that were placed in this contour.
				fixIntersectionVertexForIntersection(isec, contour);
			}
		}

		main = contour;
		return main;
	}

	/**
	 * Works like intersectContour, with viaFirstPath choosing which pair of walks excludeRoutineCW
	 * takes; substract runs only the true pass, exclude runs both.
	 */
	private static BLineFigure excludeContour(List<Intersection> isecs, List<Intersection> processed, BLineFigure bline1, BLineFigure bline2,
			boolean viaFirstPath) {
		BLineFigure main = null;

		// prepare
		for (Intersection isec : isecs) {
			isec.vertex = null;
		}

		// loop
		BLineFigure contour = new BLineFigure();
		int idx = 0;
		while (idx != -1) {
			idx = excludeRoutineCW(contour, isecs, processed, idx, bline1, bline2, viaFirstPath);
		}

		// fix isec vertexes
		for (Intersection isec : isecs) {
			if (isec.vertex != null) {
				fixIntersectionVertexForExclude(isec, contour, viaFirstPath);
			}
		}

		main = contour;
		return main;
	}

	public static BLineFigure union(BLineFigure bline1, BLineFigure bline2) {
		BLineFigure result = null;

		List<Intersection> isecs = findIntersections(bline1, bline2);

		// Fallback mirrors intersection: with overlapping boxes it returns bline2 when
		// compareBounds gives zero or less and bline1 otherwise.
		if (isecs.size() < 2) {
			bline1.calculateBounds();
			bline2.calculateBounds();
			if (!RectF.intersects(bline1.getBounds(), bline2.getBounds())) {
				result = null;
			} else if (AbstractFigure.compareBounds(bline1, bline2) <= 0) {
				result = bline2;
			} else {
				result = bline1;
			}
		} else {
			List<Intersection> processed = new ArrayList<Intersection>();
			result = unionContour(isecs, processed, bline1, bline2);
			isecs.removeAll(processed);
			while (isecs.size() > 0) {
				BLineFigure contour = unionContour(isecs, processed, bline1, bline2);
				FigureUtils.joinBlineFigures(result, contour);
				isecs.removeAll(processed);
			}
			result = FigureUtils.optimizeBlineFigure(result);
			result.resetVertexTypes();

			bline1.copyMainParams(result);
			result.setId(FiguresConfig.idCounter++);

			result.setName("[UNION OF] [" + bline1.getName() + "] and [" + bline2.getName() + "]");
		}
		return result;
	}

	/**
	 * Same trace-then-fix sequence as intersectContour, using unionRoutineCW and the union handle
	 * fix-up.
	 */
	private static BLineFigure unionContour(List<Intersection> isecs, List<Intersection> processed, BLineFigure bline1, BLineFigure bline2) {
		BLineFigure main = null;

		// prepare
		for (Intersection isec : isecs) {
			isec.vertex = null;
		}

		// loop
		BLineFigure contour = new BLineFigure();
		int idx = 0;
		while (idx != -1) {
			idx = unionRoutineCW(contour, isecs, processed, idx, bline1, bline2);
		}

		// fix isec vertexes
		for (Intersection isec : isecs) {
			if (isec.vertex != null) {
				fixIntersectionVertexForUnion(isec, contour);
			}
		}

		main = contour;
		return main;
	}

	/**
	 * Appends a vertex with zero handle offsets at crossing start, then walks to the next crossing
	 * and returns its index, or -1 to close. A first vertex starts a subpath; otherwise start 0
	 * means the walk is back at its origin, and the duplicate closing vertex stays for
	 * prepareVertexesForFix. With dir1d the walk follows bline2, backwards when dir2d is also set;
	 * without it, it follows bline1 forwards.
	 */
	private static int unionRoutineCW(BLineFigure shape, List<Intersection> isecs, List<Intersection> processed, int start, BLineFigure bline1,
			BLineFigure bline2) {
		Intersection isec0 = isecs.get(start);
		int result = -1;

		BLineFigure.Vertex last = shape.last;
		BLineFigure.Vertex v = shape.addVertexAfter(last, isec0.x, isec0.y, 0f, 0f, 0f, 0f);

		// Added on the closing visit too, so index 0 can appear twice in processed; removeAll
		// drops both.
		processed.add(isec0);
		if (v == shape.first) {
			v.move = true;
		} else if (start == 0) {
			return result;
		}

		isec0.vertex = v;
		if (isec0.dir1d) {
			if (isec0.dir2d) {
				result = contourRoutineBlineReverse(isecs, shape, bline2, start, contourRoutineNextIsecWithBline2v0);
			} else {
				result = contourRoutineBlineDirect(isecs, shape, bline2, start, contourRoutineNextIsecWithBline2v1);
			}
		} else {
			result = contourRoutineBlineDirect(isecs, shape, bline1, start, contourRoutineNextIsecWithBline1v1);
		}
		return result;
	}

	/**
	 * Same placement and closing rules as unionRoutineCW. It continues along bline1 only when
	 * dir1d is set and dir2d is not, along bline2 only in the reverse case, and returns -1 when
	 * both flags are equal.
	 */
	private static int intersectionRoutineCW(BLineFigure contour, List<Intersection> isecs, List<Intersection> processed, int start, BLineFigure bline1, BLineFigure bline2) {
		Intersection isec0 = isecs.get(start);
		int result = -1;

		BLineFigure.Vertex last = contour.last;
		BLineFigure.Vertex v = contour.addVertexAfter(last, isec0.x, isec0.y, 0f, 0f, 0f, 0f);

		processed.add(isec0);
		if (v == contour.first) {
			v.move = true;
		} else if (start == 0) {
			return result;
		}

		isec0.vertex = v;
		if (isec0.dir1d) {
			if (!isec0.dir2d) {
				result = contourRoutineBlineDirect(isecs, contour, bline1, start, contourRoutineNextIsecWithBline1v1);
			}
		} else {
			if (isec0.dir2d) {
				result = contourRoutineBlineDirect(isecs, contour, bline2, start, contourRoutineNextIsecWithBline2v1);
			}
		}
		return result;
	}

	/**
	 * Same placement rules, and a walk is taken only when the two flags differ. With viaFirstPath,
	 * dir1d crossings continue backwards along bline2 and dir2d crossings forwards along bline1;
	 * without it, dir1d crossings go forwards on bline2 and dir2d crossings backwards on bline1.
	 */
	private static int excludeRoutineCW(BLineFigure shape, List<Intersection> isecs, List<Intersection> processed, int start, BLineFigure bline1,
			BLineFigure bline2, boolean viaFirstPath) {
		Intersection isec0 = isecs.get(start);
		int result = -1;

		BLineFigure.Vertex last = shape.last;
		BLineFigure.Vertex v = shape.addVertexAfter(last, isec0.x, isec0.y, 0f, 0f, 0f, 0f);

		processed.add(isec0);
		if (v == shape.first) {
			v.move = true;
		} else if (start == 0) {
			return result;
		}

		isec0.vertex = v;
		if (viaFirstPath) {
			if (isec0.dir1d) {
				if (!isec0.dir2d) {
					result = contourRoutineBlineReverse(isecs, shape, bline2, start, contourRoutineNextIsecWithBline2v0);
				}
			} else {
				if (isec0.dir2d) {
					result = contourRoutineBlineDirect(isecs, shape, bline1, start, contourRoutineNextIsecWithBline1v1);
				}
			}
		} else {
			if (isec0.dir1d) {
				if (!isec0.dir2d) {
					result = contourRoutineBlineDirect(isecs, shape, bline2, start, contourRoutineNextIsecWithBline2v1);
				}
			} else {
				if (isec0.dir2d) {
					result = contourRoutineBlineReverse(isecs, shape, bline1, start, contourRoutineNextIsecWithBline1v0);
				}
			}
		}
		return result;
	}

	/**
	 * Picks the layout matching the walk intersectionRoutineCW took: leaving along bline1 uses the
	 * 2D-to-1D layout, leaving along bline2 the 1D-to-2D one; equal flags change nothing.
	 */
	private static void fixIntersectionVertexForIntersection(Intersection isec, BLineFigure contour) {
		FixVertexInfo i = prepareVertexesForFix(isec, contour);

		if (isec.dir1d) {
			if (!isec.dir2d) {
				fixIntersectionFrom2DTo1D(i);
			}
		} else {
			if (isec.dir2d) {
				fixIntersectionFrom1DTo2D(i);
			}
		}
	}

	/**
	 * The arriving segment (prev to posR) takes its handles from bline2's curve split at bline2t,
	 * and the leaving segment (posD to next) from bline1's curve split at bline1t.
	 */
	private static void fixIntersectionFrom2DTo1D(FixVertexInfo i) {
		i.prev.cdx = i.split2[0].cdx;
		i.prev.cdy = i.split2[0].cdy;
		i.posD.cdx = i.split1[1].cdx;
		i.posD.cdy = i.split1[1].cdy;
		i.posR.c2dx = i.split2[1].c2dx;
		i.posR.c2dy = i.split2[1].c2dy;
		i.next.c2dx = i.split1[2].c2dx;
		i.next.c2dy = i.split1[2].c2dy;
	}

	/**
	 * Mirror of fixIntersectionFrom2DTo1D: arriving handles come from bline1's split and leaving
	 * handles from bline2's.
	 */
	private static void fixIntersectionFrom1DTo2D(FixVertexInfo i) {
		i.prev.cdx = i.split1[0].cdx;
		i.prev.cdy = i.split1[0].cdy;
		i.posD.cdx = i.split2[1].cdx;
		i.posD.cdy = i.split2[1].cdy;
		i.posR.c2dx = i.split1[1].c2dx;
		i.posR.c2dy = i.split1[1].c2dy;
		i.next.c2dx = i.split2[2].c2dx;
		i.next.c2dy = i.split2[2].c2dy;
	}

	/**
	 * Every union crossing starts a walk, so one layout always applies: dir1d means the contour
	 * left along bline2, otherwise along bline1.
	 */
	private static void fixIntersectionVertexForUnion(Intersection isec, BLineFigure contour) {
		FixVertexInfo i = prepareVertexesForFix(isec, contour);

		if (isec.dir1d) {
			fixIntersectionFrom1DTo2D(i);
		} else {
			fixIntersectionFrom2DTo1D(i);
		}
	}

	/**
	 * Where the contour walked an outline backwards, the split pieces are read with cd and c2d
	 * swapped and the far handle comes from the piece before the split, matching how
	 * contourRoutineBlineReverse swaps handles when copying vertices.
	 */
	private static void fixIntersectionVertexForExclude(Intersection isec, BLineFigure contour, boolean viaFirstPath) {
		FixVertexInfo i = prepareVertexesForFix(isec, contour);

		if (viaFirstPath) {
			if (isec.dir1d) {
				if (!isec.dir2d) {
					i.prev.cdx = i.split1[0].cdx;
					i.prev.cdy = i.split1[0].cdy;

					i.posD.cdx = i.split2[1].c2dx;
					i.posD.cdy = i.split2[1].c2dy;

					i.posR.c2dx = i.split1[1].c2dx;
					i.posR.c2dy = i.split1[1].c2dy;

					i.next.c2dx = i.split2[0].cdx;
					i.next.c2dy = i.split2[0].cdy;
				}
			} else {
				if (isec.dir2d) {
					i.prev.cdx = i.split2[2].c2dx;
					i.prev.cdy = i.split2[2].c2dy;

					i.posD.cdx = i.split1[1].cdx;
					i.posD.cdy = i.split1[1].cdy;

					i.posR.c2dx = i.split2[1].cdx;
					i.posR.c2dy = i.split2[1].cdy;

					i.next.c2dx = i.split1[2].c2dx;
					i.next.c2dy = i.split1[2].c2dy;
				}
			}
		} else {
			if (isec.dir1d) {
				if (!isec.dir2d) {
					i.prev.cdx = i.split1[2].c2dx;
					i.prev.cdy = i.split1[2].c2dy;

					i.posD.cdx = i.split2[1].cdx;
					i.posD.cdy = i.split2[1].cdy;

					i.posR.c2dx = i.split1[1].cdx;
					i.posR.c2dy = i.split1[1].cdy;

					i.next.c2dx = i.split2[2].c2dx;
					i.next.c2dy = i.split2[2].c2dy;
				}
			} else {
				if (isec.dir2d) {
					i.prev.cdx = i.split2[0].cdx;
					i.prev.cdy = i.split2[0].cdy;

					i.posD.cdx = i.split1[1].c2dx;
					i.posD.cdy = i.split1[1].c2dy;

					i.posR.c2dx = i.split2[1].c2dx;
					i.posR.c2dy = i.split2[1].c2dy;

					i.next.c2dx = i.split1[0].cdx;
					i.next.c2dy = i.split1[0].cdy;
				}
			}
		}
	}

	/**
	 * posD is the vertex the contour leaves the crossing from and posR the one it arrives at. They
	 * are the same vertex except at the contour's first crossing, which has no prev; there the
	 * closing duplicate at the end serves as posR and its predecessor as prev.
	 */
	private static FixVertexInfo prepareVertexesForFix(Intersection isec, BLineFigure contour) {
		FixVertexInfo i = new FixVertexInfo();
		i.posD = isec.vertex;

		i.posR = i.posD;
		i.prev = i.posD.prev;
		if (i.prev == null) {
			i.prev = contour.last;
			i.posR = i.prev;
			i.prev = i.prev.prev;
		}

		// next wraps to the contour's first vertex when posD is the last one.
		i.next = i.posD.next;
		if (i.next == null) {
			i.next = contour.first;
		}
		i.split1 = new BLineFigure.Vertex[3];
		i.split2 = new BLineFigure.Vertex[3];
		// Each source segment is split at the crossing's curve parameter into three vertices whose
		// handles the fix-ups copy.
		FigureUtils.splitCubicAtTime(isec.bline1t, isec.bline1v0, isec.bline1v1, i.split1);
		FigureUtils.splitCubicAtTime(isec.bline2t, isec.bline2v0, isec.bline2v1, i.split2);
		return i;
	}

	/**
	 * Working set for one crossing's handle fix-up, filled by prepareVertexesForFix.
	 */
	private static class FixVertexInfo {
		BLineFigure.Vertex posD;
		BLineFigure.Vertex posR;
		BLineFigure.Vertex prev;
		BLineFigure.Vertex next;
		BLineFigure.Vertex[] split1;
		BLineFigure.Vertex[] split2;
	}

	/**
	 * Returns the index of the first crossing whose bline2 segment starts at v, compared by
	 * identity, or -1; with several crossings on one segment only the earliest in list order is
	 * found.
	 */
	private static int findIntersectionWithBline2v0(List<Intersection> isecs, BLineFigure.Vertex v) {
		for (int i = 0; i < isecs.size(); i++) {
			Intersection isec = isecs.get(i);
			if (isec.bline2v0 == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same lookup keyed on the end vertex of the bline2 segment.
	 */
	private static int findIntersectionWithBline2v1(List<Intersection> isecs, BLineFigure.Vertex v) {
		for (int i = 0; i < isecs.size(); i++) {
			Intersection isec = isecs.get(i);
			if (isec.bline2v1 == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same lookup keyed on the end vertex of the bline1 segment.
	 */
	private static int findIntersectionWithBline1v1(List<Intersection> isecs, BLineFigure.Vertex v) {
		for (int i = 0; i < isecs.size(); i++) {
			Intersection isec = isecs.get(i);
			if (isec.bline1v1 == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same lookup keyed on the start vertex of the bline1 segment.
	 */
	private static int findIntersectionWithBline1v0(List<Intersection> isecs, BLineFigure.Vertex v) {
		for (int i = 0; i < isecs.size(); i++) {
			Intersection isec = isecs.get(i);
			if (isec.bline1v0 == v) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies bline's vertices backwards into shape from the provider's first vertex, stopping when
	 * a vertex keys another crossing and returning its index; the start crossing's own key is
	 * skipped so the walk does not stop where it began. Handles are copied with their two pairs
	 * swapped to suit the reversed direction, and the loop wraps from first to last with no other
	 * exit.
	 */
	private static int contourRoutineBlineReverse(List<Intersection> isecs, BLineFigure shape, BLineFigure bline, int start,
			ContourRoutineNextIsecProvider p) {
		BLineFigure.Vertex last = shape.last;

		Intersection isec0 = isecs.get(start);
		BLineFigure.Vertex v = p.getFirstVertex(isec0);
		int vidx = p.getFirstVertexId(isec0);

		while (true) {
			int nextidx = p.findIntersection(isecs, v);
			if (nextidx == -1 || nextidx == start) {
				// nop
			} else {
				return nextidx;
			}

			vidx--;
			BLineFigure.Vertex newv = shape.addVertexAfter(last, v.x, v.y, v.c2dx, v.c2dy, v.cdx, v.cdy);
			// Each copy takes the move flag of the vertex after it (bline.first for the last
			// vertex), so subpath breaks fall on the right vertices in reversed order.
			if (v.next != null) {
				newv.move = v.next.move;
			} else {
				newv.move = bline.first.move;
			}
			last = newv;
			v = v.prev;
			if (v == null) {
				v = bline.last;
				vidx = bline.vertexCount() - 1;
			}
		}
	}

	/**
	 * Forward counterpart of contourRoutineBlineReverse, keeping handles as they are. Each vertex
	 * is checked before it is copied. Example: a walk leaving a crossing on segment 2-3 copies
	 * vertices 3, 4 and so on, and returns without copying vertex k once k ends a segment holding
	 * another crossing; the next routine call then places that crossing's point.
	 */
	private static int contourRoutineBlineDirect(List<Intersection> isecs, BLineFigure shape, BLineFigure bline, int start,
			ContourRoutineNextIsecProvider p) {
		BLineFigure.Vertex last = shape.last;

		Intersection isec0 = isecs.get(start);
		BLineFigure.Vertex v = p.getFirstVertex(isec0);
		int vidx = p.getFirstVertexId(isec0);

		while (true) {
			int nextidx = p.findIntersection(isecs, v);
			if (nextidx == -1 || nextidx == start) {
				// nop
			} else {
				return nextidx;
			}

			BLineFigure.Vertex newv = shape.addVertexAfter(last, v.x, v.y, v.cdx, v.cdy, v.c2dx, v.c2dy);
			newv.move = v.move;
			last = newv;
			vidx++;
			v = v.next;
			if (v == null) {
				v = bline.first;
				vidx = 0;
			}
		}
	}

	/**
	 * Fills icList with bline1's crossings against region1 and inserts vertices into bline1 until
	 * no two adjacent entries, last and first included, share a segment start vertex. Example:
	 * candidates at t=0.2 and t=0.6 on one segment split it at t=0.4, and the search restarts on
	 * the changed figure. This keeps adjacent crossings apart for the vertex-keyed lookups.
	 */
	private static void prepareIntersectionCandidates(int pass, List<IntersectionCandidate> icList, Region region1, BLineFigure bline1) {
		icList.clear();
		FigureUtils.findIntersectionCandidatesForBline(icList, bline1, region1);
		for (IntersectionCandidate ic : icList) {
		}
		// a segment holding two candidates gets split between them, then the search is repeated
		if (icList.size() != 0) {
			IntersectionCandidate prev = icList.get(0);
			for (int i = 1; i < icList.size(); i++) {
				IntersectionCandidate ic = icList.get(i);
				if (prev.v0 == ic.v0) {
					FigureUtils.insertVertexAt(bline1, prev.v0, (prev.t + ic.t) / 2f);
					prepareIntersectionCandidates(pass + 1, icList, region1, bline1);
					return;
				}
				prev = ic;
			}
			IntersectionCandidate ic = icList.get(0);
			// prev != ic stops a one-entry list from pairing with itself.
			if (prev != ic && prev.v0 == ic.v0) {
				FigureUtils.insertVertexAt(bline1, prev.v0, (prev.t + ic.t) / 2f);
				prepareIntersectionCandidates(pass + 1, icList, region1, bline1);
			}
		}
	}

	/**
	 * Finds bline1's crossings against bline2's filled area and bline2's against bline1's, refines
	 * both lists and pairs them into Intersection objects numbered in bline1 candidate order. Both
	 * figures may gain vertices here. Unpaired candidates are dropped, so the count may be zero or
	 * odd.
	 */
	public static List<Intersection> findIntersections(BLineFigure bline1, BLineFigure bline2) {
		List<Intersection> result = null;

		bline2.calculateBounds();
		RectF bounds1 = bline2.getBounds();
		// The (int) cast truncates, so bounds 10.7..50.9 become a 10..50 region, and the path's
		// filled area is clipped to it.
		Region region1 = new Region((int) bounds1.left, (int) bounds1.top, (int) bounds1.right, (int) bounds1.bottom);
		Region clip1 = new Region();
		clip1.setPath(bline2.getPath(), region1);

		List<IntersectionCandidate> ic0List = new ArrayList<IntersectionCandidate>();
		prepareIntersectionCandidates(0, ic0List, clip1, bline1);
		FigureUtils.refineIntersectionCandidates(ic0List, clip1);

		bline1.calculateBounds();
		RectF bounds2 = bline1.getBounds();
		// The same Region objects are reused for the second direction.
		region1.set((int) bounds2.left, (int) bounds2.top, (int) bounds2.right, (int) bounds2.bottom);
		clip1.setPath(bline1.getPath(), region1);

		List<IntersectionCandidate> ic1List = new ArrayList<IntersectionCandidate>();
		prepareIntersectionCandidates(0, ic1List, clip1, bline2);
		FigureUtils.refineIntersectionCandidates(ic1List, clip1);

		result = new ArrayList<Intersection>();

		for (IntersectionCandidate ic : ic0List) {
			uniteIntersectionCandidates(ic, ic1List, result);
		}

		int idx = 0;
		for (Intersection isec : result) {
			isec.idx = idx++;
		}
		return result;
	}

	/**
	 * Pairs ic0 with the first bline2 candidate closer than precision and removes that candidate
	 * so no other bline1 candidate can claim it. Example: (10,10) and (12,11) are about 2.24
	 * apart, so they pair at (11,10.5); with no match ic0 adds nothing.
	 */
	private static void uniteIntersectionCandidates(IntersectionCandidate ic0, List<IntersectionCandidate> ic1List, List<Intersection> isec) {
		IntersectionCandidate ic1 = null;
		for (IntersectionCandidate o : ic1List) {
			float len = PointF.length(ic0.x - o.x, ic0.y - o.y);
			if (len < precision) {
				ic1 = o;
				break;
			}
		}
		if (ic1 != null) {
			ic1List.remove(ic1);
			Intersection isecItem = new Intersection();
			isecItem.x = (ic0.x + ic1.x) / 2f;
			isecItem.y = (ic0.y + ic1.y) / 2f;
			isecItem.bline1v0 = ic0.v0;
			isecItem.bline1v1 = ic0.v1;
			isecItem.bline2v0 = ic1.v0;
			isecItem.bline2v1 = ic1.v1;
			isecItem.dir1d = ic0.in;
			isecItem.dir2d = ic1.in;
			isecItem.bline1t = ic0.t;
			isecItem.bline2t = ic1.t;
			isecItem.bline1v0idx = ic0.v0Idx;
			isecItem.bline2v0idx = ic1.v0Idx;
			isec.add(isecItem);
		}
	}

	/**
	 * One paired crossing: segment endpoints, curve parameter and segment start index on each
	 * outline, plus vertex, the vertex placed for it in the contour being traced, or null.
	 */
	private static class Intersection {
		int idx;
		BLineFigure.Vertex vertex;

		float x;
		float y;
		BLineFigure.Vertex bline1v0;
		BLineFigure.Vertex bline1v1;
		BLineFigure.Vertex bline2v0;
		BLineFigure.Vertex bline2v1;
		/**
		 * The in flags of the bline1 and bline2 candidates; they choose which outline, and which
		 * way, each contour routine follows next.
		 */
		boolean dir1d;
		boolean dir2d;
		float bline1t;
		float bline2t;
		int bline1v0idx;
		int bline2v0idx;

		@Override
		public String toString() {
			return "Intersection [idx=" + idx + ", x=" + x + ", y=" + y + ", dir1d=" + dir1d + ", dir2d=" + dir2d + ", bline1v0idx=" + bline1v0idx
					+ ", bline2v0idx=" + bline2v0idx + ", bline1t=" + bline1t + ", bline2t=" + bline2t + "]";
		}
	}

	/**
	 * Chooses the segment end a walk starts from and the vertex key that finds the next crossing;
	 * the v1 providers serve forward walks and the v0 providers backward ones.
	 */
	static interface ContourRoutineNextIsecProvider {
		public int findIntersection(List<Intersection> intersections, Vertex v);

		public Vertex getFirstVertex(Intersection isec0);

		public int getFirstVertexId(Intersection isec0);
	}

	static ContourRoutineNextIsecProvider contourRoutineNextIsecWithBline2v0 = new ContourRoutineNextIsecProvider() {

		@Override
		public int findIntersection(List<Intersection> intersections, Vertex v) {
			return findIntersectionWithBline2v0(intersections, v);
		}

		@Override
		public Vertex getFirstVertex(Intersection isec) {
			return isec.bline2v0;
		}

		@Override
		public int getFirstVertexId(Intersection isec) {
			return isec.bline2v0idx;
		}
	};

	static ContourRoutineNextIsecProvider contourRoutineNextIsecWithBline2v1 = new ContourRoutineNextIsecProvider() {

		@Override
		public int findIntersection(List<Intersection> intersections, Vertex v) {
			return findIntersectionWithBline2v1(intersections, v);
		}

		@Override
		public Vertex getFirstVertex(Intersection isec) {
			return isec.bline2v1;
		}

		@Override
		public int getFirstVertexId(Intersection isec) {
			return isec.bline2v0idx + 1;
		}
	};

	static ContourRoutineNextIsecProvider contourRoutineNextIsecWithBline1v1 = new ContourRoutineNextIsecProvider() {

		@Override
		public int findIntersection(List<Intersection> intersections, Vertex v) {
			return findIntersectionWithBline1v1(intersections, v);
		}

		@Override
		public Vertex getFirstVertex(Intersection isec) {
			return isec.bline1v1;
		}

		@Override
		public int getFirstVertexId(Intersection isec) {
			return isec.bline1v0idx + 1;
		}
	};

	static ContourRoutineNextIsecProvider contourRoutineNextIsecWithBline1v0 = new ContourRoutineNextIsecProvider() {

		@Override
		public int findIntersection(List<Intersection> intersections, Vertex v) {
			return findIntersectionWithBline1v0(intersections, v);
		}

		@Override
		public Vertex getFirstVertex(Intersection isec) {
			return isec.bline1v0;
		}

		@Override
		public int getFirstVertexId(Intersection isec) {
			return isec.bline1v0idx;
		}
	};

}
