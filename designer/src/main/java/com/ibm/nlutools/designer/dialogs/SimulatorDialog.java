/*
 * Runs an interactive call-routing simulation inside a resizable JFace dialog. The constructor
 * sends System.out and System.err into FilteredStream objects, which append colored text to the
 * log tab on the UI thread, and then creates the CallRouterSimulator. createDialogArea builds the
 * tabs and input row, starts the simulation and shows the first prompt through processResult. Each
 * submit builds one utterance string, either from typed text or from the direct-control radio
 * buttons and combos, passes it to processUtterance, and calls processResult again. Pressing a
 * button or closing the shell stops the simulation and puts back the saved console streams.
 */
package com.ibm.nlutools.designer.dialogs;

import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.model.CallRouterSimulator;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;
import com.ibm.nlutools.util.NLUToolsUtil;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class SimulatorDialog extends Dialog {

    /**
     * Holds the most recently started playback; the completion listener made in playPromptAudio
     * reads this field to start the next file.
     */
    private AudioPlayback playback = null;

    private Composite container;

    private Text responseText;

    /**
     * Package-private so the static FilteredStream can reach it through its dialog reference; it
     * stays null until createDialogArea runs, so output written before then is dropped.
     */
    StyledText logText;

    private StyledText xmlText;

    private StyledText mainText;

    private CallRouterSimulator sim;

    private Button directButton;

    private Button submitButton;

    private TabItem logTab;

    private TabItem xmlTab;

    private TabItem mainTab;

    /**
     * The original console streams, saved in the constructor and put back in buttonPressed and
     * handleShellCloseEvent.
     */
    private PrintStream oldSystemOut;

    private PrintStream oldSystemErr;

    private PrintStream myOutPrintStream;

    private PrintStream myErrPrintStream;

    /**
     * Made in the constructor for log styling: black on white for standard output, bold red on
     * white for error output.
     */
    private Color black;

    private Color white;

    private Color red;

    /**
     * The grammar filename, used in playPromptAudio as the prefix that each prompt audio file name
     * is joined to with File.separator.
     */
    private String base;

    private Button successRadioButton;

    private Combo successCombo;

    private Button ambiguousRadioButton;

    private Combo ambiguousCombo1;

    private Combo ambiguousCombo2;

    private Button noInputRadioButton;

    private Button noMatchRadioButton;

    private Button helpRadioButton;

    /**
     * Destination objects whose shortname values fill the direct-control combos.
     */
    private Vector destinations;

    /**
     * Exists only while the direct checkbox is selected; updateUI disposes it and sets it to null
     * when the box is cleared.
     */
    private Group directControlGroup;

    /**
     * Turns bytes written through the byte-array overloads into text appended to the log tab with
     * one fixed style; those overloads do not call super, so the wrapped stream gets nothing from
     * them.
     */
    static class FilteredStream extends FilterOutputStream {

        Color fgColor;

        Color bgColor;

        int styleToUse;
        
        /**
         * The nested class is static, so it keeps an explicit reference to reach the dialog's log
         * widget.
         */
        final SimulatorDialog dialog;

        public FilteredStream(SimulatorDialog shell, OutputStream aStream, Color fgColor, Color bgColor, int styleToUse) {
            super(aStream);
            this.dialog = shell;
            this.fgColor = fgColor;
            this.bgColor = bgColor;
            this.styleToUse = styleToUse;
        }

        /**
         * Console writes can come from any thread, but SWT widgets may only be changed on the UI
         * thread, so the append is queued with asyncExec; any Throwable from queuing, such as a
         * disposed display, is ignored.
         */
        private void writeOutput(String str) {
            final String message = str;
            if ((dialog.logText != null)) {
                try {
                Display.getDefault().asyncExec(new Runnable () {
                    public void run() {
                        // The queued runnable can run after the dialog has closed, so it checks
                        // for disposal again before touching the widget.
                        if (dialog.logText.isDisposed())
                            return;
                        // The offset is read before appending so the style range covers only the
                        // new text; with 10 characters already present, appending "abc" styles
                        // offsets 10 to 12.
                        int start = dialog.logText.getText().length();
                        dialog.logText.append(message);
                        StyleRange style1 = new StyleRange(start, message.length(), fgColor, bgColor, styleToUse);
                        dialog.logText.setStyleRange(style1);
                    }
                });
                } catch (Throwable ignored) {}
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.OutputStream#write(byte[])
         */
        public void write(byte[] b) throws IOException {
            // Decodes the bytes with the platform default charset.
            writeOutput(new String(b));
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        public void write(byte[] b, int off, int len) throws IOException {
            writeOutput(new String(b, off, len));
        }
    }

    /**
     * Order matters here: the native library loads first, the streams are redirected next, and the
     * simulator is created last, so anything the simulator prints goes to the log tab once it
     * exists.
     */
    public SimulatorDialog(Shell parentShell, Vector destinations, String grammarFilename) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.destinations = destinations;
        white  = new Color(parentShell.getDisplay(), 255, 255, 255);
        black = new Color(parentShell.getDisplay(), 0, 0, 0);
        red = new Color(parentShell.getDisplay(), 255, 0, 0);
        try {
            // The path is built from the product directory with Windows backslash separators; a
            // load failure is only printed, and it reaches the original stderr because redirection
            // has not happened yet.
            String searchPath = NLUToolsUtil.getProductDirectory() + "\\..\\VoiceToolkit\\engines\\ViaVoice\\bin\\" ;
            System.load(searchPath+"libclasser.dll");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        oldSystemOut = System.out;
        // The ByteArrayOutputStream only satisfies the FilterOutputStream constructor; visible
        // output goes through writeOutput.
        myOutPrintStream = new PrintStream(new FilteredStream(this, new ByteArrayOutputStream(), black, white, SWT.NORMAL));
        System.setOut(myOutPrintStream);

        oldSystemErr = System.err;
        myErrPrintStream = new PrintStream(new FilteredStream(this, new ByteArrayOutputStream(), red, white, SWT.BOLD));
        System.setErr(myErrPrintStream);

        sim = new CallRouterSimulator(grammarFilename);
        base = grammarFilename;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);
        // Three columns: the response label, the text field and the submit button share one row,
        // and the direct checkbox wraps to the next row.
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        container.setLayout(layout);

        Label label = new Label(container, SWT.NONE);
        GridData data = new GridData();
        data.horizontalSpan = 3;
        label.setLayoutData(data);
        label.setText(CallFlowResourceHandler.getString("SimulatorDialog.2"));

        TabFolder tabFolder = new TabFolder(container, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        gd.heightHint = 347;
        gd.widthHint = 614;
        tabFolder.setLayoutData(gd);

        mainTab = new TabItem(tabFolder, SWT.NONE);
        mainTab.setText(CallFlowResourceHandler.getString("SimulatorDialog.3"));
        mainText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        mainTab.setControl(mainText);

        xmlTab = new TabItem(tabFolder, SWT.NONE);
        xmlTab.setText(CallFlowResourceHandler.getString("SimulatorDialog.4"));
        xmlText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        xmlTab.setControl(xmlText);

        logTab = new TabItem(tabFolder, SWT.NONE);
        logTab.setText(CallFlowResourceHandler.getString("SimulatorDialog.5"));
        logText = new StyledText(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        logTab.setControl(logText);

        label = new Label(container, SWT.NONE);
        label.setText(CallFlowResourceHandler.getString("SimulatorDialog.6"));

        responseText = new Text(container, SWT.BORDER);

        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        responseText.setLayoutData(data);

        // Pressing Enter in the response field submits when the submit button is enabled; setting
        // doit to false cancels the traversal, so the dialog's default button is not triggered.
        TraverseListener listener = new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.character == '\r') {
                    if ((submitButton != null) && (submitButton.getEnabled())) {
                        submit();
                    }
                    e.doit = false;
                }
            }
        };

        responseText.addTraverseListener(listener);

        submitButton = new Button(container, SWT.NONE);
        submitButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.7"));
        submitButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                submit();
            }
        });

        directButton = new Button(container, SWT.CHECK);
        directButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.8"));
        directButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateUI();
            }
        });

        // The checkbox starts unselected, so this first call only makes the field editable and
        // resizes the shell.
        updateUI();

        // On failure the submit button is disabled, so no utterances reach a simulation that did
        // not start.
        try {
            sim.startSimulation();
            processResult();
        }
        catch (Exception e) {
            logText.append(CallFlowResourceHandler.getString("SimulatorDialog.9") + e.toString());
            mainText.append(CallFlowResourceHandler.getString("SimulatorDialog.10"));
            submitButton.setEnabled(false);
            e.printStackTrace();
        }

        return container;
    }

    protected Control createButtonBar(Composite parent) {
        Control toReturn = super.createButtonBar(parent);
        // Resizes the shell to its computed preferred size once the button bar exists.
        getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        return toReturn;
    }

    /**
     * Builds the direct-control group when the checkbox is selected and disposes it when cleared,
     * so at most one group exists. Success, no-input, no-match and help share directControlGroup
     * as their parent, so SWT keeps them mutually exclusive. The ambiguous radio sits in
     * internalComp, a different parent, so the shared listener clears the other group by hand.
     */
    final void updateUI() {
        if (directButton.getSelection()) {
            SelectionListener listener = new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    if (e.widget == ambiguousRadioButton) {
                        successRadioButton.setSelection(false);
                        noInputRadioButton.setSelection(false);
                        noMatchRadioButton.setSelection(false);
                        helpRadioButton.setSelection(false);
                    } else {
                        ambiguousRadioButton.setSelection(false);
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }
            };

            // In direct mode the typed text is ignored by submit, so the field is cleared and
            // locked.
            responseText.setEditable(false);
            responseText.setText(""); //$NON-NLS-1$

            directControlGroup = new Group(container, SWT.NONE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 3;
            directControlGroup.setLayoutData(gd);
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            directControlGroup.setLayout(layout);

            successRadioButton = new Button(directControlGroup, SWT.RADIO);
            successRadioButton.setSelection(true);
            successRadioButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.12"));
            successCombo = new Combo(directControlGroup, SWT.READ_ONLY);
            successCombo.setData("newKey", null); //$NON-NLS-1$
            successCombo.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

            Composite internalComp = new Composite(directControlGroup, SWT.NONE);
            GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
            gd1.horizontalSpan = 2;
            internalComp.setLayoutData(gd1);
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 0;
            gridLayout.numColumns = 4;
            gridLayout.marginWidth = 0;
            internalComp.setLayout(gridLayout);
            ambiguousRadioButton = new Button(internalComp, SWT.RADIO);
            ambiguousRadioButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.14"));
            ambiguousCombo1 = new Combo(internalComp, SWT.READ_ONLY);
            Label ambLabel = new Label(internalComp, SWT.NONE);
            ambLabel.setText(CallFlowResourceHandler.getString("SimulatorDialog.15"));
            ambiguousCombo2 = new Combo(internalComp, SWT.READ_ONLY);

            noInputRadioButton = new Button(directControlGroup, SWT.RADIO);
            GridData noInputData = new GridData();
            noInputData.horizontalSpan = 2;
            noInputRadioButton.setLayoutData(noInputData);
            noInputRadioButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.16"));

            noMatchRadioButton = new Button(directControlGroup, SWT.RADIO);
            GridData noMatchData = new GridData();
            noMatchData.horizontalSpan = 2;
            noMatchRadioButton.setLayoutData(noMatchData);
            noMatchRadioButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.17"));

            helpRadioButton = new Button(directControlGroup, SWT.RADIO);
            GridData helpData = new GridData();
            helpData.horizontalSpan = 2;
            helpRadioButton.setLayoutData(helpData);
            helpRadioButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.18"));

            // ambiguousCombo2 skips the first destination, so the two ambiguous combos start on
            // different entries: with A, B and C, combo1 selects A and combo2 selects B.
            for (int i = 0; i < destinations.size(); i++) {
                Destination target = (Destination) destinations.get(i);
                successCombo.add(target.shortname);
                ambiguousCombo1.add(target.shortname);
                if (i != 0)
                    ambiguousCombo2.add(target.shortname);
            }

            // Selection happens only when there are items; with no destinations every combo stays
            // empty, and a success submit sends just ";".
            if (successCombo.getItemCount() > 0)
                successCombo.select(0);

            if (ambiguousCombo1.getItemCount() > 0)
                ambiguousCombo1.select(0);

            if (ambiguousCombo2.getItemCount() > 0)
                ambiguousCombo2.select(0);

            successRadioButton.addSelectionListener(listener);
            ambiguousRadioButton.addSelectionListener(listener);
            noInputRadioButton.addSelectionListener(listener);
            noMatchRadioButton.addSelectionListener(listener);
            helpRadioButton.addSelectionListener(listener);

            // Resizes the shell after adding or removing the group so the layout fits the new
            // controls.
            getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        } else {
            responseText.setEditable(true);
            if (directControlGroup != null) {
                directControlGroup.dispose();
                directControlGroup = null;
            }
            getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        }
    }

    /**
     * Starts the first file at once and lets the listener chain the rest. count starts at 1
     * because index 0 is already playing. With three files, f0 starts, each completion starts f1
     * and then f2, and the completion of f2 starts nothing.
     */
    private void playPromptAudio(final String fBase, final String fAudioFiles[]) {
        if ((fAudioFiles != null) && (fAudioFiles.length >= 1)) {

            // Plays the remaining prompt files one after another
            AudioEventListener playbackListener = new AudioEventListener() {

                private int count = 1;

                public void updateDuration(double dbl) {
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see com.ibm.voicetools.audio.AudioEventListener#onComplete(int)
                 */
                public void onComplete(int arg0) {
                    if (count < fAudioFiles.length) {
                        playback.setTargetFile(fBase + File.separator + fAudioFiles[count++]);
                        playback.start();
                    }
                }
            };

            playback = new AudioPlayback(playbackListener);
            playback.setTargetFile(fBase + File.separator + fAudioFiles[0]);
            playback.start();
        }
    }

    /**
     * Appends the computer's turn to the conversation tab: a "C:" line with the prompt text, an
     * optional line listing the audio files, and a blank line. The prompt XML goes to both the XML
     * and log tabs with a separator. Audio playback then starts, and if the simulator has
     * identified a target, the user is told its name, submission is disabled and the dialog's only
     * button is relabeled.
     */
    private void processResult() {
        StringBuffer cText = new StringBuffer();
        cText.append("C: ");  //$NON-NLS-1$
        cText.append(sim.getPromptText());
        cText.append("\n"); //$NON-NLS-1$

        String audioFiles[] = sim.getPromptAudio();
        if ((audioFiles != null) && (audioFiles.length > 0)) {
            cText.append(CallFlowResourceHandler.getString("SimulatorDialog.21")); //$NON-NLS-1$

            // Joins file names with ", ", so a, b and c become "a, b, c".
            for (int i = 0; i < audioFiles.length; i++) {
                if (i != 0)
                    cText.append(", ");  //$NON-NLS-1$
                cText.append(audioFiles[i]);
            }
            cText.append("\n"); //$NON-NLS-1$
        }

        cText.append("\n"); //$NON-NLS-1$
        int lastCharCount = mainText.getText().length();
        mainText.append(cText.toString());
        xmlText.append(sim.getPromptXML() + "\n\n-------------\n\n"); //$NON-NLS-1$
        logText.append(sim.getPromptXML() + "\n\n-------------\n\n"); //$NON-NLS-1$

        playPromptAudio(base, audioFiles);

        if (sim.isTargetIdentified()) {
            String destination = sim.getTarget();
            MessageDialog.openInformation(getShell(), CallFlowResourceHandler.getString("SimulatorDialog.27"), CallFlowResourceHandler //$NON-NLS-1$
                    .getString("SimulatorDialog.28") + destination); //$NON-NLS-1$
            submitButton.setEnabled(false);
            // The cancel-id button is the only one createButtonsForButtonBar makes, so it is the
            // one relabeled.
            Button okButton = this.getButton(IDialogConstants.CANCEL_ID);
            if (okButton != null)
                okButton.setText(CallFlowResourceHandler.getString("SimulatorDialog.29")); //$NON-NLS-1$
        }

    }

    /**
     * Both the Enter key and the submit button call this, so it returns early when submission has
     * been disabled. The simulator takes one-element arrays; speakRate is passed with its default
     * value of 0.0.
     */
    final void submit() {
        if (!submitButton.isEnabled())
            return;

        String toRecognize[] = new String[1];
        double speakRate[] = new double[1];

        if (!directButton.getSelection()) {
            toRecognize[0] = responseText.getText().trim();
        } else {
            if (successRadioButton.getSelection()) {
                // Direct-mode utterances start with ";" and carry a chosen result instead of
                // speech text. Choosing A and B as ambiguous gives ";AMBIGUOUS=A:100+B:50", with
                // fixed scores of 100 and 50.
                toRecognize[0] = ";" + successCombo.getText();  //$NON-NLS-1$
            } else if (ambiguousRadioButton.getSelection()) {
                toRecognize[0] = ";AMBIGUOUS=" + ambiguousCombo1.getText() + ":" + "100" + "+" //$NON-NLS-1$
                // $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
                        + ambiguousCombo2.getText() + ":" + "50"; //$NON-NLS-1$ //$NON-NLS-2$
            } else if (noInputRadioButton.getSelection()) {
                toRecognize[0] = ";NOINPUT"; //$NON-NLS-1$
            } else if (noMatchRadioButton.getSelection()) {
                toRecognize[0] = ";NOMATCH"; //$NON-NLS-1$
            } else if (helpRadioButton.getSelection()) {
                toRecognize[0] = ";HELP"; //$NON-NLS-1$
            }
        }
        // Echoes the user's turn, typed or direct, before the simulator's reply is appended.
        mainText.append("U: " + toRecognize[0] + "\n\n");  //$NON-NLS-1$  //$NON-NLS-2$
        sim.processUtterance(toRecognize, speakRate);
        processResult();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a cancel-id button is created, so buttonPressed receives only that id from the
        // button bar.
        createButton(parent, IDialogConstants.CANCEL_ID, CallFlowResourceHandler.getString("SimulatorDialog.39"), false); //$NON-NLS-1$
    }

    /**
     * Fixed starting size for the dialog in pixels.
     */
    protected Point getInitialSize() {
        return new Point(805, 561);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(CallFlowResourceHandler.getString("SimulatorDialog.40")); //$NON-NLS-1$
    }

    /**
     * Any button press stops the simulation and restores the saved streams before the dialog
     * closes; closing the window or pressing Escape does the same in handleShellCloseEvent.
     */
    protected void buttonPressed(int buttonId) {
        if (sim != null)
            sim.stopSimulation();

        System.setOut(oldSystemOut);
        System.setErr(oldSystemErr);

        super.buttonPressed(buttonId);
    }

    protected void handleShellCloseEvent() {
        if (sim != null)
            sim.stopSimulation();

        // The streams must be put back before the shell closes; otherwise console output would
        // keep going to a FilteredStream whose log widget has been disposed.
        System.setOut(oldSystemOut);
        System.setErr(oldSystemErr);

        super.handleShellCloseEvent();
    }

}
