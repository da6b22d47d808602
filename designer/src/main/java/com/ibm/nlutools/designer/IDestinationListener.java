package com.ibm.nlutools.designer;

import java.util.Vector;

/**
 * Listener for changes to the list of destinations
 */
public interface IDestinationListener {
	/**
	 * Receives the whole current destination list, not the change. DestinationView uses it
	 * directly as viewer input.
	 */
	void destinationsChanged( Vector destinations );
}
