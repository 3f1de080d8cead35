/*
 * Edits a rectangle figure's position, size and corner radii through static fields. setInitValues
 * copies them in, preShowInit fills the six text fields, and OK parses them back and sets change.
 * The convert button closes instead, with converted set and change cleared.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.RectFigure;
import plasma.vector.editor.app.pro.R;

public class ShapeRectDialog extends AbstractDialog {
    /**
     * Copy made by setInitValues, so edits here do not touch rectFigure.rect.
     */
    public static RectF rect;
    public static float rx;
    public static float ry;

    public static boolean converted;
    public static boolean change;
    /**
     * setInitValues resets this to false, so the convert button is enabled only if it is set after
     * setInitValues and before showing.
     */
    public static boolean enableToPath;

    private Button convertBtn;

    private EditText ltx, lty, width, height;
    private EditText roundx, roundy;

    public static void showDialog(Runnable onClose) {
        Message.sync("show_dialog", 519, onClose);
    }

    public ShapeRectDialog(Context context) {
        super(context);
    }

    public static void setInitValues(RectFigure rectFigure) {
        rect = new RectF(rectFigure.rect);
        rx = rectFigure.rx;
        ry = rectFigure.ry;

        enableToPath = false;
    }

    @Override
    public void preShowInit()   {
        // Both flags start false on every show, so closing any other way reports neither an edit
        // nor a conversion.
        change = false;
        converted = false;

        updateControls();
        convertBtn.setEnabled(enableToPath);
    }

    /**
     * Shows left and top plus width and height rather than right and bottom; OK adds them back.
     */
    private void updateControls()   {
        ltx.setText("" + rect.left);
        lty.setText("" + rect.top);
        width.setText("" + rect.width());
        height.setText("" + rect.height());

        roundx.setText("" + rx);
        roundy.setText("" + ry);
    }

    public void init() {
        baseInit(R.layout.adv_shape_rect);
        titleTextView.setText(R.string.adv_rect_title);

        ltx = (EditText) findViewById(R.id.advRectLTX);
        lty = (EditText) findViewById(R.id.advRectLTY);
        width = (EditText) findViewById(R.id.advRectWidth);
        height = (EditText) findViewById(R.id.advRectHeight);
        roundx = (EditText) findViewById(R.id.advRectRoundX);
        roundy = (EditText) findViewById(R.id.advRectRoundY);

        convertBtn = (Button) findViewById(R.id.advRectToPath);
        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                change = false;
                converted = true;
                ShapeRectDialog.this.cancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // Fields are written one at a time, so if the width parse fails, left and top
                    // are already changed and updateControls shows them with the old width.
                    rect.left = Float.parseFloat(ltx.getText().toString());
                    rect.top = Float.parseFloat(lty.getText().toString());
                    // Right and bottom come from size plus origin: left 10 and width 30 give right
                    // 40.
                    rect.right = Float.parseFloat(width.getText().toString()) + rect.left;
                    rect.bottom = Float.parseFloat(height.getText().toString()) + rect.top;

                    rx = Float.parseFloat(roundx.getText().toString());
                    ry = Float.parseFloat(roundy.getText().toString());

                    change = true;
                    converted = false;
                    cancel();
                }
                catch (Exception e) {
                    updateControls();
                }
            }
        });
    }

}
