/*
 * Turns a freehand drag into a BLineFigure while the finger moves. Touch samples become Nodes, and
 * a new one is kept only when it is farther than precision from the last. A node's weight is how
 * long the finger lingered near it. When a node's dwell passes keyNodeThreshold milliseconds, the
 * pending nodes are flushed into the figure, either as one straight vertex if they lie close to a
 * line or as a chain of smoothed vertices, and the list restarts. On release the last node is
 * forced to be a key and the shape may be closed into a loop. A non-empty figure is then added
 * after a saved state.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.BLineFigure.Vertex;
import plasma.vector.editor.app.common.R;

public class CreateBlineProcessor extends ModeProcessor {

	/**
	 * This is the dwell time, in milliseconds, that turns a node into a key node.
	 */
	protected int keyNodeThreshold = 500;
	/**
	 * This is the largest ratio of a node's distance from the chord to the chord length for which
	 * a run still counts as straight.
	 */
	protected float lineDistanceKoeff = 0.1f;
	protected BLineFigure bline;
	protected Paint paint = new Paint();
	protected List<Node> nodes = new ArrayList<Node>();
	protected float precision = 10f;
	
	@Override
	public int setToolTipsInfo(
		int startPosition,
		int[] stringResourceId,
		float[] leftCoord,
		float[] topCoord,
		float[] anchorX,
		float[] anchorY) {

		int res = 0;
		stringResourceId[startPosition] = R.string.ht_create_touch_and_draw;
		res++;
		return res;
	}
	
	@Override
	public String name() {
		return "create-bline";
	}

	private void startFigure() {
		nodes.clear();
		bline = new BLineFigure();
		bline.setColor(Color.BLUE);
		bline.setFillColor(0x20000000);
		bline.setStrokeWidthPx(2f);
	}
	
	private void endFigure() {
		if (bline != null && bline.first != null) {
			boolean loop = false;
			if (nodes.size() > 1) {
				Node last = nodes.get(nodes.size()-1);
				float distance = PointF.length(last.x - bline.first.x, last.y - bline.first.y);
				// Ending within touch precision of the first vertex closes the shape. The last
				// node is then replaced by one exactly on the first vertex, which also keeps
				// toCubic from appending a duplicate end vertex.
				loop = distance < (ControlsConfig.touchPrecision/State.current.scale);
				if (loop) {
					nodes.remove(nodes.size()-1);
					last = new Node(bline.first.x, bline.first.y);
					nodes.add(last);
				}
				// Forcing the key flag makes updateBline flush whatever nodes remain.
				last.makeKey();
				updateBline();
			}
			bline.loop = loop;
			bline.resetVertexTypes();
			bline.invalidatePath();
			if (!bline.isEmpty()) {
				Message.sync("save_state");
				State.current.addNewFigure(bline);
			}
		}
		nodes.clear();
	}
	
	private void updateBline() {
		if (nodes.size() > 1) {
			Node last = nodes.get(nodes.size()-1);
			if (last.isKey()) {
				Vertex v = bline.last;
				if (!addLine(v)) {
					toCubic(v);
				}
				bline.invalidatePath();
				nodes.clear();
			}
		}
	}

	private void toCubic(Vertex v) {
		List<PointF> points = getSplines();
		// Each pair of neighbouring spline points except the last yields a vertex at the pair's
		// midpoint, with a control offset of 0.3 times the pair's vector. For example, points
		// (0,0) and (10,0) give a vertex at (5,0) with offsets (3,0).
		for (int i=0; i< points.size()-2; i++) {
			PointF startPoint = points.get(i);
			PointF endPoint = points.get(i+1);
			float x = (endPoint.x + startPoint.x)/2f;
			float y = (endPoint.y + startPoint.y)/2f;
			float cdx = 0.3f*(endPoint.x - startPoint.x);
			float cdy = 0.3f*(endPoint.y - startPoint.y);
			v = bline.addVertexAfter(v, x, y, cdx, cdy);
		}
		Node p = nodes.get(nodes.size()-1);
		if (!((p.x == bline.first.x) && (p.y == bline.first.y))) {
			bline.addVertexAfter(v, p.x, p.y, 0f, 0f);
		}
	}

	private float normalizeAngle(float angle) {
		// Maps atan2 results from [-pi, pi] into [0, 2pi); for example, -pi/2 becomes 3pi/2.
		double piMul2 = Math.PI*2f;
		return (float)((angle + piMul2)%piMul2); 
	}
	
	private List<PointF> getSplines() {
		if (Config.fileLog) FileLog.d("get splines");
		List<PointF> pts = new ArrayList<PointF>();
		// Ten degrees in radians; a later node whose direction from the current node turns by more
		// than this ends the current segment.
		float trigger = (float)(10.0f/180f*Math.PI);
		int currentFrom = 0;
		int lastNodeIdx = nodes.size()-1;
		Node from = nodes.get(0);
		pts.add(new PointF(from.x, from.y));
		while (currentFrom < lastNodeIdx) {
			Node currentNode = nodes.get(currentFrom);
			Node nextNode = nodes.get(currentFrom+1);
			float origA = (float)java.lang.Math.atan2(nextNode.y - currentNode.y, nextNode.x - currentNode.x);
			origA = normalizeAngle(origA);
			// the node where the direction turns becomes the start of the next segment
			currentFrom += 2;
			for (; currentFrom<=lastNodeIdx; currentFrom++) {
				Node candidate = nodes.get(currentFrom);
				float currA = (float)java.lang.Math.atan2(candidate.y - currentNode.y, candidate.x - currentNode.x);
				currA = normalizeAngle(currA);
				float da = currA - origA;
				da = normalizeAngle(da);
				// Wraps the difference into (-pi, pi] so that a turn across zero counts as small:
				// directions of 350 and 10 degrees differ by 20 degrees, not 340.
				if (da > Math.PI) { da = (float)(da - Math.PI*2f); }
				if (Math.abs(da) > trigger) {
					float pLen = PointF.length(candidate.x - currentNode.x, candidate.y - currentNode.y);
					// The new spline point lies at the candidate's distance from the current node,
					// along the bisector of the original and the turned directions.
					float a = origA + da/2f;
					a = normalizeAngle(a);
					if (Config.fileLog) FileLog.d("orig a ["+origA+"], currA ["+currA+"], da ["+da+"], a ["+a+"]");
					float nx = (float)(pLen*java.lang.Math.cos(a));
					float ny = (float)(pLen*java.lang.Math.sin(a));
					pts.add(new PointF(currentNode.x + nx, currentNode.y + ny));
					break;
				}
			}
		}
		Node to = nodes.get(lastNodeIdx);
		pts.add(new PointF(to.x, to.y));
		return pts;
	}

	
	private boolean addLine(Vertex lastVertex) {
		boolean result = true;
		int lastNodeIdx = nodes.size()-1;
		Node firstNode = nodes.get(0);
		Node lastNode = nodes.get(lastNodeIdx);
		float X1minX0 = lastNode.x - firstNode.x;
		float Y1minY0 = lastNode.y - firstNode.y;
		float Y0minY1 = -Y1minY0;
		float l = PointF.length(X1minX0, Y1minY0);
		float X0Y1minX1Y0 = firstNode.x*lastNode.y - lastNode.x*firstNode.y;
		float sqrt = (float)Math.sqrt(X1minX0*X1minX0 + Y1minY0*Y1minY0);
		// Checks nodes from index 1 to lastNodeIdx-2. With three or fewer nodes no check runs, and
		// the run is taken as straight.
		for (int i=1; i<lastNodeIdx-1; i++) {
			Node p = nodes.get(i);
			// d is the signed perpendicular distance from the node to the line through the first
			// and last nodes, and k divides it by the chord length. For example, a chord from
			// (0,0) to (100,0) with a node at (50,5) gives d of 5 and k of 0.05, which is under
			// the 0.1 limit.
			float d = (p.x*Y0minY1 + p.y*X1minX0 + X0Y1minX1Y0)/sqrt;
			float k = Math.abs(d/l);
			result = k < lineDistanceKoeff;
			if (!result) { break; }
		}
		if (result) {
			bline.addVertexAfter(lastVertex, lastNode.x, lastNode.y, 0f, 0f);
			bline.invalidatePath();
		}
		return result;
	}

	private void addPoint() {
		float x = State.current.touchPoint[0];
		float y = State.current.touchPoint[1];
		if (nodes.isEmpty()) { 
			// Only the first sample of the whole figure creates a vertex; after a flush, the node
			// list restarts without adding one.
			if (bline.first == null) {
				bline.addVertexAfter(null, x, y, 0f, 0f);		
			}
			nodes.add(new Node(x,y));
		} else {
			Node last = nodes.get(nodes.size()-1);
			// Each sample refreshes the last node's timestamp, so its weight keeps growing while
			// the finger stays within precision of it.
			last.update();
			float distance = PointF.length(last.x - x, last.y - y);
			// A new node is added only after the finger moves beyond precision. The pending run is
			// flushed first if the previous node has already become a key.
			if (distance > precision/State.current.scale) {
				updateBline();
				nodes.add(new Node(x,y));
			}
		}
	}
	
	@Override
	public void drawModeView(Canvas canvas) {
		if (!nodes.isEmpty()) {
			float radius = ControlsConfig.pointRadius/State.current.scale;
			canvas.setMatrix(State.current.matrix_transform);
			if (bline != null) {
				bline.draw(canvas, State.current.matrix_transform);
			}
			paint.setStyle(Paint.Style.FILL);
			for (int i=0; i < nodes.size(); i++) {
				Node node = nodes.get(i);
				paint.setColor(Color.RED);
				canvas.drawCircle(node.x, node.y, radius, paint);
			}
		}
	}

	@Override
	public boolean processTouchEvent(TouchEvent event) {
		boolean result = false;
		if (event.isDown()) {
			startFigure();
			addPoint();
			result = true;
		}
		if (event.isDrag()) {
			addPoint();
			result = true;
		}
		if (event.isUp()) {
			addPoint();
			endFigure();
			result = true;
		}
		return result;
	}

	protected class Node {
		
		public float x, y;
		private long firstTimestamp, lastTimestamp;
		
		public Node(float x, float y) {
			this.x = x;
			this.y = y;
			firstTimestamp = System.currentTimeMillis();
			lastTimestamp = firstTimestamp;
		}
		
		public void update() {
			lastTimestamp = System.currentTimeMillis();
		}
		
		public void makeKey() {
			// Pushes the weight past the threshold regardless of the actual dwell time.
			lastTimestamp += keyNodeThreshold+1;
		}
		
		public int weight() {
			return (int)(lastTimestamp - firstTimestamp);
		}
		
		public boolean isKey() {
			return weight() > keyNodeThreshold;
		}
		
	}
	
}
