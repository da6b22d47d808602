package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Where the call starts: its single output leads to the first element of the call flow.
 */
public class Start extends SimpleOutput {

	static final long serialVersionUID = 1;

	/** Version written to the call flow XML; the import takes versions from 500 on. */
	public static final String VERSION = "500"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes and shared by every Start node.
	 */
	private static Image ICON = new Image(null, Start.class.getResourceAsStream("icons/start36.gif")); //$NON-NLS-1$

	/**
	 * Shared by all Start nodes and never reset, so IDs run "0", "1", "2" for the life of the
	 * class.
	 */
	private static int count = 0;

	/**
	 * Transient, so it is 0 again after deserialization and any save run count above 0 is
	 * accepted.
	 */
	transient int runCount = 0;

	public Image getIconImage() {
		return ICON;
	}

	public String getNewID() {
		return Integer.toString(count++);
	}

	public String toString() {
		return CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Start.Label"); //$NON-NLS-1$
	}

	public Object createPropertySource() {
		return new ObjectPropertySource(toString());
	}

	/** The elements connected to the start, each with the elements that follow it. */
	public String parse() {
		StringBuffer sb = new StringBuffer();
		List wires = getSourceConnections();
		for (int i = 0; i < wires.size(); i++) {
			Subpart target = ((Wire) wires.get(i)).getTarget();
			// Wires looping back to the start and targets that are not Editable are skipped.
			if (target != this && target instanceof Editable) {
				String s = ((Editable) target).parse();
				if (s != null)
					sb.append(s);
			}
		}
		return sb.toString();
	}

	/** Validates the elements connected to the start; stops at the first that fails. */
	public boolean Validate() {
		List wires = getSourceConnections();
		for (int i = 0; i < wires.size(); i++) {
			Subpart target = ((Wire) wires.get(i)).getTarget();
			if (target != this && target instanceof Editable && !((Editable) target).Validate())
				return false;
		}
		return true;
	}

	/** Simulates the call from the first element connected to the start. */
	public void playAudio(Integer mode) {
		List wires = getSourceConnections();
		for (int i = 0; i < wires.size(); i++) {
			Subpart target = ((Wire) wires.get(i)).getTarget();
			// Only the first Editable target is played. The simulation then continues from there.
			if (target != this && target instanceof Editable) {
				((Editable) target).play(mode);
				return;
			}
		}
	}

	/**
	 * Writes the start element with a link to the first connected element, followed by that
	 * element and the elements after it.
	 */
	public String persistentSave(int saveRunCount) {
		// Each save pass uses a higher run count. A node reached again in the same pass returns a
		// marker instead of writing itself twice, which also ends cycles.
		if (saveRunCount <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Start", saveRunCount, runCount); //$NON-NLS-1$
		runCount = saveRunCount;

		StringBuffer sb = new StringBuffer();
		sb.append("<").append(CallFlowResourceHandler.getString("StartElement")).append(" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append(CallFlowResourceHandler.getString("VersionAttribute")).append("=\"").append(VERSION).append("\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			.append(CallFlowResourceHandler.getString("LocationAttribute")).append("=\"").append(getLocation().x).append(",").append(getLocation().y).append("\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			.append(CallFlowResourceHandler.getString("SizeAttribute")).append("=\"").append(getSize().width).append(",").append(getSize().height).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		List wires = getSourceConnections();
		Editable next = null;
		Wire wire = null;
		// Stops at the first Editable target, so wire is still the wire leading to next when the
		// loop ends.
		for (int i = 0; next == null && i < wires.size(); i++) {
			wire = (Wire) wires.get(i);
			if (wire.getTarget() != this && wire.getTarget() instanceof Editable)
				next = (Editable) wire.getTarget();
		}
		// With nothing connected, the start element is written with no link.
		if (next != null) {
			sb.append("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(next.getId()).append("\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(CallFlowResourceHandler.getString("WireSourceTerminalAttribute")).append("=\"").append(wire.getSourceTerminal()).append("\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(CallFlowResourceHandler.getString("WireTargetTerminalAttribute")).append("=\"").append(wire.getTargetTerminal()).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		sb.append("</").append(CallFlowResourceHandler.getString("StartElement")).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The next element is written after the closing tag, so elements follow one another
		// instead of nesting.
		if (next != null)
			sb.append(next.persistentSave(runCount));
		return sb.toString();
	}
}
