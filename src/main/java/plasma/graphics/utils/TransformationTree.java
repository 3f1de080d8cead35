/*
 * Stores one matrix per node and an ordered child list that mirrors a figure's group nesting, so
 * TransformUtils can save and restore transformations.
 */
package plasma.graphics.utils;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public class TransformationTree {

	private Matrix transformation = new Matrix();
	private List<TransformationTree> children = new ArrayList<TransformationTree>();

	public List<TransformationTree> getChildren() {
		return children;
	}

	public Matrix getTransformation() {
		return transformation;
	}
	
}
