/*
 * Shares one SWT color, created once when the interface is loaded.
 */
package com.ibm.nlutools.designer;

import org.eclipse.swt.graphics.Color;

public interface RGBConstants {

	public static final Color gotoBlue = new Color(null, 181, 207, 148);
}
