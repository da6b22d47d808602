/*
 * Shows the macros of the active CallRoutingEditor in a three-column table tree, with each Macro
 * as a row and its Prompt children below it. The user can rename rows, pick an expire level from a
 * combo, delete a Macro with DEL, and add macros or prompts from a context menu. Workbench page
 * and part listeners attach the view to whichever CallRoutingEditor becomes active, using the
 * editor's macro Vector as viewer input, and detach it when that editor closes. Every edit writes
 * straight into the Macro or Prompt objects in that Vector and then calls macrosChanged on the
 * editor.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableTreeViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * The MacroView provides a TableTree UI for adding and removing
 * Macro entries; a Macro entry represents one entry in a Vector,
 * while its children represent its prompts.
 *
 */
public class MacroView extends ViewPart
{
    /**
     * Column names double as the viewer's column properties, so canModify, getValue and modify
     * tell the columns apart by comparing against these two strings.
     */
    private final String COLUMN_MACROS         = CallFlowResourceHandler
            .getString("MacroView.0"); //$NON-NLS-1$
    
    private final String COLUMN_EXPIRES        = CallFlowResourceHandler
            .getString("MacroView.1"); //$NON-NLS-1$
    
    /**
     * Public so the context-menu actions can refresh, expand, add to and start editing rows.
     */
    public TableTreeViewer tt;

    /**
     * Editor whose macros are shown; null while detached, and the key listener, the menu listener
     * and NewMacroAction all return early in that case.
     */
    CallRoutingEditor      editor              = null;

    private IPartListener  macroPartListener   = null;

    private IPageListener  macroPageListener   = null;

    /**
     * Combo labels for the expire column: entry i stands for an expire value of i - 1.
     */
    private String[]       expiresValues;

    public MacroView()
    {
        // Seven labels: indices 0 and 1 come from resources, and indices 2 to 6 are the digits 1
        // to 5. With the i - 1 mapping, expire -1 (the Macro default) shows entry 0, expire 0
        // shows entry 1, and expire 3 shows "3" at index 4.
        this.expiresValues = new String[7];

        this.expiresValues[0] = CallFlowResourceHandler
                .getString("MacroView.2"); //$NON-NLS-1$
        
        this.expiresValues[1] = CallFlowResourceHandler
                .getString("MacroView.3"); //$NON-NLS-1$

        for (int i = 1; i <= 5; i++)
        {
            this.expiresValues[i + 1] = String.valueOf(i);
        }

        // Activating any CallRoutingEditor attaches the view to it. Closing the editor currently
        // attached detaches it; closing other parts is ignored.
        this.macroPartListener = new IPartListener()
            {
                public void partClosed(IWorkbenchPart arg0)
                {
                    if (MacroView.this.editor != null)
                    {
                        if (arg0.equals(MacroView.this.editor))
                        {
                            MacroView.this.deattachFromEditor();
                        }
                    }
                }

                public void partOpened(IWorkbenchPart arg0)
                {
                }

                public void partDeactivated(IWorkbenchPart arg0)
                {
                }

                public void partActivated(IWorkbenchPart arg0)
                {
                    if (arg0 instanceof CallRoutingEditor)
                    {
                        MacroView.this
                                .attachToEditor((CallRoutingEditor) arg0);
                    }
                }

                public void partBroughtToTop(IWorkbenchPart arg0)
                {
                }
            };

        // When a page becomes active, the part listener is registered on the window's active page.
        // The view then attaches to that page's active editor if it is a CallRoutingEditor, so
        // switching pages picks up that page's editor.
        this.macroPageListener = new IPageListener()
            {
                public void pageActivated(IWorkbenchPage arg0)
                {
                    MacroView.this
                            .getSite()
                            .getWorkbenchWindow()
                            .getActivePage()
                            .addPartListener(
                                    MacroView.this.macroPartListener);

                    if (MacroView.this.getSite().getWorkbenchWindow()
                            .getActivePage() != null)
                    {
                        if (MacroView.this.getSite().getWorkbenchWindow()
                                .getActivePage().getActiveEditor() != null)
                        {
                            IEditorPart part = MacroView.this.getSite()
                                    .getWorkbenchWindow().getActivePage()
                                    .getActiveEditor();

                            if (part instanceof CallRoutingEditor)
                            {
                                MacroView.this
                                        .attachToEditor((CallRoutingEditor) part);
                            }
                        }
                    }
                }

                public void pageClosed(IWorkbenchPage arg0)
                {
                }

                public void pageOpened(IWorkbenchPage arg0)
                {
                }
            };
    }

    /**
     * Records the editor even before the viewer exists. The input is set only once
     * createPartControl has built tt and the editor reports destinations; otherwise the previous
     * input stays.
     */
    public void attachToEditor(CallRoutingEditor newEditor)
    {
        this.editor = newEditor;

        if (this.tt != null)
        {
            if (newEditor.getDestinations() != null)
            {
                this.tt.setInput(this.editor.getMacros());
            }
        }
    }

    /**
     * Clears the editor reference and empties the viewer; it is called only from the part listener
     * when the attached editor closes.
     */
    private void deattachFromEditor()
    {
        this.editor = null;
        this.tt.setInput(null);
    }

    /**
     * Creates a Macro name not found in the Macros object list
     * @param macros
     * @return the new name, or an empty string if none is free
     */
    final String createUniqueMacroName (final Vector macros)
    {
        String actionTxt = CallFlowResourceHandler.getString("MacroView.4"); //$NON-NLS-1$
        String nuTxt = null;

        // Only numbers 1 to 1000 are tried
        int i = 1;
        final int max = 1001;

        // Each candidate is the resource pattern formatted with the current number, and the first
        // one equal to no existing Macro id is returned. For example, with the names made from 1
        // and 2 taken, the name for 3 comes back. A null list returns the name for 1 at once.
        for (i = 1; i < max; i++)
        {
            // Construct a label we haven't used yet
            nuTxt = MessageFormat.format(actionTxt, new String[] {String
                    .valueOf(i)});

            if (macros == null)
            {
                return nuTxt;
            }
            // Name is unused so far
            boolean match = true;

            // Just need Any one match...
            for (int idx = 0; match && idx < macros.size(); idx++)
            {
                Macro entry = (Macro) macros.get(idx);

                if (entry != null && entry.id != null
                        && entry.id.equals(nuTxt))
                {
                    match = false;
                }
            }

            if (match)
            {
                return nuTxt;
            }
        }

        return "";
    }

    public void createPartControl(Composite container)
    {
        this.tt = new TableTreeViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

        this.tt.getTableTree().getTable().setHeaderVisible(true);

        // Properties sit in column order, so the cell editor at index 1 edits names and the one at
        // index 2 edits expire. The "+" column has no cell editor and canModify never allows it.
        this.tt.setColumnProperties(new String[] {"+", this.COLUMN_MACROS, //$NON-NLS-1$
                this.COLUMN_EXPIRES });

        MenuManager menuMgr = new MenuManager("#macro_menu"); //$NON-NLS-1$
        // Empties the menu before each showing, so MacroMenuListener rebuilds the items for the
        // current selection every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new MacroMenuListener(this));

        this.tt.getTableTree().setMenu(
                menuMgr.createContextMenu(this.tt.getControl()));

        // Column widths
        TableColumn column = new TableColumn(this.tt.getTableTree()
            .getTable(), SWT.NONE);
        column.setWidth(16);

        column = new TableColumn(this.tt.getTableTree().getTable(), SWT.NONE);
        column.setText(this.COLUMN_MACROS);
        column.setWidth(350);

        column = new TableColumn(this.tt.getTableTree().getTable(), SWT.NONE);
        column.setWidth(100);
        column.setText(this.COLUMN_EXPIRES);

        this.tt.getTableTree().getTable().addKeyListener(new KeyListener()
            {
                public void keyPressed(KeyEvent arg0)
                {
                    if (MacroView.this.editor == null)
                    {
                        return;
                    }

                    // DEL on macro
                    if (arg0.keyCode == SWT.DEL)
                    {
                        IStructuredSelection treeSelection = (IStructuredSelection) MacroView.this.tt
                                .getSelection();

                        Object selected = treeSelection.getFirstElement();

                        if (selected instanceof Macro)
                        {
                            Macro macro = (Macro) selected;

                            MacroView.this.editor.getMacros().remove(macro);
                            MacroView.this.tt.remove(macro);
                            MacroView.this.editor.macrosChanged();
                        }
                    }
                }

                public void keyReleased(KeyEvent arg0)
                {
                }
            });

        CellEditor[] editors = new CellEditor[3];
        editors[0] = null;
        editors[1] = new TextCellEditor(
                this.tt.getTableTree().getTable());
        // In this read-only combo the value is the selected index into expiresValues as an
        // Integer; getValue and modify convert it to and from expire by adding or subtracting one.
        editors[2] = new ComboBoxCellEditor(
                this.tt.getTableTree().getTable(), this.expiresValues,
                SWT.READ_ONLY);

        this.tt.setCellEditors(editors);
        this.tt.setCellModifier(new ICellModifier()
            {
                // The name and expire columns are editable for both Macro and Prompt rows; any
                // other element or property returns false.
                public boolean canModify(Object element, String property)
                {
                    if (element instanceof Prompt
                            && property
                                    .equals(MacroView.this.COLUMN_MACROS))
                    {
                        return true;
                    }

                    if (element instanceof Macro
                            && property
                                    .equals(MacroView.this.COLUMN_MACROS))
                    {
                        return true;
                    }

                    if (element instanceof Prompt
                            && property
                                    .equals(MacroView.this.COLUMN_EXPIRES))
                    {
                        return true;
                    }

                    if (element instanceof Macro
                            && property
                                    .equals(MacroView.this.COLUMN_EXPIRES))
                    {
                        return true;
                    }

                    return false;
                }

                public Object getValue(Object element, String property)
                {
                    if (element instanceof Prompt)
                    {
                        Prompt prompt = (Prompt) element;

                        if (property.equals(MacroView.this.COLUMN_MACROS))
                        {
                            return prompt.text;
                        }

                        if (property.equals(MacroView.this.COLUMN_EXPIRES))
                        {
                            // Combo index for this expire, so expire -1 becomes index 0.
                            return new Integer(prompt.expire + 1);
                        }
                    }

                    if (element instanceof Macro)
                    {
                        Macro macro = (Macro) element;

                        if (property.equals(MacroView.this.COLUMN_MACROS))
                        {
                            return macro.id;
                        }

                        if (property.equals(MacroView.this.COLUMN_EXPIRES))
                        {
                            return new Integer(macro.expire + 1);
                        }
                    }

                    // Fallback for an element that is neither Prompt nor Macro, or for a property
                    // that is neither column.
                    return "";
                }

                public void modify(Object element, String property,
                        Object value)
                {
                    // The viewer passes the table tree item rather than the model object, so the
                    // Macro or Prompt is read from the item's data.
                    if (element instanceof TableTreeItem)
                    {
                        TableTreeItem item = (TableTreeItem) element;

                        if (item.getData() instanceof DestinationProperty)
                        {
                            ((DestinationProperty) item.getData())
                                    .setValue((String) value);
                        }

                        if (item.getData() instanceof Macro)
                        {
                            if (property
                                    .equals(MacroView.this.COLUMN_MACROS))
                            {
                                // The new name is trimmed, and null or blank input keeps the old
                                // name. If any Macro already has the trimmed name, including this
                                // one, the rename is dropped so ids stay unique; for example,
                                // entering " Main " while "Main" exists changes nothing.
                                String nuName = (String) value;
                                if (nuName != null)
                                {
                                    nuName = nuName.trim();
                                } 

                                if (nuName == null
                                    || nuName.length() == 0)
                                {
                                    return;
                                }

                                // Make sure we don't have a duplicate of this name
                                Vector macros = MacroView.this.editor.getMacros();
                                if (macros != null)
                                {

                                    for (int i = 0; i < macros.size(); i++)
                                    {
                                        Macro entry = (Macro) macros.get(i);
                                        if (entry.id != null
                                            && entry.id.equals(nuName))
                                        {
                                            return;
                                        }
                                    }
                                }
                                
                                ((Macro) item.getData()).id = nuName;
                            }

                            if (property
                                    .equals(MacroView.this.COLUMN_EXPIRES))
                            {
                                // Converts the combo index back to expire: index 0 gives -1 and
                                // index 4 gives 3.
                                Integer integer = (Integer) value;

                                ((Macro) item.getData()).expire = integer
                                        .intValue() - 1;
                            }
                        }

                        if (item.getData() instanceof Prompt)
                        {
                            Prompt entry = (Prompt) item.getData();

                            // Prompt text is stored as typed, with no trimming or duplicate check.
                            if (property.equals(MacroView.this.COLUMN_MACROS))
                            {
                                entry.text = (String) value;
                            }

                            if (property
                                    .equals(MacroView.this.COLUMN_EXPIRES))
                            {
                                entry.expire = ((Integer) value)
                                        .intValue() - 1;
                            }
                        }

                        // Redraws only the edited column of this row, then marks the macros
                        // changed if an editor is attached; the early returns above skip both
                        // steps.
                        MacroView.this.tt.update(item.getData(),
                                new String[] {property});

                        if (MacroView.this.editor != null)
                        {
                            MacroView.this.editor.macrosChanged();
                        }
                    }
                }
            });

        // Top-level rows are the entries of the input Vector and a Macro's rows are its children.
        // Non-Macro elements report no children, and getParent always returns null.
        this.tt.setContentProvider(new ITreeContentProvider()
            {
                public Object[] getChildren(Object parentElement)
                {
                    return ((Macro) parentElement).children.toArray();
                }

                public boolean hasChildren(Object element)
                {
                    if ((element instanceof Macro) == false)
                    {
                        return false;
                    }

                    return ((Macro) element).children.size() > 0;
                }

                public Object[] getElements(Object inputElement)
                {
                    return ((Vector) inputElement).toArray();
                }

                public void dispose()
                {
                }

                public void inputChanged(Viewer vt, Object oldInput, Object newInput)
                {
                }

                public Object getParent(Object element)
                {
                    return null;
                }
            });

        this.tt.setLabelProvider(new ITableLabelProvider()
            {
                public void addListener(ILabelProviderListener arg0)
                {
                }

                public void dispose()
                {
                }

                public boolean isLabelProperty(Object arg0, String arg1)
                {
                    return true;
                }

                public void removeListener(ILabelProviderListener arg0)
                {
                }

                public Image getColumnImage(Object arg0, int arg1)
                {
                    return null;
                }

                // Column 1 shows the id or prompt text and column 2 the label at expire + 1;
                // column 0 and other elements show an empty string. expire must lie between -1 and
                // 5 for the lookup to stay within the seven labels.
                public String getColumnText(Object arg0, int arg1)
                {
                    if (arg0 instanceof Macro)
                    {
                        Macro macro = (Macro) arg0;

                        if (arg1 == 1)
                        {
                            return macro.id;
                        }

                        if (arg1 == 2)
                        {
                            return MacroView.this.expiresValues[macro.expire + 1];
                        }
                    }
                    else if (arg0 instanceof Prompt)

                    {
                        Prompt prompt = (Prompt) arg0;

                        if (arg1 == 1)
                        {
                            return prompt.text;
                        }

                        if (arg1 == 2)
                        {
                            return MacroView.this.expiresValues[prompt.expire + 1];
                        }
                    }

                    return "";
                }
            });

        // Registers the page listener for later page changes, then does the same attach work for
        // the page already active, so the view shows the current editor's macros at once.
        this.getSite().getWorkbenchWindow().addPageListener(
                this.macroPageListener);

        if (this.getSite().getWorkbenchWindow().getActivePage() != null)
        {
            this.getSite().getWorkbenchWindow().getActivePage()
                    .addPartListener(this.macroPartListener);

            if (this.getSite().getWorkbenchWindow().getActivePage()
                    .getActiveEditor() != null)
            {
                IEditorPart part = this.getSite().getWorkbenchWindow()
                        .getActivePage().getActiveEditor();

                if (part instanceof CallRoutingEditor)
                {
                    this.attachToEditor((CallRoutingEditor) part);
                }
            }
        }
    }

    public void setFocus()
    {
        this.tt.getControl().setFocus();
    }

    public void dispose()
    {
        // Any exception from removing the listeners, for example when there is no active page, is
        // ignored so that super.dispose still runs.
        try
        {
            this.getSite().getWorkbenchWindow().removePageListener(
                    this.macroPageListener);
            this.getSite().getWorkbenchWindow().getActivePage()
                    .removePartListener(this.macroPartListener);
        }
        catch (Exception e)
        {
        }

        super.dispose();
    }

}
