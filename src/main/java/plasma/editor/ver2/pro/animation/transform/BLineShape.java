/*
 * Animates one vertex of a BLineFigure by adding scaled offsets to its point and to its two
 * control handles. transform applies each delta times part in place, then refreshes the figure's
 * path and vertex types. partial and reverse build new scaled or negated copies. absorbSimilar
 * folds a later edit of the same vertex into this one by summing.
 */
package plasma.editor.ver2.pro.animation.transform;

import plasma.editor.ver2.pro.animation.Transformation;
import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;

public class BLineShape extends Transformation{

	/**
	 * Vertex position passed to getVertexByPosition; two instances merge only when this value
	 * matches.
	 */
	public int idx;
	
	/**
	 * Offset for the vertex point; dcx/dcy add to the vertex's cdx/cdy and dcx2/dcy2 add to its
	 * c2dx/c2dy.
	 */
	public float dpx, dpy;
	public float dcx, dcy;
	public float dcx2, dcy2;
	
	public BLineShape(){}
	
	public BLineShape(int idx, float dx, float dy, float dcx1, float dcy1, float dcx2_, float dcy2_){
		this.idx = idx;
		this.dpx = dx;
		this.dpy = dy;
		this.dcx = dcx1;
		this.dcy = dcy1;
		this.dcx2 = dcx2_;
		this.dcy2 = dcy2_;
	}

	@Override
	public Transformation reverse() {
		BLineShape b = new BLineShape(this.idx, -this.dpx, -this.dpy, -this.dcx, -this.dcy, -this.dcx2, -this.dcy2);
		return b;
	}

	@Override
	public Transformation partial(float part) {
		BLineShape b = new BLineShape(this.idx, 
			this.dpx * part,
			this.dpy * part,
			this.dcx * part,
			this.dcy * part,
			this.dcx2 * part,
			this.dcy2 * part
		);
		return b;
	}

	@Override
	public void transform(AbstractFigure figure, float part) {
		if(figure instanceof BLineFigure){
			BLineFigure bline = (BLineFigure)figure;
			BLineFigure.Vertex v = bline.getVertexByPosition(idx);
			// A position with no vertex leaves the figure untouched, as does a figure that is not
			// a BLineFigure.
			if(v != null){
				v.x += this.dpx * part;
				v.y += this.dpy * part;
				v.cdx += this.dcx * part;
				v.cdy += this.dcy * part;
				v.c2dx += this.dcx2 * part;
				v.c2dy += this.dcy2 * part;
				// The path and vertex types are refreshed only after all six coordinates change,
				// so drawing reflects the new geometry.
				bline.invalidatePath();
				bline.resetVertexTypes();
			}
		}
	}

	@Override
	public boolean absorbSimilar(Transformation transformation, boolean next) {
		boolean result = transformation instanceof BLineShape;
		if(result){
			BLineShape other = (BLineShape)transformation;
			result = (this.idx == other.idx);
			if(result){
				this.dpx += other.dpx;
				this.dpy += other.dpy;
				this.dcx += other.dcx;
				this.dcy += other.dcy;
				this.dcx2 += other.dcx2;
				this.dcy2 += other.dcy2;
			}
		}
		return result;
	}

	@Override
	public Transformation clone() {
		return new BLineShape(idx, this.dpx, this.dpy, 
				this.dcx, this.dcy, this.dcx2, this.dcy2);
	}

	@Override
	public String toString() {
		return "BLineShape [idx=" + idx + ", dpx=" + dpx + ", dpy=" + dpy
				+ ", dcx=" + dcx + ", dcy=" + dcy + ", dcx2=" + dcx2
				+ ", dcy2=" + dcy2 + "]";
	}
	
	
}
