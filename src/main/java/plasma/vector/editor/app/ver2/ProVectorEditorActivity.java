/*
 * Specializes the shared vector editor activity by supplying pro variants of the interface view,
 * SVG reader and writer, and dialogs through factory overrides. Its asynchronous init sets a
 * configuration key and initializes animation state before handing off to the inherited sequence.
 */
package plasma.vector.editor.app.ver2;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.pro.ProDialogs;
import plasma.editor.ver2.pro.ProInterfaceView;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.svg.ProSVGReader;
import plasma.editor.ver2.pro.animation.svg.ProSVGWriter;
import plasma.graphics.vectors.svg.SVGReader;
import plasma.graphics.vectors.svg.SVGWriter;
import plasma.vector.editor.app.common.VectorEditorActivity;

public class ProVectorEditorActivity extends VectorEditorActivity {

    @Override
    protected InterfaceView interfaceViewInstance() {
        // Hands this activity to the view it builds.
        return new ProInterfaceView(this);
    }

    @Override
    protected SVGReader svgReaderInstance() {
        return new ProSVGReader();
    }

    @Override
    protected SVGWriter svgWriterInstance() {
        return new ProSVGWriter();
    }

    @Override
    protected BaseDialogs dialogProviderInstance() {
        return new ProDialogs();
    }

    @Override
    protected void onCreateAsyncInitSequence() {
        // Both steps run before the inherited sequence, so the key and animation state are already
        // set when it starts.
        Config.API_KEY = "YOUR_LICENSE_PUBLIC_KEY";
        AnimationState.init();
        super.onCreateAsyncInitSequence();
    }
}
