/*
 * Direct-edit manager for label figures. It opens a text editor seeded with the label's text and a
 * font scaled to the viewer zoom. When the editor closes, it disposes that font and, if the parent
 * Prompt or HMIHY part is in prompt auto mode, either deletes the child whose text was left
 * unchanged or appends another child. The auto-mode branch pairs with HMIHYEditPolicy's add-child
 * command, which turns the mode on.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.commands.DeleteCommand;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Text;

public class LabelEditManager extends DirectEditManager {

   Font scaledFont;

   public LabelEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
      super(source, editorType, locator);
   }

   /**
    * @see org.eclipse.gef.tools.DirectEditManager#initCellEditor()
    */
   protected void initCellEditor() {
      // The edit part's figure must be a Label, or this cast throws.
      Label label = (Label) getEditPart().getFigure();
      String initialLabelText = label.getText();
      getCellEditor().setValue(initialLabelText);

      scaledFont = label.getFont();
      FontData data = scaledFont.getFontData()[0];
      Dimension fontSize = new Dimension(0, data.getHeight());
      // Translating a zero-width dimension scales only the height to absolute coordinates, so a
      // 10-point font at 200% zoom becomes 20.
      label.translateToAbsolute(fontSize);
      data.setHeight(fontSize.height);
      scaledFont = new Font(null, data);
      if (getCellEditor().getControl() instanceof Text) {
         Text t = (Text) getCellEditor().getControl();
         t.setBackground(new Color(null, 255, 255, 165));
         t.setFont(scaledFont);
         t.selectAll();
      }
   }

   protected void bringDown() {
      String value = null;
      // value stays null unless the text was changed, and the null case later means the edit was
      // abandoned.
      if (getCellEditor().isDirty()) {
         value = (String) getCellEditor().getValue();
      }
      // The font is disposed only after super.bringDown has taken the cell editor down, so the
      // control never uses a disposed font.
      Font disposeFont = scaledFont;
      scaledFont = null;
      super.bringDown();

      if (disposeFont != null) {
         disposeFont.dispose();
      }
	  EditPart ep = getEditPart().getParent();
	  if(ep instanceof PromptEditPart){
	  		 PromptEditPart pep = (PromptEditPart)ep;		  
				if(pep.isPromptAutoMode()){
					// An untouched new label ends auto mode, and the empty child is removed with a
					// DeleteCommand run directly via execute().
					if(value==null) {
						pep.clrPromptAutoMode();
						DeleteCommand deleteCommand = new DeleteCommand();
						deleteCommand.setParent((Diagram) pep.getModel());
						deleteCommand.setChild((Subpart) getEditPart().getModel());
						deleteCommand.execute();
						
					}else{
						// A changed label chains another add-child, so typing into each new row
						// keeps producing a fresh row until one is left unedited.
						PromptEditPolicy.AddChildCommand addChildCommand = new PromptEditPolicy.AddChildCommand();
						addChildCommand.setParent((Subpart) pep.getModel());
						addChildCommand.execute();
						
					}
				}	
		} else if(ep instanceof HMIHYEditPart){
				HMIHYEditPart hmihy = (HMIHYEditPart)ep;		  
					if(hmihy.isPromptAutoMode()){
						if(value==null) {
							hmihy.clrPromptAutoMode();
							DeleteCommand deleteCommand = new DeleteCommand();
							deleteCommand.setParent((Diagram) hmihy.getModel());
							deleteCommand.setChild((Subpart) getEditPart().getModel());
							deleteCommand.execute();
						}else{
							PromptEditPolicy.AddChildCommand addChildCommand = new PromptEditPolicy.AddChildCommand();
							addChildCommand.setParent((Subpart) hmihy.getModel());
							addChildCommand.execute();
						}			
					}
	   } 	  	  
   }

}
