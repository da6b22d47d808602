package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;

import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;

/**
 * Performs a viewport lookup on an editor.  
 *
 */
public class ViewportGetter {
	private CallRoutingEditor editor;

	public ViewportGetter(CallRoutingEditor editor) {
		this.editor = editor;
	}

	/**
	 * Returns the viewport's offset into the surface.
	 * If the editor provides no viewport, null is returned.
	 */
	public Point getViewPortOffset() {
		// The editor is asked for its Viewport adapter.
		Viewport viewport =
			(Viewport) editor.getAdapter(Viewport.class);
		// If the editor has no viewport, the result is null rather than a zero offset.
		if (viewport != null) {
			// The scroll range values are the offset. For example, scrolling 120 right and 40 down
			// gives (120,40).
			int x = viewport.getHorizontalRangeModel().getValue();
			int y = viewport.getVerticalRangeModel().getValue();
			return new Point(x, y);
		}
		return null;
	}

}
