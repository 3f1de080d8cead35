/*
 * Converts a BLineFigure to and from an SVG path of M and cubic C commands: writing emits one
 * segment per following vertex, plus a closing segment for loops, and records vertex groups in
 * sb:vertexGroups; reading rebuilds vertices, handles and groups from those same attributes.
 */
package plasma.editor.svg;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

import plasma.graphics.vectors.AbstractFigure;
import plasma.graphics.vectors.BLineFigure;

public class SVGBLineFigure extends SVGFigure implements SVGFigure.PathProvider {

	@Override
	public void d(List<String> lines, AbstractFigure fig) {
		BLineFigure bline = (BLineFigure)fig;
		BLineFigure.Vertex v;
		BLineFigure.Vertex nv;

		StringBuilder svg = new StringBuilder();
		svg.append("M ").append(bline.first.x).append(' ').append(bline.first.y).append(' ');
		// After the loop v is the last vertex, which is joined back to first for loops.
		for(v = bline.first; v.next != null; v = v.next) {
			nv = v.next;
			appendBlinePath(svg, v, nv);
			// Each list entry is one chunk of the d value, cut once it passes 80 characters.
			if(svg.length() > 80) {
				lines.add(svg.toString());
				svg = new StringBuilder();
			}
		}
		if(bline.loop) {
			nv = bline.first;
			appendBlinePath(svg, v, nv);
		}
		lines.add(svg.toString());
	}

	public String svgTagName() {
		return "path";
	}

	private void appendBlinePath(StringBuilder svg, BLineFigure.Vertex v, BLineFigure.Vertex nv) {
		float c1x = v.x;
		float c1y = v.y;
		float c2x = nv.x;
		float c2y = nv.y;
		// Control point 1 is start plus cd unless its type is 0; control point 2 is end plus c2d
		// for type 2, end minus cd for type 1, else the end itself, e.g. end (10,0), type 1, cd
		// (2,3) gives (8,-3).
		if(v.type != 0) {
			c1x += v.cdx;
			c1y += v.cdy;
		}
		if(nv.type == 2) {
			c2x += nv.c2dx;
			c2y += nv.c2dy;
		}
		else if(nv.type == 1) {
			c2x -= nv.cdx;
			c2y -= nv.cdy;
		}
		// A move vertex starts a new subpath instead of a curve.
		if(nv.move) {
			svg.append("M ");
			svg.append(nv.x).append(' ').append(nv.y).append(' ');
		}
		else {
			svg.append("C ");
			svg.append(c1x).append(' ').append(c1y).append(' ');
			svg.append(c2x).append(' ').append(c2y).append(' ');
			svg.append(nv.x).append(' ').append(nv.y).append(' ');
		}
	}

	@Override
	public List<String> getSvgAttributes(Map<Object, String> defs) {
		List<String> list = super.getSvgAttributes(defs);
		list.add("d=\"");
		d(list, (AbstractFigure)origin);
		list.add("\"");
		return list;
	}

	public List<String> getInternalAttributes(Map<Object, String> defs) {
		List<String> list = super.getInternalAttributes(defs);

		BLineFigure bline = (BLineFigure)origin;

		list.add("sb:pathType=\"bline\"");

		StringBuilder svg = new StringBuilder();

		Set<Set<Integer>> idxGroups = bline.getVertexGroups();
		if(idxGroups.size() > 0) {
			// Each index ends with a comma and each group with a semicolon, e.g. 1,2,;3,;
			svg.append("sb:vertexGroups=\"");
			for(Set<Integer> idxGroup: idxGroups) {
				for(Integer idx: idxGroup) {
					svg.append(idx).append(',');
				}
				svg.append(';');

				if(svg.length() > 80) {
					list.add(svg.toString());
					svg = new StringBuilder();
				}

			}
			svg.append("\"");
			list.add(svg.toString());
		}

		return list;
	}

	@Override
	protected void createNewOrigin() {
		origin = new BLineFigure();
	}

	@Override
	public void parseOpenTag(Attributes attributes, Map<String, Object> defs) {
		super.parseOpenTag(attributes, defs);

		BLineFigure bline = (BLineFigure)origin;

		String path = attributes.getValue("d");

		// A doubled space yields an empty token, which matches no command and is skipped.
		String[] tokens = path.split("\\s");
		String cmd;
		int idx = 0;
		float x, y, c1x, c1y, c2x, c2y;
		BLineFigure.Vertex current = null;
		while(idx < tokens.length) {
			cmd = tokens[idx++];
			if("M".equals(cmd)) {
				x = Float.parseFloat(tokens[idx++]);
				y = Float.parseFloat(tokens[idx++]);
				current = bline.addVertexAfter(current, x, y, 0, 0, 0, 0);
				current.move = (current == bline.first)? false: true;
			}
			if("C".equals(cmd)) {
				c1x = Float.parseFloat(tokens[idx++]);
				c1y = Float.parseFloat(tokens[idx++]);

				c2x = Float.parseFloat(tokens[idx++]);
				c2y = Float.parseFloat(tokens[idx++]);

				x = Float.parseFloat(tokens[idx++]);
				y = Float.parseFloat(tokens[idx++]);

				// Both handles are stored as offsets: c1 from the start vertex, c2 from the new
				// end vertex.
				current.cdx = c1x - current.x;
				current.cdy = c1y - current.y;
				//add new vertex
				current = bline.addVertexAfter(current, x, y, 0, 0, c2x - x, c2y - y);
			}
		}
		// Ending on the first point's coordinates means a closed loop: the duplicate end vertex
		// passes its move flag and incoming handle to first and is removed.
		if (current.x == bline.first.x && current.y == bline.first.y){
			/**
			 * Set loop, remove last vertex
			 */
			bline.first.move = current.move;
			bline.first.c2dx = current.c2dx;
			bline.first.c2dy = current.c2dy;
			bline.removeVertex(current);
			bline.loop = true;
		}
		bline.resetVertexTypes();
		String idxGroupsString = attributes.getValue("sb:vertexGroups");
		if(idxGroupsString != null) {
			Set<Set<Integer>> idxGroups = new HashSet<Set<Integer>>();
			String[] groupArray = idxGroupsString.split(";");
			// Empty pieces from trailing separators are skipped, so 1,2,;3,; yields {1,2} and {3};
			// empty groups are dropped.
			for(String groupString: groupArray) {
				if(groupString == null) continue;
				groupString = groupString.trim();
				if(groupString.length() <= 0) continue;

				Set<Integer> idxGroup = new HashSet<Integer>();
				String[] idxArray = groupString.split(",");
				for(String idxString: idxArray) {
					if(idxString == null) continue;
					idxString = idxString.trim();
					if(idxString.length() <= 0) continue;

					idxGroup.add(Integer.parseInt(idxString));
				}

				if(idxGroup.size() > 0) {
					idxGroups.add(idxGroup);
				}
			}

			if(idxGroups.size() > 0) {
				bline.setVertexGroups(idxGroups);
			}
		}

	}

}
