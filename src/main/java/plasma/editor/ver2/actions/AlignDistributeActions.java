/*
 * Provides click handlers that align or distribute the figures of the current selection. Each
 * handler takes the selection group from State.current and gets a reference rectangle from
 * getBounds as set in AlignDistributeConfig (selection, viewport or screen). It then moves every
 * figure by a delta so that an edge or its center lands on a target coordinate. Distribution first
 * orders the figures with orderFigures. It then spaces them by a fixed step, randomly within the
 * bounds, or evenly across the bounds by centers or by gaps.
 */
package plasma.editor.ver2.actions;

import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.AlignDistributeConfig;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class AlignDistributeActions {
	
	private static final String TAG = AlignDistributeActions.class.getSimpleName();
	
	/**
	 * Moves each figure so its left edge meets the reference left; with alignOutside its right
	 * edge meets it instead, placing the figure just outside. E.g. with reference left 10 and a
	 * figure spanning 30 to 50, inside moves by -20 and outside by -40.
	 */
	public static SafeOnClickListener alignLeftAction = new SafeOnClickListener() {
		
		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float leftEdge = bounds.left;
			if (AlignDistributeConfig.alignOutside) {
				for (AbstractFigure af: gf.getFigures())
					af.move(leftEdge - af.getBounds().right, 0);
			} else {
				for (AbstractFigure af: gf.getFigures())
					af.move(leftEdge - af.getBounds().left, 0);
			}
		}
	};

	/**
	 * Centers every figure horizontally on the reference center; alignOutside does not apply here.
	 */
	public static SafeOnClickListener alignCenterHorAction = new SafeOnClickListener() {
		
		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float centerHorEdge = bounds.centerX();
			for (AbstractFigure af: gf.getFigures())
				af.move(centerHorEdge - af.getBounds().centerX(), 0);
		}
	};

	/**
	 * Mirror of left alignment: right edges meet the reference right, or with alignOutside left
	 * edges do, placing figures just beyond it.
	 */
	public static SafeOnClickListener alignRightAction = new SafeOnClickListener() {
		
		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float rightEdge = bounds.right;
			if (AlignDistributeConfig.alignOutside) {
				for (AbstractFigure af: gf.getFigures())
					af.move(rightEdge - af.getBounds().left, 0);
			} else {
				for (AbstractFigure af: gf.getFigures())
					af.move(rightEdge - af.getBounds().right, 0);
			}
		}
	};

	/**
	 * Left alignment on the vertical axis: tops meet the reference top, or bottoms do with
	 * alignOutside.
	 */
	public static SafeOnClickListener alignTopAction = new SafeOnClickListener() {

		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float topEdge = bounds.top;
			if (AlignDistributeConfig.alignOutside) {
				for (AbstractFigure af: gf.getFigures())
					af.move(0, topEdge - af.getBounds().bottom);
			} else {
				for (AbstractFigure af: gf.getFigures())
					af.move(0, topEdge - af.getBounds().top);
			}
		}
	};
	
	public static SafeOnClickListener alignCenterVerAction = new SafeOnClickListener() {

		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float centerVerEdge = bounds.centerY();
			for (AbstractFigure af: gf.getFigures())
				af.move(0, centerVerEdge - af.getBounds().centerY());
		}
	};

	/**
	 * Bottoms meet the reference bottom, or tops do with alignOutside, placing figures just below
	 * it.
	 */
	public static SafeOnClickListener alignBottomAction = new SafeOnClickListener() {

		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getAlignBounds(gf);
			float bottomEdge = bounds.bottom;
			if (AlignDistributeConfig.alignOutside) {
				for (AbstractFigure af: gf.getFigures())
					af.move(0, bottomEdge - af.getBounds().top);
			} else {
				for (AbstractFigure af: gf.getFigures())
					af.move(0, bottomEdge - af.getBounds().bottom);
			}
		}
	};
	
	/**
	 * Places figures along x in the order returned by orderFigures; only x positions change.
	 */
	public static SafeOnClickListener distributeHorizontallyAction = new SafeOnClickListener() {

		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getDistributeBounds(gf);
			AbstractFigure[] figures = orderFigures(gf.getFigures());
			// Grid mode starts at the reference left, or at its center when distributeStart is 1,
			// and advances by the configured step in pixels without regard to the bounds width.
			if (AlignDistributeConfig.distributeMode == 1) { // grid
				float x = bounds.left;
				if (AlignDistributeConfig.distributeStart == 1) { // center
					x = bounds.centerX();
				}
				if (AlignDistributeConfig.distributeRelativeMode == 0) { // centered
					// Centered grid: the first center sits half the first width past the start,
					// then centers are one step apart; e.g. start 0, step 10 and first width 20
					// give centers 10, 20, 30.
					x += figures[0].getBounds().width() / 2;
					for (AbstractFigure af: figures) {
						af.move(x - af.getBounds().centerX(), 0);
						x += AlignDistributeConfig.distributeStep.getNumberPx();
					}
				} else { // edge relative
					// Edge grid: each left edge follows the previous right edge plus the step;
					// e.g. start 0, step 10 and widths 20 and 30 give lefts 0 and 30.
					for (AbstractFigure af: figures) {
						af.move(x - af.getBounds().left, 0);
						x += af.getBounds().width() + AlignDistributeConfig.distributeStep.getNumberPx();
					}					
				}
			} else {
				float targetLeft = bounds.left, targetWidth = bounds.width();
				// Random mode draws each new left uniformly between targetLeft and targetLeft plus
				// targetWidth minus the figure's own width.
				if (AlignDistributeConfig.distributeMode == 2) { // random
					for (AbstractFigure af: figures) { // unoptimal algorithm
						float maxLeft = targetLeft + targetWidth - af.getBounds().width(), area = maxLeft - targetLeft;
						float newLeft = targetLeft + (float) Math.random() * area;
						af.move(newLeft - af.getBounds().left, 0);
					}
				} else { // variations
					if (AlignDistributeConfig.distributeRelativeMode == 0) { // centered
						// Centered spread: the first center is half its width in from the left,
						// the last is half its width in from the right, and the rest are evenly
						// between. E.g. bounds width 100 and three figures, the first 20 and the
						// last 40 wide, give step 35 and centers 10, 45, 80. A single figure is
						// centered in the bounds.
						float widthOfCenters = targetWidth - figures[0].getBounds().width() / 2 - figures[figures.length - 1].getBounds().width() / 2;
						float centerX = targetLeft + targetWidth / 2, step = 0;
						if (figures.length > 1) {
							centerX = targetLeft + figures[0].getBounds().width() / 2;
							step = widthOfCenters / (figures.length - 1);
						}
						for (AbstractFigure af: figures) {
							af.move(centerX - af.getBounds().centerX(), 0);
							centerX += step;
						}
					} else if (AlignDistributeConfig.distributeRelativeMode == 1) { // edge relative
						// Edge spread: the width left over after all figures is split into equal
						// gaps; e.g. bounds width 100 and widths 20, 30, 10 leave 40, gap 20,
						// lefts 0, 40, 90, so the last right edge is 100.
						float emptySpace = targetWidth;
						for (AbstractFigure af: figures) {
							emptySpace -= af.getBounds().width();
						}
						float step = 0, leftEdge = targetLeft;
						if (figures.length > 1) {
							step = emptySpace / (figures.length - 1);
						}
						for (AbstractFigure af: figures) {
							af.move(leftEdge - af.getBounds().left, 0);
							leftEdge += af.getBounds().width() + step;
						}
					} else {
						// Any other distributeRelativeMode only logs and moves nothing.
						Log.w(TAG, "unknown distributeRelativeMode flag [" + AlignDistributeConfig.distributeRelativeMode +"]");
					}
				}
			}
		}
	};
	
	/**
	 * Vertical counterpart of distributeHorizontallyAction, with the same modes and formulas using
	 * top, height and centerY and changing only y.
	 */
	public static SafeOnClickListener distributeVerticallyAction = new SafeOnClickListener() {

		@Override
		public void realOnClick(View view) {
			GroupFigure gf = State.current.activeSelectionProvider.getSelection();
			RectF bounds = getDistributeBounds(gf);
			AbstractFigure[] figures = orderFigures(gf.getFigures());
			if (AlignDistributeConfig.distributeMode == 1) { // grid
				float y = bounds.top;
				if (AlignDistributeConfig.distributeStart == 1) { // center
					y = bounds.centerY();
				}
				if (AlignDistributeConfig.distributeRelativeMode == 0) { // centered
					y += figures[0].getBounds().height() / 2;
					for (AbstractFigure af: figures) {
						af.move(0, y - af.getBounds().centerY());
						y += AlignDistributeConfig.distributeStep.getNumberPx();
					}
				} else { // edge relative
					for (AbstractFigure af: figures) {
						af.move(0, y - af.getBounds().top);
						y += af.getBounds().height() + AlignDistributeConfig.distributeStep.getNumberPx();
					}					
				}
			} else {
				float targetTop = bounds.top, targetHeight = bounds.height();
				if (AlignDistributeConfig.distributeMode == 2) { // random
					for (AbstractFigure af: figures) { // unoptimal algorithm
						float maxTop = targetTop + targetHeight - af.getBounds().height(), area = maxTop - targetTop;
						float newTop = targetTop + (float) Math.random() * area;
						af.move(0, newTop - af.getBounds().top);
					}
				} else { // variations
					if (AlignDistributeConfig.distributeRelativeMode == 0) { // centered
						float heightOfCenters = targetHeight - figures[0].getBounds().height() / 2 - figures[figures.length - 1].getBounds().height() / 2;
						float centerY = targetTop + targetHeight / 2, step = 0;
						if (figures.length > 1) {
							centerY = targetTop + figures[0].getBounds().height() / 2;
							step = heightOfCenters / (figures.length - 1);
						}
						for (AbstractFigure af: figures) {
							af.move(0, centerY -  af.getBounds().centerY());
							centerY += step;
						}
					} else if (AlignDistributeConfig.distributeRelativeMode == 1) { // edge relative
						float emptySpace = targetHeight;
						for (AbstractFigure af: figures) {
							emptySpace -= af.getBounds().height();
						}
						float step = 0, topEdge = targetTop;
						if (figures.length > 1) {
							step = emptySpace / (figures.length - 1);
						}
						for (AbstractFigure af: figures) {
							af.move(0, topEdge - af.getBounds().top);
							topEdge += af.getBounds().height() + step;
						}
					} else {
						Log.w(TAG, "unknown distributeRelativeMode flag [" + AlignDistributeConfig.distributeRelativeMode +"]");
					}
				}
			}
		}
	};

	/**
	 * Copies the selection into an array, so reordering leaves the group's own list untouched.
	 * Orders by width ascending (1), by width descending (2) or by random swaps (3); any other
	 * value keeps list order. Width is used for both axes.
	 */
	private static AbstractFigure[] orderFigures(List<AbstractFigure> input) {
		AbstractFigure[] figures = input.toArray(new AbstractFigure[input.size()]);
		switch (AlignDistributeConfig.distributeOrder) {
		case 1: // asc
			Arrays.sort(figures, new Comparator<AbstractFigure>() {
				@Override
				public int compare(AbstractFigure lhs, AbstractFigure rhs) {
					return Float.compare(lhs.getBounds().width(), rhs.getBounds().width());
				}
			});
			break;
		case 2: // desc
			Arrays.sort(figures, new Comparator<AbstractFigure>() {
				@Override
				public int compare(AbstractFigure lhs, AbstractFigure rhs) {
					return Float.compare(rhs.getBounds().width(), lhs.getBounds().width());
				}
			});
			break;
		case 3: // shuffle
			// primitive shuffle algorithm
			for (int i = -1; i < figures.length / 2; i++) {
				int firstIndex = (int)(Math.random() * figures.length);
				int secondIndex = (int)(Math.random() * figures.length);
				AbstractFigure first = figures[firstIndex];
				AbstractFigure second = figures[secondIndex];
				figures[firstIndex] = second;
				figures[secondIndex] = first;
			}
			break;
		}
		return figures;
	}

	/**
	 * Recomputes the group bounds first, so case 0 reflects current figure positions. Starts from
	 * a new copy of the viewport, which keeps the viewport itself unmodified here. Case 0 replaces
	 * the copy with the selection bounds, case 1 keeps it, and case 2 passes it to
	 * transformScreenBounds. Any other value also keeps the viewport.
	 */
	private static RectF getBounds(GroupFigure gf, int boundsConfig) {
		gf.calculateBounds();
		RectF bounds = new RectF(State.current.viewport);	
		switch(boundsConfig) {
		case 0: // selection
			bounds.set(gf.getBounds());
			break;
		case 1: // viewport
			break;
		case 2: // screen
			State.current.transformScreenBounds(bounds);
			break;
		}
		return bounds;
	}

	/**
	 * Thin wrappers choosing the distribute or align bounds setting respectively.
	 */
	private static RectF getDistributeBounds(GroupFigure gf) {
		return getBounds(gf, AlignDistributeConfig.distributeBounds);
	}

	private static RectF getAlignBounds(GroupFigure gf) {
		return getBounds(gf, AlignDistributeConfig.alignBounds);
	}	
}
