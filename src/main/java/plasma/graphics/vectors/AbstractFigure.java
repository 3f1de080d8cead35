/*
 * Base for vector figures that keep their geometry in local coordinates plus one transform Matrix.
 * Subclasses supply local drawing, hit testing, local bounds and cloning; this class maps
 * canvases, points and bounds through the transform. One shared Paint is reconfigured for the fill
 * pass or the stroke pass before each draw. The scratch fields tmp and tmpMatrix, and the bounds
 * field, are overwritten by each call that uses them. getBounds only reflects the last
 * calculateBounds call. Static helpers search, clone, measure and compare lists of figures.
 */
package plasma.graphics.vectors;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.NumberWithDimension;
import plasma.editor.ver2.SnapPointsProvider;
import plasma.editor.ver2.SnapPointsProviderBase;

public abstract class AbstractFigure {

    protected long id;
    protected String name;
    protected SnapPointsProvider snapPointsProvider;

    protected int color;
    protected int fillColor;
    protected float strokeWidthPx;
    protected NumberWithDimension strokeWidth;
    protected boolean locked;
    protected float strokeMitter = 1.0f;
    protected Paint.Cap strokeCap = Paint.Cap.BUTT;
    protected Paint.Join strokeJoin = Paint.Join.MITER;

    protected boolean visible = true;

    // bounds and transform matrix
    protected RectF bounds = new RectF();
    protected Matrix transform = new Matrix();

    protected Gradient strokeGradient;
    protected Gradient fillGradient;

    protected ColorFilter colorFilter;


    // temp fields to help with calculations
    protected Matrix tmpMatrix = new Matrix();
    /**
     * Ten slots are enough for the eight corner coordinates in calculateBounds and the nine matrix
     * values in flip.
     */
    protected float[] tmp = new float[10];

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SnapPointsProvider getSnapPointsProvider() {
      // Created lazily, so a figure that never uses snap points does not allocate one.
      if(snapPointsProvider==null) {
        snapPointsProvider = new SnapPointsProviderBase();
      }
      return snapPointsProvider;
    }
    public AbstractFigure() {
    }

    public Paint getCurrentPaint(){
        return paint;
    }

    protected void prepareStrokePaint() {
        if (strokeGradient!=null) {
            paint.setShader(strokeGradient.getGradientShader());
            // With a shader set, the shader supplies the colors and the paint color only
            // contributes its alpha, so opaque black keeps the gradient fully opaque.
            paint.setColor(0xff000000);
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthPx);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeJoin(strokeJoin);
        paint.setStrokeMiter(strokeMitter);
        // colorFilter is non-null only during the filtered draw overload, so a normal draw gets no
        // filter.
        paint.setColorFilter(colorFilter);
    }

    protected void prepareFillPaint() {
        if (fillGradient!=null) {
            paint.setShader(fillGradient.getGradientShader());
            paint.setColor(0xff000000);
        } else {
            paint.setShader(null);
            paint.setColor(fillColor);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(colorFilter);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public float getStrokeMitter() {
        return strokeMitter;
    }

    public void setStrokeMitter(float strokeMitter) {
        this.strokeMitter = strokeMitter;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public Paint.Join getStrokeJoin() {
        return strokeJoin;
    }

    public void setStrokeJoin(Paint.Join strokeJoin) {
        this.strokeJoin = strokeJoin;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public Matrix getTransformation() {
        return transform;
    }

    /**
     * Maps the point through the inverse transform into local space, so subclasses can hit-test
     * against untransformed geometry.
     */
    public boolean intersects(float x, float y, Paint.Style fillStyle) {
        tmp[0] = x;
        tmp[1] = y;
        transform.invert(tmpMatrix);
        tmpMatrix.mapPoints(tmp);
        return intersectsUntransformed(tmp[0], tmp[1], fillStyle);
    }

    protected abstract boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle);

    public void draw(Canvas canvas, Matrix globalTransform) {
        // The figure's own transform is applied first and the global transform after it.
        // canvas.setMatrix replaces whatever matrix the canvas held before.
        tmpMatrix.set(transform);
        tmpMatrix.postConcat(globalTransform);
        canvas.setMatrix(tmpMatrix);
        drawUntransformed(canvas);
    }
    /**
     * Temporary color filter could be applied here.
     * @param canvas
     * @param globalTransform
     * @param withFilter
     */
    public void draw(Canvas canvas, Matrix globalTransform, ColorFilter withFilter){
        // The filter is set only for this one draw and cleared afterwards, so later draws are
        // unaffected.
        colorFilter = withFilter;
        draw(canvas, globalTransform);
        colorFilter = null;
    }
    protected abstract void drawUntransformed(Canvas canvas);

    /**
     * Computes the local bounds, transforms their four corners and takes the axis-aligned box
     * around them. For example, local bounds 0,0,10,10 rotated 45° about the origin give corners
     * (0,0), (7.07,7.07), (0,14.14) and (-7.07,7.07), so the bounds become -7.07,0,7.07,14.14.
     */
    public void calculateBounds() {
        calculateBoundsUntransformed();
        tmp[0] = bounds.left;
        tmp[1] = bounds.top;
        tmp[2] = bounds.right;
        tmp[3] = bounds.top;
        tmp[4] = bounds.right;
        tmp[5] = bounds.bottom;
        tmp[6] = bounds.left;
        tmp[7] = bounds.bottom;
        transform.mapPoints(tmp);
        // Starts from a zero-size rectangle at the first corner, so the three unions below grow it
        // to exactly the corner envelope.
        bounds.left = tmp[0];
        bounds.top = tmp[1];
        bounds.right = tmp[0];
        bounds.bottom = tmp[1];
        bounds.union(tmp[2], tmp[3]);
        bounds.union(tmp[4], tmp[5]);
        bounds.union(tmp[6], tmp[7]);
    }

    public void move(float dx, float dy) {
        // Post-operations act after the existing transform, that is, in the parent's coordinates,
        // not in the figure's local ones.
        transform.postTranslate(dx, dy);
    }

    public void rotate(float degrees, float px, float py) {
        transform.postRotate(degrees, px, py);
    }

    public void skew(float kx, float ky, float px, float py) {
        transform.postSkew(kx, ky, px, py);
    }

    public void scale(float scaleX, float scaleY) {
        // Scales about the center of the current transformed bounds. For example, bounds from x=0
        // to 10 scaled by 2 become x=-5 to 15.
        calculateBounds();
        scale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
    }

    public void scale(float scaleX, float scaleY, float centerX, float centerY) {
        transform.postScale(scaleX, scaleY, centerX, centerY);
    }

    public void postTransform(Matrix matrix) {
        transform.postConcat(matrix);
    }

    public void preTransform(Matrix matrix) {
        transform.preConcat(matrix);
    }

    public abstract AbstractFigure clone();

    public abstract void calculateBoundsUntransformed();

    /**
     * Gradients and strokeWidth get their own copies, while transform values are copied into the
     * recipient's existing matrix. The paint, bounds and colorFilter are not copied.
     */
    public void copyMainParams(AbstractFigure recipient) {
        recipient.id = id;
        recipient.name = name;
        recipient.color = color;
        recipient.fillColor = fillColor;
        recipient.strokeWidthPx = strokeWidthPx;
        if(strokeWidth != null){
            recipient.strokeWidth = strokeWidth.clone();
        }
        recipient.visible = visible;
        recipient.locked = locked;
        recipient.transform.set(transform);
        recipient.strokeMitter = strokeMitter;
        recipient.strokeCap = strokeCap;
        recipient.strokeJoin = strokeJoin;
        if (strokeGradient==null) {
            recipient.strokeGradient = null;
        } else {
            recipient.strokeGradient = new Gradient(strokeGradient);
        }
        if (fillGradient==null) {
            recipient.fillGradient = null;
        } else {
            recipient.fillGradient = new Gradient(fillGradient);
        }
        recipient.getSnapPointsProvider().copyFrom(getSnapPointsProvider());
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
        // A plain color replaces any stroke gradient, because prepareStrokePaint prefers the
        // gradient whenever one is set.
        setStrokeGradient(null);
    }
    public int getFillColor() {
        return fillColor;
    }
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        // Likewise clears the fill gradient so the plain fill color takes effect.
        setFillGradient(null);
    }
    public float getStrokeWidthPx() {
        return strokeWidthPx;
    }
    public void setStrokeWidthPx(float strokeWidthPx) {
        this.strokeWidthPx = strokeWidthPx;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public Gradient getFillGradient() {
        return fillGradient;
    }
    public void setFillGradient(Gradient fillGradient) {
        this.fillGradient = fillGradient;
    }
    public Gradient getStrokeGradient() {
        return strokeGradient;
    }
    public void setStrokeGradient(Gradient strokeGradient) {
        this.strokeGradient = strokeGradient;
    }

    public NumberWithDimension getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Keeps its own object: it clones on first set and copies values into the existing one after
     * that. Null clears it.
     */
    public void setStrokeWidth(NumberWithDimension strokeWidth) {
        if(strokeWidth != null){
            if(this.strokeWidth == null){
                this.strokeWidth = strokeWidth.clone();
            }else{
                this.strokeWidth.set(strokeWidth);
            }
        }else{
            this.strokeWidth = null;
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    public void flipX(){
        flip(true, false, 0, 0);
    }

    public void flipY(){
        flip(false, true, 0, 0);
    }
    /**
     * Flip: x true means vertical axis flip.
     * Flip: y true means horizontal axis flip.
     */
    public void flip(boolean x, boolean y, float deltaX, float deltaY){
        // Negating the first (or second) row of the matrix mirrors the figure across x=0 (or y=0)
        // in parent space. The move below then brings the bounds center back and shifts it by
        // 2*delta, mirroring about an axis at center+delta. For example, with center x=5 the flip
        // puts the center at -5, and moveX = 5-(-5)+2*3 = 16 gives a new center of 11, which is 5
        // mirrored about 8.
        calculateBounds();
        float oldCentX = getBounds().centerX();
        float oldCentY = getBounds().centerY();

        transform.getValues(tmp);

        if(x){
            tmp[0] = -tmp[0];
            tmp[1] = -tmp[1];
            tmp[2] = -tmp[2];
        }

        if(y){
            tmp[3] = -tmp[3];
            tmp[4] = -tmp[4];
            tmp[5] = -tmp[5];
        }
        transform.setValues(tmp);

        calculateBounds();
        float moveX = 0;
        if(x){
            moveX = oldCentX - getBounds().centerX() + 2*deltaX;
        }
        float moveY = 0;
        if(y){
            moveY = oldCentY - getBounds().centerY() + 2*deltaY;
        }
        move(moveX, moveY);
    }

    /**
     * Linear scan that stops at the first matching id.
     */
    public static boolean hasFigureWithId(List<AbstractFigure> figures, long id) {
        boolean result = false;
        for (AbstractFigure f : figures) {
            if(f.getId() == id){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Recomputes each figure's bounds before merging them. An empty list leaves bounds set empty.
     */
    public static void computeUnitedBounds(List<AbstractFigure> figures, RectF bounds) {
        bounds.setEmpty();
        for (int i=0; i<figures.size(); i++) {
            AbstractFigure f = figures.get(i);
            f.calculateBounds();
            if(i==0) {
                bounds.set(f.getBounds());
            } else {
                bounds.union(f.getBounds());
            }
        }
    }

    /**
     * Returns the first figure with the id, or null if none has it.
     */
    public static AbstractFigure findFigureById(List<AbstractFigure> figures, long id) {
        AbstractFigure af = null;
        for(AbstractFigure a : figures){
            if(a.getId() == id){
                af = a;
                break;
            }
        }
        return af;
    }

    /**
     * Produces a new list of independent clones, in the same order as the source.
     */
    public static List<AbstractFigure> cloneFigures(List<AbstractFigure> orig) {
        List<AbstractFigure> afl = new ArrayList<AbstractFigure>();
        for(AbstractFigure af : orig){
            afl.add(af.clone());
        }
        return afl;
    }

    /**
     * Compares the areas of the last computed bounds, truncated to int, so a difference under one
     * compares equal. For example, areas 10.4 and 10.0 give 0.
     */
    public static int compareBounds(AbstractFigure fig1, AbstractFigure fig2){
        float s1 = fig1.getBounds().width()*fig1.getBounds().height();
        float s2 = fig2.getBounds().width()*fig2.getBounds().height();
        return (int)(s1 - s2);
    }
}
