package com.ibm.nlutools.designer;

import com.ibm.voicetools.audio.AudioCapture;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog that records into and plays back one sound file, acting as its own button selection
 * listener and as the audio event listener for both the capture and playback objects.
 */
public class AudioEditDialog extends ToolsBasicDialog implements AudioEventListener {
	String file;
	String text;
	AudioPlayback playback;
	AudioCapture capture;
	Button buttonRecord;
	Button buttonPlay;
	Button buttonStop;
	/**
	 * The three flags track state: recording and playing never both stay true, because each start
	 * path calls stop() first; paused only has meaning while playing is true.
	 */
	boolean recording = false;
	boolean playing = false;
	boolean paused = false;
	boolean enablePlayButton = false;
	/**
	 * Command ids stored as each button's data by createPushButton and read back in widgetSelected
	 * to dispatch the click.
	 */
	static final int RECORD = 1;
	static final int PLAY = 2;
	static final int STOP = 3;
	/**
	 * Images are static and created once when the class loads, so every dialog instance shares
	 * them.
	 */
	static Image imageMenu = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/spkr.gif").createImage();
	static Image imageRecord = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/record.gif").createImage();
	static Image imageRecording = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/recording.gif").createImage();
	static Image imagePlay = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/play.gif").createImage();
	static Image imagePause = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/pause.gif").createImage();
	static Image imageStop = ImageDescriptor.createFromFile(AudioEditDialog.class, "icons/stop.gif").createImage();
/**
 * Creates a dialog to record and play back the given sound file.
 * @param parentShell Shell
 * @param title String
 */
public AudioEditDialog(Shell parentShell, String title, String soundFile,String soundText, boolean initialState) {
	super(parentShell,title,imageMenu);
	file=soundFile;
	text=soundText;
	enablePlayButton=initialState;
	// Playback and capture are both pointed at the same file, so a new recording replaces what
	// Play will play next.
	playback= new AudioPlayback(this);
	playback.setTargetFile(file);
	capture= new AudioCapture(this);
	capture.setTargetFile(file);
}
public boolean close() {
	// Stopping first ends any recording or playback still running before the shell is disposed.
	stop();
	return super.close();
}
/**
 * Create the dialog contents
 */
protected Control createContents(Composite parent) {
	Control c=super.createContents(parent);
	// This test compares a string literal with null, so it is always true and the help listener is
	// always added.
	if ("com.ibm.voicetools.callflow.doc.audio_rec"!=null)
	dialogArea.addHelpListener(new HelpListener() {
		public void helpRequested(HelpEvent e) {
		String helpId="com.ibm.voicetools.callflow.doc.audio_rec";
		WorkbenchHelp.displayHelp(helpId);
		}
	});
	return c;
}
/**
 * The ToolsBasicDialog implementation of this Dialog framework 
 * method adds standard ok and cancel buttons using the given button bar
 * composite as the parent. This is called from the base class but
 * is irrelevant to this dialog, so it is overridden to do-nothing.
 */
protected Control createButtonBar(Composite buttonBar) {
	// Returning the composite without adding buttons leaves the dialog with no OK or Cancel
	// buttons.
	return buttonBar;
}
/**
 * Method to create the grid of text field contents for this dialog.
 * @param parent :Composite
 */
protected Control createDialogArea(Composite parent) {
	Composite dialog=(Composite)super.createDialogArea(parent);
	//show the text as a wrapping label
	Label labelText = new Label(dialog,SWT.WRAP);
	labelText.setText(text);
	GridData textData=new GridData();
	textData.horizontalAlignment=GridData.FILL;
	textData.grabExcessHorizontalSpace=true;
// The width hint gives the wrapping label a fixed preferred width so long text wraps instead of
// widening the dialog.
textData.widthHint=180;
  labelText.setLayoutData(textData);
	createSpacer(dialog);
	Composite buttonBar=createComposite(dialog, 1,3);
	buttonPlay = createPushButton(buttonBar, PLAY, null, this,1);
	buttonPlay.setImage(imagePlay);
	// Play starts enabled only when the caller says the file already has audio; Stop stays
	// disabled until something is running.
	buttonPlay.setEnabled(enablePlayButton);
	buttonStop = createPushButton(buttonBar, STOP, null,this,1);
	buttonStop.setImage(imageStop);
	buttonStop.setEnabled(false);
	buttonRecord = createPushButton(buttonBar, RECORD, null, this, 1);
	buttonRecord.setImage(imageRecord);
	
	return dialog;
	
}
/**
 * Wraps stop() so it can be run on the display thread.
 */
class StopAudio implements Runnable {
	public StopAudio() {

	}
	public void run() {
		stop();
	}
}
/**
 * Ignored while paused so that a pause is not treated as the end of the file; otherwise stop() is
 * pushed onto the UI thread, because this callback can come from an audio thread and the widgets
 * may only be touched there.
 */
public void onComplete(int errorCode) {
	//called if audio stopped by end of file
	if (!paused) {
		Shell shell=this.getShell();
		// The shell may already be gone if the dialog closed while audio was still finishing.
		if (!shell.isDisposed()) {
			shell.getDisplay().syncExec(new StopAudio());
		}
	}
}
/**
 * Resets the dialog to idle: stops whichever device is active, clears the flags and re-enables
 * Record and Play. Play is enabled even if it started disabled, since a recording may have just
 * created the file.
 */
private void stop() {
	buttonStop.setEnabled(false);
	if (recording) {
		//if we were recording, we're done now
		buttonRecord.setImage(imageRecord);
		recording = false;
		capture.stop();
	}
	if (playing) {
		//if we were playing, or were paused, we're done now
		buttonPlay.setImage(imagePlay);
		playing=false;
		paused=false;
		playback.stop();		
	}
	buttonRecord.setEnabled(true);
	buttonPlay.setEnabled(true);
}
public void updateDuration(double seconds) {
}
public void widgetDefaultSelected(SelectionEvent event) {
	super.widgetDefaultSelected(event);
}
/**
 * Called when a widget (typically a button) is selected.
 */
public void widgetSelected(SelectionEvent event) {

  Widget m=event.widget;
  // Every button created in createDialogArea carries an Integer command id as its data; other
  // widgets fall through to the base class.
  int command=((Integer)m.getData()).intValue();
  if (command==RECORD) {
		if (recording) {
			//if we were recording, we're done now
			stop();
		}
		else {
			if (playing) {
				stop();
			}
			// Play is disabled during recording so the file is not read while it is being written.
			buttonPlay.setEnabled(false);
			//render display as recording
			buttonRecord.setImage(imageRecording);
			recording = true;
			buttonStop.setEnabled(true);
			//start recording
			capture.start();
		}
  }
  else if (command==PLAY) {
		// While playing, the Play button toggles pause, and its icon shows the action the next
		// click will take.
		if (playing) {
			//toggle between paused and playing
			if (paused) {
				//render display as playing
				buttonPlay.setImage(imagePause);
				paused = false;
				//resume playing
				playback.resume(playback.getPlaybackposition());
			}
			else {
				//render display as paused
				buttonPlay.setImage(imagePlay);
				paused = true;
				//pause playing
				playback.pause();
			}
		}
		else {
			if (recording) {
				//stop recording and save the wave
				stop();
			}
			// Record is disabled during playback; Stop or the end of the file enables it again.
			buttonRecord.setEnabled(false);
			//render display as playing
			buttonPlay.setImage(imagePause);
			playing = true;
			paused=false;
			buttonStop.setEnabled(true);
			//start playing
			playback.start();
		}
  }
  else if (command==STOP) {
		stop();
	}
else
  super.widgetSelected(event);
}
}
