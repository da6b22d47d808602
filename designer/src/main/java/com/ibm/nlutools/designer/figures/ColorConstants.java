package com.ibm.nlutools.designer.figures;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of the designer's figures in addition to the draw2d ones.
 */
public interface ColorConstants extends org.eclipse.draw2d.ColorConstants {

	/** Border of a node that is not selected or is the primary selection. */
	Color logicPrimarySelectedColor = new Color(null, 0, 0, 0);

	/** Border of a node that is selected together with others. */
	Color logicSecondarySelectedColor = new Color(null, 0, 0, 255);
}
