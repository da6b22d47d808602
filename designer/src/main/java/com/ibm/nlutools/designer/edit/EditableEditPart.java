package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.EditableFigure;
import com.ibm.nlutools.designer.figures.NodeFigure;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.commands.EditableLabelCommand;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Display;

/**
 * Edit part of the elements the caller hears (statements, prompts, routers and so on). Besides
 * connections and direct editing of the text it plays the element's audio during a simulation:
 * the model announces the audio file (Editable.ID_PLAYON), the part plays it and tells the model
 * when it is done, and the model's end notice (Editable.ID_PLAYOF) moves the simulation on.
 */
public abstract class EditableEditPart extends CallflowContainerEditPart {

	/**
	 * Null until the first direct edit; subclasses build it with their own cell editor type.
	 */
	protected DirectEditManager manager;

	private AudioPlayback playback;

	protected void createEditPolicies() {
		super.createEditPolicies();
		// A subclass may install another policy under this role after this call. GotoEditPart does
		// so, which replaces this one.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new CallflowNodeEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new EditableDirectEditPolicy());
	}

	protected NodeFigure getNodeFigure() {
		return (NodeFigure) getFigure();
	}

	protected EditableFigure getEditableFigure() {
		return (EditableFigure) getFigure();
	}

	protected String mapConnectionAnchorToTerminal(ConnectionAnchor c) {
		return getNodeFigure().getConnectionAnchorName(c);
	}

	/** The area of the audio icon in the figure, or null when it shows none. */
	protected abstract Rectangle getAudioRect();

	public void performDirectEdit() {
		if (manager == null)
			manager = new EditableEditManager(this, TextCellEditor.class, new EditableCellEditorLocator(getEditableFigure()));
		manager.show();
	}

	public void performRequest(Request request) {
		// Both an explicit direct-edit request and an open (double-click) start editing.
		if (RequestConstants.REQ_DIRECT_EDIT.equals(request.getType()) || RequestConstants.REQ_OPEN.equals(request.getType()))
			performDirectEdit();
	}

	/** A press on the audio icon plays the element. */
	public void launchAudio(Point p) {
		Rectangle r = getAudioRect();
		// p must be in the same coordinates as the audio rectangle. A null rectangle means there
		// is no icon, so the press is ignored.
		if (r != null && r.contains(p))
			((Editable) getModel()).play(new Integer(Editable.ID_MODE_SPEECH));
	}

	/** A dropped wave file becomes the element's audio. */
	public void handleDrop(String path) {
		// Any other file leaves the audio unchanged, but the visuals are refreshed either way;
		// path must not be null.
		if (path.endsWith(".wav")) //$NON-NLS-1$
			((Editable) getModel()).setAudio(path);
		refreshVisuals();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// PLAYON carries the audio file path and PLAYOF an Integer passed to getNext; the casts
		// depend on that.
		if (Editable.ID_PLAYON.equals(prop))
			playAudio((String) evt.getNewValue());
		else if (Editable.ID_PLAYOF.equals(prop))
			((Editable) getModel()).getNext((Integer) evt.getNewValue());
		else
			super.propertyChange(evt);
	}

	private void playAudio(String file) {
		final Editable model = (Editable) getModel();
		// Captured here on the UI thread because getCurrent returns null on any other thread, and
		// onComplete needs the display.
		final Display display = Display.getCurrent();
		playback = new AudioPlayback(new AudioEventListener() {
			public void updateDuration(double duration) {
			}

			public void onComplete(int event) {
				// Completion is handed back to the UI thread, so playCompleted and whatever it
				// triggers run there.
				display.asyncExec(new Runnable() {
					public void run() {
						model.playCompleted();
					}
				});
			}
		});
		playback.setTargetFile(file);
		playback.start();
	}

	/**
	 * Sets the text of the element, or for a goto the chosen target (the combo box gives an
	 * index).
	 */
	static class EditableDirectEditPolicy extends DirectEditPolicy {
		protected Command getDirectEditCommand(DirectEditRequest request) {
			Object value = request.getCellEditor().getValue();
			Editable model = (Editable) getHost().getModel();
			// The combo box gives an Integer and the text editor a String; any other value fails
			// the cast.
			if (value instanceof Integer)
				return new EditableLabelCommand(model, (Integer) value);
			return new EditableLabelCommand(model, (String) value);
		}

		/**
		 * Empty, so the figure is not updated while typing and the model changes only on commit.
		 */
		protected void showCurrentEditValue(DirectEditRequest request) {
		}
	}
}
