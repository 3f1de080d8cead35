/*
 * Shows each action of a path figure as one editable row and writes edited numbers back into those
 * actions. setInitValues clones the figure into a static field. preShowInit resets the result
 * flags and calls updateControls, which walks the action chain building a row of labels and number
 * fields per action and records the fields in a PointRow subclass. The OK handler calls
 * updateFigure to parse every recorded field into its action and sets change. The convert button
 * instead sets converted and closes.
 */
package plasma.editor.ver2.pro.dialogs;

import android.content.Context;
import android.graphics.RectF;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.path.ArcToAction;
import plasma.graphics.vectors.path.CloseAction;
import plasma.graphics.vectors.path.CubicToAction;
import plasma.graphics.vectors.path.LineToAction;
import plasma.graphics.vectors.path.MoveToAction;
import plasma.graphics.vectors.path.PathAction;
import plasma.graphics.vectors.path.PathFigure;
import plasma.graphics.vectors.path.QuadraticToAction;
import plasma.graphics.vectors.path.SmoothCubicToAction;
import plasma.graphics.vectors.path.SmoothQuadraticToAction;
import plasma.vector.editor.app.pro.R;

public class ShapePathDialog extends AbstractDialog {
    /**
     * Clone made by setInitValues; edits are written into the actions reached from this clone, not
     * through the figure passed in.
     */
    public static PathFigure figure;
    public static boolean converted;
    public static boolean change;
    /**
     * setInitValues resets this to false, so a caller wanting the convert button enabled must set
     * it after setInitValues and before the dialog is shown.
     */
    public static boolean enableToBline;

    private LinearLayout list;

    /**
     * One holder per built row, in action order; updateFigure reads fields only through this list,
     * so it is rebuilt together with the rows.
     */
    private List<PointRow> inputs;

    private Button convertBtn;

    public static void showDialog(Runnable onClose) {
        Message.sync("show_dialog", 518, onClose);
    }

    public ShapePathDialog(Context context) {
        super(context);
    }

    public static void setInitValues(PathFigure pathFigure) {
        enableToBline = false;
        figure = (PathFigure) pathFigure.clone();
    }

    @Override
    public void preShowInit()   {
        // Both result flags start false on every show, so a dialog closed any other way reports
        // neither an edit nor a conversion.
        change = false;
        converted = false;
        convertBtn.setEnabled(enableToBline);

        updateControls();
    }

    /**
     * Rebuilds from scratch: it clears the holders and views, then follows next from
     * getFirstAction, stopping after getActionCount rows or at a null next, whichever comes first.
     * The OK handler also calls it to redraw the rows after a failed parse.
     */
    private void updateControls()   {
        if(inputs == null)  inputs = new ArrayList<PointRow>();
        else    inputs.clear();

        list.removeAllViews();

        PathAction action = figure.getFirstAction();

        int i;
        for(i = 0; i < figure.getActionCount() && action != null; action = action.next, ++i)    {
            // Each row holds the index, a type label, then label and field pairs specific to the
            // action type.
            final LinearLayout row = new LinearLayout(getContext());

            final TextView index = new TextView(getContext());
            index.setLayoutParams(indexL);
            index.setText("" + i);
            index.setTextSize(12);

            PointRow pr = null;
            final TextView type = new TextView(getContext());
            type.setLayoutParams(typeL);
            type.setTextSize(12);

            row.addView(index);
            row.addView(type);

            // Move and line carry only an end point, so both use BaseTo and updateFigure treats
            // them alike.
            if(action instanceof MoveToAction)  {
                pr = new BaseTo();
                BaseTo bt = (BaseTo) pr;

                type.setText(R.string.adv_path_type_move);

                final TextView lab1 = getLabel(R.string.adv_path_tox);
                final EditText et1 = getEditText("" + action.x);

                final TextView lab2 = getLabel(R.string.adv_path_toy);
                final EditText et2 = getEditText("" + action.y);

                row.addView(lab1);
                row.addView(et1);
                row.addView(lab2);
                row.addView(et2);

                bt.ex = et1;
                bt.ey = et2;
            }
            else
            if(action instanceof LineToAction)  {
                pr  = new BaseTo();
                BaseTo bt = (BaseTo) pr;
                type.setText(R.string.adv_path_type_line);

                final TextView lab1 = getLabel(R.string.adv_path_tox);
                final EditText et1 = getEditText("" + action.x);

                final TextView lab2 = getLabel(R.string.adv_path_toy);
                final EditText et2 = getEditText("" + action.y);

                row.addView(lab1);
                row.addView(et1);
                row.addView(lab2);
                row.addView(et2);

                bt.ex = et1;
                bt.ey = et2;
            }
            else
            if(action instanceof CubicToAction) {
                pr  = new CubTo();
                CubTo ct = (CubTo) pr;
                final CubicToAction cta = (CubicToAction) action;

                // In this branch a smooth cubic gets its own label but the same six fields: first
                // control point, second control point and end point.
                if(action instanceof SmoothCubicToAction)   type.setText(R.string.adv_path_type_scube);
                else
                    type.setText(R.string.adv_path_type_cube);

                TextView labc1x = getLabel(R.string.adv_path_c1x);
                final EditText etc1x = getEditText("" + cta.x1);
                final TextView labc1y = getLabel(R.string.adv_path_c1y);
                final EditText etc1y = getEditText("" + cta.y1);

                row.addView(labc1x);
                row.addView(etc1x);
                row.addView(labc1y);
                row.addView(etc1y);

                // The first control point goes into ex1/ey1 and the second into ex2/ey2; the end
                // point uses ex/ey inherited from BaseTo.
                ct.ex1 = etc1x;
                ct.ey1 = etc1y;

                TextView labc2x = getLabel(R.string.adv_path_c2x);
                final EditText etc2x = getEditText("" + cta.x2);
                final TextView labc2y = getLabel(R.string.adv_path_c2y);
                final EditText etc2y = getEditText("" + cta.y2);

                row.addView(labc2x);
                row.addView(etc2x);
                row.addView(labc2y);
                row.addView(etc2y);

                ct.ex2 = etc2x;
                ct.ey2 = etc2y;

                TextView labx = getLabel(R.string.adv_path_tox);
                final EditText etx = getEditText("" + action.x);
                final TextView laby = getLabel(R.string.adv_path_toy);
                final EditText ety = getEditText("" + action.y);

                row.addView(labx);
                row.addView(etx);
                row.addView(laby);
                row.addView(ety);

                ct.ex = etx;
                ct.ey = ety;
            }
            else
            if(action instanceof QuadraticToAction)  {
                // Quadratic rows record one control point in ex1/ey1 and the end point in the
                // inherited ex/ey.
                pr  = new QuadTo();
                QuadTo qt = (QuadTo) pr;
                final QuadraticToAction qa = (QuadraticToAction) action;

                if(action instanceof SmoothQuadraticToAction)   type.setText(R.string.adv_path_type_squad);
                else    type.setText(R.string.adv_path_type_quad);

                TextView labc1x = getLabel(R.string.adv_path_c1x);
                final EditText etc1x = getEditText("" + qa.x1);
                final TextView labc1y = getLabel(R.string.adv_path_c1y);
                final EditText etc1y = getEditText("" + qa.y1);

                row.addView(labc1x);
                row.addView(etc1x);
                row.addView(labc1y);
                row.addView(etc1y);

                qt.ex1 = etc1x;
                qt.ey1 = etc1y;

                TextView labx = getLabel(R.string.adv_path_tox);
                final EditText etx = getEditText("" + action.x);
                final TextView laby = getLabel(R.string.adv_path_toy);
                final EditText ety = getEditText("" + action.y);

                row.addView(labx);
                row.addView(etx);
                row.addView(laby);
                row.addView(ety);

                qt.ex = etx;
                qt.ey = ety;
            }
            else
            if(action instanceof ArcToAction) {
                // The arc is shown as the centre and radii of its oval rather than its bounds: an
                // oval of (0, 0, 100, 60) appears as centre 50, 30 with rx 50 and ry 30.
                pr  = new ArcTo();
                ArcTo arc = (ArcTo) pr;

                type.setText(R.string.adv_path_type_arc);
                final ArcToAction aa = (ArcToAction) action;

                final TextView labcenx = getLabel(R.string.adv_path_cx);
                final EditText etcenx = getEditText("" + aa.oval.centerX());
                final TextView labceny = getLabel(R.string.adv_path_cy);
                final EditText etceny = getEditText("" + aa.oval.centerY());

                row.addView(labcenx);
                row.addView(etcenx);
                row.addView(labceny);
                row.addView(etceny);

                arc.ecx = etcenx;
                arc.ecy = etceny;

                final TextView labrx = getLabel(R.string.adv_path_rx);
                final EditText etrx = getEditText("" + aa.oval.width() / 2);

                row.addView(labrx);
                row.addView(etrx);

                arc.erx = etrx;

                final TextView labry = getLabel(R.string.adv_path_ry);
                final EditText etry = getEditText("" + aa.oval.height() / 2);

                row.addView(labry);
                row.addView(etry);

                arc.ery = etry;

                final TextView labsa = getLabel(R.string.adv_path_starta);
                final EditText etsa = getEditText("" + aa.startAngle);

                row.addView(labsa);
                row.addView(etsa);

                arc.esa = etsa;

                final TextView labea = getLabel(R.string.adv_path_arca);
                final EditText etea = getEditText("" + aa.sweepAngle);

                row.addView(labea);
                row.addView(etea);

                arc.eswa = etea;

                final TextView labxa = getLabel(R.string.adv_path_xa);
                final EditText etxa = getEditText("" + aa.xRotateAngle);

                row.addView(labxa);
                row.addView(etxa);

                arc.exa = etxa;
            }
            else
            if(action instanceof CloseAction) {
                // Close has no coordinates; the bare PointRow keeps inputs aligned with the rows,
                // and updateFigure skips it.
                pr  = new PointRow();
                type.setText(R.string.adv_path_type_close);
            }

            // The holder keeps the live action so that updateFigure writes straight into it.
            pr.action = action;
            inputs.add(pr);
            list.addView(row);
        }
    }

    /**
     * Shared layout params created in init; getEditText and getLabel read them, so rows can be
     * built only after init.
     */
    LinearLayout.LayoutParams indexL;
    LinearLayout.LayoutParams labelL;
    LinearLayout.LayoutParams valueL;
    LinearLayout.LayoutParams typeL;

    private EditText getEditText(String value)   {
        final EditText et = new EditText(getContext());
        et.setLayoutParams(valueL);
        et.setText(value);
        // Requests a numeric keyboard with sign and decimal point; the text can still be empty or
        // unparsable, which the OK handler catches.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setTextSize(10);

        return et;
    }

    private TextView getLabel(int id)   {
        final TextView lab1 = new TextView(getContext());
        lab1.setLayoutParams(labelL);
        lab1.setText(id);
        lab1.setTextSize(12);

        return lab1;
    }

    public void init() {
        baseInit(R.layout.adv_shape_path);
        titleTextView.setText(R.string.adv_path_title);

        // Sizes and margins are passed through GraphicsConfig.scale before use; index, label,
        // value and type columns get fixed widths so rows line up.
        indexL = new LinearLayout.LayoutParams(GraphicsConfig.scale(20), LinearLayout.LayoutParams.WRAP_CONTENT);
        indexL.leftMargin = GraphicsConfig.scale(10);
        indexL.rightMargin = GraphicsConfig.scale(5);
        indexL.gravity = Gravity.CENTER;

        labelL = new LinearLayout.LayoutParams(GraphicsConfig.scale(50), LinearLayout.LayoutParams.WRAP_CONTENT);
        labelL.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        valueL = new LinearLayout.LayoutParams(GraphicsConfig.scale(70), LinearLayout.LayoutParams.WRAP_CONTENT);
        valueL.rightMargin = GraphicsConfig.scale(5);
        typeL = new LinearLayout.LayoutParams(GraphicsConfig.scale(90), LinearLayout.LayoutParams.WRAP_CONTENT);
        typeL.rightMargin = GraphicsConfig.scale(5);

        list = (LinearLayout) findViewById(R.id.advPathPoints);

        convertBtn = (Button) findViewById(R.id.advPathToBline);
        // Closes without touching the figure's actions: change false, converted true.
        convertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                change = false;
                converted = true;
                ShapePathDialog.this.cancel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // updateFigure writes field by field in row order. If a parse fails, earlier
                    // values, including earlier fields of the failing row, are already in the
                    // actions. The catch then rebuilds the rows from the figure, showing those
                    // values, and the dialog stays open.
                    change = true;
                    updateFigure();
                    ShapePathDialog.this.cancel();
                }
                catch (Exception e) {
                    updateControls();
                }
            }
        });
    }

    /**
     * Any unparsable field makes Float.parseFloat throw out of this method to the OK handler.
     */
    private void updateFigure() {
        for(PointRow pr : inputs)   {
            // QuadTo and CubTo extend BaseTo, so plain rows are matched only when they are neither
            if(pr instanceof BaseTo && !(pr instanceof QuadTo) && !(pr instanceof CubTo))    {
                BaseTo bt = (BaseTo) pr;

                 bt.action.x = Float.parseFloat(bt.ex.getText().toString());
                 bt.action.y = Float.parseFloat(bt.ey.getText().toString());
            }
            else
            if(pr instanceof QuadTo)    {
                QuadTo qt = (QuadTo) pr;
                QuadraticToAction qa = (QuadraticToAction) qt.action;

                qa.x = Float.parseFloat(qt.ex.getText().toString());
                qa.y = Float.parseFloat(qt.ey.getText().toString());
                qa.x1 = Float.parseFloat(qt.ex1.getText().toString());
                qa.y1 = Float.parseFloat(qt.ey1.getText().toString());
            }
            else
            if(pr instanceof CubTo)  {
                CubTo ct = (CubTo) pr;
                CubicToAction ca = (CubicToAction) ct.action;

                ca.x = Float.parseFloat(ct.ex.getText().toString());
                ca.y = Float.parseFloat(ct.ey.getText().toString());
                ca.x1 = Float.parseFloat(ct.ex1.getText().toString());
                ca.y1 = Float.parseFloat(ct.ey1.getText().toString());
                ca.x2 = Float.parseFloat(ct.ex2.getText().toString());
                ca.y2 = Float.parseFloat(ct.ey2.getText().toString());
            }
            else
            if(pr instanceof ArcTo)  {
                ArcTo at = (ArcTo) pr;
                ArcToAction aa = (ArcToAction) at.action;

                final float cx = Float.parseFloat(at.ecx.getText().toString()),
                            cy = Float.parseFloat(at.ecy.getText().toString());
                final float rx = Float.parseFloat(at.erx.getText().toString()),
                            ry = Float.parseFloat(at.ery.getText().toString());

                // Rebuilds bounds from centre and radii: cx 50, cy 30, rx 50, ry 30 give RectF(0,
                // 0, 100, 60); a new RectF replaces the old oval.
                aa.oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
                aa.startAngle = Float.parseFloat(at.esa.getText().toString());
                aa.sweepAngle = Float.parseFloat(at.eswa.getText().toString());
                aa.xRotateAngle = Float.parseFloat(at.exa.getText().toString());
            }
        }
    }

    /**
     * Row holders: the subclass records which fields a row has, and updateFigure picks the parsing
     * branch from it.
     */
    private class PointRow  {
        PathAction action;
    }

    private class BaseTo extends PointRow   {
        EditText ex, ey;
    }

    private class QuadTo extends BaseTo    {
        EditText ex1;
        EditText ey1;
    }

    private class CubTo extends BaseTo    {
        EditText ex1;
        EditText ey1;
        EditText ex2;
        EditText ey2;
    }

    /**
     * Centre and radii of the oval, start and sweep angles, and the x rotation, matching the order
     * of fields in an arc row.
     */
    private class ArcTo extends PointRow   {
        EditText ecx;
        EditText ecy;
        EditText erx;
        EditText ery;

        EditText esa;
        EditText eswa;

        EditText exa;
    }

}
