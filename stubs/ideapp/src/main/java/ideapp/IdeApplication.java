// Stand-in for the IDE application of Eclipse 3.3 (bundle org.eclipse.ui.ide.application, application
// org.eclipse.ui.ide.workbench), which Maven Central does not serve: it opens the workbench on the
// workspace given with -data, with the Resource perspective, the usual menus and a tool bar.
package ideapp;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.model.WorkbenchAdapterBuilder;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class IdeApplication implements IApplication {

    /**
     * Opens the workbench on whatever workspace -data has set; the Eclipse IDE application first
     * checks that workspace, asking for one with a dialog when none is set and refusing a
     * workspace another instance holds locked.
     */
    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            int rc = PlatformUI.createAndRunWorkbench(display, new Advisor());
            return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        display.syncExec(new Runnable() {
            public void run() {
                if (!display.isDisposed())
                    workbench.close();
            }
        });
    }

    static class Advisor extends WorkbenchAdvisor {

        public void initialize(IWorkbenchConfigurer configurer) {
            super.initialize(configurer);
            configurer.setSaveAndRestore(true);
            // labels, icons and children of workspace resources in the navigator views
            WorkbenchAdapterBuilder.registerAdapters();
            configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT, AbstractUIPlugin
                    .imageDescriptorFromPlugin("org.eclipse.ui.ide", "icons/full/obj16/prj_obj.gif"), true);
            configurer.declareImage(IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED, AbstractUIPlugin
                    .imageDescriptorFromPlugin("org.eclipse.ui.ide", "icons/full/obj16/cprj_obj.gif"), true);
        }

        public String getInitialWindowPerspectiveId() {
            return ResourcePerspective.ID;
        }

        public org.eclipse.core.runtime.IAdaptable getDefaultPageInput() {
            return ResourcesPlugin.getWorkspace().getRoot();
        }

        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            return new WindowAdvisor(configurer);
        }

        /**
         * A failed save only prints its stack trace, where the IDE's workbench advisor reports
         * save problems in an error dialog.
         */
        public void postShutdown() {
            try {
                ResourcesPlugin.getWorkspace().save(true, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class WindowAdvisor extends WorkbenchWindowAdvisor {

        WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            super(configurer);
        }

        public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
            return new ActionBars(configurer);
        }

        public void preWindowOpen() {
            IWorkbenchWindowConfigurer c = getWindowConfigurer();
            c.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 900));
            c.setShowCoolBar(true);
            c.setShowStatusLine(true);
            c.setShowPerspectiveBar(true);
            c.setShowProgressIndicator(true);
            c.setTitle("NLU toolkit - " + ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
        }
    }
}
