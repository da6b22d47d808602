package com.ibm.nlutools.sentenceeditor;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;

/**
 * A rectangle used as the marquee in the parse tree preview.
 * Its shape is not filled.
 */
class MarqueeFigure extends RectangleFigure {
    final private ParseTreePreferencesPage owner;
	MarqueeFigure(ParseTreePreferencesPage owner) {
        super();
        this.owner = owner;
    }

	/**
	 * Left empty so only the outline is painted and the preview behind the marquee stays visible.
	 */
	protected void fillShape(Graphics graphics) {
	}

}
