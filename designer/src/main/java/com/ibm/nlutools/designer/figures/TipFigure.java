package com.ibm.nlutools.designer.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A tooltip label with a pale yellow background. Images are not set on the label itself. Each
 * image is wrapped in a child TipFigure, and that child's constructor skips the colour and opacity
 * setup.
 */
public class TipFigure extends Label {
	private static Color innerColor = new Color(null, 255, 255, 204);
	private Color borderColor = ColorConstants.black;

	public TipFigure() {
		super();
		setOpaque(true);
		setBackgroundColor(innerColor);
		setForegroundColor(borderColor);
	}
	
	public void setImage(Image img) {
		// A null image adds nothing.
		if (img == null)
			return;

		IFigure f = new TipFigure(img);
		add(f);
	}
	
	public TipFigure(Image i) {
		super();
		setIcon(i);
	}
	
}
