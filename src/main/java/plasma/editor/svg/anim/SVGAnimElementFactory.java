/*
 * Maps animation elements in both directions between SVG and the editor's model. When reading, a
 * tag name becomes an empty element object; when writing, a model object becomes the element that
 * will serialise it. Each lookup first asks the parent factory and falls back to the sp: tag table
 * or the animation class table only when the parent returns null. Anything the parent already
 * handles therefore keeps its parent mapping. The inherited helpers attach the reader, or the
 * writer and origin, only on that fallback path.
 */
package plasma.editor.svg.anim;

import org.xml.sax.Attributes;

import plasma.editor.svg.SVGAbstract;
import plasma.editor.svg.SVGElementFactory;
import plasma.editor.svg.SVGReader;
import plasma.editor.svg.SVGWriter;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.editor.ver2.pro.animation.transform.BLineShape;
import plasma.editor.ver2.pro.animation.transform.ChangeFillColor;
import plasma.editor.ver2.pro.animation.transform.ChangeGradient;
import plasma.editor.ver2.pro.animation.transform.ChangeLineColor;
import plasma.editor.ver2.pro.animation.transform.Move;
import plasma.editor.ver2.pro.animation.transform.OvalShape;
import plasma.editor.ver2.pro.animation.transform.PathShape;
import plasma.editor.ver2.pro.animation.transform.RectShape;
import plasma.editor.ver2.pro.animation.transform.Rotate;
import plasma.editor.ver2.pro.animation.transform.Scale;
import plasma.editor.ver2.pro.animation.transform.SkewX;
import plasma.editor.ver2.pro.animation.transform.SkewY;

public class SVGAnimElementFactory extends SVGElementFactory {
    @Override
    public SVGAbstract getSvgAbstractByTag(String tag, Attributes atts, SVGReader reader) {
        SVGAbstract svg = super.getSvgAbstractByTag(tag,atts,reader);
        if ( svg == null ) {
            // Matches are exact and case-sensitive on the prefixed names. A tag outside this list
            // leaves svg null, and null is what the reader gets back.
            if ( "sp:keyframes".equals(tag) ) svg = new ASVGKeyFrames();
            else if ( "sp:keyframe".equals(tag) ) svg = new ASVGKeyFrame();
            else if ( "sp:transformations".equals(tag) ) svg = new ASVGTransformations();
            else if ( "sp:bline".equals(tag) ) svg = new ASVGBline();
            else if ( "sp:ellipse".equals(tag) ) svg = new ASVGEllipse();
            else if ( "sp:fill-color".equals(tag) ) svg = new ASVGFillColor();
            else if ( "sp:grad".equals(tag) ) svg = new ASVGGrad();
            else if ( "sp:path".equals(tag) ) svg = new ASVGPath();
            else if ( "sp:rect".equals(tag) ) svg = new ASVGRect();
            else if ( "sp:rotate".equals(tag) ) svg = new ASVGRotate();
            else if ( "sp:translate".equals(tag) ) svg = new ASVGTranslate();
            else if ( "sp:scale".equals(tag) ) svg = new ASVGScale();
            else if ( "sp:skew-x".equals(tag) ) svg = new ASVGSkewX();
            else if ( "sp:skew-y".equals(tag) ) svg = new ASVGSkewY();
            else if ( "sp:stroke-color".equals(tag) ) svg = new ASVGStrokeColor();
            // Runs for every tag the parent did not resolve, after the chain, so a matched element
            // is bound to the reader before it is returned.
            setReader(svg, reader);
        }
        return svg;
    }

    @Override
    public SVGAbstract getSVGAbstractByObject(Object v, SVGWriter writer) {
        SVGAbstract svg = super.getSVGAbstractByObject(v,writer);
        if ( svg == null ) {
            // Checks run top to bottom and the first matching instanceof wins. Reordering lines
            // changes the result for any object that is an instance of more than one of these
            // classes. KeyFrame is tested last.
            if ( v instanceof BLineShape ) svg = new ASVGBline();
            else if ( v instanceof OvalShape ) svg = new ASVGEllipse();
            else if ( v instanceof ChangeFillColor ) svg = new ASVGFillColor();
            else if ( v instanceof ChangeGradient ) svg = new ASVGGrad();
            else if ( v instanceof PathShape ) svg = new ASVGPath();
            else if ( v instanceof RectShape ) svg = new ASVGRect();
            else if ( v instanceof Rotate ) svg = new ASVGRotate();
            else if ( v instanceof Scale ) svg = new ASVGScale();
            else if ( v instanceof SkewX ) svg = new ASVGSkewX();
            else if ( v instanceof SkewY ) svg = new ASVGSkewY();
            else if ( v instanceof ChangeLineColor ) svg = new ASVGStrokeColor();
            else if ( v instanceof Move ) svg = new ASVGTranslate();
            else if ( v instanceof KeyFrame ) svg = new ASVGKeyFrame();
            // Like the reading path, this runs on the fallback path even when no class above
            // matched.
            setOriginWriter(svg, v, writer);
        }
        return svg;
    }
}
