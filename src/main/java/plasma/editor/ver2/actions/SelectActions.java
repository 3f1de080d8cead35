/*
 * Copies the current selection into a shared static buffer and pastes fresh clones of it in one of
 * six placements. copyAction stores the selected figures themselves, not copies, sorted by layer
 * order. Each paste listener clones every buffered figure, adds the clone to the figure list, and
 * lets its afterPaste hook move or mirror the clones. It then renumbers their ids, selects them
 * for editing and sends redraw messages. Because cloning happens at paste time, pasting the same
 * buffer twice gives two independent sets of figures.
 */
package plasma.editor.ver2.actions;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.graphics.utils.FigureUtils;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;

public class SelectActions {
	public static List<AbstractFigure> copyBuffer=new ArrayList<AbstractFigure>();

	/**
	 * Sends the base_select processor a "clear" instruction through the inherited realOnClick, and
	 * only then sends group_exit_top.
	 */
	public static SendInstructionOnClickListener clearSelection=new SendInstructionOnClickListener("base_select", "clear"){
		@Override
		public void realOnClick(View v) {
			super.realOnClick(v);
			Message.sync("group_exit_top");
		}
	};

	public static SafeOnClickListener copyAction=new SafeOnClickListener() {
		@Override
		public void realOnClick(View v) {
			copyBuffer.clear();
			for (AbstractFigure af:State.current.baseSelectionProvider.getSelection().getFigures()) copyBuffer.add(af);
			// Sorting by layer order means the clones are appended in stacking order, so pasted
			// figures keep the same relative order as the originals.
			Collections.sort(copyBuffer, FigureUtils.layerOrderComparator);
		}
	};

	private static abstract class PasteBase extends SafeOnClickListener{
		protected List<AbstractFigure> pasted;
		@Override
		public void realOnClick(View view) {
			// save_state is sent before any clone is added, so it sees the document as it was
			// before the paste.
			Message.sync("save_state");
			// A new list on each click; afterPaste implementations work only on the clones made by
			// this click.
			pasted=new ArrayList<AbstractFigure>();
			for(AbstractFigure f:copyBuffer){
				f=f.clone();
				f.setName("copy of "+f.getName());
				State.current.baseFigureProvider.getFigures().add(f);
				pasted.add(f);
			}
			// afterPaste runs before ids are updated and before selection, so the moved or
			// mirrored clones are what end up selected.
			afterPaste();
			FigureUtils.updateIds(pasted);
			AbstractFigure[] afs=new AbstractFigure[pasted.size()];
			pasted.toArray(afs);
			State.current.baseSelectionProvider.selectForBaseEdit(afs);
			Message.sync("view_invalidated");
			Message.sync("imagecache_invalidated");


		}

		protected abstract void afterPaste();
	}

	public static SafeOnClickListener pasteToCenter=new PasteBase() {
		@Override
		protected void afterPaste() {
			// The shift is computed from the buffered originals and then applied to every clone.
			float[] shift= State.current.calculatePositionShiftToPlaceFigureToCenter(copyBuffer);
			for(AbstractFigure f:pasted){
				f.move(shift[0],shift[1]);
			}
		}
	};
	public static SafeOnClickListener pasteInPlace=new PasteBase() {
		@Override
		protected void afterPaste() {
		}
	};
	public static SafeOnClickListener pasteReflectToTop=new PasteBase() {
		@Override
		protected void afterPaste() {
			// The temporary group only lets the clones be flipped and shifted as one unit; it is
			// never added to the figure list, so the clones stay as separate figures. A group 50
			// units high is moved up by 50.
			GroupFigure gf=new GroupFigure();
			gf.getFigures().addAll(pasted);
			gf.flipY();
			gf.calculateBounds();
			gf.move(0f, -gf.getBounds().height());
		}
	};
	public static SafeOnClickListener pasteReflectToLeft=new PasteBase() {
		@Override
		protected void afterPaste() {
			GroupFigure gf=new GroupFigure();
			gf.getFigures().addAll(pasted);
			gf.flipX();
			gf.calculateBounds();
			gf.move(-gf.getBounds().width(), 0f);
		}
	};
	public static SafeOnClickListener pasteReflectToRight=new PasteBase() {
		@Override
		protected void afterPaste() {
			GroupFigure gf=new GroupFigure();
			gf.getFigures().addAll(pasted);
			gf.flipX();
			gf.calculateBounds();
			gf.move(gf.getBounds().width(), 0f);
		}
	};
	public static SafeOnClickListener pasteReflectToBottom=new PasteBase() {
		@Override
		protected void afterPaste() {
			GroupFigure gf=new GroupFigure();
			gf.getFigures().addAll(pasted);
			gf.flipY();
			gf.calculateBounds();
			gf.move(0f,gf.getBounds().height());
		}
	};

	/**
	 * 0 is center, 1 in place, 2 left, 3 top, 4 right and 5 bottom; any other value pastes
	 * nothing. A null view is passed to onClick.
	 */
	public static void paste(int type){
		switch (type) {
			case 0: pasteToCenter.onClick(null); break;
			case 1: pasteInPlace.onClick(null); break;
			case 2: pasteReflectToLeft.onClick(null); break;
			case 3: pasteReflectToTop.onClick(null); break;
			case 4: pasteReflectToRight.onClick(null); break;
			case 5: pasteReflectToBottom.onClick(null); break;
		}

	}


}
