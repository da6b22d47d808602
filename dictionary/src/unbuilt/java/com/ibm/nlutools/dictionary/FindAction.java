/*
 * Opens one shared find dialog for a dictionary view and keeps it aimed at whichever workbench
 * part adapts to a find target. run() reuses the static stub unless its dialog belongs to a
 * different shell, in which case that dialog is closed and a new stub is built for the current
 * part. The stub follows part activation to swap the dialog's target, and follows the dialog
 * shell's disposal to unregister itself and drop the static reference. The type string must be
 * stored before a stub is built, because the stub reads it while configuring the dialog.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.dialogs.actions.ViewFindAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class FindAction extends ViewFindAction
{
    /**
     * Static and shared by every instance, so at most one dialog stub is live at a time.
     */
    private static FindDialogStub fFindDialogStub;

    /**
     * Static, so the most recently constructed action's type is what any stub built afterwards
     * passes to the dialog.
     */
    private static String type;

    public FindAction(IWorkbenchPart part, String type)
    {
        super(part);
        FindAction.type = type;
    }

    /*
     * @see IAction#run()
     */
    public void run()
    {
        if(fTarget == null)
        {
            return;
        }

        // drop a dialog that belongs to another shell
        if(fFindDialogStub != null)
        {
            final Shell currentShell = fWorkbenchPart.getSite().getShell();
            final FindDialog dialog = fFindDialogStub.getDialog();
            // The stub is forgotten before closing, so the check below builds a fresh stub on the
            // current shell.
            if(dialog != null && currentShell != dialog.getParentShell())
            {
                fFindDialogStub = null;
                dialog.close();
            }
        }
        if(fFindDialogStub == null)
        {
            fFindDialogStub = new FindDialogStub(fWorkbenchPart);
        }
        // Opens the dialog every time, whether the stub was just built or reused.
        fFindDialogStub.getDialog().open();
    }

    static class FindDialogStub implements IPartListener, DisposeListener
    {
        private FindDialog fDialog;

        private IWorkbenchPart fPart, fPreviousPart;

        private IFindTarget fPreviousTarget;

        private IWorkbenchWindow fWindow;

        public FindDialogStub(IWorkbenchPart workbenchPart)
        {
            IWorkbenchPartSite site = workbenchPart.getSite();
            fWindow = site.getWorkbenchWindow();
            fDialog = new FindDialog(site.getShell(), DictionaryPlugin.getResourceString("find.title"),
                                     ImageDescriptor.createFromFile(
                                            (dictionaryViewClass == null 
                                            ? (dictionaryViewClass = loadClass(
                                                    "com.ibm.nlutools.dictionary.DictionaryView")) : dictionaryViewClass), "images/find_src.gif").createImage());
            // Checked only after the dialog has been constructed, so a non-dictionary part fails
            // here.
            Assert.isTrue(workbenchPart instanceof DictionaryView);
            DictionaryView dv = (DictionaryView) workbenchPart;
            fDialog.setDictionaryData("Child", FindAction.type);
            fDialog.create();
            // Ties the stub's lifetime to the dialog shell; widgetDisposed undoes the
            // registrations made here.
            fDialog.getShell().addDisposeListener(this);
            IPartService service = fWindow.getPartService();
            service.addPartListener(this);
            // start with the currently active part
            partActivated(service.getActivePart());
        }
        public FindDialog getDialog()
        {
            return fDialog;
        }

        /**
         * @category IPartListener
         */
        public void partActivated(IWorkbenchPart part)
        {
            // A part that does not adapt to IFindTarget yields a null target, leaving fPart null
            // while fPreviousPart keeps the earlier part.
            IFindTarget newTarget = (IFindTarget) (part == null ? null : part
                    .getAdapter(iFindTargetClass == null 
                            ? (iFindTargetClass = loadClass("com.ibm.nlutools.IFindTarget")) 
                                    : iFindTargetClass));
                                    
            fPreviousPart = fPart;
            fPart = newTarget == null
                    ? null
                    : part;
            // Reference comparison: reactivating a part whose adapter returns the same object does
            // not update the dialog.
            if(fPreviousTarget != newTarget)
            {
                fPreviousTarget = newTarget;
                IFindTarget target = newTarget;
                if(fDialog != null)
                {
                    if(part instanceof DictionaryView)
                    {
                        DictionaryView dv = (DictionaryView) part;
                    }
                    // The flag tests the adapted target object, not the part, for being a
                    // DictionaryView.
                    fDialog.updateTarget(target, target instanceof DictionaryView);
                }
            }
        }

        /**
         * @category IPartListener
         */
        public void partBroughtToTop(IWorkbenchPart part)
        {
        }

        /**
         * @category IPartListener
         */
        public void partClosed(IWorkbenchPart part)
        {
            // Forgetting the previous target makes the next activation count as a change even if
            // it returns the same target.
            if(part == fPreviousPart)
            {
                fPreviousPart = null;
                fPreviousTarget = null;
            }
            if(part == fPart)
            {
                // Closing the current part detaches the dialog from any target.
                partActivated(null);
            }
        }

        /**
         * @category IPartListener
         */
        public void partDeactivated(IWorkbenchPart part)
        {
        }

        /**
         * @category IPartListener
         */
        public void partOpened(IWorkbenchPart part)
        {
        }
        /**
         * @category DisposeListener
         */
        public void widgetDisposed(DisposeEvent event)
        {
            // Clears the shared field only if it still points here, so a newer stub installed by
            // run() is kept.
            if(fFindDialogStub == this)
            {
                fFindDialogStub = null;
            }
            if(fWindow != null)
            {
                fWindow.getPartService().removePartListener(this);
                fWindow = null;
            }
            fDialog = null;
            fPart = null;
            fPreviousPart = null;
            fPreviousTarget = null;
        }

    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches for loadClass, used for the dialog image lookup and the adapter
     * request.
     */
    static Class dictionaryViewClass, iFindTargetClass;
}
