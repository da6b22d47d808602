// Part of the stand-in IDE application (see IdeApplication): the menus File, Edit, Project, Window and
// Help (with Cheat Sheets...), the places (additions) where plug-ins add their action sets, and the tool bar.
package ideapp;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.menus.CommandContributionItem;

class ActionBars extends ActionBarAdvisor {

    private static final ActionFactory[] FILE = { ActionFactory.CLOSE, ActionFactory.CLOSE_ALL, null,
            ActionFactory.SAVE, ActionFactory.SAVE_AS, ActionFactory.SAVE_ALL, ActionFactory.REVERT, null,
            ActionFactory.REFRESH, ActionFactory.PRINT, null, ActionFactory.IMPORT, ActionFactory.EXPORT, null,
            ActionFactory.PROPERTIES };

    private static final ActionFactory[] EDIT = { ActionFactory.UNDO, ActionFactory.REDO, null,
            ActionFactory.CUT, ActionFactory.COPY, ActionFactory.PASTE, null, ActionFactory.DELETE,
            ActionFactory.SELECT_ALL, null, ActionFactory.FIND };

    private static final ActionFactory[] PROJECT = { IDEActionFactory.OPEN_PROJECT,
            IDEActionFactory.CLOSE_PROJECT, null, IDEActionFactory.BUILD_PROJECT,
            IDEActionFactory.BUILD_CLEAN, IDEActionFactory.BUILD_AUTOMATICALLY };

    ActionBars(IActionBarConfigurer configurer) {
        super(configurer);
    }

    protected void makeActions(IWorkbenchWindow window) {
        // the other actions are made while the menus are filled (make); this one only has a key (Ctrl+N)
        make(ActionFactory.NEW, window);
    }

    /**
     * The IDE's menu bar also has a Navigate menu, and its Help menu also offers Welcome, Help
     * Contents and Key Assist; here Help holds only Cheat Sheets..., a command item placed
     * directly, and About.
     */
    protected void fillMenuBar(IMenuManager menuBar) {
        IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();

        MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
        MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
        newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window));
        file.add(newMenu);
        file.add(new GroupMarker(IWorkbenchActionConstants.NEW_EXT));
        file.add(new Separator());
        fill(file, FILE, window);
        file.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        file.add(new Separator());
        file.add(make(ActionFactory.QUIT, window));
        file.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));

        MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
        edit.add(new GroupMarker(IWorkbenchActionConstants.EDIT_START));
        fill(edit, EDIT, window);
        edit.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        edit.add(new GroupMarker(IWorkbenchActionConstants.EDIT_END));

        MenuManager project = new MenuManager("&Project", IWorkbenchActionConstants.M_PROJECT);
        project.add(new GroupMarker(IWorkbenchActionConstants.PROJ_START));
        fill(project, PROJECT, window);
        project.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        project.add(new GroupMarker(IWorkbenchActionConstants.PROJ_END));

        MenuManager win = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
        win.add(make(ActionFactory.OPEN_NEW_WINDOW, window));
        win.add(new Separator());
        MenuManager perspectives = new MenuManager("&Open Perspective", "openPerspective");
        perspectives.add(ContributionItemFactory.PERSPECTIVES_SHORTLIST.create(window));
        win.add(perspectives);
        MenuManager views = new MenuManager("Show &View", "showView");
        views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
        win.add(views);
        win.add(new Separator());
        win.add(make(ActionFactory.RESET_PERSPECTIVE, window));
        win.add(make(ActionFactory.CLOSE_PERSPECTIVE, window));
        win.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        win.add(make(ActionFactory.PREFERENCES, window));

        MenuManager help = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
        help.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
        help.add(new CommandContributionItem(window, "cheatSheets", "org.eclipse.ui.cheatsheets.openCheatSheet",
                null, null, null, null, "&Cheat Sheets...", null, null, CommandContributionItem.STYLE_PUSH));
        help.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        help.add(make(ActionFactory.ABOUT, window));
        help.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));

        menuBar.add(file);
        menuBar.add(edit);
        menuBar.add(project);
        menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        menuBar.add(win);
        menuBar.add(help);
    }

    /**
     * The IDE's tool bar also carries build and navigation (back, forward, last edit) groups; here
     * there is only the file group with New, Save and Print.
     */
    protected void fillCoolBar(ICoolBarManager coolBar) {
        IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
        IToolBarManager file = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        file.add(new GroupMarker(IWorkbenchActionConstants.NEW_GROUP));
        file.add(make(ActionFactory.NEW_WIZARD_DROP_DOWN, window));
        file.add(new GroupMarker(IWorkbenchActionConstants.SAVE_GROUP));
        file.add(make(ActionFactory.SAVE, window));
        file.add(make(ActionFactory.PRINT, window));
        file.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        coolBar.add(new ToolBarContributionItem(file, IWorkbenchActionConstants.TOOLBAR_FILE));
        coolBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    private void fill(IMenuManager menu, ActionFactory[] factories, IWorkbenchWindow window) {
        for (int i = 0; i < factories.length; i++) {
            if (factories[i] == null)
                menu.add(new Separator());
            else
                menu.add(make(factories[i], window));
        }
    }

    /** The window's action from the factory, made once and registered for its key binding. */
    private ActionFactory.IWorkbenchAction make(ActionFactory factory, IWorkbenchWindow window) {
        ActionFactory.IWorkbenchAction action = (ActionFactory.IWorkbenchAction) getAction(factory.getId());
        if (action == null) {
            action = factory.create(window);
            register(action);
        }
        return action;
    }
}
