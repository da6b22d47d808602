/*
 * A find box for the dictionary views: the user types a vocabulary string and picks whether to
 * search children or parents. Each Find Next builds a Find from the text and that choice and hands
 * it to the IFind supplied by the caller. The caller's type ("Word" or "Phrase") picks the help
 * context and the radio labels, and searchType ("Child" or "Parent") picks the initial radio.
 * While the parent radio is selected, typed text is forced to upper case. The standard button bar
 * is suppressed; the dialog has its own Find Next and Cancel buttons and a label that reports when
 * nothing was found.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class FindDialog extends Dialog
{

    /**
     * Receives each search, and its boolean result drives msgLabel.
     */
    private IFind find;
    Button childBtn, parentBtn;
    Text vocabText;
    String type;
    String searchType;
    Label msgLabel;
    String dictionaryType;
    Display display;
    protected char ch;

    public FindDialog(IFind o, String searchType, String type)
    {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        // Replaces the inherited shell style rather than adding to it, so the shell requests only
        // the dialog trim.
        setShellStyle(SWT.DIALOG_TRIM);
        find = o;
        this.searchType = searchType;
        this.type =  type;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    public Control createContents(final Composite parent)
    {
        Control control = super.createContents(parent);
        return control;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    public Control createButtonBar(Composite parent)
    {
        // Returning null suppresses the standard button bar; Find Next and Cancel are built in
        // createDialogArea instead.
        return null;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite parentComp = (Composite)super.createDialogArea(parent);

        parent.getShell().setText(DictionaryPlugin.getResourceString("find.title"));
        // type and searchType are compared with equals, so both must be non-null; a type other
        // than Word or Phrase sets no help context and leaves both radio labels empty.
        parentComp.setLayout(new GridLayout(2, false));
        
        //Vocab Type
        if(type.equals("Word"))
            WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.word_dictionary");
        else if(type.equals("Phrase"))
            WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.phrase_dictionary");
        
        Composite typeComp = new Composite(parentComp, SWT.NONE);

        typeComp.setLayout(new GridLayout(3, false));
        
        Label label = new Label(typeComp, SWT.NONE);
        label.setText(DictionaryPlugin.getResourceString("find.vocabularytype.label"));
        label.setLayoutData(new GridData(GridData.FILL_BOTH));
            
        childBtn = new Button(typeComp, SWT.RADIO);
        if(type.equals("Word"))
            childBtn.setText(DictionaryPlugin.getResourceString("find.word.child.button"));
        else if(type.equals("Phrase"))
            childBtn.setText(DictionaryPlugin.getResourceString("find.phrase.child.button"));
        // A searchType other than Child or Parent leaves both radios unselected, and find() then
        // searches parents.
        if(searchType.equals("Child"))
            childBtn.setSelection(true);
        childBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
        childBtn.addSelectionListener(new SelectionListener()
                    {
                        public void widgetSelected(SelectionEvent evt)
                        {
                            // Selecting the whole text lets the next keystroke replace the
                            // previous search string.
                            vocabText.setSelection(0, vocabText.getText().length());
                        }

                        public void widgetDefaultSelected(SelectionEvent evt)
                        {
                        }
                    });
        parentBtn = new Button(typeComp, SWT.RADIO);
        if(type.equals("Word"))
            parentBtn.setText(DictionaryPlugin.getResourceString("find.word.parent.button"));
        else if(type.equals("Phrase"))
            parentBtn.setText(DictionaryPlugin.getResourceString("find.phrase.parent.button"));
        if(searchType.equals("Parent"))
            parentBtn.setSelection(true);
        parentBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
        parentBtn.addSelectionListener(new SelectionListener()
                    {
                        public void widgetSelected(SelectionEvent e)
                        {
                            // Parent vocabulary is searched in upper case
                    		String x = vocabText.getText();
                    		// Upper-cases text that already exists when switching to parent mode,
                    		// matching what the modify listener enforces while typing.
                    		vocabText.setText(x.toUpperCase());
                            vocabText.setSelection(0, vocabText.getText().length());
                        }

                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                        }
                    });
        
        
        Button findBtn = new Button(parentComp, SWT.NONE);
        findBtn.setText(DictionaryPlugin.getResourceString("find.findNext"));
        findBtn.setSelection(true);
        findBtn.addSelectionListener(new SelectionListener(){
            public void widgetSelected(SelectionEvent e)
            {
                // Each press runs a fresh search with the current text and radio choice.
                find();
            }
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }            
        });


        
        //Vocab Text
        Composite vocabComp = new Composite(parentComp, SWT.NONE);
        vocabComp.setLayout(new FillLayout());
        label = new Label(vocabComp, SWT.NONE); 
        label.setText(DictionaryPlugin.getResourceString("find.vocabulary.label"));
         
        vocabText = new Text(vocabComp, SWT.SINGLE | SWT.BORDER);
        vocabText.setText("");
        vocabText.addModifyListener(new ModifyListener()
                                    {

                                        public void modifyText(ModifyEvent evt)
                                        {
                                            vocabText.traverse(SWT.TRAVERSE_ARROW_PREVIOUS);
                                            if(parentBtn.getSelection())
                                            {
                                                String x = vocabText.getText();
                                                // The equality check ends the recursion: setText
                                                // fires this listener again, but the text is then
                                                // already upper case. The caret is placed at the old
                                                // length, so typing "ab" becomes "AB" with the caret
                                                // after B.
                                                if(!x.equals(x.toUpperCase()))
                                                {
                                                    vocabText.setText(x.toUpperCase());
                                                    vocabText.setSelection(x.length());
                                                }
                                            }
                                        }
                                        
                                    });
        display = parent.getDisplay();
     // Key handling is delegated to FindDialogClosure5, which receives the dialog itself.
     vocabText.addKeyListener(
           new FindDialogClosure5(this));
             
        Button cancel = new Button(parentComp, SWT.NONE);
        cancel.setText(DictionaryPlugin.getResourceString("find.cancel"));
        cancel.addSelectionListener(new SelectionListener()
                            {

                                public void widgetSelected(SelectionEvent e)
                                {
                                    // Cancel closes the dialog directly because there is no button
                                    // bar.
                                    close();
                                }

                                public void widgetDefaultSelected(SelectionEvent e)
                                {
                                }
                                
                            });
        
        GridData gridData = new GridData(GridData.FILL_BOTH);        
        gridData.horizontalSpan = 2;
        gridData.verticalAlignment = 3;
        // Starts empty and spans both columns; find() sets or clears it after each search.
        msgLabel = new Label(parentComp, SWT.RIGHT);
        msgLabel.setText("");
        msgLabel.setLayoutData(gridData);
        return parentComp;
    }
    
    final void find()
    {
        // The search kind is Child only when childBtn is selected, so with neither radio selected
        // it is Parent. A false result shows the not-found message and a true result clears it.
        Find fnd = new Find(vocabText.getText(), childBtn.getSelection() ? "Child" : "Parent");
        if(!find.find(fnd))
        {
            msgLabel.setText(DictionaryPlugin.getResourceString("find.vocabularynotfound.label"));
        }else
        {
            msgLabel.setText("");
        }
        
    }
}
