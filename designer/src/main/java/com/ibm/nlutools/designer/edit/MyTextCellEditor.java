/*
 * Provides a single-line text cell editor that returns its value in upper case. A Text widget sits
 * inside a grid composite with no vertical margin. Key, mouse and focus listeners pass events to
 * the CellEditor base and recompute whether copy, cut, delete and select-all are enabled. Each
 * user edit runs the validator and reports validity through valueChanged. Programmatic value sets
 * skip that step by detaching the cached modify listener. Clipboard and delete actions work on the
 * widget directly and then refresh the enablement flags.
 */
package com.ibm.nlutools.designer.edit;

import java.text.MessageFormat;

import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class MyTextCellEditor extends CellEditor {
	
	protected Text text;

	/**
	 * These hold the last reported enablement states; fresh values are compared with them so
	 * listeners hear only about changes.
	 */
	private boolean isSelection = false;
	private boolean isDeleteable = false;
	private boolean isSelectable = false;

	private static final int defaultStyle = SWT.SINGLE;

	/**
	 * No control is built here, so create(parent) must be called before the editor is used.
	 */
	public MyTextCellEditor() {
		setStyle(defaultStyle);
	}

	public MyTextCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}

	public MyTextCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	final void checkDeleteable() {
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged(DELETE);
		}
	}

	final void checkSelectable() {
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) {
			fireEnablementChanged(SELECT_ALL);
		}
	}

	final void checkSelection() {
		boolean oldIsSelection = isSelection;
		// Copy and cut share one flag, since both depend only on whether any text is selected.
		isSelection = text.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}

	protected Control createControl(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight=0;
		composite.setLayout(layout);
		text = new Text(composite, getStyle());

		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The base handler runs first and may apply or cancel the edit and dispose the
				// control, so the check below stops before touching a disposed widget.
				keyReleaseOccured(e);

				if (getControl() == null || getControl().isDisposed()) {
					return;
				}

				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Vetoing the traversal keeps Escape and Return from moving focus, leaving them to
				// the key handling.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		text.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Losing focus ends the edit through the base class's focusLost handling.
				MyTextCellEditor.this.focusLost();
			}
		});
		text.setFont(parent.getFont());
		text.setBackground(parent.getBackground());
		text.setText("");

                text.addModifyListener(getModifyListener());

		return composite;
	}

	protected Object doGetValue() {
		// For example, typed "start" is returned as "START", while the widget itself keeps the
		// typed case.
		return text.getText().toUpperCase();

	}

	protected void doSetFocus() {
		if (text != null) {
			text.selectAll();
			text.setFocus();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}

	protected void doSetValue(Object value) {
		Assert.isTrue(text != null && (value instanceof String));
        // Detaching the listener stops a programmatic set from running validation and firing
        // valueChanged. Removal matches only because getModifyListener always returns the same
        // instance.
        text.removeModifyListener(getModifyListener());
		text.setText((String) value);
        text.addModifyListener(getModifyListener());

	}

    	protected void editOccured(ModifyEvent e) {
		System.out.println("editOccured");
		String value = text.getText();
		if (value == null) {
			value = "";//$NON-NLS-1$
		}

	String oldValidState=value;
		boolean oldValid = isValueValid();

		// Validity is checked on the raw text.
		boolean newValid = isCorrect(oldValidState);

		if(oldValidState==null&&newValid) {
			Assert.isTrue(false, "Validator isn't limiting the cell editor's type range");//$NON-NLS-1$
		}

		// When the text is invalid, the error message is run through MessageFormat so the current
		// text fills its first placeholder.
		if (!newValid) {
			// try to insert the current value into the error message.
			setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] { value }));
		}
		valueChanged(oldValid, newValid);
	}

	public LayoutData getLayoutData() {
		return new LayoutData();
	}

	private ModifyListener modifyListener;
		 /**
		  * The listener is created once and cached, so doSetValue can remove and re-add that same
		  * instance.
		  */
		 private ModifyListener getModifyListener(){
	                if (modifyListener==null){
	                    modifyListener = new ModifyListener(){
	                        public void modifyText(ModifyEvent e){
	                            editOccured(e);
	
	                        }
	                   };
	                }
	                return modifyListener;
	       }
	
	
	
		public boolean isCopyEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			return text.getSelectionCount() > 0;
		}
	
		 public boolean isCutEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			return text.getSelectionCount() > 0;
		}
	
		 public boolean isDeleteEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			// Delete is enabled when text is selected or the caret is before the end, for example
			// caret 2 in a 5-character text.
			return text.getSelectionCount() > 0 || text.getCaretPosition() < text.getCharCount();
		}
	
		 public boolean isPasteEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			return true;
		}
	
		public boolean isSaveAllEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			return true;
		}
	
		 public boolean isSelectAllEnabled() {
			if (text == null || text.isDisposed()) {
				return false;
			}
			return text.getCharCount() > 0;
		}
	
		 public void performCopy() {
			text.copy();
		}
	
		 public void performCut() {
			text.cut();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	
		 public void performDelete() {
			// This removes the selection, or else the one character after the caret; with the
			// caret at the end, nothing changes.
			if (text.getSelectionCount() > 0) {
				text.insert(""); //$NON-NLS-1$
			} else {
				int pos = text.getCaretPosition();
				if (pos < text.getCharCount()) {
					text.setSelection(pos, pos + 1);
					text.insert(""); //$NON-NLS-1$
				}
			}
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	
		 public void performPaste() {
			text.paste();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	
		 public void performSelectAll() {
			text.selectAll();
			checkSelection();
			checkDeleteable();
		}
	
}
