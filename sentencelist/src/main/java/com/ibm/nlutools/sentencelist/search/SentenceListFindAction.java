/*
 * Opens a find dialog for a sentence list view and keeps one dialog alive across runs through a
 * static stub. The stub fills the dialog from the part's search criteria, first sentence and
 * columns. It then listens to the window's part service so that activating another part retargets
 * the dialog. It also listens for the dialog shell's disposal so that it unhooks itself and clears
 * the static reference.
 */
package com.ibm.nlutools.sentencelist.search;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.dialogs.actions.ViewFindAction;
import com.ibm.nlutools.sentencelist.SentenceList;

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

/**
 * A find action for the sentence list
 */
public class SentenceListFindAction extends ViewFindAction {

   /**
    * Shared by every instance of the action; cleared when the dialog's shell is disposed or when
    * the shell owning the part changes.
    */
   private static SentenceListFindDialogStub fFindDialogStub;

   public SentenceListFindAction(IWorkbenchPart part) {
      super(part);
   }

   /*
    * @see Action#run()
    */
   public void run() {
      // With no find target there is nothing to search, so the action does nothing.
      if (fTarget == null)
         return;

      if (fFindDialogStub != null) {
         Shell shell = fWorkbenchPart.getSite().getShell();
         SentenceListFindDialog dialog = fFindDialogStub.getDialog();
         // A dialog parented to another shell is discarded; the reference is cleared before
         // closing so that a fresh stub is built below.
         if (dialog != null && shell != dialog.getParentShell()) {
            // shell has changed, get rid of old dialog
            fFindDialogStub = null;
            dialog.close();
         }
      }
      if (fFindDialogStub == null)
         fFindDialogStub = new SentenceListFindDialogStub(fWorkbenchPart);
      fFindDialogStub.getDialog().open();
   }

   static class SentenceListFindDialogStub implements IPartListener, DisposeListener {

      private IWorkbenchWindow fWindow;

      private SentenceListFindDialog fDialog;

      private IWorkbenchPart fPart;

      private IWorkbenchPart fPreviousPart;

      private IFindTarget fPreviousTarget;

      public SentenceListFindDialogStub(IWorkbenchPart part) {
         IWorkbenchPartSite site = part.getSite();
         fWindow = site.getWorkbenchWindow();

         Shell parent = site.getShell();
         fDialog = new SentenceListFindDialog(
        		 parent, SearchMessages.getString("FindDialog.WindowTitle"), (
               ImageDescriptor.createFromFile(SentenceList.class, "images/find_src.gif").createImage())); //$NON-NLS-1$

         Assert.isTrue(part instanceof SentenceList);
         SentenceList sentenceList = (SentenceList) part;

         fDialog.setSentenceListData(sentenceList.getSearchCriteria(), sentenceList.getSentenceAt(0), sentenceList
               .getColumnList());
         // The dialog must be created before its shell can take the dispose listener.
         fDialog.create();
         fDialog.getShell().addDisposeListener(this);

         IPartService ps = fWindow.getPartService();
         ps.addPartListener(this);
         // Runs the activation logic for the currently active part so that the dialog starts with
         // that part's target.
         partActivated(ps.getActivePart());
      }

      public SentenceListFindDialog getDialog() {
         return fDialog;
      }

      public void partActivated(IWorkbenchPart part) {
         // A part that doesn't adapt to IFindTarget counts as having no target, and so does a null
         // part passed from partClosed.
         IFindTarget target = (part == null ? null : (IFindTarget) part.getAdapter(IFindTarget.class));

         fPreviousPart = fPart;
         fPart = target == null ? null : part;
         // Nothing happens unless the target differs from the last one, so reactivating the same
         // part leaves the dialog untouched.
         if (fPreviousTarget != target) {
            fPreviousTarget = target;
            if (fDialog != null) {
               if (part instanceof SentenceList) {
                  SentenceList sentenceList = (SentenceList) part;
                  
                  fDialog.setSentenceListData(sentenceList.getSearchCriteria(), sentenceList.getSentenceAt(0), sentenceList
                        .getColumnList());
               }
               // disable text-specific functionality if target is not a text target
               fDialog.updateTarget(target, target instanceof ISentenceListFindTarget);
            }
         }
      }

      public void partBroughtToTop(IWorkbenchPart part) {
      }

      public void partDeactivated(IWorkbenchPart part) {
      }

      public void partOpened(IWorkbenchPart part) {
      }

      public void partClosed(IWorkbenchPart part) {
         // Forgetting the previous target means that a later activation with that target counts as
         // a change.
         if (part == fPreviousPart) {
            fPreviousPart = null;
            fPreviousTarget = null;
         }
         if (part == fPart)
            partActivated(null);
      }

      public void widgetDisposed(DisposeEvent e) {
         // Only the stub that owns the static reference clears it, so a newer stub is kept.
         if (fFindDialogStub == this)
            fFindDialogStub = null;

         if (fWindow != null) {
            fWindow.getPartService().removePartListener(this);
            fWindow = null;
         }

         fDialog = null;
         fPart = null;
         fPreviousPart = null;
         fPreviousTarget = null;
      }
   }
}
