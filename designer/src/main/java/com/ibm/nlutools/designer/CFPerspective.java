package com.ibm.nlutools.designer;

import com.ibm.voicetools.ide.VoiceToolkitPerspectiveFactory;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

/**
 * Perspective layout: the editor sits on top, with the navigator, outline and property folders
 * sharing the bottom strip.
 */
public class CFPerspective extends VoiceToolkitPerspectiveFactory {
  public void defineLayout(IPageLayout layout) {
    
    // Editors are placed for free.
    String editorArea = layout.getEditorArea();
    
    // Place Outline view and property sheet.

    IFolderLayout navFolder = layout.createFolder("propertysheet",IPageLayout.BOTTOM,0.70f,editorArea);
		navFolder.addView(IPageLayout.ID_PROP_SHEET);
		navFolder.addView(IPageLayout.ID_TASK_LIST);
		// create a folder to contain the "Outline" and "Unknown Words" views.
    IFolderLayout propFolder = layout.createFolder("outline",IPageLayout.LEFT,.5f,"propertysheet");
    propFolder.addView(IPageLayout.ID_OUTLINE);
    propFolder.addView("com.ibm.voicetools.ide.views.UnknownWords");
    IFolderLayout outlineFolder = layout.createFolder("nav",IPageLayout.LEFT,.5f,"outline");
    outlineFolder.addView(IPageLayout.ID_RES_NAV);    
  }
}
