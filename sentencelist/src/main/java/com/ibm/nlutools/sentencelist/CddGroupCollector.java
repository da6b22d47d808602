package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Item;

/**
 * Gathers the sentence groups for the selected rows, one per row and null where a row has none,
 * into the shared vector used by the CDD worker.
 */
class CddGroupCollector implements IRunnableWithProgress
{
    private final Item selection[];
    private final Vector groups;
    private final RunContextDependenceModelAction action;

    CddGroupCollector(RunContextDependenceModelAction action, Item[] selection, Vector groups)
    {
        this.action = action;
        this.selection = selection;
        this.groups = groups;
    }
    
    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
        // A null return leaves the groups vector empty, so the worker loop does not run.
        SentenceGroup[] sentGroups = action.sentenceList.generateSentenceGroups(selection, monitor, false);
        if(sentGroups == null)
            return;
        for(int i = 0; i < sentGroups.length; i++)
        {
            // a null group is kept too, so each group stays at its row's position
            groups.add(sentGroups[i]);
        }
    }

}
