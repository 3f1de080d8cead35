/*
 * Edits an image figure's size, alignment and aspect mode through static fields that callers fill
 * with setInitValues and read back after the dialog closes. setInitValues copies the figure's
 * rect, bitmap size and alignment values. preShowInit loads them into the text fields and
 * spinners, and the OK handler writes edited values back and sets change. The original-size button
 * resets the size to the bitmap's pixel size. The vector button closes this dialog and opens
 * ToVectorDialog on the same figure.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.ImageFigure;
import plasma.vector.editor.app.pro.R;

public class ShapeImgDialog extends AbstractDialog {
    /**
     * Working copy of the figure's rect: setInitValues builds a new RectF, so edits here do not
     * touch figure.rect itself.
     */
    public static RectF rect;
    public static int alignX;
    public static int alignY;
    public static int aspectRatio;
    /**
     * Not set by setInitValues; it is only read in preShowInit, where it enables or disables the
     * three spinners and the vector button together.
     */
    public static boolean enableAspect;
    /**
     * Cleared in preShowInit and set only by a successful OK, so it tells whether the user
     * confirmed edits.
     */
    public static boolean change;

    private EditText width;
    private EditText height;

    /**
     * Pixel size of the figure's bitmap, used by the original-size button.
     */
    private static float origWidth;
    private static float origHeight;

    public static void showDialog(Runnable onClose) {
        Message.sync("show_dialog", 517, onClose);
    }

    Spinner spinnerAlignX;
    Spinner spinnerAlignY;
    Spinner spinnerAspect;
    private Button toVector;

    static ImageFigure img;

    /**
     * Must run before the dialog is shown, because preShowInit reads rect, alignX, alignY and
     * aspectRatio; it also keeps the figure in img for the vector button.
     */
    public static void setInitValues(ImageFigure figure) {
        rect = new RectF(figure.rect);
        origWidth = figure.bitmap.getWidth();
        origHeight = figure.bitmap.getHeight();
        ShapeImgDialog.alignX = figure.xAlign;
        ShapeImgDialog.alignY = figure.yAlign;
        ShapeImgDialog.aspectRatio = figure.aspectRatio;

        img = figure;
    }

    public ShapeImgDialog(Context context) {
        super(context);
    }

    /**
     * Uses the views looked up in init, so init has to have run first.
     */
    @Override
    public void preShowInit()   {
        change = false;

        updateTextControls();

        // Spinner positions start at 0 while stored alignments are offset by one, so position =
        // align + 1: alignX -1 selects item 0 and alignX 1 selects item 2; aspectRatio maps
        // directly.
        spinnerAlignX.setSelection(alignX + 1);
        spinnerAlignY.setSelection(alignY + 1);
        spinnerAspect.setSelection(aspectRatio);

        spinnerAlignX.setEnabled(enableAspect);
        spinnerAlignY.setEnabled(enableAspect);
        spinnerAspect.setEnabled(enableAspect);
        toVector.setEnabled(enableAspect);
    }

    private void updateTextControls()   {
        width.setText("" + rect.width());
        height.setText("" + rect.height());
    }

    public void init() {
        baseInit(R.layout.adv_shape_img);
        titleTextView.setText(R.string.adv_img_title);

        width = (EditText) findViewById(R.id.advImgWidth);
        height = (EditText) findViewById(R.id.advImgHeight);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Keeps the centre fixed and resizes symmetrically: with centre (50, 40) and
                    // width "20", rw is 10 and the rect becomes left 40, right 60.
                    final float cx = rect.centerX(), cy = rect.centerY();
                    final float rw = Float.parseFloat(width.getText().toString()) / 2;
                    final float rh = Float.parseFloat(height.getText().toString()) / 2;

                    // Both parses run before this set, so a bad number leaves rect and the
                    // alignment values unchanged.
                    rect.set(cx - rw, cy - rh, cx + rw, cy + rh);

                    alignX = spinnerAlignX.getSelectedItemPosition() - 1;
                    alignY = spinnerAlignY.getSelectedItemPosition() - 1;
                    aspectRatio = spinnerAspect.getSelectedItemPosition();

                    change = true;
                    cancel();
                }
                catch (Exception e) {
                    // Refills the text fields from the unchanged rect, discarding the invalid
                    // input; the dialog stays open.
                    updateTextControls();
                }
            }
        });

        Button orig = (Button) findViewById(R.id.advImgOrig);
        orig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same centre-preserving resize as OK, but to the bitmap's pixel size; the dialog
                // stays open and change stays false until OK.
                final float cx = rect.centerX(), cy = rect.centerY();
                final float rw = origWidth / 2;
                final float rh = origHeight / 2;

                rect.set(cx - rw, cy - rh, cx + rw, cy + rh);
                updateTextControls();
            }
        });

        toVector = (Button) findViewById(R.id.advImgVecor);
        toVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closes without setting change, then opens the vector conversion dialog for the
                // figure stored by setInitValues.
                ShapeImgDialog.this.cancel();
                ToVectorDialog.showDialog(img);
            }
        });

        // Entry order in these string arrays must match the offsets used in preShowInit and the OK
        // handler.
        spinnerAlignX = (Spinner) findViewById(R.id.advImgAlignX);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(),
                R.array.adv_img_alignX, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAlignX.setAdapter(adapter1);

        spinnerAlignY = (Spinner) findViewById(R.id.advImgAlignY);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.adv_img_alignY, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAlignY.setAdapter(adapter2);

        spinnerAspect = (Spinner) findViewById(R.id.advImgPreserveAspect);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getContext(),
                R.array.adv_img_preserveAspectRatio, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAspect.setAdapter(adapter3);
    }
}
