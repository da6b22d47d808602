package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/*
 * Part that can be edited on the flow diagram.
 *
 */
public abstract class Editable extends Diagram {
	public static String ID_TEXT = "text";
	public static String ID_ALIAS = "name"; //$NON-NLS-1$
	public static String ID       = "id";
	public static String ID_BACK   = "back";
	public static String ID_AUDIO  = "audio";
	public static String ID_SPEECH = "speech";
	public static String ID_PLAYON = "startplay";
	public static String ID_PLAYOF = "stopplay";
		
	public static int ID_MODE_SPEECH = 0;
	
	protected String text     = new String("");
	protected String alias    = new String("");		 
	protected String back     = new String("");
	protected Integer backInt = new Integer(0);
	protected String Id	      = new String("");
	protected	String audio    = new String("");
	protected	String speech   = new String("");
	protected static boolean genIds = true;
	protected		boolean playing = false;
	protected		Integer playMode = new Integer(0);
	private transient boolean validating = false;
	protected transient boolean parseInProgress = false; // set while a subclass's parse visits the connected objects
	private static Set parsed = null;
	
	static final long serialVersionUID = 1;


    /**
     * Sets the id for a Editable (statement or prompt).
     */
    public void setId(String newId) {
      if (Id.equals(newId))
          return;
      
      String oldId = Id;
      
      if (genIds) {
      	// While ids are being generated, the registered key is the alias when one is set,
      	// otherwise the id. If the generator refuses the replacement, the id stays unchanged and
      	// no event is fired.
      	String oldKey = (alias.length() > 0 ? alias : oldId);
      	String newKey = (alias.length() > 0 ? alias : newId);
      	
      	if (!CallRoutingEditor.getIdGenerator().replace(oldKey, newKey))
    			return;
      }
      
      Id = newId;
    	firePropertyChange(ID, null, Id);
		}

    /**
     * Sets the text label for a Editable (statement or prompt).
     */
    public void setText(String text) {
      if (this.text.equals(text))
          return;
      this.text = text;
    	firePropertyChange(ID_TEXT, null, this.text);
		}


    /**
     * Sets the alias label for a Editable (statement or prompt), keeping only
     * letters, digits and spaces.
     */
    public void vsetAlias(String value) {
      if (alias.equals(value))
          return;
          
      // Any character other than ASCII letters, digits and space is removed, so "a-b_1" becomes
      // "ab1". The index advances only when a character is kept, because a deletion shifts the
      // next one into place.
      StringBuffer buf = new StringBuffer(value);
      for (int i=0; i<buf.length(); ) {
      	char c = buf.charAt(i);
      	if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == ' ')
      		++i;
      	else
      		buf = buf.deleteCharAt(i);
      }
     	setAlias(buf.toString());
		}
		
    /**
     * Sets the alias label for a Editable (statement or prompt).
     */
    public void setAlias(String value) {
      if (alias.equals(value))
          return;

      String oldAlias = alias;
      // A non-empty alias is stored with exactly one leading "@", so "abc" and "@abc" both become
      // "@abc". An empty value stays empty, and the key then falls back to the id.
      String newAlias = (value.length() > 0 ? (value.startsWith("@") ? value : "@" + value) : value);
      
      if (genIds) {
      	String oldKey = (oldAlias.length() > 0 ? oldAlias : Id);
      	String newKey = (newAlias.length() > 0 ? newAlias : Id);
      	
      	// The new key must be accepted by the id generator before the field changes. On refusal
      	// the alias, the height and the listeners are all left untouched.
      	if (!CallRoutingEditor.getIdGenerator().replace(oldKey, newKey))
    			return;
      }
      
      alias = newAlias;
      setHeight(); //alias var may alter height of editable - force invalidation so passes have valid values
    	firePropertyChange(ID_ALIAS, null, this.alias);
		}
		
    /**
     * Clears the alias.
     */
    public void clrAlias() {
    	// Unlike setAlias, this never updates the id generator's keys and fires even when the
    	// alias is already empty.
    	alias = new String("");
      setHeight(); //alias var may alter height of editable - force invalidation so passes have valid values
    	firePropertyChange(ID_ALIAS, null, alias);
		}

    /**
     * Sets the back label for a Editable (statement or prompt).
     */
    public void setBack(String b) {
      if (back.equals(b))
          return;
      // The index into the popup table is looked up before the name is stored, so backInt and back
      // always change together.
      backInt = CallRoutingEditor.getIdGenerator().getPopupInt(b);
      back = b;
    	firePropertyChange(ID_BACK, null, back);
		}

    /**
     * Sets the back label for a Editable (statement or prompt) (integer index
     * into array of valid values).
     */
    public void setBackInt(Integer b) {
    	Integer oldval = backInt;
      backInt = b;
      // The name is read back from the shared popup table, with any leading "@" stripped. An index
      // outside that table throws.
      String tmp = EditablePropertySource.getBack(backInt);
      back = (tmp.startsWith("@") ? tmp.substring(1) :tmp);
    	firePropertyChange(ID_BACK, oldval, backInt);
		}

    /**
     * Sets the audio file path for use at runtime for this Editable.
     */
    public void setAudio(String audioPath) {
      if (audio.equals(audioPath))
          return;
      audio = audioPath;

    	firePropertyChange(ID_AUDIO, null, audio);
		}

    /**
     * Sets the text to be spoken for this Editable.
     */
    public void setSpeech(String speechText) {
      if (speech.equals(speechText))
          return;
      speech = speechText;

    	firePropertyChange(ID_SPEECH, null, speech);
		}

  /**
   * Returns the <code>IPropertySource</code> for this editable.
   */
  public Object getPropertyValue(Object id) {
	  if (ID_OBJECT.equals(id))
	      return createPropertySource();
	    return super.getPropertyValue(id);
	  }

	// abstract because children need processing done in their own property source class
  public abstract Object createPropertySource();

    /**
     * Returns property descriptors for this node (cannot be null)
     */ 
  public IPropertyDescriptor[] getPropertyDescriptors() {
		// Only an exact Editable instance gets Subpart's descriptors; subclasses use the parent's.
		if (this.getClass().equals(Editable.class))
			return Subpart.descriptors;
		else
			return super.getPropertyDescriptors();
	}
	
	protected void init(String text,String alias,String back,String audio,String speech) {
		setText(text);
   	setAlias(alias);
		setBack(back);
		setAudio(audio);
		setSpeech(speech);
	}
  
  public Editable() {
      // The id comes from the subclass's idString. When no audio name is set, the id itself is
      // used as the audio name.
      Id = idString();
      if (audio.length() == 0)
      	audio = Id;
    }

  public abstract String idString();
	
	/**
	 * Creates a Editable from data retrieved from a persistent data store.
	 */
  public Editable(String text,String alias,String back,String audio,String speech) {
      // init runs the setters before Id is assigned, so setAlias may register keys using the
      // default empty id. The check below reads the parameter, not the field, and the field is not
      // changed by it.
      init(text, alias, back, audio, speech);
      Id = idString();
      if (audio.length() == 0)
      	audio = Id + "s.wav"; //$NON-NLS-1$
    }

    /**
     * Returns the text defined for this Editable.
     */
  public String getText() {
		return text;
	}

    /**
     * Returns the alias defined for this Editable, without preceding @.
     */
  public String getAlias() {
		return (alias.startsWith("@") ? alias.substring(1) : alias);
	}

    /**
     * Returns the alias defined for this Editable, with preceding "@" if non-null.
     */
  public String getAliasKey() {
		return alias;
	}

    /**
     * Returns the back choice defined for this Editable. Checks whether still in
     * table -- if not, clears back var and returns empty string.
     */
  public String getBack() {
  	// if back is NOT available in popup table (has been replaced or deleted), CLEAR ITS ENTRY IN BACK!!
 		if (CallRoutingEditor.getIdGenerator().get(back) == null) {
   		// A back target that is no longer in the popup table is cleared as a side effect of
   		// reading it.
   		setBack("");
  		return "";
  	}
		return back;
	}

    /**
     * Returns back's index into string-array of back options.
     */
  public Integer getBackInt() {
	  return backInt;
  }

    /**
     * Returns the audio defined for this Editable.
     */
  public String getAudio() {
		return audio;
	}
	
    /**
     * Returns the spoken text defined for this Editable.
     */
  public String getSpeech() {
		return speech;
	}
			
    /**
     * Returns the Id defined for this Editable.
     */
  public String getId() {
		return Id;
	}

  public void   setHeight() {} ;
  
	protected String getAudioForPlayMode() {
		return audio;		
	}
	
  /**
   * Plays the audio file for this Editable. If the audio field is blank, the
   * spoken text and labels are shown in a simulation dialog instead.
   */
  protected void playAudio() {
		// A null audio name means no playback at all. An empty name shows the simulation dialog
		// and then moves on to the next items immediately.
		String audio = getAudioForPlayMode();
		if (audio == null) { // no error here if audio not present (no audio playback if no sound available)
			return;
		}
		if ((audio != null) && (audio.length() == 0)) {
		  Integer mode = playMode;
			List elems = getChildren();
			String text = (speech.length() > 0 ? speech : getText());
			// The array has one slot per child, so slots for non-label children stay null.
			String[] labels = new String[elems.size()];
	    for (int i = 0; i < elems.size(); i++) {
		    Object element = elems.get(i);
		    if (element instanceof CallflowLabel) {
		    	String label = element.toString();
		    	if (label != null)
		    		labels[i] = new String(label);
		    }
		  }
      SimulationDialog dialog = new SimulationDialog(text,labels);
      dialog.open();
			if (dialog.getSelection() != null)
				dialog.getSelection();
			getNext(mode);
		} else {
			String projectName = ((IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath().segment(0);
			String fullpath = new String("");
			// A name containing the project name or "audio" is resolved against the folder that
			// holds the project. Any other name is appended to the editor's audio path of type 2.
			if (audio.indexOf(projectName) > -1 || audio.indexOf("audio") > -1) {
				IPath ipath = (((IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile()).getLocation();
				String fullfilename = new String(ipath.toString());
				int workspaceindex = fullfilename.indexOf(projectName);
				if (workspaceindex > -1)
					fullpath = new String(fullfilename.substring(0,workspaceindex-1) + audio);
			} else {
				IPath path = CallRoutingEditor.getCurrentEditor().getAudioPath(2);
				path = path.append(audio);
				fullpath = new String(path.toString());
			}
			// marks playback as started so playCompleted can report its end
			playing = true;
			// The ID_PLAYON listener receives the resolved full path; playCompleted fires
			// ID_PLAYOF only when this flag is set.
			firePropertyChange(ID_PLAYON,null,fullpath.toString());
		}
	}

	// default processing for "next" play() processing
	public void getNext(Integer mode) {
		// get next - common single-next-item/target case for eg/ prompt, prompt/statement item
		playNext(mode);
	}

  public void play(Integer mode) {
		playMode = mode;
  	playAudio();
	}
	
	public void playCompleted() {
		if (playing) {
			playing = false;
			firePropertyChange(ID_PLAYOF,null,playMode);
		}
	}

	// default begins automatic next play items processing
	public void playNext(Integer mode) {
	  // Every outgoing wire whose target is another Editable is played in turn. Self-loops are
	  // skipped so a node does not replay itself.
	  List elems = getSourceConnections();
    for (int i = 0; i < elems.size(); i++) {
	    Wire wire = (Wire)elems.get(i);
	    Subpart p = wire.getTarget();
		  if (p == this) continue;
	    if (p instanceof Editable) {
				Editable p2 = (Editable)(wire.getTarget());
      	p2.play(mode);
      }
    }
	}
	
  /**
   * Validate the connectivity of the Editable with its source, target, and back Editables.
   */
  public boolean Validate() {
  	if (validating)
  		return true;
  	String error = null;
    // A node may have at most one outgoing and one incoming connection. A back target that fails
    // the generator's check replaces any earlier error message.
    if (getSourceConnections().size() > 1)
	    error = new String(CallFlowResourceHandler.getString("Editable.Error1") + getId() + CallFlowResourceHandler.getString("Editable.Error2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    else if (getTargetConnections().size() > 1)
	    error = new String(CallFlowResourceHandler.getString("Editable.Error1") + getId() + CallFlowResourceHandler.getString("Editable.Error3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// getBack may clear back first when its entry is gone from the popup table.
		if (back != null && !CallRoutingEditor.getIdGenerator().isValid(this.getBack()))
	    error = new String(CallFlowResourceHandler.getString("Editable.Error1") + getId() + CallFlowResourceHandler.getString("Editable.Error4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (error != null) {
      ValidationDialog dialog = new ValidationDialog(CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), 
      		CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$
      dialog.showMessage(error);
      return false;
    }
    
	  // Validation recurses depth-first through the outgoing targets and stops at the first
	  // failure. A node already being validated further up the chain is not entered again.
	  validating = true;
	  try {
	  List elems = getSourceConnections();
    for (int i = 0; i < elems.size(); i++) {
	    Wire wire = (Wire)elems.get(i);
	    Subpart p = wire.getTarget();
		  if (p == this) continue;
	    if (p instanceof Editable) {
				Editable p2 = (Editable)(wire.getTarget());
      	if (!p2.Validate())
      		return false;
      }
    }
	  } finally {
	  	validating = false;
	  }
    return true;
  }

  /**
   * Parses this Editable object and writes the encountered objects to a string buffer
   * along with any required keywords
   */
  public String parse() {
  	if (parsed != null && parsed.contains(this))
  		return "";
  	boolean top = (parsed == null);
  	if (top)
  		parsed = new HashSet();
  	parsed.add(this);
  	try {
  	// Speech text takes precedence over the label text whenever it is non-empty, for example "7:
  	// hello" followed by a line for each next target.
  	String text = (speech.length() > 0 ? speech : getText());
    
    StringBuffer buf = new StringBuffer();
  	buf.append(getId());
		buf.append(": ");
  	buf.append(text);
  	buf.append("\n");

	  List elems = getSourceConnections();
    for (int i = 0; i < elems.size(); i++) {
	    Wire wire = (Wire)elems.get(i);
	    Subpart p = wire.getTarget();
		  if (p == this) continue;
	    if (p instanceof Editable) {
				Editable p2 = (Editable)(wire.getTarget());
  			String s = p2.getId();
	  		buf.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next")); //$NON-NLS-1$ //$NON-NLS-2$
  			buf.append(s);
  			buf.append("\n");
      	String txt = p2.parse();
      	if (txt != null)
      		buf.append(txt);
      }
    }
    return buf.toString();
  	} finally {
  		if (top)
  			parsed = null;
  	}
  }

  /**
   * Returns a sub-list of the runtime file elements.
   */
  public String list() {
  	return null;
	}

	// by default, a subtype generates audio
	protected boolean generateAudio() {
		return(true);
	}
	
	// creates the wave file when this subtype generates audio and an audio file name is set
  public void createAudioFile() {
  	// skip subtypes that do not generate audio (eg document)
  	if (generateAudio()) {
	  	if (getAudio().length() > 0) {
	  		createWaveFile();
	  	}
		}
	}

  private void createWAVEOutput(OutputStream stream)
    throws IOException
  {
    ObjectOutputStream os = new ObjectOutputStream(stream);
    os.close();
  }

	public IPath getAudioPath(int type) {
		IPath path = CallRoutingEditor.getCurrentEditor().getAudioPath(type);
		// Without an audio name the file is named after the id plus "s.wav", for example id "P3"
		// gives "P3s.wav".
		if (audio == null || audio.length() == 0)
				path = path.append(new String(getId() + "s.wav"));
			else
				path = path.append(audio);
		return path;
	}

	// no wave file is generated by default
	protected void createWaveFile() {
	}

  public void deleteWaveFile() {
 		// A failed delete leaves the audio name as it was. Only a successful delete clears it.
 		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(getAudioPath(1));
    try {
    	file.delete(true, null);
    }
		catch (CoreException ce) {
			return;
		}
		setAudio(new String(""));
  }
  
  protected void createSoundFile(IPath path) {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			file.create(new ByteArrayInputStream(out.toByteArray()), IResource.FORCE, null);
			out.close();
    }
    catch (Exception ex) {
    }
	}
	
  public String getAudioFilePath(String filename) {
  	String projectName = ((IFileEditorInput)CallRoutingEditor.getCurrentEditor().getEditorInput())
              .getFile().getFullPath().segment(0);
    StringBuffer path = new StringBuffer("");
    if (filename.indexOf(projectName) > -1) {
      path.append("..");
    } else {
        if (filename.indexOf("audio") > -1) {
        	path.append("./");
        }
    }
    // Each space becomes "%20", so "my file.wav" becomes "my%20file.wav". A name containing the
    // project name gets a ".." prefix; otherwise one containing "audio" gets "./".
    while (filename.indexOf(" ") != -1) {
  	  int fsIndex = filename.indexOf(" ");
      StringBuffer fb = new StringBuffer(filename);
  	  fb.replace(fsIndex,fsIndex + 1, "%20");
 	    filename = fb.toString();
  	}
    path.append(filename);
    return path.toString();
  }
  
  public String persistentSave(int mode) {
  	return super.persistentSave(mode);
  }
  
  public void clone(Editable e) {
  	setText(e.getText());
  	setSpeech(e.getSpeech());
  	// Only the text, the speech and the width are copied. The id, alias, back and audio are kept.
  	getSize().width = e.getSize().width;
  }

	public static void clrGenIds() {
		// genIds is static, so turning it off affects every Editable. Alias and id changes are
		// then stored without being registered with the id generator.
		genIds = false;
	}

	public static void setGenIds() {
		genIds = true;
	}
}
