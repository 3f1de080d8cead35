/*
 * Figure made of cubic Bézier segments. Vertices form a doubly linked list from first to last;
 * each vertex holds a position, an outgoing handle offset (cdx, cdy) and an incoming one (c2dx,
 * c2dy). getPath builds an Android Path from the list and caches it until invalidatePath is
 * called, so code that edits vertices must invalidate it afterwards. loop adds a closing segment
 * back to first, and a vertex's move flag starts a new subpath instead. Vertex groups map each
 * member to a shared set; getVertexGroups and setVertexGroups convert them to list positions so
 * that clones keep the same groups.
 */
package plasma.graphics.vectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import plasma.graphics.utils.FigureUtils;

public class BLineFigure extends AbstractFigure {

    // linked list with 2 links
    public Vertex first;
    public Vertex last;
    public boolean loop;

    private Path path;

    // Vertex group collection
    private Map<Vertex, Set<Vertex>> vertexGroups = new HashMap<Vertex, Set<Vertex>>();


    /**
     * An inner, non-static class, so convertTo can read the figure's first, last and loop.
     */
    public class Vertex {
        public static final int POINT = 0;
        public static final int SMOOTH = 1;
        public static final int CORNER = 2;
        /**
         * Handle offsets shorter than this, or sums smaller than this, are treated as zero when
         * resetType classifies a vertex.
         */
        private static final float vertexTypeDeltaConst = 0.001f;

        public float x;
        public float y;
        public float cdx;
        public float cdy;
        public float c2dx;
        public float c2dy;

        public int type;

        public boolean move;

        public Vertex prev;
        public Vertex next;

        private Vertex(float x, float y) {
            this.x = x;
            this.y = y;
            type = POINT;
        }

        private Vertex(float x, float y, float cdx, float cdy) {
            this.x = x;
            this.y = y;
            this.cdx = cdx;
            this.cdy = cdy;
            this.c2dx = -cdx;
            this.c2dy = -cdy;
            type = SMOOTH;
        }

        private Vertex(float x, float y, float cdx, float cdy, float cdx2, float cdy2) {
            this.x = x;
            this.y = y;
            this.cdx = cdx;
            this.cdy = cdy;
            this.c2dx = cdx2;
            this.c2dy = cdy2;
            type = CORNER;
        }

        /**
         * A vertex with both handles near zero becomes POINT, one with opposite handles becomes
         * SMOOTH, and any other becomes CORNER. For example, handles (2,0) and (-2,0) give SMOOTH,
         * while (2,0) and (0,2) give CORNER.
         */
        public void resetType(){
            type = CORNER;
            float rlen1 = PointF.length(cdx, cdy);
            float rlen2 = PointF.length(c2dx, c2dy);
            if(rlen1<vertexTypeDeltaConst && rlen2<vertexTypeDeltaConst){
                type = POINT;
            }else if(Math.abs(c2dx+cdx)<vertexTypeDeltaConst && Math.abs(c2dy+cdy)<vertexTypeDeltaConst){
                type = SMOOTH;
            }
        }
        public void convertTo(int vertexType){
            if(vertexType==POINT){
                type = vertexType;
                cdx = 0;
                cdy = 0;
                c2dx = 0;
                c2dy = 0;
            }else{
                // A POINT vertex gains handles a quarter of the vector from its previous to its
                // next neighbor, wrapping around when loop is set and using itself at open ends.
                // For example, prev (0,0) and next (8,4) give cd (2,1) and c2 (-2,-1). Non-POINT
                // vertices keep their handles and only change type.
                if(type==POINT){
                    Vertex pV = prev;
                    if(pV==null && loop)
                        pV = last;
                    if(pV==null)
                        pV = this;

                    Vertex nV = next;
                    if(nV==null && loop)
                        nV = first;
                    if(nV==null)
                        nV = this;

                    this.cdx = (nV.x-pV.x)/4f;
                    this.cdy = (nV.y-pV.y)/4f;
                    this.c2dx = -this.cdx;
                    this.c2dy = -this.cdy;
                }
                type = vertexType;
            }
        }

        /**
         * The six-argument constructor makes the copy a CORNER, and move is left false.
         */
        public Vertex coordCopy(){  // copy without type
            return new Vertex(x, y, cdx, cdy, c2dx, c2dy);
        }

        @Override
        public String toString() {
            return "Vertex [x=" + x + ", y=" + y + ", cdx=" + cdx + ", c2dx="
                    + c2dx + ", cdy=" + cdy + ", c2dy=" + c2dy + ", move=" + move
                    + "]";
        }
    }

    public BLineFigure() {
        // nothing to do
    }

    /**
     * True when the figure has fewer than two vertices, which is too few to form a segment.
     */
    public boolean isEmpty(){
        return first==null || first.next==null;
    }

    public Vertex addVertexAfter(Vertex position, Vertex v) {
        // A null position inserts at the head of the list.
        if (position==null) {
            if (first!=null) {
                first.prev = v;
                v.next = first;
            } else {
                last = v;
            }
            first = v;
        } else {
            if (position.next!=null) {
                position.next.prev = v;
                v.next = position.next;
            } else {
                last = v;
            }
            position.next = v;
            v.prev = position;
        }
        return v;
    }

    public Vertex addVertexAfter(Vertex position, float x, float y) {
        return addVertexAfter(position, new Vertex(x, y));
    }

    public Vertex addVertexAfter(Vertex position, float x, float y, float cdx, float cdy) {
        return addVertexAfter(position, new Vertex(x, y, cdx, cdy));
    }

    public Vertex addVertexAfter(Vertex position, float x, float y, float cdx, float cdy, float cdx2, float cdy2) {
        return addVertexAfter(position, new Vertex(x, y, cdx, cdy, cdx2, cdy2));
    }


    /**
     * The segment uses v's outgoing handle and nv's incoming handle. A move vertex only starts a
     * new subpath, with no segment leading to it.
     */
    private void appendPath(Path p, Vertex v, Vertex nv) {
        if (nv.move) {
            p.moveTo(nv.x, nv.y);
        } else {
            float c1x = v.x + v.cdx;
            float c1y = v.y + v.cdy;
            float c2x = nv.x + nv.c2dx;
            float c2y = nv.y + nv.c2dy;
            p.cubicTo(c1x, c1y, c2x, c2y, nv.x, nv.y);
        }
    }

    public Path getPath() {
        if(path==null) path = new Path();
        // An empty cached path is treated as needing a rebuild. For a figure with fewer than two
        // vertices it stays empty and the check repeats on every call.
        if (path.isEmpty()) {
            if (isEmpty())
                return path;
            path.moveTo(first.x, first.y);
            Vertex v = first;
            while (v.next != null) {
                Vertex nv = v.next;
                appendPath(path, v, nv);
                v = nv;
            }
            // Closes the loop with a curve from last back to first, using the same handle rule as
            // the other segments.
            if (loop) {
                Vertex nv = first;
                appendPath(path, v, nv);
            }
        }

        return path;
    }
    /**
     * Must follow any vertex edit, otherwise getPath keeps returning the old geometry.
     */
    public void invalidatePath(){
        getPath().reset();
    }

    public int vertexCount() {
        int count = 0;
        Vertex v = first;
        if (v != null) {
            count++;
            while (v.next != null) {
                v = v.next;
                count++;
            }
        }
        return count;
    }

    /**
     * Relinks the neighbors only. The path cache and vertex groups are left unchanged, and
     * position keeps its own prev and next links.
     */
    public void removeVertex(Vertex position) {
        if (position!=null) {
            Vertex vp = position.prev;
            Vertex vn = position.next;
            if (vp!=null) {
                vp.next = vn;
            } else {
                first = vn;
            }
            if (vn!=null) {
                vn.prev = vp;
            } else {
                last = vp;
            }
        }
    }

    /**
     * next() returns null once the list is exhausted, and remove() unlinks the vertex last
     * returned.
     */
    public Iterator<Vertex> getVertexes() {
        return new Iterator<BLineFigure.Vertex>() {
            Vertex current = first;
            // element last handed out by next(), the one remove() applies to
            Vertex lastReturned;
            @Override
            public void remove() {
                removeVertex(lastReturned);
                lastReturned = null;
            }

            @Override
            public Vertex next() {
                Vertex result = current;
                if (current != null) current = current.next;
                lastReturned = result;
                return result;
            }

            @Override
            public boolean hasNext() {
                return current != null;
            }
        };
    }

    /**
     * The copy becomes a CORNER regardless of the original's type, but move is kept.
     */
    public Vertex cloneVertex(Vertex orig) {
        Vertex clone = new Vertex(orig.x, orig.y, orig.cdx, orig.cdy, orig.c2dx, orig.c2dy);
        clone.move = orig.move;
        return clone;
    }

    @Override
    protected boolean intersectsUntransformed(float x, float y, Paint.Style fillStyle) {
        return FigureUtils.intersectsPath(x, y, fillStyle, tmpMatrix, paint, getPath(), strokeWidthPx);
    }

    /**
     * Rebuilds the list in order, copying type and move. Groups are copied by position because the
     * new Vertex objects differ from the old ones.
     */
    @Override
    public BLineFigure clone() {
        BLineFigure newF = new BLineFigure();
        copyMainParams(newF);
        Vertex newV = null;
        Vertex v = first;
        while (v!=null) {
            newV = newF.addVertexAfter(newV, v.x, v.y, v.cdx, v.cdy, v.c2dx, v.c2dy);
            newV.move = v.move;
            newV.type = v.type;
            v  = v.next;
        }
        newF.loop = this.loop;
        newF.setVertexGroups(this.getVertexGroups());
        return newF;
    }

    /**
     * Each group set appears once per member in values(), but equal index sets collapse in the
     * HashSet. For example, a group of the vertices at positions 0 and 2 yields {{0,2}} once.
     */
    public Set<Set<Integer>> getVertexGroups() {
        Set<Set<Integer>> idxGroups = new HashSet<Set<Integer>>();
        for(Set<Vertex> vGroup : vertexGroups.values()){
            Vertex v  = first;
            Set<Integer> idxGroup = new HashSet<Integer>();
            int idx = 0;
            while(v!=null){
                if(vGroup.contains(v)){
                    idxGroup.add(idx);
                }
                v = v.next;
                idx++;
            }
            idxGroups.add(idxGroup);
        }
        return idxGroups;
    }

    /**
     * Positions beyond the end of the list are ignored, and a group's members all share one new
     * set.
     */
    public void setVertexGroups(Set<Set<Integer>> idxGroups) {
        vertexGroups.clear();
        for(Set<Integer> idxGroup : idxGroups){
            Vertex v  = first;
            Set<Vertex> vGroup = new HashSet<Vertex>();
            int idx = 0;
            while(v!=null){
                if(idxGroup.contains(idx)){
                    vGroup.add(v);
                    vertexGroups.put(v, vGroup);
                }
                v = v.next;
                idx++;
            }
        }
    }

    /**
     * Scans column by column and returns true at the first pixel whose value is non-zero.
     */
    private boolean isPointInBitmap(Bitmap bm){
        boolean result = false;
        for(int ix=0; ix<bm.getWidth(); ix++){
            for(int iy=0; iy<bm.getHeight(); iy++){
                int testColor = bm.getPixel(ix, iy);
                if(testColor!=0){
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }

    @Override
    protected void drawUntransformed(Canvas canvas) {
        if(first==null||first.next==null)
            return;

        // Draw fill:
        prepareFillPaint();
        canvas.drawPath(getPath(), paint);

        // Draw stroke:
        prepareStrokePaint();
        canvas.drawPath(getPath(), paint);
    }

    /**
     * Returns the vertex's zero-based index by identity, or -1 if it is not in the list.
     */
    public int getVertexPosition(Vertex vertex){
        int count = 0;
        Vertex v = first;
        if (v != null) {
            if(v==vertex)
                return count;
            count++;
            while (v.next != null) {
                v = v.next;
                if(v==vertex)
                    return count;
                count++;
            }
        }
        return -1;
    }

    /**
     * Returns null when pos is negative or past the end.
     */
    public Vertex getVertexByPosition(int pos){
        int count = 0;
        Vertex v = first;
        if (v != null) {
          if(count==pos)
            return v;
          count++;
          while (v.next != null) {
            v = v.next;
            if(count==pos)
              return v;
            count++;
          }
        }
        return null;
    }

    @Override
    public void calculateBoundsUntransformed() {
        // These bounds are in local coordinates, and calculateBounds then maps them through the
        // transform.
        getPath().computeBounds(bounds, false);
    }

    /**
     * POINT vertices receive handles from their neighbors, while CORNER vertices are only retyped
     * and keep their current handles.
     */
    public void makeSmooth() {
        Vertex v = first;
        while (v!=null) {
            v.convertTo(Vertex.SMOOTH);
            v = v.next;
        }
    }

    public void resetVertexTypes(){
        Vertex v = first;
        while (v!=null) {
            v.resetType();
            v = v.next;
        }
    }

    public boolean isVertexGroupMember(Vertex candidate) {
        return vertexGroups.containsKey(candidate);
    }

    public Set<Vertex> getVertexGroup(Vertex member) {
        return vertexGroups.get(member);
    }

    /**
     * Two different existing groups are merged into member1's group and every moved member is
     * remapped. Otherwise the existing group, or a new one, takes both members. For example,
     * grouping A with C when A is in {A,B} gives {A,B,C}.
     */
    public void groupVertexes(Vertex member1, Vertex member2) {
        Set<Vertex> group1 = vertexGroups.get(member1);
        Set<Vertex> group2 = vertexGroups.get(member2);
        if(group1!=null && group2!=null && group1!=group2){
            for(Vertex v : group2){
                group1.add(v);
                vertexGroups.put(v, group1);
            }
        }else{
            Set<Vertex> group = group1;
            if(group==null)
                group = group2;
            if(group==null)
                group = new HashSet<Vertex>();

            group.add(member1);
            group.add(member2);
            vertexGroups.put(member1, group);
            vertexGroups.put(member2, group);
        }
    }

    /**
     * A group left with a single member is dissolved, so no vertex stays grouped on its own.
     */
    public void removeFromGroup(Vertex member) {
        Set<Vertex> group = vertexGroups.get(member);
        if(group!=null){
            group.remove(member);
            vertexGroups.remove(member);
            if(group.size()==1){
                Vertex lastMember = group.iterator().next();
                vertexGroups.remove(lastMember);
                group.clear();
            }
        }
    }
}
