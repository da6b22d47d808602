package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

public class Processing extends Editable {

    /**
     * Every class that implements Serializable should have this ID
     */
    static final long serialVersionUID = 1;

    public int count = 0;

    /**
     * Value written to the Goto attribute of the link elements.
     */
    protected boolean GotoElementValue = true;

    /**
     * Names of the output terminals
     */
    public static String TERMINALS_OUT[] = { "1", "2" };

    /**
     * Names of the input terminals
     */
    public static String TERMINALS_IN[] = { "A", "B" };

    /**
     * The items of this object (the notes).
     */
    protected Vector items;

    /**
     * The icon for displaying this object
     */
    private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Processing16.gif"));

    /**
     * Last save run in which this object was written; keeps it from being
     * saved twice in the same run.
     */
    transient int runCount = 0;

    /**
     * Selection made by the user in the simulation dialog.
     */
    public String userSelection;

    /**
     * Returns the icon for this object
     */
    public Image getIconImage() {
        return ICON;
    }

    /**
     * @see com.ibm.nlutools.designer.model.Editable#getNewID()
     */
    public String getNewID() {
        return CallRoutingEditor.getIdGenerator().getNewID(this);
    }

    /**
     * Returns this object's name
     */
    public String toString() {
        return CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Processing.Label")
                + " " + idString();
    }

    /**
     * Returns the ID padded on the left to the width of "R00000"
     */
    public String idString() {
        // Pads the ID on the left with the characters of "R00000". For example ID "42" gives
        // "R00042". An ID of six or more characters is returned unchanged.
        String id = new String(getID());
        StringBuffer newid = new StringBuffer("R00000");
        if (newid.length() > id.length()) {
            newid.replace(newid.length() - id.length(), newid.length(), id);
            return newid.toString();
        } else
            return id;
    }

    /**
     * Update - rewiring
     */
    public void update() {
        // Each input terminal is copied to the output terminal at the same index, so "A" goes to
        // "1" and "B" goes to "2". The bound of 2 must match the length of both terminal arrays.
        for (int i = 0; i < 2; i++) {
            setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
        }
    }

    /**
     * Sets the alias unless it is unchanged.
     */
    public void setAlias(String newAlias) {
        // Skipping an unchanged alias avoids calling the base setter. Throws if alias is null.
        if (alias.equals(newAlias))
            return;
        super.setAlias(newAlias);
    }

    /**
     * Used to resize the object based on whether the name exists or not. Also
     * calculates space based on the number of children.
     */
    public void setHeight() {
        // Height is 51 pixels for the items box, plus 15 when a name is shown, plus 18 for each
        // child label. For example, a named object with 2 labels is 51 + 15 + 36 = 102 pixels.
        size.height = 51; // initial size of items box (in pixels)
        if (alias.length() > 0) // for the name
            size.height += 15;
        size.height += getChildren().size() * 18;
        setSize(size);
    }

    /**
     * Common initialisation for the constructors
     */
    private void init() {
        // The items list always holds exactly one entry, the notes, which starts empty. setItems
        // and persistentSave read index 0 and depend on this.
        this.items = new Vector(1);

        // The width must be set before setHeight, because setHeight passes the whole size to
        // setSize.
        this.size.width = 100;
        setHeight();

        for (int i = 0; i < 1; i++) // size of items
            items.add(new String(""));
    }

    /**
     * Default Constructor
     */
    public Processing() {
        init();
        audio = new String("");
    }

    /**
     * Constructor
     */
    public Processing(String name, String id) {
        // The name and id arguments are not stored here. Unlike the default constructor, audio is
        // also left unset.
        init();
    }

    /**
     * Gets the properties of this object and specific ones from
     * ProcessingPropertySource.
     */
    public Object createPropertySource() {
        ProcessingPropertySource propsource = new ProcessingPropertySource(
                Id, getAlias(), text, back,
                items, audio);
        propsource.setName(CallFlowResourceHandler
                .getString("CallRoutingPlugin.Tool.CreationTool.Processing.Label"));
        return propsource;
    }

    /**
     * Use to set property values of this object.
     */
    public void setPropertyValue(Object id, Object value) {
        if (ID_OBJECT.equals(id)) {
            ProcessingPropertySource pps = (ProcessingPropertySource) value;
            // The alias is set through vsetAlias rather than setAlias, so the unchanged-alias
            // check in this class is skipped.
            setText(new String(pps.getText()));
            vsetAlias(new String(pps.getAlias()));
            setId(new String(pps.getId()));
            setBackInt(new Integer(pps.getBackInt().intValue()));
            setItems(pps.getItems());
            setAudio(pps.getAudio());
        }
        super.setPropertyValue(id, value);
    }

    /**
     * Gets the items for this object.
     */
    public Vector getItems() {
        return items;
    }

    /**
     * Sets the items for this object.
     */
    public void setItems(Vector changes) {
        // Only index 0 is compared and copied. The changes vector must hold at least one String. A
        // property change fires only when the notes actually differ.
        for (int i = 0; i < 1; i++) {
            if (!items.get(i).equals(changes.get(i))) {
                items.set(i, new String((String) changes.get(i)));
                firePropertyChange(ProcessingPropertySource.items[i], null,
                        changes.get(i));
            }
        }
    }

    /**
     * Determines whether or not this object has a parent
     */
    public boolean isRoot() {
        List targetConnections = getTargetConnections();

        // A processing object with no incoming wires counts as a root.
        if (targetConnections.size() == 0)
            return true;
        else
            return false;
    }

    /**
     * This method is used to determine if audio should be generated for the
     * prompt.
     */
    protected boolean generateAudio() {
        return false;
    }

    /**
     * This method returns the audio path, resolved next to the file being
     * edited.
     */
    public IPath getAudioPath(int type) {
        // Resolves the audio path against the folder that holds the edited file. For example, with
        // file /proj/flows/a.cfl and audio "x.wav", the result is /proj/flows/x.wav. Fails with a
        // ClassCastException unless the current editor input is file based.
        return ((IFileEditorInput) CallRoutingEditor.getCurrentEditor()
                .getEditorInput()).getFile().getFullPath().removeFileExtension()
                .removeLastSegments(1).append(audio);
    }

    /**
     * Plays this object in the simulation.
     * 
     * @param playMode
     *            the selected play mode.
     */
    public void play(Integer playMode) {
        this.playMode = playMode;

        playNext(playMode);
    }

    /**
     * Checks to see if this object is valid before a "run" is performed on the
     * call flow.
     */
    public boolean Validate() {
        if (!super.Validate())
            return false;

        List targetConnections = getTargetConnections();

        // An object reached from a Disconnect must have no outgoing wires. The first such case
        // shows a dialog and fails validation.
        for (int i = 0; i < targetConnections.size(); i++)
            if (((Wire) targetConnections.get(i)).getSource() instanceof Disconnect) {
                if (getSourceConnections().size() > 0) {
                    String message = new String(CallFlowResourceHandler
                            .getString("Processing.Error1")
                            + getId()
                            + CallFlowResourceHandler.getString("Processing.Error2"));
                    ValidationDialog vDialog = new ValidationDialog(
                            CallRoutingEditor.getCurrentEditor()
                                    .getEditorSite().getShell(),
                            CallFlowResourceHandler
                                    .getString("ValidateAction.ValidateResultsTitle"));
                    vDialog.showMessage(message);
                    return false;
                }
            }

        return true;
    }

    /**
     * Used internally when an object is coppied to stay within the editor. This
     * will convert this object to the coppied one.
     */
    public void clone(Editable cloned) {

        Processing sCloned = (Processing) cloned;
        // Only the width is taken from the copied object, because the height follows from the
        // alias and labels.
        Dimension clnSize = getSize();
        clnSize.width = cloned.getSize().width;
        setSize(clnSize);

        setText(sCloned.getText());
        setAudio(sCloned.getAudio());
        // Passing the other object's items vector is fine, because setItems copies the String at
        // index 0 rather than keeping the vector.
        setItems(sCloned.items);

        // clone the labels
        List labels = cloned.getChildren();
        // Labels are added back through the edit policy command so that each one becomes a new
        // child of this object. It does not share the copied label.
        for (int i = 0; i < labels.size(); i++) {
            CallflowLabel l = (CallflowLabel) labels.get(i);
            PromptEditPolicy.AddChildCommand paste = new PromptEditPolicy.AddChildCommand();
            paste.setContents(l.getLabelContents());
            paste.setParent(this);
            paste.execute();
        }
    }

    /**
     * Creates the XML statement element for this object, followed by the
     * elements of the objects it leads to. <br>
     * Input parameter runCount keeps an object from being saved twice in the
     * same run.
     */
    public String persistentSave(int runCount) {
        // A run number at or below the last one saved means this object was already written in
        // this run, so only a marker is returned. This also stops cycles in the flow from
        // recursing forever.
        if (runCount <= this.runCount)
            return CallFlowResourceHandler.persistentSaveCalledBefore(
                    "Statement", runCount, this.runCount);
        else
            this.runCount = runCount;

        // create attributes for the xml object tag
        StringBuffer ret = new StringBuffer();

        String alias = "";
        if (this.getAlias().length() != 0) {
            alias = CallFlowResourceHandler.getString("AliasAttribute")
                    + "=\"" +
                            ConversionStringReplacement
                                    .utteranceStringReplacement(this.getAlias())
                    + "\" ";
        }
        String back = "";
        if (this.getBack().length() != 0) {
            // The back ID is resolved through the ID generator, so it must refer to a known
            // object. Otherwise e is null and the save throws.
            Editable e = (Editable) CallRoutingEditor.getIdGenerator().get(this.getBack());
            back = CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + e.Id + "\" ";
        }

        // write the information to the xml file
        ret.append("<" +
                CallFlowResourceHandler.getString("StatementElement") +
                " " +
                CallFlowResourceHandler.getString("IdAttribute") + "=\""
                + this.getId() + "\" " + alias + back
                + " " +
                        CallFlowResourceHandler
                                .getString("DescriptionAttribute") +
                        "=\"" +
                        ConversionStringReplacement
                                .utteranceStringReplacement(this.getText())
                + "\" " +
                        CallFlowResourceHandler.getString("TypeAttribute")
                + "=\"" + "Processing" + "\" " +
                        CallFlowResourceHandler.getString("LocationAttribute")
                + "=\"" + this.getLocation().x + ","
                + this.getLocation().y + "\" " +
                        CallFlowResourceHandler.getString("SizeAttribute")
                + "=\"" + this.getSize().width + ","
                + this.getSize().height + "\"" + " >");

        // Notes are written only when they are non-empty after string replacement.
        String notes = (String) getItems().get(0);
        notes = ConversionStringReplacement.utteranceStringReplacement(notes);
        if (notes.length() > 0) {
            ret
                    .append("<" +
                            CallFlowResourceHandler.getString("NotesElement")
                            + " " +
                                    CallFlowResourceHandler
                                            .getString("ValueAttribute")
                            + "=\"" +
                                    CallFlowResourceHandler
                                            .getString("Processing.Note")
                            + notes + "\"/>");
        }

        String audios = this.getAudio();
        audios = ConversionStringReplacement.utteranceStringReplacement(audios);
        if (audios.length() > 0) {
            ret
                    .append("<" +
                            CallFlowResourceHandler
                                    .getString("ProcessingElement") + " "
                            + CallFlowResourceHandler
                                            .getString("ValueAttribute")
                            + "=\"" +
                                    CallFlowResourceHandler
                                            .getString("Processing.Instructions")
                            + audios + "\"/>");
        }

        // Persistent save for the base class, in the same run
        super.persistentSave(this.runCount);

        // Write the link element for the first object this one leads to
        List sources = getSourceConnections();

        // Only the first outgoing wire to another Editable or a Goto becomes a link element.
        // Self-loops are skipped, and the break ignores any later wires.
        for (int i = 0; i < sources.size(); i++) {
            Wire wire = (Wire) sources.get(i);
            Subpart target = wire.getTarget();
            if (target != this)
                if (target instanceof Goto) {
                    Goto g = (Goto) target;

                    ret.append("<" +
                            CallFlowResourceHandler.getString("LinkElement")
                            + " " +
                                    CallFlowResourceHandler
                                            .getString("NextAttribute")
                            + "=\""
                            + ConversionStringReplacement
                                            .utteranceStringReplacement(g
                                                    .persistentSaveGetLabel())
                            + "\" " +
                                    CallFlowResourceHandler
                                            .getString("GotoElement") +
                                    "=\"" + this.GotoElementValue +
                                    "\" " +
                                    CallFlowResourceHandler
                                            .getString("WireSourceTerminalAttribute")
                            + "=\"" + wire.sourceTerminal +
                                    "\" " +
                                    CallFlowResourceHandler
                                            .getString("WireTargetTerminalAttribute")
                            + "=\"" + wire.targetTerminal +
                                    "\" " +
                                    CallFlowResourceHandler
                                            .getString("GotoAttribute")
                            + "=\"" + g.getId() + "\" />");
                    break;
                } else if (target instanceof Editable) {
                    Editable ed = (Editable) wire.getTarget();
                    ret.append("<" +
                            CallFlowResourceHandler.getString("LinkElement")
                            + " " +
                                    CallFlowResourceHandler
                                            .getString("NextAttribute")
                            + "=\"" + ed.getId() + "\" "
                            + CallFlowResourceHandler
                                            .getString("GotoElement") +
                                    "=\"" + this.GotoElementValue +
                                    "\" " +
                                    CallFlowResourceHandler
                                            .getString("WireSourceTerminalAttribute")
                            + "=\"" + wire.sourceTerminal +
                                    "\" " +
                                    CallFlowResourceHandler
                                            .getString("WireTargetTerminalAttribute")
                            + "=\"" + wire.targetTerminal +
                                    "\" />");
                    break;
                }
        }

        List children = getChildren();

        // Child labels are written inside the statement element, before it is closed.
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof CallflowLabel) {
                CallflowLabel l = (CallflowLabel) child;
                ret.append(l.persistentSaveGetLabel(null, null));
            }
        }

        // each XML object has to be closed
        ret.append("</" + CallFlowResourceHandler.getString("StatementElement") + ">\n");

        // get the next call flow objects and create element for each one
        for (int i = 0; i < sources.size(); i++) {
            Wire wire = (Wire) sources.get(i);
            Subpart target = wire.getTarget();
            if (target != this)
                if (target instanceof Editable) {
                    ret
                            .append(((Editable) wire.getTarget())
                                    .persistentSave(this.runCount));
                }
        }

        return ret.toString();
    }

    /**
     * Creates one text message
     * 
     */
    public String parse() {
        if (parseInProgress)
            return "";
        parseInProgress = true;
        try {
        String writePrompt;
        StringBuffer stringBuffer;

        writePrompt = getText();

        stringBuffer = new StringBuffer();
        stringBuffer.append(getId());
        stringBuffer.append(": ");
        stringBuffer.append(writePrompt);

        List sources = getSourceConnections();

        stringBuffer.append("\n");
        Subpart target = null;

        // Only the first linked target is listed as "next", but the later loop descends into every
        // target. A cycle in the flow ends when it leads back to this object.
        for (int i = 0; i < sources.size(); i++) {

            Wire wire = (Wire) sources.get(i);
            target = wire.getTarget();
            if (target != this)
                if (target instanceof Editable) { // Link object
                    Editable ed = (Editable) wire.getTarget();
                    String idNumberNext = ed.getId();
                    stringBuffer.append("\t  "
                            + CallFlowResourceHandler
                                    .getString("ReportText.Next"));
                    stringBuffer.append(idNumberNext);
                    stringBuffer.append("\n");
                    break;
                }
        }

        List children = getChildren();

        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof CallflowLabel) {
                CallflowLabel l = (CallflowLabel) child;
                String c = l.parse();
                if (c != null) {
                    stringBuffer.append(c);
                }
            }
        }

        sources = getSourceConnections();

        // get the next call flow objects and add them to the stringBuffer
        for (int i = 0; i < sources.size(); i++) {
            Wire wire = (Wire) sources.get(i);
            target = wire.getTarget();
            if (target != this)
                if (target instanceof Editable) {
                    String c = ((Editable) wire.getTarget()).parse();
                    if (c != null) {
                        stringBuffer.append(c);
                    }
                }
        }

        return stringBuffer.toString();
        } finally {
            parseInProgress = false;
        }
    }

    public void playNext(Integer playMode) {

        // A cancelled or empty dialog leaves userSelection null and ends the simulation here.
        getUserSelection(playMode);

        if (userSelection != null) {
            getNext(playMode);
        }
    }

    public void deleteWaveFile() {
    }

    public void getNext(Integer playMode) {
        if (userSelection != null) {
            int searchMode = 0;
            Integer indexOfCurrentMenuItem = new Integer(0);

            List children = getChildren();
            for (int i = 0; i < children.size(); i++) {
                // searchMode is never set to 1 in this method, so only the case-insensitive match
                // on the label text takes effect.
                if (searchMode == 1 && i + 1 != indexOfCurrentMenuItem.intValue()) {
                    continue;
                }
                Object child = children.get(i);
                if (child instanceof CallflowLabel) {
                    CallflowLabel l = (CallflowLabel) child;
                    String label = l.getLabelContents();
                    if (label != null && ((searchMode == 0 && label
                            .equalsIgnoreCase(userSelection))
                            || (searchMode == 1))) {
                        List sources = l.getSourceConnections();
                        // a connected label decides where to go next
                        if (sources.size() > 0) {
                            for (int j = 0; j < sources.size(); j++) {
                                Wire wire = (Wire) sources.get(j);
                                Subpart target = wire.getTarget();
                                if (target != this)
                                    if (target instanceof Editable) {
                                        Editable ed = (Editable) wire.getTarget();
                                        ed.play(playMode);
                                        break;
                                    }
                            }
                            return;
                        }
                        break; // unconnected label; fall back to own connections
                    }
                }
            }

            // When no label matched, or the matched label has no wires, the simulation continues
            // along the first outgoing wire of this object.
            List sources = getSourceConnections();
            // the wire is directed
            if (sources.size() <= 0)
                return;
            // play the first call flow object this one leads to
            for (int i = 0; i < sources.size(); i++) {
                Wire wire = (Wire) sources.get(i);
                Subpart target = wire.getTarget();
                if (target != this)
                    if (target instanceof Editable) {
                        Editable ed = (Editable) wire.getTarget();
                        ed.play(playMode);
                        break;
                    }
            }
        }
    }

    public int getUserSelection(Integer playMode) {

        userSelection = null;

        SimulationDialog sd;

        List labels = getChildren();

        String text = getText();

        if (labels.size() != 0) {
            // Array slots whose children are not labels stay null.
            String menuItems[] = new String[labels.size()];

            for (int i = 0; i < labels.size(); i++) {
                Object child = labels.get(i);
                if (child instanceof CallflowLabel) {
                    String u = child.toString();
                    if (u != null)
                        menuItems[i] = new String(u);
                }
            }
            sd = new SimulationDialog(text, menuItems);
        } else {
            sd = new SimulationDialog(text, null);
        }
        int retVal = sd.open();

        // The return value is the dialog's open result; the selection is kept in userSelection for
        // getNext.
        if (sd.getSelection() != null)
            userSelection = sd.getSelection();

        return retVal;

    }
}
