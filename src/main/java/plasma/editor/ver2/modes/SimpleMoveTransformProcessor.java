/*
 * Transform processor for plain moving: it replaces the control-point buffers set up by
 * AbstractTransformProcessor with zero-length arrays, so no handles exist, and switchToMode
 * reports EDIT_SCALE.
 */
package plasma.editor.ver2.modes;

import android.graphics.Bitmap;
import android.graphics.RectF;

import plasma.editor.ver2.Modes;

public class SimpleMoveTransformProcessor extends AbstractTransformProcessor {
    
    
    @Override
    public String name() {
        return "edit_simple_move";
    }
    
    @Override
    protected void initBuffersVars(){
        super.initBuffersVars();
        
        // simple move has no control points
        controlPointBitmaps = new Bitmap[0];
        controlPointsDrawTmp = new float[0];
        controlPointsTouchTmp = new float[0];
        
        pointsToShow = new boolean[0];
        
    }
    
    @Override
    protected Modes switchToMode(){
        return Modes.EDIT_SCALE;
    }

    /**
     * Left empty because there are no control points to place.
     */
    @Override
    public void setControlPointsCoordinates(RectF bounds, float[] buffer) {
    }
    
}
