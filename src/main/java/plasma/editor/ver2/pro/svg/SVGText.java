/*
 * A text element that collects its own character data and its enclosed tspans as TextFigures
 * inside a GroupFigure. Parallel lists hold each figure's style map and dx/dy pair at the same
 * index. Text that comes before a tspan is saved as its own figure first, and the closing tag
 * saves any remaining text and marks the element ready. applyStyles then lays the figures out left
 * to right, starting from the x and y attributes.
 */
package plasma.editor.ver2.pro.svg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.GroupFigure;
import plasma.graphics.vectors.TextFigure;

public class SVGText extends SVGTSpan {

	String sx, sy;
	boolean closed;
	GroupFigure grouppedText;
	/**
	 * Together with dxdyList, this list is indexed like grouppedText's figures, so every addFigure
	 * call is paired with one add to each list.
	 */
	List<Map<String, String>> styleList;
	List<String[]> dxdyList;

	@Override
	public boolean ready() {
		return closed;
	}

	@Override
	public void processClosingTag( String tag ) {
		if (tag.equals(tagName())) {
			if (this.figure.text != null && this.figure.text.length() > 0) {
				grouppedText.addFigure( figure );
				styleList.add( this.styles );
				// The element's own text has no dx/dy, so null is stored for it.
				dxdyList.add( null );
			}
			closed = true;
		}
	}


	@Override
	public String tagName ( ) {
		return "text";
	}

	@Override
	public void applyStyles ( ) {
		// Layout walk: x starts at sx, each figure is placed at the running x and y plus its own
		// dx and dy, and then x advances by the figure's width plus one space. Example: sx 10,
		// first width 40, space 5 puts the second figure at 55 plus its dx.
		if (grouppedText.getFigures( ).size( ) > 0) {
			//perform offset ..
			float x = 0, y = 0;
			for (int i=0; i < grouppedText.getFigures( ).size( ); i++) {
				TextFigure txt = (TextFigure) grouppedText.getFigures( ).get(i);
				applyStyles(txt, styleList.get(i));
				{
					// The start position is resolved only once, using the first figure's font size
					// for em units.
					if (i==0) {
						if (sx != null)
							x = getNumber(sx, txt.fontSize);
						if (sy != null)
							y = getNumber(sy, txt.fontSize);
					}

					txt.y = y;
					txt.x = x;
					float dx = 0, dy = 0;
					String[] dxdy = dxdyList.get(i);
					if (dxdy != null) {
						if (dxdy[0] != null)
							dx = getNumber(dxdy[0], txt.fontSize);
						if (dxdy[1] != null)
							dy = getNumber(dxdy[1], txt.fontSize);
					}
					txt.x += dx;
					txt.y += dy;
					x += dx;
					y += dy;
					// Bounds are recomputed after the styles have set the font, so the width used
					// for advancing x matches the styled text.
					txt.calculateBoundsUntransformed();
					x += txt.getBounds( ).width( );
					x += txt.getCurrentPaint( ).measureText( " " ); //adding the ending blank space!
				}
			}
		}
	}

	@Override
	public void processEnclosedElement( SVGElement inner ) {
		// The text gathered before this child is saved first to keep reading order, and a fresh
		// TextFigure then collects the text that follows the child.
		if (this.figure.text != null && this.figure.text.length() > 0) {
			grouppedText.addFigure( figure );
			styleList.add( this.styles );
			dxdyList.add( null );
			TextFigure tf = new TextFigure( );
			figure = tf;
		}
		if (inner instanceof SVGTSpan) {
			SVGTSpan tspan = (SVGTSpan) inner;
			grouppedText.addFigure( tspan.toAbstractFigure( ) );
			styleList.add( tspan.styles );
			dxdyList.add( new String[] { tspan.dx, tspan.dy } );
		}
	}

	@Override
	public AbstractFigure toAbstractFigure ( ) {
		// Until any figure has been added to the group, the element's own TextFigure is returned.
		return !grouppedText.isEmpty( ) ? grouppedText : figure;
	}

	@Override
	protected void build( Attributes attrs ) {
		// super.build creates the TextFigure, and the group and lists are created here. build must
		// therefore run before processEnclosedElement or processClosingTag.
		super.build( attrs );
		String value = attrs.getValue( "x" );
		if (value != null) {
			List<String> list = parseCoords( value );
			if (!list.isEmpty( ))
				sx = list.get( 0 );
		}
		value = attrs.getValue( "y" );
		if (value != null) {
			List<String> list = parseCoords( value );
			if (!list.isEmpty( ))
				sy = list.get( 0 );
		}
		grouppedText = new GroupFigure( );
		styleList = new ArrayList<>( );
		dxdyList = new ArrayList<>( );
	}

}
