package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.dialogs.actions.ViewFindAction;

import org.eclipse.jface.util.Assert;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for Find actions in Dictionary view
 *
 */

public class SimpleFindAction extends ViewFindAction {


    /**
     * Static, so one dialog stub is shared by every SimpleFindAction instance.
     */
    private static SimpleFindDialogStub fFindDialogStub;

    private  static char firstChar;

    /**
     * 
     * @param workbenchPart
     */
    public SimpleFindAction (IWorkbenchPart workbenchPart)
    {
        super(workbenchPart);
    }

 

    /**
     * Intialization method
     * @param beginChar
     */
    public void init(char beginChar)
    {
        // Writes the static field, so the latest init call affects every instance. It must run
        // before a new stub is created, because the stub reads it.
        this.firstChar = beginChar; 
    }
    /* (non-Javadoc)
     * @see com.ibm.nlutools.dialogs.actions.ViewFindAction#run()
     */
    public void run()
    {
        if (fTarget == null)
            return;

        if (fFindDialogStub != null)
        {
            Shell newShell= fWorkbenchPart.getSite().getShell();
            SimpleFindDialog find= fFindDialogStub.getDialog();
            // A dialog opened for a different workbench shell is closed and replaced, so the
            // dialog always belongs to the current window.
            if (find != null && newShell != find.getShell().getParent())
            {
                fFindDialogStub = null;
                find.close();
            }
        }

        if (fFindDialogStub == null)
            fFindDialogStub = new SimpleFindDialogStub(fWorkbenchPart);

        fFindDialogStub.getDialog().open();
    }

    static Class iFindTargetClass;

    /*
     * Returns a Class object for the named class; throws NoClassDefFoundError if it could not be loaded.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is turned into an Error, so callers need no checked-exception
            // handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static class SimpleFindDialogStub implements IPartListener, DisposeListener
    {
        private IWorkbenchPart fPart;

        private IWorkbenchPart fPreviousPart;

        private IFindTarget fPreviousTarget;

        private IWorkbenchWindow fWindow;

        private SimpleFindDialog fDialog; 
       
        /*
         * Create the stub.
         */
        public SimpleFindDialogStub(IWorkbenchPart workbenchPart)
        {
            IWorkbenchPartSite site= workbenchPart.getSite();
            fWindow= site.getWorkbenchWindow();
			fDialog =
		new SimpleFindDialog(
						   site.getShell(),
						   new String(new char[]{firstChar}),
						   (DictionaryView) workbenchPart);
            // A part that is not a DictionaryView fails at the cast above, before the dialog is built.
            Assert.isTrue(workbenchPart instanceof DictionaryView);
            DictionaryView view = (DictionaryView) workbenchPart;
            
            fDialog.create();
            // Disposing the dialog shell clears the static stub and unregisters the part listener.
            fDialog.getShell().addDisposeListener(this);
            IPartService partService= fWindow.getPartService();
            partService.addPartListener(this);
            // Sets the initial target from whichever part is active now, because no activation
            // event fires for it.
            partActivated(partService.getActivePart());
        }

        /*
         * Returns the dialog
         */
        public SimpleFindDialog getDialog()
        {
            return fDialog;
        }

        // IPartListener interface

        /*
          * The workbench part has been activated.
          */

        public void partActivated(IWorkbenchPart part)
        {
            IFindTarget target= part == null ? null : (IFindTarget)part.getAdapter(iFindTargetClass == null ? (iFindTargetClass = classForName("com.ibm.nlutools.IFindTarget")) : iFindTargetClass);
            fPreviousPart= fPart;
            fPart= target == null ? null : part;
            // Retargeting happens only when the find target actually changes.
            if (fPreviousTarget == target)
                return;
            fPreviousTarget= target;
                if (fDialog != null) {
                    if (part instanceof DictionaryView) {
                        DictionaryView dictionaryView;
                        dictionaryView = (DictionaryView) part;
                    }
                    // The dialog keeps searching the view it was built for; it has no target to update.
                }
        }

        /*
         * The workbench part has been brought to front.
         */

        public void partBroughtToTop(IWorkbenchPart part)
        {
        }

        /*
         * The workbench part has been closed.
         */

        public void partClosed(IWorkbenchPart part)
        {
            if (part == fPreviousPart) {
                fPreviousPart= null;
                fPreviousTarget= null;
            }
            if (part == fPart)
                partActivated(null);
        }

        /*
         * The workbench part has been deactivated.
         */

        public void partDeactivated(IWorkbenchPart part)
        {
        }

        /*
         * The workbench part has been opened.
         */
        public void partOpened(IWorkbenchPart part)
        {
        }

        // DisposeListener

        /**
         * The dialog is being disposed.
         */

        public void widgetDisposed(DisposeEvent e)
        {
            // Only the current stub clears the shared field, so a newer stub is not lost when an
            // older dialog closes.
            if (fFindDialogStub == this)
                fFindDialogStub= null;
            if (fWindow != null)
            {
                fWindow.getPartService().removePartListener(this);
                fWindow= null;
            }
            fDialog= null;
            fPart= null;
            fPreviousPart= null;
            fPreviousTarget= null;
        }
    }


}
