package com.ibm.nlutools.designer.figures;

import com.ibm.nlutools.designer.edit.EditableEditPart;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

/*
 * Mouse listener that launches the audio of an edit part when its audio icon is pressed.
 */
public class AudioListener implements MouseListener {
	private EditableEditPart mEditPart;

/**
 * Keeps the edit part it was built for; every press on the figure goes to that one part.
 */
AudioListener(EditableEditPart ep) {
	mEditPart = ep;
}
public void mouseDoubleClicked(MouseEvent me) { ; }

/**
 * Only the press is handled; the clicked point goes along so the part can tell whether the audio
 * icon was hit.
 */
public void mousePressed(MouseEvent me) {
	// launch audio when clicked
	mEditPart.launchAudio(me.getLocation());
}
public void mouseReleased(MouseEvent me) { ; }
}
