/*
 * Shows the transformations that the selected keyframe stores under a static key, one row per
 * transformation with a readable summary and a delete button. showDialog must set that key before
 * posting the show message, because buildListContents reads it every time preShowInit runs. Each
 * summary comes from a type-specific format string filled with that transformation's values.
 * Deleting removes the entry from the keyframe, rebuilds the whole list and sends refresh and
 * invalidation messages. OK is hidden, so the renamed cancel button is the only way to close the
 * dialog.
 */
package plasma.editor.ver2.pro.animation.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import plasma.editor.ver2.State;
import plasma.editor.ver2.config.GraphicsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.pro.animation.AnimationState;
import plasma.editor.ver2.pro.animation.KeyFrame;
import plasma.editor.ver2.pro.animation.Transformation;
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
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.pro.R;

public class TransformationListDialog extends AbstractDialog {
	
	/**
	 * Static so that showDialog can set it before any dialog instance exists; it chooses which of
	 * the keyframe's transformation lists is shown.
	 */
	private static String key;
	
	public TransformationListDialog(Context context) {
		super(context);
	}

	public static void showDialog(String transformationKey, Runnable callback) {
		key=transformationKey;
		// The callback travels with the show message; nothing in this class runs it.
		Message.sync("show_dialog", 773, callback);
	}
	
	@Override
	public void preShowInit() {
		buildListContents();
	}

	@Override
	public void init() {
		baseInit(R.layout.film_frame_trans_list);
		titleTextView.setText(R.string.filmFrameTransTitle);
		cancelBtn.setText(R.string.common_return);
		okBtn.setVisibility(View.GONE);
	}

	private void buildListContents() {
		LinearLayout transList=(LinearLayout)findViewById(R.id.filmFrameTransList);
		// Clearing all rows first lets this method run again after a delete without duplicating
		// entries.
		transList.removeAllViews();
		
		LinearLayout.LayoutParams nameL=new LinearLayout.LayoutParams(0, GraphicsConfig.scale(40));
		nameL.leftMargin=GraphicsConfig.scale(10);
		nameL.gravity=Gravity.CENTER_VERTICAL;
		nameL.weight=0.5f;
		// Name cells take the remaining width by weight, while delete buttons are fixed 40-unit
		// squares scaled through GraphicsConfig, with small margins around them.
		LinearLayout.LayoutParams btnL=new LinearLayout.LayoutParams(GraphicsConfig.scale(40), GraphicsConfig.scale(40));
		btnL.bottomMargin=GraphicsConfig.scale(5);
		btnL.topMargin=GraphicsConfig.scale(5);
		btnL.leftMargin=GraphicsConfig.scale(5);
		
		final KeyFrame kf=AnimationState.selectedKeyFrame;
		// The map lookup gives null when the keyframe has nothing under this key, and then no rows
		// are added.
		final List<Transformation> list=kf.getTransformations().get(key);
		if(list!=null && !list.isEmpty()) {
			for(final Transformation trans:list) {
				// Types that match no branch below keep this placeholder; the first matching
				// branch wins.
				String text="N/A";
				if(trans instanceof BLineShape) {
					BLineShape typed=(BLineShape)trans;
					text=State.context.getString(R.string.filmFrameTransBline,
							typed.idx, typed.dcx, typed.dcy, typed.dpx, typed.dpy);
				} else if(trans instanceof PathShape) {
					PathShape typed=(PathShape)trans;
					// The path summary reads deltas 0 through 6, so it needs at least seven
					// entries.
					text=State.context.getString(R.string.filmFrameTransPath,
							typed.idx, 
							typed.deltas[0], typed.deltas[1], typed.deltas[2], typed.deltas[3], 
							typed.deltas[4], typed.deltas[5], typed.deltas[6]
							);
				} else if(trans instanceof ChangeFillColor) {
					ChangeFillColor typed=(ChangeFillColor)trans;
					text=State.context.getString(R.string.filmFrameTransColorFill,
							typed.dRed, typed.dGreen, typed.dBlue, typed.dAlpha);
				} else if(trans instanceof ChangeLineColor) {
					ChangeLineColor typed=(ChangeLineColor)trans;
					text=State.context.getString(R.string.filmFrameTransColorLine,
							typed.dRed, typed.dGreen, typed.dBlue, typed.dAlpha);
				} else if(trans instanceof Move) {
					Move typed=(Move)trans;
					text=State.context.getString(R.string.filmFrameTransMove,
							typed.dx, typed.dy);
				} else if(trans instanceof OvalShape) {
					OvalShape typed=(OvalShape)trans;
					text=State.context.getString(R.string.filmFrameTransOval,
							typed.dcx, typed.dcy, typed.drx, typed.dry);
				} else if(trans instanceof RectShape) {
					RectShape typed=(RectShape)trans;
					text=State.context.getString(R.string.filmFrameTransRect,
							typed.dLeft, typed.dTop, typed.dRight, typed.dBottom, typed.drx, typed.dry);
				} else if(trans instanceof Rotate) {
					Rotate typed=(Rotate)trans;
					text=State.context.getString(R.string.filmFrameTransRotate,
							typed.cx, typed.cy, typed.degrees);
				} else if(trans instanceof SkewX) {
					SkewX typed=(SkewX)trans;
					text=State.context.getString(R.string.filmFrameTransSkewX,
							typed.k);
				} else if(trans instanceof SkewY) {
					SkewY typed=(SkewY)trans;
					text=State.context.getString(R.string.filmFrameTransSkewY,
							typed.k);
				} else if(trans instanceof Scale) {
					Scale typed=(Scale)trans;
					text=State.context.getString(R.string.filmFrameTransScale,
							typed.scaleX, typed.scaleY);
				} else if(trans instanceof ChangeGradient) {
					ChangeGradient typed=(ChangeGradient)trans;
					// Fill is the default label and the stroke flag switches it. The chosen label
					// replaces the ${type} placeholder after formatting.
					String type=State.context.getString(R.string.filmFrameTransGradientApplyFill);
					if(typed.stroke) {
						type=State.context.getString(R.string.filmFrameTransGradientApplyStroke);
					}
					text=State.context.getString(R.string.filmFrameTransGradient,
							typed.dx1, typed.dy1, typed.dx2, typed.dy2)
							.replace("${type}", type);
				}
				
				TextView name=new TextView(getContext());
				name.setText(text);
				name.setTextSize(12);
				name.setLayoutParams(nameL);
				
				ImageButton delete=new ImageButton(getContext());
				delete.setImageResource(R.drawable.btn_delete);
				delete.setLayoutParams(btnL);
				// kf, key and trans are captured, so each button removes exactly the
				// transformation its row was built for.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// save_state goes out before the removal. The list is then rebuilt so the
						// deleted row disappears, and the keyframe refresh and invalidations
						// update the canvas.
						Message.sync("save_state");
						kf.removeTransformation(key, trans);
						buildListContents();
						AnimationState.refreshSelectedKeyframe();
						Message.sync("pointers_invalidated");
						Message.sync("view_invalidated");
						Message.sync("imagecache_invalidated");
					}
				});
				
				// Each row pairs the summary text with its delete button.
				LinearLayout row=new LinearLayout(getContext());
				row.addView(name);
				row.addView(delete);
				
				transList.addView(row);
			}
		}
	}

}
