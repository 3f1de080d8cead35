/*
 * Extends SVG writing with animation. After each animated figure's content, animation child
 * elements built from the key frames in the save data are emitted. Before the footer, an
 * ASVGKeyFrames block records the key frames themselves. writeHeader loads the key frames, frame
 * step and film duration and builds the set of animated figure ids, so it has to run before any
 * end tag or footer is written. For each animated figure, writeSVGAnimation replays the key frames
 * on a clone. It asks writeTransform for per-transformation animations and writeShapeTransform for
 * one before/after shape morph per entry.
 */
package plasma.editor.svg.anim;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.svg.SVGBLineFigure;
import plasma.editor.svg.SVGPathFigure;
import plasma.editor.svg.SVGWriteHandler;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.editor.ver2.pro.animation.Transformation;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.editor.ver2.pro.animation.transform.ChangeLineColor;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewX;
import plasma.editor.ver2.pro.animation.transform.SkewY;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;
import plasma.graphics.vectors.OvalFigure;
import plasma.graphics.vectors.RectFigure;
import plasma.graphics.vectors.path.PathFigure;

public class SVGAnimWriteHandler extends SVGWriteHandler {
    /**
     * Begin times and durations come from consecutive entries, so the list order decides the
     * timing; an entry earlier in time than its predecessor yields a negative duration.
     */
    private List<KeyFrame> keyFrames;
    private int frameStep;
    /**
     * Film duration in milliseconds, converted to seconds for every animation written.
     */
    private int filmDur;
    /**
     * Ids of every figure named in any key frame's transformation keys. Figures absent from this
     * set get no animation children.
     */
    private Set<Long> transformedFigures;
    /**
     * Set from the optional key_skip_animation entry. When true, neither per-figure animations nor
     * the key frame block are written.
     */
    private boolean skipAnimation;

    @Override
    protected void writeHeader() {
        super.writeHeader();
        keyFrames = (List<KeyFrame>)dataToSave.get("key_keyFrames");
        // Unboxing means key_frameStep and key_filmDuration must be present, or a
        // NullPointerException is thrown here.
        frameStep = (Integer)dataToSave.get("key_frameStep");
        filmDur = (Integer)dataToSave.get("key_filmDuration");
        skipAnimation = false;

        if ( dataToSave.containsKey("key_skip_animation") )
            skipAnimation = (Boolean) dataToSave.get("key_skip_animation");

        // initTransformSet iterates keyFrames directly, so key_keyFrames must be present as well.
        initTransformSet();

    }

    @Override
    protected void writeFooter() {
        // The key frame block is also left out when the writer asks to skip internal data.
        // Per-figure animations follow the skipAnimation flag alone.
        if ( !skipAnimation && !writer.isSkipInternal() && keyFrames != null && keyFrames.size() > 0 ) {
            indent++;
            writeInternalAnimation();
            indent--;
        }
        super.writeFooter();
    }

    @Override
    protected void writeEndTag(SVGAbstract svg) {
        // Written before the parent end tag so the animation elements are emitted ahead of the
        // element's closing output.
        if ( !skipAnimation && keyFrames != null && keyFrames.size() > 0 )
            writeSVGAnimation(svg);
        super.writeEndTag(svg);
    }

    private void writeSVGAnimation(SVGAbstract svg) {
        if ( svg.getOrigin() != null && svg.getOrigin() instanceof AbstractFigure ) {
            AbstractFigure af = (AbstractFigure)svg.getOrigin();
            if ( transformedFigures.contains(af.getId()) ) {

                indent++;

                // The transforms below mutate af, so they are applied to a clone rather than to
                // the origin reference.
                af = af.clone();

                float prevSec = 0;

                for (KeyFrame kf : keyFrames) {
                    // Key frame times are in milliseconds. Each animation begins at the previous
                    // frame's time and lasts until this one: frames at 1000 and 2500 ms give begin
                    // 0 s dur 1 s, then begin 1 s dur 1.5 s.
                    float timeSec = kf.getTime() / 1000.0f;
                    float dur = timeSec - prevSec;
                    for (Map.Entry<String,List<Transformation>> entry : kf.getTransformations().entrySet() ) {
                        // Keys list figure ids separated by commas. Empty pieces such as the one
                        // in "7,,9" are skipped, and a non-numeric piece makes parseLong throw
                        // NumberFormatException.
                        String[] idsArray = entry.getKey().split("\\,");
                        for (String tst : idsArray) {
                            if ( tst.length() > 0 ) {
                                long id = Long.parseLong(tst);
                                if ( id == af.getId() ) {

                                    // Snapshot taken before this entry's transforms, used as the
                                    // from side of any shape morph.
                                    AbstractFigure orig = af.clone();
                                    boolean needShape = false;
                                    for (Transformation trans : entry.getValue() ) {
                                        // Each animation is written from af's current state, and
                                        // only then is the transform applied. Later transforms in
                                        // the list and later key frames therefore start from the
                                        // accumulated result.
                                        needShape |= writeTransform(prevSec, dur, trans, af);
                                        trans.transform(af, 1f);
                                    }

                                    // At most one shape animation per entry, comparing the
                                    // snapshot with the fully transformed figure.
                                    if ( needShape ) writeShapeTransform(prevSec, dur, orig, af);
                                    // Stops scanning this key once the figure is found, so an id
                                    // repeated within one key is animated once.
                                    break;
                                }
                            }
                        }
                    }
                    prevSec = timeSec;
                }

                indent--;

            }
        }
    }

    /**
     * Chooses the morph by the old figure's class, and any other figure type writes nothing. Both
     * path-style figures use SVGAnimatePath but get the wrapper matching their class to produce d
     * data.
     */
    private void writeShapeTransform(float prevSec, float dur, AbstractFigure oldFigure, AbstractFigure newFigure) {
        SVGAnimateShape anim = null;
        if ( oldFigure instanceof RectFigure) anim = new SVGAnimateRect();
        else if ( oldFigure instanceof OvalFigure) anim = new SVGAnimateEllipse();
        else if ( oldFigure instanceof BLineFigure) {
            anim = new SVGAnimatePath();
            ((SVGAnimatePath) anim).setSvgWrapper(new SVGBLineFigure());
        }
        else if ( oldFigure instanceof PathFigure) {
            anim = new SVGAnimatePath();
            ((SVGAnimatePath) anim).setSvgWrapper(new SVGPathFigure());
        }

        if ( anim != null ) {
            anim.setBeginTimeS(prevSec);
            anim.setDurationTimeS(dur);
            // filmDur is in milliseconds, so 4000 becomes 4.0 s.
            anim.setFilmDurationS(filmDur / 1000.0f);
            anim.setOldFigure(oldFigure);
            anim.setNewFigure(newFigure);


            for (SVGAbstract svg : anim.getAnimationComponents() ) {
                writeAbstract(svg);
            }
        }
    }

    /**
     * Returns true, without writing anything, for shape-changing transforms so the caller can emit
     * one combined morph. Other listed types are written immediately and return false. Unlisted
     * types write nothing and return false.
     */
    private boolean writeTransform(float prevSec, float dur, Transformation trans, AbstractFigure af) {
        SVGAnimationBase anim = null;
        if ( trans instanceof Move) anim = new SVGAnimateMotion();
        else if ( trans instanceof Rotate ) anim = new SVGAnimateTransformRotate();
        else if ( trans instanceof SkewX) anim = new SVGAnimateTransformSkewX();
        else if ( trans instanceof SkewY) anim = new SVGAnimateTransformSkewY();
        else if ( trans instanceof Scale ) anim = new SVGAnimateTransformScale();
        else if ( trans instanceof ChangeFillColor ) anim = new SVGAnimateFillColor();
        else if ( trans instanceof ChangeLineColor ) anim = new SVGAnimateStrokeColor();
        else if ( trans instanceof OvalShape || trans instanceof RectShape || trans instanceof BLineShape || trans instanceof PathShape )
            return true;

        if ( anim != null ) {
            anim.setBeginTimeS(prevSec);
            anim.setDurationTimeS(dur);
            anim.setFilmDurationS(filmDur / 1000.0f);
            anim.setFigure(af);
            // The transformation becomes the origin, from which the animation reads its
            // parameters, such as Move's offsets.
            anim.setOrigin(trans);
            for (SVGAbstract svg : anim.getAnimationComponents() ) {
                writeAbstract(svg);
            }
        }
        return false;
    }

    private void writeInternalAnimation() {
        ASVGKeyFrames svg = new ASVGKeyFrames(keyFrames, frameStep, filmDur, writer);
        writeAbstract(svg);
    }

    private void initTransformSet() {
        // Parsed with the same comma-splitting rules as writeSVGAnimation; the two must stay in
        // step for later lookups by id to match.
        transformedFigures = new HashSet<Long>();
        for (KeyFrame kf : keyFrames ) {
            for (String s : kf.getTransformations().keySet() ) {
                String[] idsArray = s.split("\\,");
                for (String tst : idsArray) {
                    if ( tst.length() > 0 ) {
                        Long id = Long.parseLong(tst);
                        if ( !transformedFigures.contains(id ) )
                            transformedFigures.add(id);
                    }
                }
            }
        }
    }

}
