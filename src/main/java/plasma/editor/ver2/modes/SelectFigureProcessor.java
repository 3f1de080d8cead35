/*
 * Handles touches in figure-selection mode and draws the selection overlay. A single tap picks a
 * figure under the touch point and hands it to the active selection provider for base editing. In
 * removal mode, that figure comes only from the current selection. A double tap picks a figure for
 * shape editing. A drag records a screen-space rectangle that drawModeView outlines. On release,
 * the rectangle is mapped into figure space and selects the figures mostly covered by it. A tap
 * that misses everything outside an entered group exits the group and selects that group.
 */
package plasma.editor.ver2.modes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.touch.TouchEvent;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.vector.editor.app.common.R;

public class SelectFigureProcessor extends ModeProcessor {
    
    /**
     * Set by any drag event and cleared by resetTouchState; an up event triggers region selection
     * only while it is set, so a plain tap release does nothing here.
     */
    private boolean dragFlag;
    
    /**
     * selectionRect holds the drag rectangle in screen coordinates until processRegionSelection
     * maps it in place into figure coordinates; selectionRectDraw is scratch space for mapped
     * bounds while drawing, and tmpRect receives intersections.
     */
    private RectF selectionRect, selectionRectDraw, tmpRect;
    
    private PathEffect boundsEffect;
    
    private Paint paint;
    
    @Override
    public String name() {
        return "select-figure-processor";
    }
    
    @Override
    public void reset() {
        resetTouchState();
    }

    @Override
    public void init() {
        super.init();
        
        paint = new Paint();
        paint.setStrokeWidth(ControlsConfig.editLineWidth);
        
        boundsEffect = new DashPathEffect(new float[]{3 * GraphicsConfig.scaleFactor, 3 * GraphicsConfig.scaleFactor}, 0);
        
        selectionRect = new RectF();
        selectionRectDraw = new RectF();
        tmpRect = new RectF();
        
        
    }
    
    /**
     * Writes at most one hint id at startPosition and returns 0 or 1; the coordinate arrays are
     * left untouched. With no figures nothing is written; with figures but an empty selection the
     * add hint is used whatever the mode; otherwise the hint follows the mode.
     */
    @Override
    public int setToolTipsInfo(int startPosition, int[] stringResourceId, float[] leftCoord, float[] topCoord, float[] anchorX, float[] anchorY){
        
        int records = 0;
        
        // selection mode: 0 - replace, 1 - add, 2 - remove
        int mode = State.current.activeSelectionProvider.getSelectionMode();
        
        
        
        if(!State.current.activeFigureProvider.getFigures().isEmpty()){
            if(State.current.activeSelectionProvider.getSelection().isEmpty()){
                stringResourceId[startPosition++] = R.string.ht_select_add;
                records++;
            }else{
                if(mode == 1){
                    stringResourceId[startPosition++] = R.string.ht_select_add;
                    records++;
                }
                if(mode == 2){
                    stringResourceId[startPosition++] = R.string.ht_select_remove;
                    records++;
                }
                if(mode == 0){
                    stringResourceId[startPosition++] = R.string.ht_select_reset;
                    records++;
                }
            }
        }
        
        return records;
    } 
    
    @Override
    public void drawModeView(Canvas canvas){
        
        // Drawing happens in screen space under the reset matrix, so every bounds rectangle is
        // mapped through matrix_transform by hand.
        canvas.setMatrix(State.current.matrix_reset);
        
        GroupFigure group = State.current.activeSelectionProvider.getSelection();
        
        
        if(!group.isEmpty()){
            group.calculateBounds();
            
            // Per-figure outlines appear only when more than one figure is selected; a single
            // figure gets only the filled group area.
            if(group.getFigures().size() > 1){
            
                for(AbstractFigure af : group.getFigures()){

                    selectionRectDraw.set(af.getBounds());
                    State.current.matrix_transform.mapRect(selectionRectDraw);

                    // Sorting makes left <= right and top <= bottom, so isEmpty rejects only
                    // rectangles of zero width or height.
                    selectionRectDraw.sort();

                    if(!selectionRectDraw.isEmpty()){
                        paint.setStyle(Style.STROKE);
                        paint.setColor(ControlsConfig.selectedBoundsColor);
                        canvas.drawRect(selectionRectDraw, paint);
                    }
            
                }
            
            }
           
            selectionRectDraw.set(group.getBounds());
            State.current.matrix_transform.mapRect(selectionRectDraw);
            
            paint.setStyle(Style.FILL);
            paint.setColor(ControlsConfig.selectionAreaColor);
            paint.setPathEffect(null);
            canvas.drawRect(selectionRectDraw, paint);
            
        }
        
        // The drag rectangle is built from two points in any order; a drag up and to the left
        // gives left > right. Without sorting, isEmpty would treat it as empty and it would not be
        // drawn.
        selectionRect.sort();
            
        if(!selectionRect.isEmpty()){
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.BLUE);
            paint.setPathEffect(null);
            canvas.drawRect(selectionRect, paint);
        }
        
    }
    
    
    /**
     * Converts selectionRect in place into figure coordinates, so it must run before
     * resetTouchState empties the rectangle. selectForBaseEdit is called only when at least one
     * figure qualifies, so an empty region leaves the existing selection as it was.
     */
    private void processRegionSelection(){
        
        State.current.matrix_untransform.mapRect(selectionRect);
        
        List<AbstractFigure> figures = State.current.activeFigureProvider.getFigures();
        
        List<AbstractFigure> selection = new ArrayList<AbstractFigure>();
          
        // a figure is selected when more than 80% of its bounds lie inside the region
        for(AbstractFigure af : figures){
            
            af.calculateBounds();
            
            // setIntersect returning false skips disjoint figures before the ratio is computed.
            // For a 10×10 figure with a 9×10 part inside the region, the ratio is 90/100 = 0.9 and
            // the figure is selected. An 8×10 part gives exactly 0.8, which is not greater than
            // 0.8, so that figure is not selected.
            if(af.isVisible() && !af.isLocked() && tmpRect.setIntersect(af.getBounds(), selectionRect) && tmpRect.width() * tmpRect.height() / (af.getBounds().width() * af.getBounds().height()) > 0.8f){
                selection.add(af);
            }
          
        }
        
        if(selection.size() > 0){
            AbstractFigure[] selected = new AbstractFigure[selection.size()];
            selection.toArray(selected);
       
            State.current.activeSelectionProvider.selectForBaseEdit(selected);
        }
    }
    
    
    
    
    /**
     * Scans from the end of the figure list, so the last visible, unlocked figure whose
     * fill-and-stroke shape contains the touch point wins; returns null when none does.
     */
    private AbstractFigure getSelectedFigure(){
        AbstractFigure result = null;
        
        List<AbstractFigure> figures = State.current.activeFigureProvider.getFigures();

        AbstractFigure af;
        for(int i = figures.size() - 1; i >= 0; i--){
            
            af = figures.get(i);
            
            if(af.isVisible() && !af.isLocked()){
                af.calculateBounds();

                if(af.intersects(State.current.touchPoint[0], State.current.touchPoint[1], Style.FILL_AND_STROKE)){
                    result = af;
                    break;
                }
            }
            
            
            
        }
        
        return result;
    }
    
    /**
     * Same backward scan over the current selection, but it tests only each figure's bounding
     * rectangle, so a tap anywhere inside a selected figure's bounds finds it.
     */
    private AbstractFigure getTouchedFigureFromSelection(){
        AbstractFigure result = null;
        
        List<AbstractFigure> figures = State.current.activeSelectionProvider.getSelection().getFigures();

        AbstractFigure af;
        for(int i = figures.size() - 1; i >= 0; i--){
            
            af = figures.get(i);
            
            if(af.isVisible() && !af.isLocked()){
                af.calculateBounds();

                if(af.getBounds().contains(State.current.touchPoint[0], State.current.touchPoint[1])){    
                    result = af;
                    break;
                }
            }
            
            
            
        }
        
        return result;
    }
    
    private void resetTouchState(){
        dragFlag = false;
        selectionRect.setEmpty();
    }
    
    @Override
    public boolean processTouchEvent(TouchEvent event){
        
        boolean result = false;

        
        if(event.isSingleTap()){
            
            AbstractFigure figureToSelect;
            
            // In mode 2 (remove), only figures already in the selection are candidates.
            if(State.current.activeSelectionProvider.getSelectionMode() == 2){
                figureToSelect = getTouchedFigureFromSelection();
            }else{
                figureToSelect = getSelectedFigure();
            }
            
            GroupFigure gf = State.current.enteredGroup;
            // A tap that hits no figure and lands outside the entered group's bounds posts
            // group_exit and selects the group itself; a miss inside the bounds leaves
            // figureToSelect null.
            if(gf != null && figureToSelect == null){
                gf.calculateBounds();
                if(!gf.getBounds().contains(State.current.touchPoint[0], State.current.touchPoint[1])){
                    Message.sync("group_exit");
                    figureToSelect = gf;
                }
            }
            
            State.current.activeSelectionProvider.selectForBaseEdit(figureToSelect);
            
            result = true;
            resetTouchState();
            
        }
        
        if(event.isDoubleTap()){
             
            AbstractFigure figureToSelect = getSelectedFigure();
            State.current.activeSelectionProvider.selectForShapeEdit(figureToSelect);
            
            result = true;
            resetTouchState();
            
        }
        
        if(event.isDrag()){
            dragFlag = true;
            // points[2], points[3] and points[0], points[1] go in as left/top and right/bottom
            // without ordering; drawModeView sorts the rectangle before use.
            selectionRect.set(event.points[2], event.points[3], event.points[0], event.points[1]);
            
            result = true;
        }
       
        // Region selection runs only on the up event that ends a drag, after which the block_fling
        // message is posted.
        if(event.isUp() && dragFlag){
            processRegionSelection();
            
            result = true;
            resetTouchState();
            
            Message.sync("block_fling");
        }
        

        return result;
        
    }
    
}
