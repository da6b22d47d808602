/*
 * Background job that runs the view's data loading off the UI thread, then hands over to the UI
 * thread to fill the table and re-enable the given controls and actions.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class LoadModelJob extends Job {
    LoadModelJob(ModelAccuracyTest _view, String _jobMsg, Control[] _controls, Action[] _actions) {
        super(_jobMsg);
        view = _view;
        controls = _controls;        
        actions = _actions;        
    }

    public IStatus run(IProgressMonitor monitor) {
        monitor.beginTask(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Background.Main.RunThroughModel"), 1);
        // The long work happens here in the job's thread; getData receives the monitor.
        view.getData(monitor);
        monitor.subTask(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Background.Main.Update"));
        // syncExec waits until UpdateViewRunnable has run on the display thread, where SWT widgets
        // must be touched, so done() follows the table update.
        Display.getDefault().syncExec(new UpdateViewRunnable(this));
        monitor.done();
        return Status.OK_STATUS;
    }

    final ModelAccuracyTest view;    
    final Control[] controls;
    final Action actions[];
}
