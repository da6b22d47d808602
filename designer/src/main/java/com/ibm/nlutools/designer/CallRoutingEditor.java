/*
 * Provides a graphical Eclipse editor for call-routing diagrams, together with the destination
 * list and macros saved alongside them. setInput reads the file as serialized objects in the order
 * diagram, destinations, macros, accepting only filtered classes; when the file cannot be opened
 * as an object stream it builds a small default diagram instead. doSave writes the same three
 * objects in the same order, then writes a .txt listing produced by CodeGenerator and runs
 * CallRoutingGenerator over the diagram. The static currEditor and activeIdGenerator are set by
 * the constructor and on part activation, and the static goto and behavior helpers read whichever
 * editor holds them. The dirty state combines the command stack with a separate flag for
 * destination and macro changes.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.actions.AddChildAction;
import com.ibm.nlutools.designer.actions.AddChildLink;
import com.ibm.nlutools.designer.actions.CFDirectEditAction;
import com.ibm.nlutools.designer.actions.CallRoutingPasteTemplateAction;
import com.ibm.nlutools.designer.actions.CopyAction;
import com.ibm.nlutools.designer.actions.CutAction;
import com.ibm.nlutools.designer.actions.ImportXML;
import com.ibm.nlutools.designer.actions.MultiPagePrintAction;
import com.ibm.nlutools.designer.actions.SelectAll;
import com.ibm.nlutools.designer.actions.SelectGotoAction;
import com.ibm.nlutools.designer.actions.SimulateAction;
import com.ibm.nlutools.designer.actions.ValidateAction;
import com.ibm.nlutools.designer.dnd.CallRoutingTemplateTransferDropTargetListener;
import com.ibm.nlutools.designer.dnd.ResourceTransferDropTargetListener;
import com.ibm.nlutools.designer.dnd.TextTransferDropTargetListener;
import com.ibm.nlutools.designer.edit.GraphicalPartFactory;
import com.ibm.nlutools.designer.edit.TreePartFactory;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;
import com.ibm.nlutools.designer.palette.CallRoutingPaletteCustomizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.CopyTemplateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.stackview.CommandStackInspectorPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;


public class CallRoutingEditor extends GraphicalEditorWithPalette {

	public static String VAR_BEGIN = "<";
	public static String VAR_END = ">";
	public static String ROUTE_TO = "Route to";

	public static String DEFAULT_DESTINATION_NOTAGS = "Destination";
	public static String DEFAULT_DESTINATION_ALTERNATIVE_NOTAGS = "Destination2";

	/**
	 * Expands to "<Destination>", the placeholder destination that always sits at position 0 of
	 * the goto list.
	 */
	public static String DEFAULT_DESTINATION = VAR_BEGIN + DEFAULT_DESTINATION_NOTAGS + VAR_END;
	public static String DEFAULT_DESTINATION_ALTERNATIVE = VAR_BEGIN + DEFAULT_DESTINATION_ALTERNATIVE_NOTAGS + VAR_END;

	/**
	 * Rejects a whole insertion if any of its characters is in the listed punctuation set, so
	 * pasting "a.b" is refused entirely rather than filtered. Spaces, digits, '-' and apostrophes
	 * are not in the set, and a deletion carries empty text, so it is always allowed.
	 */
	public static VerifyListener destinationVerifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			String invalidchars = "`~!@#$%^&*()_+=[]{}\\|:;\"<,>?/.";
			e.doit = true;
			for (int i = 0; i < e.text.length(); i++) {
				if (invalidchars.indexOf(e.text.charAt(i)) != -1) {
					e.doit = false;
					break;
				}
			}
		}
	};

	/**
	 * Holds Destination objects; the static helpers cast its elements to Destination and read
	 * their shortname.
	 */
	private Vector destinations;
	private Vector destinationListeners;
	private Vector macros = new Vector();

	/**
	 * Tracks destination or macro edits that bypass the command stack, so isSaveOnCloseNeeded can
	 * report them as unsaved.
	 */
	private boolean DESTINATIONS_DIRTY = false;

	private KeyHandler sharedKeyHandler;

	private PaletteRoot root;
	private Diagram logicDiagram = new Diagram();

	/**
	 * Remembers whether the last commandStackChanged call saw the editor dirty.
	 */
	private boolean savePreviouslyNeeded = false;
	/**
	 * Registered on the workspace of the current input by superSetInput and removed again in
	 * dispose or when the input changes.
	 */
	private ResourceTracker resourceListener = new ResourceTracker();

	/**
	 * The most recently constructed or activated editor; the static helpers below all read their
	 * data from it.
	 */
	private static CallRoutingEditor currEditor = null;

	/**
	 * Reacts only when this editor is activated. It makes this editor's id generator and this
	 * editor the shared ones, and if the file has been deleted underneath it, it offers to save
	 * under a new name or close.
	 */
	private IPartListener partListener = new IPartListener() {

		public void partActivated(IWorkbenchPart part) {

			if (part != CallRoutingEditor.this)
				return;

			CallRoutingEditor.setIdGenerator(idGenerator);
			currEditor = CallRoutingEditor.this;

			IFile file = ((FileEditorInput) getEditorInput()).getFile();
			if (!file.exists()) {

				Shell shell = getSite().getShell();
				String title = CallFlowResourceHandler.getString("GraphicalEditor.FILE.DELETED.TITLE.UI");
				String message = CallFlowResourceHandler.getString("GraphicalEditor.FILE.DELETED.WITHOUT.SAVE.INFO");
				String[] buttons = { CallFlowResourceHandler.getString("GraphicalEditor.SAVE.BUTTON.UI"), CallFlowResourceHandler.getString("GraphicalEditor.CLOSE.BUTTON.UI") };
				MessageDialog dialog = new MessageDialog(shell, title, null,
						message, MessageDialog.QUESTION, buttons, 0);
				// Button 0 is Save. If performSaveAs returns false, for example because the dialog
				// was cancelled, the same prompt is shown again, because the file is still
				// missing.
				if (dialog.open() == 0) {
					if (!performSaveAs())
						partActivated(part);
				} else {
					// Closes without saving; closeEditor defers the close to the UI thread.
					closeEditor(false);
				}
			}
		}


		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}

	};
	/**
	 * Preference key under which the palette width is stored; the default of 130 is registered in
	 * initializePaletteViewer.
	 */
	protected static final String PALETTE_SIZE = "Palette Size";

	protected static final int DEFAULT_PALETTE_SIZE = 130;

	/**
	 * This editor's own generator; the static activeIdGenerator points at the generator of
	 * whichever editor was constructed or activated last.
	 */
	private IdGenerator idGenerator;

	private static IdGenerator activeIdGenerator;

	/**
	 * The vectors must exist before super.init, because init sets the input, and setInput calls
	 * setDestinations, which iterates destinationListeners.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		destinations = new Vector();
		destinationListeners = new Vector();

		super.init(site, input);
	}

	/**
	 * Splits a prompt into literal text pieces and whole "<...>" variable pieces, in order. Each
	 * token is trimmed, so "Hello <name> bye" gives "Hello", "<name>", "bye". A whitespace-only
	 * gap such as in "<a> <b>" yields an empty string between the variables. Text after a '<' that
	 * is never closed is not added.
	 */
	public Vector getSplices(String prompt) {

		Vector ret = new Vector();

		// Without any '<' the prompt is returned as a single untrimmed element.
		if (prompt.indexOf('<') == -1) {

			ret.add(prompt);
			return ret;
		}

		StringTokenizer st = new StringTokenizer(prompt, "<>", true);
		boolean inner = false;

		String temp = null;

		while (st.hasMoreTokens()) {

			String current = st.nextToken().trim();

			if (inner) {

				temp += current;
				if (current.equals(">")) {
					inner = false;
					ret.add(temp);
				}

			} else {

				if (current.equals("<")) {
					inner = true;
					temp = current;
				} else {
					ret.add(current);
				}
			}
		}

		return ret;
	}

	/**
	 * Appends report lines for the literal pieces of a prompt, using the current editor's
	 * getSplices. A blank prompt adds nothing, and so does a prompt made only of variables, since
	 * every piece is then skipped.
	 */
	public void appendPromptToManifest(String prompt, StringBuffer sb, String name, String fname) {

		Vector splices = getCurrentEditor().getSplices(prompt);

		int singles = 0, last = 0;
		String singleValue = null;

		if ((prompt.trim()).length() == 0)
			return;


		// Counts non-variable pieces, including empty strings produced by getSplices, and keeps
		// the last one for the single-piece case.
		for (int i = 0; i < splices.size(); i++) {

			String splice = (String) splices.get(i);
			if (splice.startsWith("<"))
				continue;
			singles++;
			singleValue = splice;
		}


		// With exactly one literal piece, writes one line and the file name fname.wav. When fname
		// is null or empty, the file name is just ".wav".
		if (singles == 1) {

			sb.append(name + ": \t" + singleValue);
			sb.append("\n");
			sb.append(CallFlowResourceHandler.getString("ReportText.FileName"));

			if (fname != null && fname.length() > 0) {
				sb.append(fname);
			}

			sb.append(".wav\n");
			return;
		}


		// With several literal pieces, numbers them from 1. For "Hi <n> bye", name "Greeting" and
		// fname "g", this writes "Greeting Segment 1: Hi" with g.1.wav, then "Greeting Segment 2:
		// bye" with g.2.wav.
		last = 1;

		for (int i = 0; i < splices.size(); i++) {

			String splice = (String) splices.get(i);
			if (splice.startsWith("<"))
				continue;

			sb.append(name + " Segment " + last + ": \t" + splice);
			sb.append("\n");
			sb.append(CallFlowResourceHandler.getString("ReportText.FileName"));
			sb.append(fname + "." + last + ".wav\n");
			last++;
		}
	}

	/**
	 * Returns the destination shortnames in the sort order of a TreeSet, with the array sized to
	 * the vector length. Destinations that compare equal collapse into one entry, which leaves
	 * trailing nulls; getIndexOfBehavior skips those. Any exception, such as an element that is
	 * not Comparable, is only printed, and the partly filled array is returned.
	 */
	public static String[] getCustomBehaviorCombinations() {

		String[] ret = null;
		int size = 0;

		Vector v = getCurrentEditor().getDestinations();
		if (v != null)
			size = v.size();

		ret = new String[size];

		try {

			int pos = 0;
			TreeSet ts = new TreeSet(v);

			for (Iterator it = ts.iterator(); it.hasNext();) {

				Destination d = (Destination) it.next();
				ret[pos++] = MessageFormat.format("{0}", new Object[] { d.shortname });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Builds the goto choices in a fixed layout: entry 0 is "Route to <Destination>", then one
	 * "Route to X" per destination in vector order, then every non-empty entry from the active id
	 * generator's popup. With destinations A and B this gives "Route to <Destination>", "Route to
	 * A", "Route to B", followed by the popup entries.
	 */
	public static String[] getPossibleGotos() {

		String[] v = null;

		IdGenerator id = CallRoutingEditor.getIdGenerator();
		v = id.getPopup();

		Vector dests = getCurrentEditor().getDestinations();
		Vector temp = new Vector();

		String format = "Route to {0}";
		String item = MessageFormat.format(format, new Object[] { DEFAULT_DESTINATION });
		temp.add(item);

		for (int i = 0; i < dests.size(); i++) {

			Destination d = (Destination) dests.get(i);
			item = MessageFormat.format(format, new Object[] { d.shortname });

			temp.add(item);
		}

		for (int i = 0; i < v.length; i++) {
			if ((v[i] == null) || (v[i].length() == 0))
				continue;
			temp.add(v[i]);
		}

		v = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++) {

			String vs = (String) temp.get(i);
			v[i] = vs;
		}

		return v;
	}

	/**
	 * Reverses the first part of the getPossibleGotos layout: 0 gives the default destination and
	 * 1..n give destination n-1. Positions in the popup part return null.
	 */
	public static String getDestinationForGoto(int pos) {

		if (pos == 0)
			return CallRoutingEditor.DEFAULT_DESTINATION;

		CallRoutingEditor cre = CallRoutingEditor.getCurrentEditor();
		Vector dests = cre.getDestinations();

		if (pos <= dests.size()) {

			Destination dest = (Destination) dests.get(pos - 1);
			return dest.shortname;
		}

		return null;
	}

	/**
	 * Returns the position of an exact match in the goto list. A null or unknown value falls back
	 * to 0, which is the default destination entry.
	 */
	public static Integer getIndexOfGoto(String theGoto) {

		if (theGoto == null)
			return new Integer(0);

		String[] possibleChoices = getPossibleGotos();

		for (int i = 0; i < possibleChoices.length; i++) {

			String goks2 = possibleChoices[i];

			if (goks2 == null)
				continue;

			if (theGoto.equals(goks2)) {
				return new Integer(i);
			}
		}

		return new Integer(0);
	}

	/**
	 * Same lookup over the sorted behavior list; the fallback 0 is the first sorted shortname, not
	 * a default entry.
	 */
	public static Integer getIndexOfBehavior(String behavior) {

		if (behavior == null)
			return new Integer(0);

		String[] goks = getCustomBehaviorCombinations();
		for (int i = 0; i < goks.length; i++) {

			String goks2 = goks[i];

			if (goks2 == null)
				continue;

			if (behavior.equals(goks2)) {
				return new Integer(i);
			}
		}

		return new Integer(0);
	}

	public Vector getDestinations() {
		return destinations;
	}

	/**
	 * Stores the given vector itself and notifies the listeners in the order they registered.
	 * setInput also calls this while loading and clears the dirty flag afterwards.
	 */
	public void setDestinations(Vector destinations) {

		this.destinations = destinations;
		DESTINATIONS_DIRTY = true;

		for (int i = 0; i < destinationListeners.size(); i++) {

			IDestinationListener idl = (IDestinationListener) destinationListeners.get(i);
			idl.destinationsChanged(destinations);
		}
	}

	/**
	 * Null and already-registered listeners are ignored, so each listener is notified at most once
	 * per change.
	 */
	public void addDestinationListener(IDestinationListener idl) {

		if (idl == null)
			return;

		if (destinationListeners.contains(idl) == true)
			return;

		destinationListeners.add(idl);
	}

	public void removeDestinationListener(IDestinationListener idl) {

		if (idl == null)
			return;

		destinationListeners.remove(idl);
	}

	/**
	 * Running the command through the stack makes it undoable and triggers commandStackChanged,
	 * which updates the dirty state.
	 */
	public void doCommand(Command cmd) {
		getEditDomain().getCommandStack().execute(cmd);
	}

	public static CallRoutingEditor getCurrentEditor() {
		return currEditor;
	}

	/**
	 * The newest editor becomes current immediately, and its generator is made active, before any
	 * activation event arrives.
	 */
	public CallRoutingEditor() throws Exception {

		setEditDomain(new DefaultEditDomain(this));
		idGenerator = new IdGenerator();
		setIdGenerator(idGenerator);
		currEditor = this;
	}

	/**
	 * The close is posted to the UI thread, so it does not run inside the part-listener or
	 * resource-delta callback that requested it.
	 */
	protected void closeEditor(final boolean save) {

		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(CallRoutingEditor.this, save);
			}
		});
	}


	public static IdGenerator getIdGenerator() {
		return activeIdGenerator;
	}

	/**
	 * init() is called on every switch, so the generator is re-initialized each time its editor
	 * becomes active.
	 */
	public static void setIdGenerator(IdGenerator activeIdGenerator) {

		CallRoutingEditor.activeIdGenerator = activeIdGenerator;
		activeIdGenerator.init();
	}

	/**
	 * Fires PROP_DIRTY in every branch so the title's dirty marker follows undo and redo back to
	 * the save point. The flag records whether the previous state was dirty.
	 */
	public void commandStackChanged(EventObject event) {

		if (isDirty()) {

			if (savePreviouslyNeeded() == false) {

				setSavePreviouslyNeeded(true);
				firePropertyChange(IEditorPart.PROP_DIRTY);
			} else {

				firePropertyChange(IEditorPart.PROP_DIRTY);
			}

		} else {

			setSavePreviouslyNeeded(false);
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

		super.commandStackChanged(event);
	}

	/**
	 * Adds a palette context menu and a customizer, on top of the default palette setup.
	 */
	protected void configurePaletteViewer() {

		super.configurePaletteViewer();
		PaletteViewer viewer = getPaletteViewer();
		PaletteContextMenuProvider provider = new PaletteContextMenuProvider(viewer);

		getPaletteViewer().setContextMenu(provider);

		viewer.setCustomizer(new CallRoutingPaletteCustomizer());
	}

	/**
	 * Installs a zoomable root with levels from 10% to 200%. The zoom actions go into both the
	 * action registry and the key binding service. The viewer's key handler chains to the shared
	 * handler, so the keys defined in getCommonKeyHandler also work on the canvas.
	 */
	protected void configureGraphicalViewer() {

		super.configureGraphicalViewer();
		ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) getGraphicalViewer();


		ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
		double[] zoomLevels = new double[] { 0.1, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0 };
		root.getZoomManager().setZoomLevels(zoomLevels);

		ZoomInAction zoomIn = new ZoomInAction(root.getZoomManager());
		ZoomOutAction zoomOut = new ZoomOutAction(root.getZoomManager());

		getActionRegistry().registerAction(zoomIn);
		getActionRegistry().registerAction(zoomOut);

		getSite().getKeyBindingService().registerAction(zoomIn);
		getSite().getKeyBindingService().registerAction(zoomOut);

		viewer.setRootEditPart(root);

		GraphicalPartFactory gpf = new GraphicalPartFactory();
		viewer.setEditPartFactory(gpf);
		CallflowMenuProvider contextmenu = new CallflowMenuProvider(viewer, getActionRegistry());
		viewer.setContextMenu(contextmenu);
		getSite().registerContextMenu("com.ibm.nlutools.designer.contextmenu", contextmenu, viewer);

		GraphicalViewerKeyHandler keyHandler = new GraphicalViewerKeyHandler(viewer);
		keyHandler.setParent(getCommonKeyHandler());
		viewer.setKeyHandler(keyHandler);

		SelectAll selAll = new SelectAll(this);
		getEditorSite().getActionBars().setGlobalActionHandler("selectAll", selAll);

		// The copy, cut and paste actions are created lazily here or in createActions, so both
		// places install the same instance.
		if (copyaction == null)
			copyaction = new CopyAction(this);
		getEditorSite().getActionBars().setGlobalActionHandler("copy", copyaction);

		if (cutaction == null)
			cutaction = new CutAction(this);
		getEditorSite().getActionBars().setGlobalActionHandler("cut", cutaction);

		if (pasteaction == null)
			pasteaction = new CallRoutingPasteTemplateAction(this);
		getEditorSite().getActionBars().setGlobalActionHandler("paste", pasteaction);
	}

	/**
	 * The write order must match the read order in setInput. A NotSerializableException is only
	 * printed, so the stream is still closed and the save continues.
	 */
	protected void createOutputStream(OutputStream os) throws IOException {

		ObjectOutputStream oos = new ObjectOutputStream(os);

		try {

			oos.writeObject(getLogicDiagram());
			oos.writeObject(getDestinations());
			oos.writeObject(getMacros());

		} catch (NotSerializableException e) {
			e.printStackTrace();
		}

		oos.close();
	}

	/**
	 * Removes the listeners added in hookPaletteViewer, setSite and superSetInput before the
	 * parent disposes, then re-initializes this editor's id generator.
	 */
	public void dispose() {

		CopyTemplateAction copy = (CopyTemplateAction) getActionRegistry().getAction("copy");
		getPaletteViewer().removeSelectionChangedListener(copy);

		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		partListener = null;

		((FileEditorInput) getEditorInput()).getFile().getWorkspace().removeResourceChangeListener(resourceListener);
		super.dispose();
		idGenerator.reinitialize();
	}


	protected void createVXMLOutputStream(OutputStream os) throws IOException {

		DataOutputStream dos = new DataOutputStream(os);
		// writeBytes keeps only the low eight bits of each character of the generated code.
		dos.writeBytes(CodeGenerator.getCode());
		dos.close();
	}

	/**
	 * Maps the editor file to a sibling with a .txt extension in the same folder, so /P/flow.xyz
	 * becomes /P/flow.txt.
	 */
	public IFile getTxtFile(IFile file) {

		IPath p = file.getFullPath().removeFileExtension();
		p = p.addFileExtension("txt");

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return root.getFile(p);
	}

	/**
	 * The argument is a file-system location; a location outside the workspace gives no IFile, and
	 * the method returns false.
	 */
	public boolean fileExists(IPath path) {

		boolean ret = false;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFileForLocation(path);
		if (file != null)
			ret = file.exists();

		return ret;
	}

	protected IPath getContainerFullPath() {
		return ((IFileEditorInput) getEditorInput()).getFile().getProject().getFullPath();
	}

	protected IFolder createFolderHandle(IPath folderPath) {
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(folderPath);
	}


	/**
	 * Makes sure the project's WebContent/audio folder exists, ignoring creation errors, then
	 * returns its path in the form chosen by type. Type 1 is the workspace path and type 2 the
	 * file-system location. Type 3 drops as many leading segments as the editor file's parent path
	 * has, so for /P/a.xyz it gives WebContent/audio. Any other type returns the editor file's
	 * project-relative path without its extension.
	 */
	public IPath getAudioPath(int type) {
		IPath path = ((IFileEditorInput) getEditorInput()).getFile().getProjectRelativePath().removeFileExtension();
		IFolder newFolder = createFolderHandle(getContainerFullPath().append("/WebContent/audio"));

		if (!newFolder.exists()) {
			try {
				newFolder.create(true, true, null);
			} catch (CoreException coreEx) {
			}
		}

		if (type == 1)
			path = newFolder.getFullPath();
		else if (type == 2)
			path = newFolder.getLocation();
		else if (type == 3) {
			path = (newFolder.getFullPath()).removeFirstSegments((((IFileEditorInput) getEditorInput()).getFile().getFullPath().removeLastSegments(1)).segmentCount());
		}
		return path;

	}

	/**
	 * Replaces every space with "%20", one at a time, so "my file" becomes "my%20file". The loop
	 * ends because the replacement contains no space.
	 */
	public String convertSpaces(String fname) {

		String ret = fname;
		while (ret.indexOf(" ") != -1) {

			int index = ret.indexOf(" ");
			StringBuffer sb = new StringBuffer(ret);

			sb.replace(index, index + 1, "%20");
			ret = sb.toString();
		}

		return ret;
	}


	/**
	 * Writes the serialized model to the editor file, marks the save point and clears the
	 * destinations flag. Only after that does it write the .txt listing and run
	 * CallRoutingGenerator. An exception from those later steps still shows an error dialog, but
	 * the editor already counts as saved.
	 */
	public void doSave(IProgressMonitor progressMonitor) {

		try {

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			createOutputStream(out);

			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, progressMonitor);
			out.close();

			getCommandStack().markSaveLocation();

			DESTINATIONS_DIRTY = false;
			fireDirtyBitChanged();

			IFile listingfile = getTxtFile(file);
			if (listingfile != null) {

				// The listing target is set on CodeGenerator before list() runs, and the result is
				// then read back through getCode().
				CodeGenerator.vxmlFile = listingfile;
				CodeGenerator.list();
				createFile(listingfile, new ByteArrayInputStream(CodeGenerator.getCode().getBytes()), progressMonitor);
			}

			// Reads the diagram through the current editor, which may differ from this instance if
			// another editor was activated or constructed later.
			List elements = CallRoutingEditor.getCurrentEditor().getLogicDiagram().getChildren();
			CallRoutingGenerator crg = new CallRoutingGenerator();
			crg.generate(elements, getDestinations(), file.getProject());

		} catch (Exception e) {
			e.printStackTrace();
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);
			MessageDialog.openError(getSite().getShell(), getTitle(), e.getMessage());
		}
	}

	/**
	 * A null stream becomes an empty file. An existing file is overwritten with local history
	 * kept, otherwise a new one is created. A cancel seen after the write throws
	 * OperationCanceledException, which doSave's catch turns into an error dialog.
	 */
	protected void createFile(IFile file, InputStream content, IProgressMonitor monitor) throws CoreException {

		if (content == null) {
			content = new ByteArrayInputStream(new byte[0]);
		}

		if (file.exists()) {

			file.setContents(content, true, true, monitor);
		} else {
			file.create(content, true, monitor);
		}

		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Save As is not offered, because isSaveAsAllowed returns false; performSaveAs is reached only
	 * from the deleted-file prompt.
	 */
	public void doSaveAs() {

		saveAsBitmap();

	}

	/**
	 * Each request for an outline creates a fresh OutlinePage with its own TreeViewer. The zoom
	 * and viewport adapters assume the root and control types set up in configureGraphicalViewer.
	 */
	public Object getAdapter(Class type) {

		if (type == CommandStackInspectorPage.class)
			return new CommandStackInspectorPage(getCommandStack());

		else if (type == IContentOutlinePage.class)
			return new OutlinePage(this, new TreeViewer());

		else if (type == ZoomManager.class)
			return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();

		else if (type == ScalableFreeformRootEditPart.class)
			return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart());

		else if (type == Viewport.class)
			return ((FigureCanvas) ((ScrollingGraphicalViewer) getGraphicalViewer()).getControl()).getViewport();

		return super.getAdapter(type);
	}

	/**
	 * The palette width is stored in the plugin preferences, so it carries over between editors
	 * and sessions.
	 */
	protected int getInitialPaletteSize() {
		return CallRoutingPlugin.getDefault().getPreferenceStore().getInt(PALETTE_SIZE);
	}

	protected void handlePaletteResized(int newSize) {
		CallRoutingPlugin.getDefault().getPreferenceStore().setValue(PALETTE_SIZE, newSize);
	}


	/**
	 * Built once and shared by the canvas, as the parent of its handler, and by the outline tree.
	 * It captures the action instances registered at the time of the first call. Delete deletes,
	 * F2 edits directly, F3 adds a child, F4 undoes and F5 selects a goto.
	 */
	protected KeyHandler getCommonKeyHandler() {

		if (sharedKeyHandler == null) {
			sharedKeyHandler = new KeyHandler();
			sharedKeyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0), getActionRegistry().getAction("delete"));
			sharedKeyHandler.put(KeyStroke.getPressed(SWT.F2, 0), getActionRegistry().getAction(CFDirectEditAction.DIRECTEDIT));

			sharedKeyHandler.put(KeyStroke.getPressed(SWT.F3, 0), getActionRegistry().getAction(AddChildAction.ADDCHILD));

			sharedKeyHandler.put(KeyStroke.getPressed(SWT.F5, 0), getActionRegistry().getAction(SelectGotoAction.SELECTGOTO));

			sharedKeyHandler.put(KeyStroke.getPressed(SWT.F4, 0), getActionRegistry().getAction("undo"));
		}

		return sharedKeyHandler;
	}

	public Diagram getLogicDiagram() {
		return logicDiagram;
	}

	/**
	 * The palette is created once per editor and reused.
	 */
	protected PaletteRoot getPaletteRoot() {
		if (root == null)
			root = CallRoutingPlugin.createPalette();
		return root;
	}


	public void gotoMarker(IMarker marker) {
	}

	/**
	 * The copy-template action follows palette selection and is appended to the palette's copy
	 * menu group each time that menu opens; dispose removes the selection listener.
	 */
	protected void hookPaletteViewer() {

		super.hookPaletteViewer();
		final CopyTemplateAction copy = (CopyTemplateAction) getActionRegistry().getAction("copy");
		getPaletteViewer().addSelectionChangedListener(copy);

		getPaletteViewer().getContextMenu().addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu) {
				menu.appendToGroup("org.eclipse.gef.group.copy", copy);
			}
		});
	}

	/**
	 * Drops of palette templates, text and workspace resources all land on the diagram, and F1
	 * over the canvas opens the given help context.
	 */
	protected void initializeGraphicalViewer() {

		getGraphicalViewer().setContents(getLogicDiagram());
		getGraphicalViewer().addDropTargetListener(new CallRoutingTemplateTransferDropTargetListener(getGraphicalViewer()));
		getGraphicalViewer().addDropTargetListener(new TextTransferDropTargetListener(getGraphicalViewer(), TextTransfer.getInstance()));
		getGraphicalViewer().addDropTargetListener(new ResourceTransferDropTargetListener(getGraphicalViewer(), ResourceTransfer.getInstance()));

		if ("com.ibm.voicetools.callflow.doc.design_cfb" != null) {
			getGraphicalViewer().getControl().addHelpListener(new HelpListener() {
				public void helpRequested(HelpEvent e) {
					WorkbenchHelp.displayHelp("com.ibm.voicetools.callflow.doc.design_cfb");
				}
			});
		}
	}

	protected void initializePaletteViewer() {
		super.initializePaletteViewer();
		getPaletteViewer().addDragSourceListener(new TemplateTransferDragSourceListener(getPaletteViewer()));
		CallRoutingPlugin.getDefault().getPreferenceStore().setDefault(PALETTE_SIZE, DEFAULT_PALETTE_SIZE);
	}

	/**
	 * Adds the editor's actions to the registry. Those added to getSelectionActions are updated
	 * when the selection changes, while the multi-page print action is not. The default paste and
	 * print actions are removed first so that the custom ones take their place.
	 */
	protected void createActions() {

		super.createActions();

		ActionRegistry registry = getActionRegistry();
		registry.registerAction(new CopyTemplateAction(this));
		IAction action = registry.getAction("paste");

		if (action != null)
			registry.removeAction(action);

		if (pasteaction == null)
			pasteaction = new CallRoutingPasteTemplateAction(this);
		registry.registerAction(pasteaction);
		getSelectionActions().add(pasteaction.getId());


		IAction direct = new CFDirectEditAction(this);
		registry.registerAction(direct);
		getSelectionActions().add(direct.getId());

		action = new AlignmentAction(this, PositionConstants.LEFT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.RIGHT);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.TOP);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.BOTTOM);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.CENTER);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AlignmentAction(this, PositionConstants.MIDDLE);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());


		action = new AddChildAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new AddChildLink(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new CodeGenerator(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SimulateAction(this, SimulateAction.SIMULATE_SPEECH_OPTION);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new SimulateAction(this, SimulateAction.SIMULATE_DTMF_OPTION);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ValidateAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = registry.getAction("print");
		if (action != null) {
			registry.removeAction(action);
		}

		action = new MultiPagePrintAction(this);
		registry.registerAction(action);

		action = new SelectGotoAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());

		action = new ImportXML(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());


		if (copyaction == null)
			copyaction = new CopyAction(this);
		registry.registerAction(copyaction);
		getSelectionActions().add(copyaction.getId());

		if (cutaction == null)
			cutaction = new CutAction(this);
		registry.registerAction(cutaction);
		getSelectionActions().add(cutaction.getId());

	}

	public boolean isDirty() {
		return isSaveOnCloseNeeded();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * A change counts as unsaved if either the command stack is dirty or destinations or macros
	 * changed outside it.
	 */
	public boolean isSaveOnCloseNeeded() {
		return (getCommandStack().isDirty() || DESTINATIONS_DIRTY) ? true : false;
	}

	/**
	 * Asks for a new path and returns false when the dialog is cancelled. The work runs in a
	 * cancelable progress dialog on the UI thread. On success the input is switched to the new
	 * file and reloaded from it.
	 */
	protected boolean performSaveAs() {

		SaveAsDialog dialog = new SaveAsDialog(getSite().getWorkbenchWindow().getShell());
		dialog.setOriginalFile(((IFileEditorInput) getEditorInput()).getFile());
		dialog.open();

		IPath path = dialog.getResult();
		if (path == null) {
			return false;
		}

		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {

					// Clears the generated code and regenerates the listing against the new file's
					// .txt sibling before the model is serialized.
					CodeGenerator.setCode(null);
					CodeGenerator.vxmlFile = getTxtFile(file);
					CodeGenerator.list();

					saveAsBitmap();

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					createOutputStream(out);

					InputStream in = new ByteArrayInputStream(out.toByteArray());
					// Creating without force fails if the file already exists; that CoreException
					// is wrapped and ends in a false return.
					file.create(in, false, monitor);
					in.close();

				} catch (CoreException ce) {
					throw new InvocationTargetException(ce);
				} catch (IOException ioe) {
					throw new InvocationTargetException(ioe);
				} finally {
					monitor.done();
				}
			}

		};

		try {
			new ProgressMonitorDialog(getSite().getWorkbenchWindow().getShell()).run(false, true, op);
			// setInput reads the diagram back from the file just written, so the editor continues
			// on the reloaded copy.
			setInput(new FileEditorInput(file));
			getCommandStack().markSaveLocation();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private boolean savePreviouslyNeeded() {
		return savePreviouslyNeeded;
	}


	/**
	 * Switches the input, then reads the model. If opening the object stream fails, for example
	 * because a new file is empty and has no stream header, a default diagram is built instead.
	 */
	public void setInput(IEditorInput input) {

		superSetInput(input);
		IFile file = ((IFileEditorInput) input).getFile();

		ObjectInputStream ois = null;
		try {

			InputStream in = file.getContents(true);
			ois = new ObjectInputStream(in) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only class names accepted by isDiagramClass can be deserialized; any other
					// name raises InvalidClassException during readObject.
					if (!isDiagramClass(desc.getName()))
						throw new InvalidClassException(desc.getName());
					return super.resolveClass(desc);
				}
			};

		} catch (Exception e) {
		}

		if (ois != null) {

			try {

				// If a read fails, the remaining reads are skipped, but anything already set stays
				// in place.
				setLogicDiagram((Diagram) ois.readObject());
				setDestinations((Vector) ois.readObject());
				// The macros object is optional; an IOException at this point, such as the end of
				// the stream, leaves the current macros vector as it was.
				try {
					macros = (Vector) ois.readObject();
				} catch (IOException e) {
					// a file saved without macros ends here
				}

				// Cleared after setDestinations set it, so a freshly loaded file is not reported
				// as dirty.
				DESTINATIONS_DIRTY = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					ois.close();
				} catch (IOException ex) {
				}
			}

		} else {

			// The default diagram holds a Start at (20,20), a Statement at (100,100) and a 320x80
			// CallRouter at (200,200), wired Start to Statement to CallRouter using terminal index
			// 1 of each terminal array.
			Start start = new Start();
			start.setLocation(new Point(20, 20));
			getLogicDiagram().addChild(start);

			Statement statement = new Statement();
			statement.setText("Welcome to the call router");

			Point loc = new Point();
			loc.x = 100;
			loc.y = 100;

			statement.setLocation(loc);
			getLogicDiagram().addChild(statement);

			CallRouter extension = new CallRouter();

			loc = new Point();
			loc.x = 200;
			loc.y = 200;

			extension.setLocation(loc);
			extension.setSize(new Dimension(320, 80));
			getLogicDiagram().addChild(extension);

			connect(start, Start.TERMINAL_OUT, statement,
					Statement.TERMINALS_IN[1]);
			connect(statement,
					Statement.TERMINALS_OUT[1],
					extension,
					CallRouter.TERMINALS_IN[1]);
		}
	}

	/**
	 * Accepts package prefixes for this tool, java.lang, java.util and draw2d geometry. Array
	 * names are unwrapped first: "[Ljava.lang.String;" is checked as java.lang.String, while a
	 * primitive array such as "[I" is accepted directly. A name made only of '[' is rejected.
	 */
	private static boolean isDiagramClass(String name) {

		int i = 0;
		while (i < name.length() && name.charAt(i) == '[')
			i++;
		if (i > 0) {
			if (i >= name.length())
				return false;
			if (name.charAt(i) != 'L')
				return true;
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("com.ibm.nlutools.") || name.startsWith("java.lang.")
				|| name.startsWith("java.util.") || name.startsWith("org.eclipse.draw2d.geometry.");
	}

	/**
	 * Builds a wire outside the command stack, so it cannot be undone. It is marked unselectable,
	 * and the attach calls hook it to both parts only after source, target and terminals are set.
	 */
	private void connect(Subpart src, String srcName, Subpart dest,
			String destName) {

		Wire c = new Wire();
		c.makeUnselectable();

		c.setSource(src);
		c.setSourceTerminal(srcName);
		c.setTarget(dest);
		c.setTargetTerminal(destName);

		c.attachSource();
		c.attachTarget();
	}

	public void setLogicDiagram(Diagram logicDiagram) {
		this.logicDiagram = logicDiagram;
	}

	private void setSavePreviouslyNeeded(boolean needs) {
		savePreviouslyNeeded = needs;
	}


	/**
	 * Moves the resource listener from the old input's workspace to the new one and sets the
	 * title. Unlike setInput it does not reload the model, which is why a moved file uses it.
	 */
	protected void superSetInput(IEditorInput input) {

		if (getEditorInput() != null) {
			((FileEditorInput) getEditorInput()).getFile().getWorkspace().removeResourceChangeListener(resourceListener);
		}

		super.setInput(input);

		if (getEditorInput() != null) {
			IFile file = ((FileEditorInput) getEditorInput()).getFile();
			file.getWorkspace().addResourceChangeListener(resourceListener);
			setTitle(file.getName());
		}
	}

	protected void setSite(IWorkbenchPartSite site) {
		super.setSite(site);
		// Registered here and removed in dispose, so activation events are only received while the
		// editor is alive.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
	}

	protected void saveAsBitmap() {

	}

	public void fireDirtyBitChanged() {
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Called when destinations change outside the command stack: sets the flag and refreshes the
	 * dirty marker.
	 */
	protected void destinationsChanged() {

		DESTINATIONS_DIRTY = true;
		fireDirtyBitChanged();
	}

	public Vector getMacros() {
		return macros;
	}

	/** Macros are saved with the destinations, so a change to them marks the editor dirty the same way. */
	protected void macrosChanged() {
		destinationsChanged();
	}

	/**
	 * Watches workspace changes for the editor's own file. A deletion closes the editor without
	 * saving, while a move re-points the input to the new path without reloading.
	 */
	class ResourceTracker implements IResourceChangeListener, IResourceDeltaVisitor {

		public void resourceChanged(IResourceChangeEvent event) {

			IResourceDelta delta = event.getDelta();
			try {
				if (delta != null)
					delta.accept(this);
			} catch (CoreException exception) {
			}
		}

		public boolean visit(IResourceDelta delta) {

			// Returning true for other resources lets the visitor keep descending until it reaches
			// the editor's file; returning false there stops descent below it.
			if (delta == null || !delta.getResource().equals(((FileEditorInput) getEditorInput()).getFile()))
				return true;

			if (delta.getKind() == IResourceDelta.REMOVED) {

				if ((IResourceDelta.MOVED_TO & delta.getFlags()) == 0) {
					closeEditor(false);
				} else {
					// The input is switched on the UI thread, because resource deltas can arrive
					// on other threads.
					final IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
					getSite().getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							superSetInput(new FileEditorInput(newFile));
						}
					});
				}
			}

			return false;
		}
	}


	/**
	 * Shared between createActions and configureGraphicalViewer so the registry and the global
	 * handlers hold the same objects.
	 */
	protected IAction copyaction = null;
	protected IAction cutaction = null;
	protected IAction pasteaction = null;

	/**
	 * Shows either a tree of the diagram or a scrollable thumbnail in one PageBook. It shares the
	 * editor's edit domain, action registry, key handler and selection synchronizer, so selection
	 * and edits stay in step with the canvas.
	 */
	static class OutlinePage extends ContentOutlinePage implements IAdaptable {

		private PageBook pageBook;
		private Control outline;
		private Canvas overview;
		private IAction showOutlineAction, showOverviewAction;
		static final int ID_OUTLINE = 0;
		static final int ID_OVERVIEW = 1;
		private Thumbnail thumbnail;
		private final CallRoutingEditor editor;
		private boolean overviewInitialized;

		public OutlinePage(CallRoutingEditor editor, EditPartViewer viewer) {

			super(viewer);
			this.editor = editor;
			overviewInitialized = false;
		}

		/**
		 * While the outline has focus, undo, redo and delete run the editor's own actions.
		 */
		public void init(IPageSite pageSite) {

			super.init(pageSite);
			ActionRegistry registry = editor.getActionRegistry();
			IActionBars bars = pageSite.getActionBars();
			String id = "undo";
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = "redo";
			bars.setGlobalActionHandler(id, registry.getAction(id));
			id = "delete";
			bars.setGlobalActionHandler(id, registry.getAction(id));
			bars.updateActionBars();
		}

		protected void configureOutlineViewer() {

			getViewer().setEditDomain(editor.getEditDomain());
			getViewer().setEditPartFactory(new TreePartFactory());

			CallflowMenuProvider contextmenu = new CallflowMenuProvider(getViewer(), editor.getActionRegistry());

			getViewer().setContextMenu(contextmenu);
			getSite().registerContextMenu("com.ibm.nlutools.designer.outline.contextmenu", contextmenu, getSite().getSelectionProvider());

			getViewer().setKeyHandler(editor.getCommonKeyHandler());
			getViewer().addDropTargetListener(new CallRoutingTemplateTransferDropTargetListener(getViewer()));

			getSite().getActionBars().getToolBarManager();
			showOutlineAction = new Action() {
				public void run() {
					showPage(ID_OUTLINE);
				}

			};

			showOutlineAction.setImageDescriptor(ImageDescriptor.createFromFile(CallRoutingPlugin.class, "icons/outline.gif"));

			showOverviewAction = new Action() {

				public void run() {
					showPage(ID_OVERVIEW);
				}
			};

			showOverviewAction.setImageDescriptor(ImageDescriptor.createFromFile(CallRoutingPlugin.class, "icons/overview.gif"));

			// The page opens on the thumbnail overview, replacing the outline page that
			// createControl showed first.
			showPage(ID_OVERVIEW);
		}

		/**
		 * The tree control must exist inside the PageBook before configuration, hooking and
		 * setting contents, which all work through getViewer().
		 */
		public void createControl(Composite parent) {

			pageBook = new PageBook(parent, SWT.NONE);

			outline = getViewer().createControl(pageBook);
			overview = new Canvas(pageBook, SWT.NONE);

			pageBook.showPage(outline);
			configureOutlineViewer();
			hookOutlineViewer();
			initializeOutlineViewer();
		}

		/**
		 * Removes the viewer from the selection synchronizer before the parent disposes it.
		 */
		public void dispose() {
			unhookOutlineViewer();
			super.dispose();
		}

		public Object getAdapter(Class type) {

			if (type == ZoomManager.class)
				return ((ScalableFreeformRootEditPart) editor.getGraphicalViewer().getRootEditPart()).getZoomManager();

			return null;
		}

		public Control getControl() {
			return pageBook;
		}

		protected void hookOutlineViewer() {
			editor.getSelectionSynchronizer().addViewer(getViewer());
		}

		protected void initializeOutlineViewer() {
			getViewer().setContents(editor.getLogicDiagram());
		}

		/**
		 * The thumbnail mirrors the printable layers and tracks the canvas viewport; it is created
		 * only when the root is a ScalableFreeformRootEditPart.
		 */
		protected void initializeOverview() {

			LightweightSystem lws = new LightweightSystem(overview);
			RootEditPart rep = editor.getGraphicalViewer().getRootEditPart();

			if (rep instanceof ScalableFreeformRootEditPart) {

				ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart) rep;
				thumbnail = new ScrollableThumbnail((Viewport) root.getFigure());
				thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
				lws.setContents(thumbnail);
			}
		}

		protected void showPage(int id) {

			if (id == ID_OUTLINE) {

				showOutlineAction.setChecked(true);
				showOverviewAction.setChecked(false);
				pageBook.showPage(outline);

				if (thumbnail != null) {
					thumbnail.setVisible(false);
				}

			} else if (id == ID_OVERVIEW) {

				// The overview is built on first display only, then reused each later time.
				if (!overviewInitialized) {
					initializeOverview();
					overviewInitialized = true;
				}

				showOutlineAction.setChecked(false);
				showOverviewAction.setChecked(true);
				pageBook.showPage(overview);
				thumbnail.setVisible(true);
			}
		}

		protected void unhookOutlineViewer() {
			editor.getSelectionSynchronizer().removeViewer(getViewer());
		}
	}
}
