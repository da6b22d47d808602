// Part of the stand-in IDE application (see IdeApplication): the Resource perspective
// (org.eclipse.ui.resourcePerspective) with the navigator, outline, problems and tasks views around the
// editor area.
package ideapp;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ResourcePerspective implements IPerspectiveFactory {

    public static final String ID = "org.eclipse.ui.resourcePerspective";

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea).addView(IPageLayout.ID_RES_NAV);
        // The Outline opens right of the editor; Eclipse's Resource perspective instead puts it
        // under the Navigator on the left.
        layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorArea).addView(IPageLayout.ID_OUTLINE);
        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.70f, editorArea);
        bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
        bottom.addView(IPageLayout.ID_TASK_LIST);

        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.project");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
        layout.addShowViewShortcut(IPageLayout.ID_RES_NAV);
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
        layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
        layout.addPerspectiveShortcut(ID);
    }
}
