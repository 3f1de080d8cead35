/*
 * Static helpers for editing bezier-line figures (BLineFigure): closing, reversing, merging close
 * vertices, splitting segments and baking transforms into vertices, plus hit-testing a touch
 * against a contour. A segment runs from a vertex to the next, with the start's cdx/cdy as its
 * outgoing handle and the end's c2dx/c2dy as its incoming handle, all stored as offsets;
 * getPosition evaluates it and splitCubicAtTime cuts it. Touch testing goes from
 * getBlineVertexBeforeTouch to touchBlineContour, then coarse sampling in
 * findIntersectionCandidatesForBline and processVertexes, then refineIntersectionCandidates. Some
 * helpers read shared state in State.current and FiguresConfig.idCounter.
 */
package plasma.graphics.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.FiguresConfig;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.PathUtils;

public class FigureUtils {
  
  private static final String TAG = "FigureUtils";
  
  /**
   * Distance below which two vertices count as the same point, used for closing, clearing move
   * flags and merging.
   */
  private static final float blinePrecision = 0.01f;
  
  /**
   * Target spacing, in figure units, between touch-test samples along a segment.
   */
  private static final float dpx = 5f;
  
  /**
   * Orders figures by their index in the current top-level figure list, so sorting restores
   * drawing order; figures absent from that list get -1 and sort first.
   */
  public static Comparator<AbstractFigure> layerOrderComparator = new Comparator<AbstractFigure>(){
    
    public int compare(AbstractFigure lhs, AbstractFigure rhs) {
      List<AbstractFigure> figures = State.current.baseFigureProvider.getFigures();
      int lIdx = figures.indexOf(lhs);
      int rIdx = figures.indexOf(rhs);
      return (lIdx - rIdx);
    }
  };
  
  /**
   * Maps a point number to a single-bit flag, e.g. 3 gives 8, so several points fit in one int
   * mask.
   */
  public static int pointNumberToFlag(int p){
    return (1 << p);
  }
  
  /**
   * Inverse of pointNumberToFlag for single-bit flags, e.g. 8 gives 3; a mask with several bits
   * yields its lowest point, and 0 yields 32.
   */
  public static int pointFlagToNumber(int flag){
    return Integer.numberOfTrailingZeros(flag);
  }
  
  /**
   * Copies positions and both handles from the list onto the figure's existing vertices by
   * position; the list needs at least as many entries as the figure has vertices, and extra
   * entries are ignored. Vertex types and the cached path are reset afterwards so the edit shows.
   */
  public static void applyVertexesToBlineFigure(List<BLineFigure.Vertex> vertexes, BLineFigure bline){
    BLineFigure.Vertex v = bline.first;
    int i = 0;
    while (v != null){
      BLineFigure.Vertex n = vertexes.get(i++);
      v.x = n.x;
      v.y = n.y;
      v.cdx = n.cdx;
      v.cdy = n.cdy;
      v.c2dx = n.c2dx;
      v.c2dy = n.c2dy;
      v = v.next;
    }
    bline.resetVertexTypes();
    bline.invalidatePath();
  }
  
  public static void forceCloseBline(BLineFigure bline){
    if (bline.loop){
      // For a looped figure the loop flag is dropped and the first vertex's incoming handle moves
      // to the new last vertex, so the closing curve keeps its shape while the first vertex loses
      // its incoming handle.
      bline.loop = false;
      bline.addVertexAfter(bline.last, bline.first.x, bline.first.y, 0, 0,  bline.first.c2dx, bline.first.c2dy);
      bline.first.c2dx = 0;
      bline.first.c2dy = 0;
    } else {
      // An open figure whose end lies farther than blinePrecision from its start gets a straight
      // closing vertex; otherwise the end is snapped exactly onto the start.
      float l = PointF.length(bline.first.x - bline.last.x, bline.first.y - bline.last.y);
      if (l > blinePrecision){
        bline.addVertexAfter(bline.last, bline.first.x, bline.first.y, 0, 0, 0, 0);
      } else {
        bline.last.x = bline.first.x;
        bline.last.y = bline.first.y;
      }
    }
  }
  
  /**
   * Clears the first vertex's move flag when the figure's end already lies on its start within
   * blinePrecision.
   */
  public static void checkStartingMove(BLineFigure bline) {
    BLineFigure.Vertex f = bline.first;
    if (f.move) {
      BLineFigure.Vertex l = bline.last;
      float d = PointF.length(f.x - l.x, f.y - l.y);
      if (d < blinePrecision) {
        // start coincides with the end, so no move is needed
        f.move = false;
      }
    }
  }
  
  /**
   * Builds a new figure with the vertices in reverse order; the original's vertices are not
   * changed.
   */
  public static BLineFigure revertVertexOrder(BLineFigure orig){
    BLineFigure bline = new BLineFigure();
    BLineFigure.Vertex v = orig.last;
    BLineFigure.Vertex nv;
    BLineFigure.Vertex pv = null;
    while (v != null) {
      // Handles are swapped (c2 passed as outgoing, cd as incoming) because reversing a curve
      // turns each incoming handle into an outgoing one.
      nv = bline.addVertexAfter(pv, v.x, v.y, v.c2dx,
          v.c2dy, v.cdx, v.cdy);
      // A move flag concerns the segment arriving at its vertex, so in reverse order a vertex
      // takes its original successor's flag; the original last vertex takes the first vertex's
      // flag only for looped figures.
      if (v.next != null) {
        nv.move = v.next.move;
      } else {
        if (orig.loop) {
          nv.move = orig.first.move;
        }
      }
      pv = nv;
      
      v = v.prev;
    }
    orig.copyMainParams(bline);
    bline.resetVertexTypes();
    bline.invalidatePath();
    return bline;
  }
  
  /**
   * Returns the same instance when it already is a bline, otherwise converts through a path; null
   * when the path conversion yields null.
   */
  public static BLineFigure convertToBline(AbstractFigure af){
    BLineFigure bline = null;
    if (af instanceof BLineFigure){
      bline = (BLineFigure) af;
    } else {
      PathFigure pf = PathUtils.convertToPath(af);
      if (pf != null){
        bline = PathUtils.convertPathToBline(pf);
      }
    }
    return bline;
  }
  
  /**
   * Bakes the figure's transformation matrix into its vertices and then resets the matrix, so the
   * shape looks the same but is no longer transformed at draw time.
   */
  public static void applyTransformationToShape(BLineFigure bline){
    BLineFigure.Vertex v = bline.first;
    float [] tmp = new float[6];
    while (v != null){
      // Handles are stored as offsets, so they are mapped as absolute points and turned back into
      // offsets; mapping the offsets directly would apply translation to them, e.g. a translation
      // by (10,0) must move x by 10 and leave cdx unchanged.
      tmp[0] = v.x;
      tmp[1] = v.y;
      tmp[2] = v.x + v.cdx;
      tmp[3] = v.y + v.cdy;
      tmp[4] = v.x + v.c2dx;
      tmp[5] = v.y + v.c2dy;
      bline.getTransformation().mapPoints(tmp);
      v.x = tmp[0];
      v.y = tmp[1];
      v.cdx = tmp[2] - v.x;
      v.cdy = tmp[3] - v.y;
      v.c2dx = tmp[4] - v.x;
      v.c2dy = tmp[5] - v.y;
      v = v.next;
    }
    // The reset keeps the matrix from being applied a second time on top of the baked coordinates.
    bline.getTransformation().reset();
    bline.invalidatePath();
  }
  
  /**
   * Needs at least two vertices: with one, points has 4 entries while the first pass reads index
   * 5.
   */
  public static boolean isShapeClockWise(BLineFigure bline){
    float [] points = new float[bline.vertexCount() * 4];
    int pos = 0;
    int pos1;
    int pos2;
    int pos3;
    float middleT = 0.5f;
    float [] middlePoint = new float[2];
    //формируется список точек с вектором указывающим на
    //центр стороны
    BLineFigure.Vertex currV = bline.first;
    BLineFigure.Vertex nextV = null;
    // Each vertex adds itself plus the midpoint of its segment to the next vertex (the last wraps
    // to the first), giving a polygon of 2n points that follows the curves more closely than the
    // vertices alone.
    while (currV != null && nextV != bline.first){
      nextV = currV.next;
      if (nextV == null){
        nextV = bline.first;
      }
      getPosition(middleT, currV, nextV, middlePoint);
      pos1 = pos + 1;
      points[pos] = currV.x;
      pos2 = pos1 + 1;
      points[pos1] = currV.y;
      pos3 = pos2 + 1;
      points[pos2] = middlePoint[0];
      pos = pos3 + 1;
      points[pos3] = middlePoint[1];
      currV = currV.next;
    }
    
    pos = 0;
    float vABSumm = 0;
    float vAx;
    float vAy;
    float vBx; 
    float vBy; 
    float vABz;
    
    // Adds the cross product of each pair of consecutive polygon edges; pos advances one point,
    // that is two floats, per pass.
    do{
      //vector A = next point - current point
      vAx = points[pos + 2] - points[pos];
      vAy = points[pos + 3] - points[pos + 1];

      //vector B = point after next - next point
      vBx = points[pos + 4] - points[pos + 2];
      vBy = points[pos + 5] - points[pos + 3];
      
      vABz = vectorMultiply(vAx, vAy, vBx, vBy);
      vABSumm += vABz;
      pos += 2;
    } while (pos < points.length - 4);

    //vector A = next point - current point
    vAx = points[pos + 2] - points[pos];
    vAy = points[pos + 3] - points[pos + 1];
    
    //vector B = first point - next point
    vBx = points[0] - points[pos + 2];
    vBy = points[1] - points[pos + 3];
    
    // This last term closes the polygon with the edge from the final point back to the first.
    vABz = vectorMultiply(vAx, vAy, vBx, vBy);
    vABSumm += vABz;

    // In Android's y-down coordinates a positive z is a clockwise turn on screen, so a
    // non-negative sum is reported as clockwise.
    return vABSumm >= 0;
  }
  
  /**
   * Z component of the 2D cross product, e.g. (1,0) and (0,1) give 1.
   */
  public static float vectorMultiply(float vAx, float vAy, float vBx, float vBy){
    //vector AB = (Ax * By - Ay * Bx;0)
    float vABz = vAx * vBy - vAy * vBx;
    return vABz;
  }
  
  /**
   * Appends copies of every vertex of toAdd to the end of main, keeping handles and move flags;
   * toAdd keeps its own vertices.
   */
  public static void joinBlineFigures(BLineFigure main, BLineFigure toAdd){
    BLineFigure.Vertex v = toAdd.first;
    BLineFigure.Vertex newV;
    while (v != null){
      newV = main.addVertexAfter(main.last, v.x, v.y, v.cdx, v.cdy, v.c2dx, v.c2dy);
      newV.move = v.move;
      v = v.next;
    }
  }
  
  /**
   * True if any neighbouring pair is closer than blinePrecision; the closing pair last-first is
   * not checked.
   */
  public static boolean needToOptimizeBline(BLineFigure source){
    boolean res = false;
    BLineFigure.Vertex v = source.first;
    while (v != null){
      BLineFigure.Vertex n = v.next;
      if (n != null){
        float d = PointF.length(v.x - n.x, v.y - n.y);
        if (d < blinePrecision){
          res = true;
          break;
        }
      }
      v = v.next;
    }
    return res;
  }
  
  /**
   * Repeats merging passes until no close pair remains, and returns source itself when nothing
   * needs merging; each pass removes at least one vertex, so the loop ends.
   */
  public static BLineFigure optimizeBlineFigure(BLineFigure source){
    BLineFigure result = source;
    BLineFigure prevResult = null;
    while (true){
      if (needToOptimizeBline(result)){
        prevResult = result;
        result = optimizeBlineFigureRoutine(prevResult);
      } else {
        break;
      }
    }
    return result;
  }
  
  /**
   * One merging pass: a close pair v,n becomes one vertex at v's position with v's incoming handle
   * and n's outgoing handle, and n is skipped. Pairs do not overlap, so three close vertices A, B,
   * C give AB then C, and a further pass merges those two.
   */
  public static BLineFigure optimizeBlineFigureRoutine(BLineFigure source){
    BLineFigure bline = new BLineFigure();
    source.copyMainParams(bline);
    bline.loop = source.loop;
    BLineFigure.Vertex v = source.first;
    BLineFigure.Vertex n = null;
    while (v != null){
      n = v.next;
      if (n != null){
        float d = PointF.length(v.x - n.x, v.y - n.y);
        if (d < blinePrecision){
          BLineFigure.Vertex nv = bline.addVertexAfter(bline.last, v.x, v.y, n.cdx, n.cdy, v.c2dx, v.c2dy);
          nv.move = v.move;
          v = n.next;
          continue;
        }
      }
      BLineFigure.Vertex nv = bline.addVertexAfter(bline.last, v.x, v.y, v.cdx, v.cdy, v.c2dx, v.c2dy);
      nv.move = v.move;
      v = n;
    }
    return bline;    
  }
  
  /**
   * Inserts a vertex at parameter t of the segment that follows 'after' (the closing segment to
   * first when 'after' is last) and adjusts the neighbouring handles so the curve keeps its shape.
   */
  public static void insertVertexAt(BLineFigure bline, BLineFigure.Vertex after, float t) {
    BLineFigure.Vertex[] rslt = new BLineFigure.Vertex[3];
    BLineFigure.Vertex start = after;
    BLineFigure.Vertex end = start.next; 
    if (end == null){
      end = bline.first;
    }
    splitCubicAtTime(t, start, end, rslt);
    BLineFigure.Vertex v = rslt[1];
    bline.addVertexAfter(after, v.x, v.y, v.cdx, v.cdy, v.c2dx, v.c2dy);
    // Only the handles facing the new vertex change: start's outgoing one and end's incoming one.
    start.cdx = rslt[0].cdx;
    start.cdy = rslt[0].cdy;
    
    end.c2dx = rslt[2].c2dx;
    end.c2dy = rslt[2].c2dy;
  }
  
  /**
   * Returns {vertex, Float t} for where the touch circle meets the contour, or null when no
   * crossing is found.
   */
  public static Object [] getBlineVertexBeforeTouch(BLineFigure bline, float x, float y, float precision){
    List<IntersectionCandidate> candidates = new ArrayList<IntersectionCandidate>();
    touchBlineContour(bline, x,y, precision, candidates);
    if (candidates.size() > 1){
      IntersectionCandidate c0 = candidates.get(0);
      IntersectionCandidate c1 = candidates.get(1);
      // When the first two crossings lie on the same segment they are the circle's entry and exit,
      // so their average t is used, e.g. 0.4 and 0.5 give 0.45.
      if (c0.v0 == c1.v0){ 
        return new Object[]{c0.v0, (c0.t + c1.t)/2};
      }
    }
    Object [] os = null;
    if (candidates.size() > 0){
      IntersectionCandidate c0 = candidates.get(0);
      os = new Object[]{c0.v0, c0.t};
    }
    return os;
  }
  
  /**
   * Fills candidates with the points where the contour crosses a circle of touchRadius around
   * (x,y).
   */
  public static void touchBlineContour(BLineFigure bline, float x,
      float y, 
      float touchRadius,
      List<IntersectionCandidate> candidates){
    Path touchPath = new Path();
    touchPath.addCircle(x, y, touchRadius, Path.Direction.CW);
    RectF bounds = new RectF();
    touchPath.computeBounds(bounds, true);
    // A Region built from a path needs a clip, so the circle's bounds, truncated to ints, serve as
    // one; later containment tests also work on int pixels.
    Region clip = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    Region region = new Region(clip);
    region.setPath(touchPath, clip);
    findIntersectionCandidatesForBline(candidates, bline, region);
    refineIntersectionCandidates(candidates, region);
  }
  
  /**
   * Samples every segment in order and records each change between outside and inside the region.
   */
  public static void findIntersectionCandidatesForBline(
    List<IntersectionCandidate> candidates, 
    BLineFigure bline,
    Region region){
    float [] tmpPoint = new float[2];
    BLineFigure.Vertex v = bline.first;
    int idx = 0;
    
    while (true){
      
      if (v == null || v.next == null)
        break;
      
      // A segment ending at a move vertex is a jump, so it is not tested.
      if (v.next.move){
        // игнорируем переходы, пока.
      } else {
        float len = getMaxLen(v, v.next);
        // The step puts samples about dpx units apart along the estimated length, e.g. length 50
        // gives dt 0.1; short segments get a single step, and length 0 gives infinity, which is
        // also capped to 1.
        float dt = dpx / len;
        if (dt > 1f) {
          dt = 1f;
        }
        processVertexes(idx, v, v.next, region, tmpPoint, dt, candidates);
      }
      
      idx++;
      v = v.next;
    }
    
    // After the loop v is the last vertex; the closing segment last-first is tested unless the
    // first vertex is a move, and the figure needs at least one vertex here.
    if (bline.first.move == false){
      float len = getMaxLen(v, bline.first);
      float dt = dpx / len;
      if (dt > 1f) {
        dt = 1f;
      }
      processVertexes(idx, v, bline.first, region, tmpPoint, dt, candidates);
    }
  }
  
  /**
   * Narrows each coarse crossing: the state flipped between t-dt and t, so that interval is
   * rescanned in tenth steps and the first sample already in the new state is kept, e.g. t 0.3
   * with dt 0.1 scans 0.20, 0.21 and so on. If rounding carries e past s first, the coarse values
   * stay.
   */
  public static void refineIntersectionCandidates(
    List<IntersectionCandidate> candidates, 
    Region region) {
    float [] tmpPoint = new float[2];
    for (IntersectionCandidate ic : candidates){
      float s = ic.t;
      float e = ic.t - ic.dt;
      float dt = ic.dt / 10;
      while (e <= s){
        getPosition(e, ic.v0, ic.v1, tmpPoint);
        if (ic.in){
          if (region.contains((int)tmpPoint[0], (int)tmpPoint[1])){
            ic.t = e;
            ic.dt = dt;
            ic.x = tmpPoint[0];
            ic.y = tmpPoint[1];
            break;
          }
        } else {
          if (!region.contains((int)tmpPoint[0], (int)tmpPoint[1])){
            ic.t = e;
            ic.dt = dt;
            ic.x = tmpPoint[0];
            ic.y = tmpPoint[1];
            break;
          }
        }
        
        e += dt;
      }
    }
    for (IntersectionCandidate ic : candidates){
    }
  }
  
  /**
   * Estimates a segment's length from its handle lengths plus a middle term, to choose the
   * sampling step.
   */
  private static float getMaxLen(BLineFigure.Vertex start, BLineFigure.Vertex end){
    float len = PointF.length(start.cdx, start.cdy);
    len +=  PointF.length(end.c2dx, end.c2dy);
    len += PointF.length(start.x + start.cdx - (end.x + start.c2dx), start.y + start.cdy - (end.y + start.c2dy));
    return len;
  }
  
  private static void processVertexes(
    int idx, 
    BLineFigure.Vertex start, 
    BLineFigure.Vertex end, 
    Region region, 
    float[] tmpPoint, 
    float dt,
    List<IntersectionCandidate> candidates) {
    // The starting state is whether the start vertex lies in the region, so only a real crossing
    // records a candidate.
    boolean currIn = region.contains((int)start.x, (int)start.y);
    //n.move == false, общий случай
    float t = 0;
    // The loop ends with t one step past the last sample; the final call uses that to sample t=1
    // with dt equal to the remaining gap, e.g. dt 0.3 samples 0, 0.3, 0.6, 0.9 and then 1 with dt
    // 0.1.
    for (t = 0; t < 1; t+=dt){
      currIn = processVertexAt(idx, start, end, region, tmpPoint, dt, candidates, t, currIn);
    }
    //last step, ending exactly at t = 1
    processVertexAt(idx, start, end, region, tmpPoint, 1 - (t - dt), candidates, 1, currIn);
  }

  /**
   * Samples at t and records a candidate when containment differs from the previous sample,
   * in=true marking an entry into the region; returns the new state for the next call.
   */
  private static boolean processVertexAt(
      int idx, 
      BLineFigure.Vertex start, 
      BLineFigure.Vertex end,
      Region region, 
      float[] tmpPoint, 
      float dt, 
      List<IntersectionCandidate> candidates, 
      float t, 
      boolean currIn) {
    getPosition(t, start, end, tmpPoint);
    if (currIn){
      if (!region.contains((int)tmpPoint[0], (int)tmpPoint[1])){
        currIn = false;
        candidates.add(new IntersectionCandidate(idx, start, end, t, dt, currIn, tmpPoint[0],tmpPoint[1]));
      }
    } else {
      if (region.contains((int)tmpPoint[0], (int)tmpPoint[1])){
        currIn = true;
        candidates.add(new IntersectionCandidate(idx, start, end, t, dt, currIn, tmpPoint[0],tmpPoint[1]));
      }
    }
    return currIn;
  }
  
  /**
   * Writes the point at t on the cubic from start to end, turning start's outgoing and end's
   * incoming offsets into absolute control points.
   */
  public static void getPosition(float t, 
                                 BLineFigure.Vertex start, 
                                 BLineFigure.Vertex end, 
                                 float [] tmpPt){
    float x1 = start.x + start.cdx;
    float y1 = start.y + start.cdy;
    float x2 = end.x + end.c2dx;
    float y2 = end.y + end.c2dy;
    tmpPt[0] = getPositionCoordinate(start.x, x1, x2, end.x, t);
    tmpPt[1] = getPositionCoordinate(start.y, y1, y2, end.y, t);            
  }
  
  public static float getPositionCoordinate(float start, float control1, float control2, float end, float t){
    /*
     * B(P0,P1,P2,P3,t) = (1-t)^3*P0 +
     *  3*(1-t)^2*t*P1 +
     *  3*(1-t)*t^2*P2 + 
     *  t^3*P3.
     * */
    float omt = 1 - t;
    // E.g. t=0.5 with 0, 0, 10, 10 gives 0.125·0 + 0.375·0 + 0.375·10 + 0.125·10 = 5.
    float b = ( omt * omt * omt * start) + (3 * omt * omt * t * control1) + (3 * omt * t * t *
      control2) + (t * t * t * end);   
    
     return b;
  }
  
  /**
   * Linear interpolation: t=0 gives from, t=1 gives to.
   */
  private static float splitSubroutine(float from, float to, float t){
    return (to - from) * t + from;
  }
  
  /*
   * Splits the cubic segment start-end at t; rslt receives the start vertex,
   * the new middle vertex and the end vertex with updated control points.
   */
  public static void splitCubicAtTime(
      float t, 
      BLineFigure.Vertex start, 
      BLineFigure.Vertex end,
      BLineFigure.Vertex [] rslt){
    rslt[0] = start.coordCopy();
    rslt[1] = start.coordCopy();
    rslt[2] = end.coordCopy();
    
    float x0 = start.x;
    float y0 = start.y;
    
    float x1 = start.x + start.cdx;
    float y1 = start.y + start.cdy;
    
    float x2 = end.x + end.c2dx;
    float y2 = end.y + end.c2dy;
    
    float x3 = end.x;
    float y3 = end.y;
    
    float a3x = getPositionCoordinate(x0, x1, x2, x3, t);
    float a3y = getPositionCoordinate(y0, y1, y2, y3, t);

    // De Casteljau steps: a1, z and b2 split the three control edges, a2 and b1 split those, and
    // a3 is the curve point between them. E.g. in 1D with 0, 0, 10, 10 at t=0.5: a1=0, z=5, b2=10,
    // a2=2.5, b1=7.5, a3=5.
    float a1x = splitSubroutine(x0, x1, t);
    float a1y = splitSubroutine(y0, y1, t);
    
    float zx = splitSubroutine(x1, x2, t);
    float zy = splitSubroutine(y1, y2, t);

    
    float a2x = splitSubroutine(a1x, zx, t);
    float a2y = splitSubroutine(a1y, zy, t);
    
    float b2x = splitSubroutine(x2, x3, t); 
    float b2y = splitSubroutine(y2, y3, t);
    
    float b1x = splitSubroutine(zx, b2x, t);
    float b1y = splitSubroutine(zy, b2y, t);
    
    rslt[0].cdx = a1x - x0;
    rslt[0].cdy = a1y - y0;
    
    rslt[2].c2dx = b2x - x3;
    rslt[2].c2dy = b2y - y3;
    
    // The new vertex's handles point to b1 (outgoing) and a2 (incoming) as offsets from a3, in the
    // example cdx 2.5 and c2dx -2.5.
    rslt[1].x = a3x;
    rslt[1].y = a3y;
    rslt[1].cdx = b1x - a3x;
    rslt[1].cdy = b1y - a3y;
    rslt[1].c2dx = a2x - a3x;
    rslt[1].c2dy = a2y - a3y;
    

  }
  
  /**
   * One crossing of a segment with the touch region: segment start v0 at index v0Idx, end v1,
   * parameter t, the step dt back to the previous sample, the point x,y, and in=true when the
   * contour enters there.
   */
  public static class IntersectionCandidate{
    public float x;
    public float y;
    public int v0Idx;
    public BLineFigure.Vertex v0; 
    public BLineFigure.Vertex v1;
    public float t;
    public float dt;
    public boolean in;

    public IntersectionCandidate(int v0Idx, BLineFigure.Vertex v0, BLineFigure.Vertex v1, 
        float t, float dt, boolean in, float x, float y){
      this.x = x;
      this.y = y;
      this.v0Idx = v0Idx;
      this.v0 = v0;
      this.v1 = v1;
      this.t = t;
      this.dt = dt;
      this.in = in;
    }

    @Override
    public String toString() {
      return "IntersectionCandidate [v0=" + v0Idx + ", t0=" + t + ", dt=" + dt + ", in=" + in + "], x=["+x+"], y=["+y+"]";
    }
    
  }

  /**
   * Draws the path in white into a small bitmap and hands it to PathUtils.isPointInBitmap. The
   * side is the touch precision divided by the current scale, rounded and clamped to 1..100.
   * Translating by (-x,-y) puts (x,y) at the bitmap's top-left corner, so the drawn square extends
   * right and down from that point. A null style means fill and stroke; tmp and tmpPaint are
   * scratch objects that this call overwrites.
   */
  public static boolean intersectsPath(float x, float y, Paint.Style style, Matrix tmp, Paint tmpPaint, Path path, float lineWidth) {
    if (style == null){
      style = Paint.Style.FILL_AND_STROKE;
    }
    
    float precision = ControlsConfig.touchPrecision / State.current.scale;
    
    int bmSize = Math.round(precision);
    if (bmSize < 1){
      bmSize = 1;
    }
    if (bmSize > 100){
      bmSize = 100;
    }
    Bitmap bm = Bitmap.createBitmap(bmSize, bmSize, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(bm);
    tmp.reset();
    tmp.setTranslate(-x, -y);
    cv.setMatrix(tmp);
    tmpPaint.setStyle(style);
    tmpPaint.setStrokeWidth(lineWidth);
    tmpPaint.setColor(Color.WHITE);
    cv.drawColor(Color.TRANSPARENT);
    cv.drawPath(path, tmpPaint);
    boolean intersects = false;
    intersects = PathUtils.isPointInBitmap(bm);
    // Recycling frees the bitmap's pixels at once, since each call creates a new one.
    bm.recycle();
    return intersects;
  }

  /**
   * Gives every figure, and recursively every figure inside groups, a fresh id from the global
   * counter; a group is numbered before its children.
   */
  public static void updateIds(List<AbstractFigure> figs) {
    for (AbstractFigure f : figs){
      f.setId(FiguresConfig.idCounter++);
      if (f instanceof GroupFigure){
        GroupFigure gf = (GroupFigure) f;
        updateIds(gf.getFigures());
      }
    }
  }
}
