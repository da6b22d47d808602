package com.ibm.nlutools.ide;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Holds one table row for VirtualTable.setRow; null fields, and null entries in the arrays, leave
 * that cell unchanged.
 */
public class RowData {
	
	// Data associated with this row
	public Object data = null;
	
	// Array of strings containing data
	public String[] values;
	
	// Images in each cell
	public Image[] image = null;
	
	// Background color of cell
	public Color bg = null;
	
	// Foreground color of cell
	public Color fg = null;
}
