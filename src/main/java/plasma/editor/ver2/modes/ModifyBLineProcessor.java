/*
 * Edits a BLineFigure's vertices: it draws each vertex with its tangent handles, hit-tests touches
 * against those points, and turns gestures into moving, adding, deleting, converting,
 * flag-toggling and grouping vertices. processTouchEvent first hit-tests a vertex on touch-down,
 * with touchPoint recording which of its points were hit as bit flags in currentlyTouchedPoint. It
 * then acts according to the mode set by processInstructions. Edits are wrapped in startChanges
 * and commit, and commit clears touchedVertex so the next touch-down hit-tests again.
 * Vertex2Pointer exposes single handles to the pointer mechanism, and its onTouchDownAction sets
 * the same touchedVertex and flags that processTouchEvent reads.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.Pointer;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.FigureUtils;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.BLineFigure;
import plasma.vector.editor.app.common.R;

public class ModifyBLineProcessor extends BaseModifyFigureProcessor {

    /**
     * Offsets into the 8-float buffers filled by getPoints: the main point at 0/1, the control
     * point at 2/3, that control point mirrored through the main point at 4/5, and the second
     * control point at 6/7.
     */
    static final int CP2X = 6;
    static final int CP2Y = 7;

    static final int CPX = 2;
    static final int CPY = 3;

    static final int RCPX = 4;
    static final int RCPY = 5;

    static final int PX = 0;
    static final int PY = 1;

    /**
     * Editing modes held in the public mode field. 0 is the default: reset restores it, and
     * processInstructions picks it for any instruction word it does not recognise.
     */
    protected static final int MODE_MOVE_VERTEX = 0;
    protected static final int MODE_ADD_VERTEX = 1;
    protected static final int MODE_DEL_VERTEX = 2;
    protected static final int MODE_CONVERT_VERTEX = 3;
    protected static final int MODE_BREAK_PATH = 4;

    /**
     * Fill colours for main vertex dots. Both drawModeView and Vertex2Pointer.getColor apply them
     * in the order selection, then group, then move flag, before falling back to getColor.
     */
    private static final int GROUP_COLOR = 0xFF99004C;
    private static final int MOVE_COLOR = 0xFF800000;
    private static final int SELECTION_COLOR = 0xFFA0A0A0;

    /**
     * Vertices picked by rubber-band selection, plus every vertex grouped with them. Dragging one
     * selected main point moves them all, and their tangent handles are neither drawn nor offered
     * as pointers.
     */
    protected Set<BLineFigure.Vertex> selectedVertexes;
    /**
     * Rubber-band rectangle in the same coordinates as vertex x/y. left/top stays at the
     * touch-down corner, so it can be unsorted until processVertexSelection sorts it.
     */
    private RectF vertexSelection;
    protected boolean selectVertexesAllowed;
    /**
     * Makes startChanges run once per drag and lets touch-up commit only after a drag has actually
     * moved something.
     */
    private boolean vertexMoveStarted;

    /**
     * Vertex type passed to Vertex.convertTo in convert mode. It is read from vars[1] of the
     * "convert" instruction.
     */
    private int convertTarget;

    /**
     * Vertex under the current gesture, set by the touch-down hit-test or by
     * Vertex2Pointer.onTouchDownAction. commit and reset clear it, and touchedVertexIdx holds its
     * position in the list.
     */
    protected BLineFigure.Vertex touchedVertex;
    protected int touchedVertexIdx;
    public int mode;


    /**
     * Scratch copy of vertexSelection, so sorting and mapping it for drawing leave the rubber-band
     * corners untouched.
     */
    private RectF tmpSelectionForDraw;


    /**
     * Bit flags that touchPoint ORs into currentlyTouchedPoint. getColor, putRealCoordsXY and
     * Pointer also use them as point identifiers.
     */
    public static int VERTEX_MAIN_POINT = 1;
    public static int VERTEX_CTRL_POINT = 2;
    public static int VERTEX_REVERSE_CTRL_POINT = 4;
    public static int VERTEX_CTRL_POINT2 = 8;


    private static final String editBlineMenu = "instruction_to_processor_edit-bline-menu";

    /**
     * Message id that receives "reset" after each completed one-shot edit. It is overridable, so
     * subclasses can target another menu.
     */
    protected String menuEvent(){
        return editBlineMenu;
    }

    /**
     * Appends hover hints for every vertex point within trigger_distance of (pointX, pointY) and
     * returns how many were added. The points are compared after mapping through the figure's own
     * transform followed by the view transform.
     */
    @Override
    public int setToolTipsInfo(int start_position, int[] strings_ids,
                               float[] pointsX, float[] pointsY,
                               float[] nodeX, float[] nodeY,
                               float pointX, float pointY,
                               float trigger_distance) {
        int res = 0;
        tmpMatrix.set(object.getTransformation());
        tmpMatrix.postConcat(State.current.matrix_transform);

        // Hint labels are shifted right by two point radii. The extra lock hint goes one font line
        // below the main-point hint.
        float delta_x = 2 * ControlsConfig.pointRadius;
        float delta_y = 2 * GraphicsConfig.toolTipsFontSize;

        BLineFigure bline = ((BLineFigure) object);
        BLineFigure.Vertex v = bline.first;
        // One vertex can add up to four entries (control, second control, main, lock), so the loop
        // continues only while at least four slots remain beyond res.
        while (v != null && res <= strings_ids.length - 4) {
            getPoints(v, pointsBufDraw);
            tmpMatrix.mapPoints(pointsBufDraw);

            // For curved vertices only the control point and the second control point are checked,
            // even for types that draw the mirrored point instead of the second one.
            if (v.type != 0) {
                if (inDistance(pointsBufDraw, CPX, pointX, pointY, trigger_distance)) {
                    nodeX[start_position] = pointsBufDraw[CPX];
                    pointsX[start_position] = pointsBufDraw[CPX] + delta_x;
                    nodeY[start_position] = pointsBufDraw[CPY];
                    pointsY[start_position] = pointsBufDraw[CPY];
                    strings_ids[start_position] = R.string.ht_edit_bline_tang;
                    start_position++;
                    res++;
                }
                if (inDistance(pointsBufDraw, CP2X, pointX, pointY, trigger_distance)) {
                    nodeX[start_position] = pointsBufDraw[CP2X];
                    pointsX[start_position] = pointsBufDraw[CP2X] + delta_x;
                    nodeY[start_position] = pointsBufDraw[CP2Y];
                    pointsY[start_position] = pointsBufDraw[CP2Y];
                    strings_ids[start_position] = R.string.ht_edit_bline_tang;
                    start_position++;
                    res++;
                }
            }

            if (inDistance(pointsBufDraw, PX, pointX, pointY, trigger_distance)) {
                nodeX[start_position] = pointsBufDraw[PX];
                pointsX[start_position] = pointsBufDraw[PX] + delta_x;
                nodeY[start_position] = pointsBufDraw[PY];
                pointsY[start_position] = pointsBufDraw[PY];
                strings_ids[start_position] = R.string.ht_edit_bline_main;
                start_position++;
                res++;
                // A main point that belongs to a vertex group gets a second hint at the same node.
                if (bline.getVertexGroup(v) != null) {
                    nodeX[start_position] = pointsBufDraw[PX];
                    pointsX[start_position] = pointsBufDraw[PX] + delta_x;
                    nodeY[start_position] = pointsBufDraw[PY];
                    pointsY[start_position] = pointsBufDraw[PY] + delta_y;
                    strings_ids[start_position] = R.string.ht_edit_bline_lock;
                    start_position++;
                    res++;
                }
            }
            v = v.next;
        }
        return res;
    }

    @Override
    public int setToolTipsInfo(int start_position, int[] strings_ids, float[] pointsX, float[] pointsY, float[] nodeX, float[] nodeY) {
        int res = 0;
        if (mode == MODE_ADD_VERTEX) {
            strings_ids[start_position] = R.string.ht_edit_bline_add;
            start_position++;
            res++;
        } else if (mode == MODE_MOVE_VERTEX) {
            // In move mode the hint depends on whether a selection exists, since tapping a
            // selected vertex groups the selection.
            if (selectedVertexes.isEmpty()) {
                strings_ids[start_position] = R.string.ht_edit_bline_select;
            } else {
                strings_ids[start_position] = R.string.ht_edit_bline_group;
            }
            start_position++;
            res++;
        }
        if (mode == MODE_DEL_VERTEX) {
            strings_ids[start_position] = R.string.ht_edit_bline_del;
            start_position++;
            res++;
        }
        if (mode == MODE_BREAK_PATH) {
            strings_ids[start_position] = R.string.ht_edit_bline_break;
            start_position++;
            res++;
        }
        if (mode == MODE_CONVERT_VERTEX) {
            strings_ids[start_position] = R.string.ht_edit_bline_convert;
            start_position++;
            res++;
        }
        return res;
    }

    @Override
    public String name() {
        return "edit_bline";
    }

    @Override
    public void init() {
        super.init();
        // Both buffers hold the eight coordinates laid out by the PX..CP2Y offsets.
        pointsBufTouch = new float[8];
        pointsBufDraw = new float[8];
        vertexSelection = new RectF();
        tmpSelectionForDraw = new RectF();
        selectedVertexes = new HashSet<BLineFigure.Vertex>();
    }

    @Override
    protected void processInstructions(Object... vars) {
        super.processInstructions(vars);
        if (object != null) {
            String mode_string = (String) vars[0];
            if ("add".equals(mode_string)) {
                mode = MODE_ADD_VERTEX;
            } else if ("del".equals(mode_string)) {
                // With no selection, "del" waits for taps on single points. With a selection, it
                // removes all selected vertices in one undoable change.
                if (selectedVertexes.isEmpty()) {
                    mode = MODE_DEL_VERTEX;
                } else {
                    startChanges();

                    BLineFigure bline = (BLineFigure) object;
                    for (BLineFigure.Vertex v : selectedVertexes) {
                        bline.removeVertex(v);
                    }
                    selectedVertexes.clear();
                    bline.invalidatePath();

                    // If deleting the selection emptied the figure, the figure is removed instead
                    // of committed.
                    if (bline.isEmpty()) {
                        delEmpty();
                    } else {
                        commit();
                        Message.sync("pointers_invalidated");
                        Message.sync(menuEvent(), "reset");
                    }

                }
            } else if ("break".equals(mode_string)) {
                mode = MODE_BREAK_PATH;
            } else if ("loop".equals(mode_string)) {
                BLineFigure bline = (BLineFigure) object;
                startChanges();
                // Toggles whether the path is closed, as its own committed change that does not
                // alter mode.
                bline.loop = bline.loop ? false : true;
                bline.invalidatePath();
                commit();
            } else if ("convert".equals(mode_string)) {
                mode = MODE_CONVERT_VERTEX;
                // "convert" must carry a Number as vars[1]. Otherwise the cast throws before mode
                // is used.
                this.convertTarget = ((Number) vars[1]).intValue();
            } else {
                mode = MODE_MOVE_VERTEX;
            }
            Message.sync("view_invalidated");
        }
    }

    @Override
    public void reset() {
        super.reset();
        mode = MODE_MOVE_VERTEX;
        Message.sync(menuEvent(), "reset");
        selectedVertexes.clear();
        vertexSelection.setEmpty();
        selectVertexesAllowed = false;
        touchedVertex = null;
        pointTouched = false;
        vertexMoveStarted = false;
    }

    @Override
    public void drawModeView(Canvas canvas) {
        if (object != null) {
            BLineFigure bline = (BLineFigure) object;
            // The figure is drawn with the edit colour filter, then tmpMatrix composes the figure
            // transform with the view transform for the vertex points.
            object.draw(canvas, State.current.matrix_transform, editColorFilter);
            tmpMatrix.set(object.getTransformation());
            tmpMatrix.postConcat(State.current.matrix_transform);

            float r = ControlsConfig.pointRadius;


            // Points are already mapped to screen space through tmpMatrix, so the canvas matrix is
            // reset to avoid transforming them twice.
            canvas.setMatrix(State.current.matrix_reset);
            pointsPaint.setColor(0xffff0000);
            BLineFigure.Vertex v = bline.first;
            int vertexIdx = 0;
            while (v != null) {
                getPoints(v, pointsBufDraw);
                tmpMatrix.mapPoints(pointsBufDraw);

                // Draw tangent lines
                pointsPaint.setColor(0xFF008000);
                // Straight vertices (type 0) and selected vertices get no tangent lines or handle
                // dots.
                if (v.type != 0 && !selectedVertexes.contains(v)) {
                    pointsPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(pointsBufDraw[PX], pointsBufDraw[PY],
                            pointsBufDraw[CPX], pointsBufDraw[CPY], pointsPaint);
                    // Type 2 vertices show an independent second control point, while other curved
                    // types show the point mirrored through the vertex.
                    if (v.type == 2) {
                        canvas.drawLine(pointsBufDraw[PX], pointsBufDraw[PY],
                                pointsBufDraw[CP2X], pointsBufDraw[CP2Y], pointsPaint);
                    } else {
                        canvas.drawLine(pointsBufDraw[PX], pointsBufDraw[PY],
                                pointsBufDraw[RCPX], pointsBufDraw[RCPY], pointsPaint);
                    }
                }

                // Draw point index
                if (Config.debugInfo) {
                    pointsPaint.setStyle(Paint.Style.FILL);
                    pointsPaint.setColor(0xffffffff);
                    pointsPaint.setTextSize(ControlsConfig.editTextSize);
                    canvas.drawText("" + vertexIdx, pointsBufDraw[PX] + ControlsConfig.editTextSize, pointsBufDraw[PY], pointsPaint);
                }

                // Draw vertex point
                pointsPaint.setStyle(Paint.Style.FILL);
                // Main dot colour precedence: selected, then grouped, then move flag, then the
                // default red from getColor.
                if (selectedVertexes.contains(v)) {
                    pointsPaint.setColor(SELECTION_COLOR);
                } else if (bline.isVertexGroupMember(v)) {
                    pointsPaint.setColor(GROUP_COLOR);
                } else if (v.move) {
                    pointsPaint.setColor(MOVE_COLOR);
                } else {
                    pointsPaint.setColor(getColor(VERTEX_MAIN_POINT));
                }
                canvas.drawCircle(pointsBufDraw[PX], pointsBufDraw[PY], r, pointsPaint);

                if (v.type != 0 && !selectedVertexes.contains(v)) {
                    pointsPaint.setColor(getColor(VERTEX_CTRL_POINT));
                    canvas.drawCircle(pointsBufDraw[CPX], pointsBufDraw[CPY], r, pointsPaint);
                    if (v.type == 2) {
                        pointsPaint.setColor(getColor(VERTEX_CTRL_POINT2));
                        canvas.drawCircle(pointsBufDraw[CP2X], pointsBufDraw[CP2Y], r, pointsPaint);
                    } else {
                        pointsPaint.setColor(getColor(VERTEX_REVERSE_CTRL_POINT));
                        canvas.drawCircle(pointsBufDraw[RCPX], pointsBufDraw[RCPY], r, pointsPaint);
                    }
                }

                v = v.next;
                vertexIdx++;
            }


            // The rectangle is sorted on a copy because a drag up or to the left leaves left
            // greater than right. An empty result, such as the reset rectangle, draws nothing.
            tmpSelectionForDraw.set(vertexSelection);
            tmpSelectionForDraw.sort();
            if (!tmpSelectionForDraw.isEmpty()) {
                pointsPaint.setColor(0xFF0000FF);
                pointsPaint.setStrokeWidth(ControlsConfig.editLineWidth);
                pointsPaint.setStyle(Paint.Style.STROKE);
                tmpMatrix.mapRect(tmpSelectionForDraw);
                canvas.drawRect(tmpSelectionForDraw, pointsPaint);
            }
        }
    }

    /**
     * Removes the figure from the active figure provider and leaves selection mode once its last
     * vertex is gone. If vertices remain it does nothing.
     */
    private void delEmpty() {
        BLineFigure bline = (BLineFigure) object;
        if (bline.isEmpty()) {
            State.current.activeFigureProvider.removeFigure(object);
            State.current.activeSelectionProvider.clearSelectionAndBaseMode();
        }
    }

    /**
     * Turns the finished rubber band into a selection, replacing any previous one. Each vertex
     * whose main point lies inside the rectangle is added together with its whole group. For
     * example, a vertex inside the box that is grouped with one outside selects both.
     */
    private void processVertexSelection() {
        vertexSelection.sort();
        selectedVertexes.clear();
        BLineFigure bline = (BLineFigure) object;
        BLineFigure.Vertex v = bline.first;
        while (v != null) {
            if (vertexSelection.contains(v.x, v.y)) {
                selectedVertexes.add(v);
                Set<BLineFigure.Vertex> linked = bline.getVertexGroup(v);
                if (linked != null) {
                    selectedVertexes.addAll(linked);
                }
            }

            v = v.next;
        }
        // Emptying the rectangle stops drawModeView from drawing it after the gesture ends.
        vertexSelection.setEmpty();
        Message.sync("pointers_invalidated");
    }

    @Override
    public boolean processTouchEvent(TouchEvent tp) {
        boolean result = false;
        setupTmpTouchPoints(tp.isUp());
        BLineFigure bline = (BLineFigure) object;

        // Only the first vertex in list order whose points are within reach is taken. startChanges
        // here opens the change that later commit calls close.
        if (touchedVertex == null && tp.isDown()) {
            BLineFigure.Vertex v = bline.first;
            int vertexIdx = 0;
            while (v != null) {
                if (touchPoint(v, tmp2forTouch[0], tmp2forTouch[1])) {
                    touchedVertex = v;
                    touchedVertexIdx = vertexIdx;
                    pointTouched = true;
                    startChanges();
                    break;
                }
                v = v.next;
                vertexIdx++;
            }
        }

        if (mode == MODE_MOVE_VERTEX) {
            // touchedVertex can be set by a Pointer without this hit-test. Then the global touch
            // position decides whether the handle is really under the finger.
            if (touchedVertex != null && !pointTouched && tp.isDown()) {
                // for external movement
                pointTouched = isCurrentlyTouchedPointTouched(
                        State.current.touchPoint[0], State.current.touchPoint[1]);
            }
            if (pointTouched) {
                if (tp.isDrag()) {
                    // Only the first drag event opens a change. Later drags keep moving the same
                    // vertex inside it.
                    if (!vertexMoveStarted) {
                        startChanges();
                        vertexMoveStarted = true;
                    }
                    updateObject(tmp2forTouch[0], tmp2forTouch[1]);
                    bline.invalidatePath();
                    result = true;
                }

                if (tp.isUp() && vertexMoveStarted) {
                    // With snapping active, the final position is applied once more on release so
                    // the snapped coordinates are the ones committed.
                    if (State.current.isSnappingApplied()) {
                        updateObject(tmp2forTouch[0], tmp2forTouch[1]);
                        bline.invalidatePath();
                    }
                    vertexMoveStarted = false;
                    // After a main-point drag, a vertex dropped onto another is merged with it
                    // into a group before the change is committed.
                    connectClosestVertexToTouched();
                    pointTouched = false;
                    commit();
                    result = true;
                }

                // A tap on a selected vertex groups or ungroups the selection. A tap on any other
                // main point takes that vertex out of its group.
                if (tp.isSingleTap()) {
                    startChanges();
                    if (selectedVertexes.contains(touchedVertex)) {
                        groupSelectedVertexes();
                    } else {
                        disconnectTouchedVertex();
                    }
                    vertexMoveStarted = false;
                    pointTouched = false;
                    commit();
                    result = true;
                }

            } else {
                // A touch that hit no vertex starts a rubber band whose both corners sit at the
                // touch point.
                if (tp.isDown()) {
                    vertexSelection.set(tmp2forTouch[0], tmp2forTouch[1], tmp2forTouch[0], tmp2forTouch[1]);
                    selectVertexesAllowed = true;
                    result = true;
                }


                if (tp.isDrag() || tp.isUp()) {
                    if (selectVertexesAllowed) {
                        // Only the far corner follows the finger. On release the rectangle is
                        // turned into a selection.
                        vertexSelection.set(vertexSelection.left, vertexSelection.top, tmp2forTouch[0], tmp2forTouch[1]);
                        result = true;

                        if (tp.isUp()) {
                            processVertexSelection();
                        }
                    }
                }
            }
        }


        // Adding: if the tap is near an existing segment, the vertex is inserted on that segment
        // at curve parameter t. Otherwise a new vertex is appended after the last one and
        // converted to type 1.
        if (mode == MODE_ADD_VERTEX && tp.isSingleTap()) {

            BLineFigure.Vertex vertex = bline.last;
            float nextTValue = -1;
            Object[] tpaOfAP;
            // The tolerance is the screen touch precision divided by the view scale, so at scale 2
            // a precision of 20 becomes 10 figure units. A null result leaves vertex as
            // bline.last.
            if ((tpaOfAP = FigureUtils.getBlineVertexBeforeTouch(bline, tmp2forTouch[0], tmp2forTouch[1], ControlsConfig.touchPrecision / State.current.scale)) != null) {
                vertex = (BLineFigure.Vertex) tpaOfAP[0];
                nextTValue = (Float) tpaOfAP[1];
            }

            startChanges();
            // -1 marks "no segment found", since a valid parameter is not negative.
            if (nextTValue < 0) {
                bline.addVertexAfter(vertex, tmp2forTouch[0], tmp2forTouch[1]).convertTo(1);
            } else {
                FigureUtils.insertVertexAt(bline, vertex, nextTValue);
            }
            bline.invalidatePath();
            result = true;
            commit();
            Message.sync(menuEvent(), "reset");
        }

        if (mode == MODE_DEL_VERTEX) {
            if (touchedVertex != null && tp.isSingleTap()) {

                startChanges();
                // The main point is checked first, so a tap covering both the vertex and a handle
                // deletes the whole vertex.
                if (isMainPoint()) {
                    bline.removeVertex(touchedVertex);
                } else if (touchedVertex.type == 1) {
                    touchedVertex.cdx = 0;
                    touchedVertex.cdy = 0;
                    touchedVertex.c2dx = 0;
                    touchedVertex.c2dy = 0;
                    touchedVertex.resetType();
                } else if (isControlPoint()) {
                    touchedVertex.cdx = 0;
                    touchedVertex.cdy = 0;
                    touchedVertex.resetType();
                } else if (isControlPoint2()) {
                    touchedVertex.c2dx = 0;
                    touchedVertex.c2dy = 0;
                    touchedVertex.resetType();
                }
                bline.invalidatePath();
                result = true;

                if (bline.isEmpty()) {
                    delEmpty();
                } else {
                    Message.sync("pointers_invalidated");
                    commit();
                    Message.sync(menuEvent(), "reset");
                }

            }
        }

        // Each tap converts one vertex and then resets the menu through menuEvent.
        if (mode == MODE_CONVERT_VERTEX) {
            if (touchedVertex != null && tp.isSingleTap()) {
                startChanges();
                touchedVertex.convertTo(convertTarget);
                bline.invalidatePath();
                result = true;
                Message.sync("pointers_invalidated");
                commit();
                Message.sync(menuEvent(), "reset");
            }
        }

        // Break mode flips the tapped vertex's move flag, which drawModeView shows with
        // MOVE_COLOR.
        if (mode == MODE_BREAK_PATH) {
            if (touchedVertex != null && tp.isSingleTap()) {
                startChanges();
                touchedVertex.move = !touchedVertex.move;
                bline.invalidatePath();
                result = true;
                Message.sync("pointers_invalidated");
                commit();
                Message.sync(menuEvent(), "reset");
            }
        }


        return result;
    }

    /**
     * Rechecks (x, y) only against the point kinds already flagged in currentlyTouchedPoint for
     * touchedVertex, using the same scaled tolerance as touchPoint. touchedVertex must not be
     * null.
     */
    public boolean isCurrentlyTouchedPointTouched(float x, float y) {
        float precision = ControlsConfig.touchPrecision / State.current.scale;
        boolean result = false;
        getPoints(touchedVertex, pointsBufTouch);
        mapPoints(pointsBufTouch);

        if (isMainPoint()) {
            float l = PointF.length(x - pointsBufTouch[PX], y - pointsBufTouch[PY]);
            if (l < precision) {
                result = true;
            }
        }
        if (isControlPoint()) {
            float l = PointF.length(x - pointsBufTouch[CPX], y - pointsBufTouch[CPY]);
            if (l < precision) {
                result = true;
            }
        }
        if (isReverseControlPoint()) {
            float l = PointF.length(x - pointsBufTouch[RCPX], y - pointsBufTouch[RCPY]);
            if (l < precision) {
                result = true;
            }
        }
        if (isControlPoint2()) {
            float l = PointF.length(x - pointsBufTouch[CP2X], y - pointsBufTouch[CP2Y]);
            if (l < precision) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void commit() {
        super.commit();
        touchedVertex = null;
    }

    @Override
    public int getColor(int point) {
        return point == VERTEX_CTRL_POINT ? 0xFF0000FF : point == VERTEX_REVERSE_CTRL_POINT ? 0x800000FF : point == VERTEX_CTRL_POINT2 ? 0xFFFF00FF : 0xFFFF0000;
    }

    /**
     * Point coordinates here depend on a vertex, so this overload does nothing and Vertex2Pointer
     * calls the overload that takes one.
     */
    @Override
    public void putRealCoordsXY(int point, float x[]) {
        // nothing here
    }

    /**
     * Fills an 8-slot buffer in figure coordinates. Example: a vertex at (10,20) with cd (3,-4)
     * and c2d (5,0) gives [10,20, 13,16, 7,24, 15,20].
     */
    protected void getPoints(BLineFigure.Vertex v, float[] point) {
        point[CPX] = v.x + v.cdx;
        point[CPY] = v.y + v.cdy;
        point[RCPX] = v.x - v.cdx;
        point[RCPY] = v.y - v.cdy;
        point[PX] = v.x;
        point[PY] = v.y;
        point[CP2X] = v.x + v.c2dx;
        point[CP2Y] = v.y + v.c2dy;
    }

    /**
     * Writes the figure-space position of the point chosen by a VERTEX_* flag into x[0..1].
     * Unknown flags fall back to the main point.
     */
    public void putRealCoordsXY(BLineFigure.Vertex v, int point, float x[]) {
        if (point == VERTEX_CTRL_POINT) {
            x[0] = v.x + v.cdx;
            x[1] = v.y + v.cdy;
        } else if (point == VERTEX_REVERSE_CTRL_POINT) {
            x[0] = v.x - v.cdx;
            x[1] = v.y - v.cdy;
        } else if (point == VERTEX_CTRL_POINT2) {
            x[0] = v.x + v.c2dx;
            x[1] = v.y + v.c2dy;
        } else {
            x[0] = v.x;
            x[1] = v.y;
        }
    }

    /**
     * The group is looked up from touchedVertex, not from the vertex argument. Every group member
     * is shifted by the same delta, and an ungrouped vertex moves alone.
     */
    private void moveVertexWithGroup(BLineFigure.Vertex vertex, float dx, float dy) {
        BLineFigure bline = (BLineFigure) object;
        Set<BLineFigure.Vertex> gr = bline.getVertexGroup(touchedVertex);
        if (gr != null) {
            for (BLineFigure.Vertex v : gr) {
                v.x += dx;
                v.y += dy;
            }
        } else {
            vertex.x += dx;
            vertex.y += dy;
        }
    }

    @Override
    protected void updateObject(float x, float y) {
        if (isMainPoint()) {
            float dx = x - touchedVertex.x;
            float dy = y - touchedVertex.y;
            // Dragging a selected main point moves the whole selection rigidly. Otherwise only the
            // vertex and its group move.
            if (!selectedVertexes.isEmpty() && selectedVertexes.contains(touchedVertex)) {
                for (BLineFigure.Vertex v : selectedVertexes) {
                    v.x += dx;
                    v.y += dy;
                }
            } else {
                moveVertexWithGroup(touchedVertex, dx, dy);
            }

        }

        if (isControlPoint()) {
            touchedVertex.cdx = x - touchedVertex.x;
            touchedVertex.cdy = y - touchedVertex.y;
        }

        // The mirrored point is x-cdx, so cd is stored negated. Dragging it to (6,7) from a vertex
        // at (10,10) gives cd (4,3) and c2d (-4,-3), which leaves the second control point under
        // the finger.
        if (isReverseControlPoint()) {
            touchedVertex.cdx = touchedVertex.x - x;
            touchedVertex.cdy = touchedVertex.y - y;
            touchedVertex.c2dx = -touchedVertex.cdx;
            touchedVertex.c2dy = -touchedVertex.cdy;
        }

        if (isControlPoint2()) {
            touchedVertex.c2dx = x - touchedVertex.x;
            touchedVertex.c2dy = y - touchedVertex.y;
        }


        // Type 1 vertices keep the second tangent opposite the first. After moving the control to
        // (14,13) from (10,10), cd is (4,3) and c2d becomes (-4,-3).
        if (touchedVertex.type == 1) {
            touchedVertex.c2dx = -touchedVertex.cdx;
            touchedVertex.c2dy = -touchedVertex.cdy;
        }
    }

    @Override
    protected void setControlPoints(float[] touchPoint) {
        // Nothing here.
    }

    /**
     * Only acts when the tap was on the main point. A tap on a handle does not ungroup.
     */
    protected void disconnectTouchedVertex() {
        if (object != null && touchedVertex != null) {
            if (isMainPoint()) {
                BLineFigure bline = (BLineFigure) object;
                bline.removeFromGroup(touchedVertex);
            }
        }
    }

    /**
     * Toggles grouping. If the touched vertex has no group, every selected vertex is grouped with
     * it. If it already has one, every selected vertex is removed from its group. The selection is
     * cleared either way.
     */
    protected void groupSelectedVertexes() {
        if (selectedVertexes.contains(touchedVertex)) {
            BLineFigure bline = (BLineFigure) object;

            Set<BLineFigure.Vertex> touchedGroup = bline.getVertexGroup(touchedVertex);
            if (touchedGroup == null) {
                for (BLineFigure.Vertex v : selectedVertexes) {
                    bline.groupVertexes(touchedVertex, v);
                }
            } else {
                for (BLineFigure.Vertex v : selectedVertexes) {
                    bline.removeFromGroup(v);
                }
            }

            selectedVertexes.clear();
            Message.sync("pointers_invalidated");
        }
    }

    /**
     * Looks, in list order, for the first vertex outside touchedVertex's own group that lies
     * within three point radii on screen. It moves touchedVertex, or its whole group, exactly onto
     * that vertex, groups the two and stops.
     */
    protected void connectClosestVertexToTouched() {
        if (object != null && touchedVertex != null) {
            if (isMainPoint()) {
                BLineFigure bline = (BLineFigure) object;

                Set<BLineFigure.Vertex> touchedGroup = bline.getVertexGroup(touchedVertex);
                BLineFigure.Vertex v = bline.first;
                while (v != null) {
                    if (v != touchedVertex
                            && (touchedGroup == null || !touchedGroup.contains(v))) {
                        float distance = PointF.length(
                                v.x - touchedVertex.x,
                                v.y - touchedVertex.y);

                        // The distance is in figure units, so it is scaled to screen pixels.
                        // Example: scale 2 turns 5 units into 10 px, which joins when pointRadius
                        // is 6 (threshold 18).
                        distance *= State.current.scale;
                        if (distance < ControlsConfig.pointRadius * 3) {
                            if (touchedGroup == null) {
                                touchedVertex.x = v.x;
                                touchedVertex.y = v.y;
                            } else {
                                for (BLineFigure.Vertex vtx : touchedGroup) {
                                    vtx.x = v.x;
                                    vtx.y = v.y;
                                }
                            }

                            bline.groupVertexes(v, touchedVertex);
                            bline.invalidatePath();

                            selectedVertexes.clear();
                            break;
                        }
                    }

                    v = v.next;
                }
            }
        }
    }

    /**
     * Hit-tests one vertex and rewrites currentlyTouchedPoint as an OR of every point within
     * tolerance. If the main point and control point coincide (cd 0,0), both hit and the flags
     * become 3.
     */
    public boolean touchPoint(BLineFigure.Vertex vertex, float x, float y) {
        float precision = ControlsConfig.touchPrecision / State.current.scale;
        boolean result = false;
        currentlyTouchedPoint = 0;
        getPoints(vertex, pointsBufTouch);
        mapPoints(pointsBufTouch);
        float l = PointF.length(x - pointsBufTouch[PX], y - pointsBufTouch[PY]);
        if (l < precision) {
            currentlyTouchedPoint = VERTEX_MAIN_POINT;
            result = true;
        }
        // Handle points exist only for curved vertices. Type 2 tests the second control point,
        // while other curved types test the mirrored point.
        if (vertex.type != 0) {
            l = PointF.length(x - pointsBufTouch[CPX], y - pointsBufTouch[CPY]);
            if (l < precision) {
                currentlyTouchedPoint |= VERTEX_CTRL_POINT;
                result = true;
            }
            if (vertex.type == 2) {
                l = PointF.length(x - pointsBufTouch[CP2X], y - pointsBufTouch[CP2Y]);
                if (l < precision) {
                    currentlyTouchedPoint |= VERTEX_CTRL_POINT2;
                    result = true;
                }
            } else {
                l = PointF.length(x - pointsBufTouch[RCPX], y - pointsBufTouch[RCPY]);
                if (l < precision) {
                    currentlyTouchedPoint |= VERTEX_REVERSE_CTRL_POINT;
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isMainPoint() {
        return (currentlyTouchedPoint & VERTEX_MAIN_POINT) != 0;
    }

    public boolean isControlPoint() {
        return (currentlyTouchedPoint & VERTEX_CTRL_POINT) != 0;
    }

    public boolean isReverseControlPoint() {
        return (currentlyTouchedPoint & VERTEX_REVERSE_CTRL_POINT) != 0;
    }

    public boolean isControlPoint2() {
        return (currentlyTouchedPoint & VERTEX_CTRL_POINT2) != 0;
    }


    @Override
    public List<Pointer> touchObjectAndGetPointers(float x, float y) {
        List<Pointer> list = new ArrayList<Pointer>();
        if (object != null) {
            BLineFigure bline = (BLineFigure) object;
            BLineFigure.Vertex vertex = bline.first;
            int vertexIdx = 0;
            while (vertex != null) {
                if (touchPoint(vertex, x, y)) {
                    if (isMainPoint()) {
                        list.add(new Pointer(VERTEX_MAIN_POINT, new Vertex2Pointer(vertex, vertexIdx)));
                    }
                    // Selected vertices expose only their main point, matching drawModeView, which
                    // hides their handles.
                    if (!selectedVertexes.contains(vertex)) {
                        if (isControlPoint()) {
                            list.add(new Pointer(VERTEX_CTRL_POINT, new Vertex2Pointer(vertex, vertexIdx)));
                        }
                        if (isReverseControlPoint()) {
                            list.add(new Pointer(VERTEX_REVERSE_CTRL_POINT, new Vertex2Pointer(vertex, vertexIdx)));
                        }
                        if (isControlPoint2()) {
                            list.add(new Pointer(VERTEX_CTRL_POINT2, new Vertex2Pointer(vertex, vertexIdx)));
                        }
                    }

                }
                vertex = vertex.next;
                vertexIdx++;
            }

        }
        return list;
    }

    /**
     * Links a Pointer to one vertex and its list index. Its touch-down action gives control to
     * processTouchEvent by setting touchedVertex and the point flags.
     */
    private class Vertex2Pointer implements Pointer.Object2Pointer {

        private BLineFigure.Vertex associatedVertex;
        private int vertexIdx;
        private String objectId;

        @Override
        public String getId() {
            return objectId;
        }

        private Vertex2Pointer(BLineFigure.Vertex associatedVertex, int vertexIdx) {
            this.associatedVertex = associatedVertex;
            this.vertexIdx = vertexIdx;
            // The id joins the figure id and the vertex index, so it changes when vertices before
            // this one are added or removed.
            objectId = object.getId()+"-"+vertexIdx;
        }

        @Override
        public int getColor(int touchFlag) {
            return touchFlag == VERTEX_MAIN_POINT && associatedVertex != null && selectedVertexes.contains(associatedVertex) ? SELECTION_COLOR
                    : touchFlag == VERTEX_MAIN_POINT && associatedVertex != null && object != null && ((BLineFigure) object).isVertexGroupMember(associatedVertex) ? GROUP_COLOR
                    : touchFlag == VERTEX_MAIN_POINT && associatedVertex != null && associatedVertex.move ? MOVE_COLOR
                    : ModifyBLineProcessor.this.getColor(touchFlag);
        }

        @Override
        public Matrix getObjectTransformation() {
            return ModifyBLineProcessor.this.getObjectTransformation();
        }

        @Override
        public void onTouchDownAction(int touchFlag) {
            // Sets the fields that the move-mode branch of processTouchEvent reads, so a drag
            // started from this pointer moves the matching point.
            touchedVertex = associatedVertex;
            touchedVertexIdx = vertexIdx;
            currentlyTouchedPoint = touchFlag;
        }

        @Override
        public void putRealCoordsXY(int point, float x[]) {
            ModifyBLineProcessor.this.putRealCoordsXY(associatedVertex, point, x);
        }

        @Override
        public void drawDebugInfo(Canvas canvas, float x, float y) {
            pointsPaint.setColor(0xffffffff);
            pointsPaint.setTextSize(ControlsConfig.editTextSize);
            pointsPaint.setStyle(Paint.Style.FILL);
            canvas.drawText("" + vertexIdx, x, y, pointsPaint);
        }
    }

}
