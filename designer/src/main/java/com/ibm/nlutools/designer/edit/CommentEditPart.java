/*
 * Edit part of a comment note whose text is edited in place. Opening the note, by double click,
 * shows a text cell editor. Once the edit is committed, the edit policy wraps the typed value in a
 * CommentCommand, and the figure's text is reloaded from the model on refresh.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.figures.CommentFigure;
import com.ibm.nlutools.designer.model.Comment;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Edit part of a comment note; its text is edited in place.
 */
public class CommentEditPart extends CallflowEditPart {

	/**
	 * Created on the first direct edit and reused afterwards.
	 */
	private DirectEditManager manager;

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new CallflowNodeEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new DirectEditPolicy() {
			protected Command getDirectEditCommand(DirectEditRequest request) {
				return new CommentCommand((Comment) getHost().getModel(), (String) request.getCellEditor().getValue());
			}

			// Left empty, so the figure does not change while the user types; the text changes
			// only when the command runs.
			protected void showCurrentEditValue(DirectEditRequest request) {
			}
		});
	}

	protected IFigure createFigure() {
		return new CommentFigure();
	}

	protected CommentFigure getCommentFigure() {
		return (CommentFigure) getFigure();
	}

	public void performDirectEdit() {
		if (manager == null) {
			// The locator is given the comment figure that the cell editor will be placed over.
			BehaviorCellEditorLocator locator = new BehaviorCellEditorLocator(getCommentFigure());
			locator.setCommentFigure(getCommentFigure());
			manager = new LabelEditManager(this, TextCellEditor.class, locator);
		}
		manager.show();
	}

	public void performRequest(Request request) {
		// Only the open request starts editing; a plain direct edit request is ignored here.
		if (RequestConstants.REQ_OPEN.equals(request.getType()))
			performDirectEdit();
	}

	protected void refreshVisuals() {
		getCommentFigure().setText(((Comment) getModel()).getLabelContents());
		super.refreshVisuals();
	}

	/** Sets the text of a comment. */
	static class CommentCommand extends Command {
		private Comment comment;
		private String newText;
		private String oldText;

		CommentCommand(Comment comment, String text) {
			this.comment = comment;
			// A null value from the cell editor is stored as an empty string, so the comment never
			// gets null text through this command.
			newText = (text != null) ? text : ""; //$NON-NLS-1$
		}

		public void execute() {
			// The old text is read at execute time, so undo restores the text as it was just
			// before this edit.
			oldText = comment.getLabelContents();
			comment.setLabelContents(newText);
		}

		public void undo() {
			comment.setLabelContents(oldText);
		}
	}
}
