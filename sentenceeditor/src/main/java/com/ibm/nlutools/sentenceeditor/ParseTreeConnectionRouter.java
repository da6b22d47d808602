package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A utility class to help route a connection in the ParseEditor
 */
public class ParseTreeConnectionRouter extends AbstractRouter {
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#invalidate(org.eclipse.draw2d.Connection)
	 */
	public void invalidate(Connection connection) {
		// Does nothing.  A router must implement this method
	}
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#remove(org.eclipse.draw2d.Connection)
	 */
	public void remove(Connection connection) {
		// Does nothing.  A router must implement this method
	}
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#route(org.eclipse.draw2d.Connection)
	 */
	public void route(Connection conn) {
		// Anchor points come in absolute coordinates and are converted to the connection's own
		// coordinates before use.
		Point ptStart = getStartPoint(conn);
		Point ptEnd = getEndPoint(conn);
		
		conn.translateToRelative(ptStart);
		conn.translateToRelative(ptEnd);
		
		Point ptOrigin = new Point();
		ptOrigin.x = 0;
		ptOrigin.y = 0;
		Vector relpoints = new Vector();
		Point 	nextpoint;
		int		count = 30;
		Point	newEnd = new Point();
		// The end point is taken relative to the start, so the curve is computed with the start at
		// 0,0.
		newEnd.x = ptEnd.x - ptStart.x;
		newEnd.y = ptEnd.y - ptStart.y;
		
		// Curve coefficients chosen so the path runs from the start point to the end point
		double slope1 = 1;
		// With slope1 = 1, the curve below gives y = 0 at x = 0 and y = dy at x = dx. For example,
		// dx = 10 and dy = 50 give slope2 = (50 - 100) / 100 = -0.5.
		double slope2 = ((newEnd.y) - (slope1 * newEnd.x * newEnd.x)) / ((double) newEnd.x * newEnd.x);
		
		for (int i = 0; i < count; i++) {
			nextpoint = new Point();
			
			// The 30 interior points have evenly spaced x values. The straight-line y is replaced
			// by the curve value just below.
			nextpoint.x = (i+1) * newEnd.x / (count + 1);
			nextpoint.y = (i+1) * newEnd.y / (count + 1);
			
			double y = (int)(-1.0 * slope2 * (nextpoint.x - newEnd.x) *
								(nextpoint.x - newEnd.x) - 
							slope1 * (newEnd.x - nextpoint.x) *
								(newEnd.x - nextpoint.x) + newEnd.y);
			nextpoint.y = (int) y;
			
			relpoints.add(nextpoint);
		}
		
		PointList ptList = new PointList();
			
		// The exact start and end are added around the interior points, so the line always meets
		// both anchors.
		ptList.addPoint(ptStart);
		for (int i = 0; i < relpoints.size(); i++) {
			Point p = (Point) relpoints.get(i);
			ptList.addPoint(new Point(p.x + ptStart.x, p.y + ptStart.y));
		}
		ptList.addPoint(ptEnd);
		conn.setPoints(ptList);
	}
	
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#getConstraint(org.eclipse.draw2d.Connection)
	 */
	public Object getConstraint(Connection connection) {
		return null;
	}
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#setConstraint(org.eclipse.draw2d.Connection, java.lang.Object)
	 */
	public void setConstraint(Connection connection, Object constraint) {
		// Does nothing.  A router must implement this method
	}

}
