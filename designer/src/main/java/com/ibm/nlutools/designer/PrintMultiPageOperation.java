/*
 * Prints a viewer's figure as a grid of page-sized tiles, going left to right along each row and
 * then down to the next row. run first asks the user to confirm, showing the page count from
 * getNumofPages and the printer name. printPages then paints the whole figure once per page, each
 * time shifted so that a different tile lands on the paper.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PrinterGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PrintMultiPageOperation extends PrintGraphicalViewerOperation {
	 
	/**
	 * Printer DPI over screen DPI. Both are ints, so the quotient is a whole number before it is
	 * widened: 600 and 96 give 6.
	 */
	private double scale;
	 
	public PrintMultiPageOperation(Printer printer, GraphicalViewer viewer) {
		super(printer, viewer);
		this.scale = printer.getDPI().x / Display.getDefault().getDPI().x;
	}

	
	/** @see org.eclipse.draw2d.PrintOperation#printPages() */
	protected void printPages() {
		 
		int pageno = 0;

		IFigure source = getPrintSource();
	
		Point p = source.getBounds().getLocation();
		
		// Columns after the first: a 1000-wide figure at 400 per page (region 2400, scale 6) needs
		// ceil(2.5) = 3 columns, which leaves 2.
		int cols_left = (int)Math.ceil(getPrintSource().getBounds().getSize().width
				/ ((double)getPrintRegion().width/scale)) - 1;
		int rows_left = (int)(getPrintSource().getBounds().getSize().height
				/ ((double)getPrintRegion().height/scale));

		PrinterGraphics g = getFreshPrinterGraphics();
		g.setForegroundColor(source.getForegroundColor());
		g.setBackgroundColor(source.getBackgroundColor());
		g.setFont(source.getFont());

		while (pageno < getNumofPages()) {
			// Saving and restoring the state for each page keeps the scale and translation from
			// piling up.
			g.pushState();

			getPrinter().startPage();
			g.scale(scale);
			// Moving the origin by the tile's corner puts that tile on the page, and the clip
			// keeps painting inside the figure.
			g.translate(-p.x, -p.y);
			g.clipRect(source.getBounds());
			source.paint(g);
			getPrinter().endPage();

			g.restoreState();
			
			// move to the next column, or to the start of the next row
			if(cols_left > 0){
				--cols_left;
				p.x += (int)(getPrintRegion().width/scale);
			}else if(rows_left > 0){
				--rows_left;
				p.y += (int)(getPrintRegion().height/scale);
				p.x = source.getBounds().getLocation().x;
				cols_left = (int)Math.ceil(getPrintSource().getBounds().getSize().width
					/ ((double)getPrintRegion().width/scale)) - 1;
			}
			pageno++;
		}

	}

	public void run(String jobName) {
		// Printing starts only on a yes answer.
		if(MessageDialog.openQuestion(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				CallFlowResourceHandler.getString("PrintMultiPageOperation.Title"), //$NON-NLS-1$
                CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg1") //$NON-NLS-1$
                + getNumofPages() + " " //$NON-NLS-1$
                + CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg2") //$NON-NLS-1$
                + getPrinter().getPrinterData().name
                + CallFlowResourceHandler.getString("PrintMultiPageOperation.Msg3")))//$NON-NLS-1$
 		{
  		super.run(jobName);   		
		}
	}
	
	
 
	private int getNumofPages(){
		double pages_x = getPrintSource().getBounds().getSize().width
			/ ((double)getPrintRegion().width/scale);
		double pages_y = getPrintSource().getBounds().getSize().height
			/ ((double)getPrintRegion().height/scale);

		// Rounds up, so 2.5 becomes 3 while 2.0 stays 2.
		int pages_x_int = (pages_x > (int)pages_x) ? (int)pages_x +1 : (int)pages_x; 
		int pages_y_int = (pages_y > (int)pages_y) ? (int)pages_y +1 : (int)pages_y;
 
		return pages_x_int * pages_y_int;
	}
}
