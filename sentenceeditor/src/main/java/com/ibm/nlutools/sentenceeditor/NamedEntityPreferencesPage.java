/*
 * Implements a workbench preference page for named-entity diagram colors and spacing, with a live
 * preview. createContents builds six color selectors and three digit-only text fields, loads the
 * stored values through initializeValues, and only then enables and draws the preview. A color
 * change or a key press in a spacing field calls refreshPreview, which rebuilds a fixed sample
 * sentence and renders it with NamedEntityRenderer. performOk writes the widget values to the
 * plugin preference store under namedentity_* keys, and performDefaults loads the store defaults
 * back into the widgets. The readyToDisplay flag orders these steps so that no preview is drawn
 * before the page is fully built.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FocusBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NamedEntityPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Each selector holds one color preference; refreshPreview and performOk read them through
	 * getColorValue, and initializeValues and performDefaults fill them.
	 */
	private ColorSelector bgButton, selectionButton, textButton, borderButton;
	private ColorSelector entityButton, newGroupingButton;
	private FigureCanvas parserCanvas;
	private Figure parserPanel;
	private Group preview;
	/**
	 * Spacing fields that accept only digits, at most three each, so any value they parse to lies
	 * between 0 and 999.
	 */
	private Text heightText, widthText, spacingText;
	private NamedEntityRenderer renderer;
	private IPreferenceStore store;
	/**
	 * Display taken from the page's shell; each preview Color is created on it.
	 */
	private Display thisDisplay;
	
	/**
	 * Stays false until createContents has built every widget, the renderer and the initial
	 * values; refreshPreview does nothing while it is false.
	 */
	boolean readyToDisplay = false;
	
	/**
	 * Color selector that redraws the preview each time its swatch image is refreshed, so both a
	 * user's pick and a setColorValue call update the diagram.
	 */
	private static class MyColorSelector extends ColorSelector
	{
		private final NamedEntityPreferencesPage page;

		public MyColorSelector(NamedEntityPreferencesPage page, Composite parent)
		{
			super(parent);
			this.page = page;
		}
		
		@Override
		protected void updateColorImage()
		{
			// The swatch is updated first, so the preview that follows reads the new color from
			// getColorValue.
			super.updateColorImage();
			page.refreshPreview();
		}
		
	}

	/**
	 * Builds three groups in order (colors, spacing, preview), creates the renderer, loads the
	 * stored values, and only then sets readyToDisplay and draws the first preview.
	 */
	protected Control createContents(Composite parent) {
    
    parent.setLayoutData(new GridData(GridData.FILL_BOTH));
    System.out.println("createContents()");
    // Initialize values
    thisDisplay = parent.getShell().getDisplay();
    parent.getShell();
    store = SentencePlugin.getDefault().getPreferenceStore();
    
    // Group for colors
    Group colorPanel = new Group(parent,SWT.SHADOW_ETCHED_IN);
    colorPanel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Colors_2")); //$NON-NLS-1$
    colorPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout layout = new GridLayout();
    // Four columns hold two label and selector pairs per row, so the six colors fill three rows.
    layout.numColumns = 4;
    colorPanel.setLayout(layout);
    
    Label bgLabel = new Label(colorPanel, SWT.LEFT);
    bgLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Background_3")); //$NON-NLS-1$
    bgLabel.setLayoutData(new GridData());
    
    // The page passes itself in so the selector can call refreshPreview on color changes.
    bgButton = new MyColorSelector(this, colorPanel);
    bgButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label selectionLabel = new Label(colorPanel, SWT.LEFT);
    selectionLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Selection_4")); //$NON-NLS-1$
    selectionLabel.setLayoutData(new GridData());

    selectionButton = new MyColorSelector(this, colorPanel);
    selectionButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


    Label textLabel = new Label(colorPanel, SWT.LEFT);
    textLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Text_5")); //$NON-NLS-1$
    textLabel.setLayoutData(new GridData());
    
    textButton = new MyColorSelector(this, colorPanel);
    textButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    Label borderLabel = new Label(colorPanel, SWT.LEFT);
    borderLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Border_6")); //$NON-NLS-1$
    borderLabel.setLayoutData(new GridData());
    
    borderButton = new MyColorSelector(this, colorPanel);
    borderButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    

    Label entityLabel = new Label(colorPanel, SWT.LEFT);
    entityLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Entity_7")); //$NON-NLS-1$
    entityLabel.setLayoutData(new GridData());
    
    entityButton = new MyColorSelector(this, colorPanel);
    entityButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    Label newGroupingLabel = new Label(colorPanel, SWT.LEFT);
    newGroupingLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.New_Grouping_8")); //$NON-NLS-1$
    newGroupingLabel.setLayoutData(new GridData());
    
    newGroupingButton = new MyColorSelector(this, colorPanel);
    newGroupingButton.getButton().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    
    // Group for spacing
    Group spacingPanel = new Group(parent,SWT.SHADOW_ETCHED_IN);
    spacingPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    spacingPanel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Spacing_9")); //$NON-NLS-1$
    
    layout = new GridLayout();
    layout.numColumns = 2;
    spacingPanel.setLayout(layout);
    
    // Shared by all three spacing fields. An insertion is rejected as a whole if any character is
    // not a digit, so pasting "12a" inserts nothing; a deletion has empty text, the loop does not
    // run, and it is allowed. This blocks a minus sign, so a parsed value can never be negative.
    VerifyListener numbers = new VerifyListener() {
      public void verifyText(VerifyEvent verify) {
        boolean pass = true;
        for (int i = 0; i < verify.text.length(); i++) {
          if (!Character.isDigit(verify.text.charAt(i))) {
            pass = false;
          }
        }
        verify.doit = pass;
      }
    };
    Label heightLabel = new Label(spacingPanel,SWT.LEFT);
    heightLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Offset_from_top__10")); //$NON-NLS-1$
    heightLabel.setLayoutData(new GridData());
    
    heightText = new Text(spacingPanel,SWT.SINGLE | SWT.BORDER);
    heightText.setTextLimit(3);
    heightText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    heightText.addVerifyListener(numbers);
    // Each key press redraws the preview from the current field contents.
    heightText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        refreshPreview();
      }
      public void keyReleased(KeyEvent e) {
      }
    });
    
    Label widthLabel = new Label(spacingPanel,SWT.LEFT);
    widthLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Offset_from_left__11")); //$NON-NLS-1$
    widthLabel.setLayoutData(new GridData());
    
    widthText = new Text(spacingPanel,SWT.SINGLE | SWT.BORDER);
    widthText.setTextLimit(3);
    widthText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    widthText.addVerifyListener(numbers);
    widthText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        refreshPreview();
      }
      public void keyReleased(KeyEvent e) {
      }
    });
    
    Label distanceLabel = new Label(spacingPanel,SWT.LEFT);
    distanceLabel.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Distance_between_words__12")); //$NON-NLS-1$
    distanceLabel.setLayoutData(new GridData());
    
    spacingText = new Text(spacingPanel,SWT.SINGLE | SWT.BORDER);
    spacingText.setTextLimit(3);
    spacingText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    spacingText.addVerifyListener(numbers);
    spacingText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        refreshPreview();
      }
      public void keyReleased(KeyEvent e) {
      }
    });
    
    // Group for preview
    preview = new Group(parent,SWT.SHADOW_IN);
    // A single-column grid lets the canvas fill the whole preview group.
    preview.setLayout(new GridLayout());

    preview.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.Preview_13")); //$NON-NLS-1$
    preview.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    parserCanvas = new FigureCanvas(preview);
    parserCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
    parserPanel = new Figure();
    // parserPanel is the draw2d root that the renderer draws into; its size is set from its
    // children at the end of refreshPreview.
    parserCanvas.setContents(parserPanel);
    
		// An outline-only rectangle with a focus border, hidden and placed at (400,400), handed to
		// the renderer as its marquee. It is not an NLUFigure, so the size pass in refreshPreview
		// ignores it.
		Figure marquee = new RectangleFigure() {
			protected void fillShape(Graphics graphics) {
				// Outline only, no fill
			}
		};
		marquee.setOpaque(false);    
		marquee.setBorder(new FocusBorder());
		marquee.setLocation(new Point(400,400));
		marquee.setVisible(false);
		parserPanel.add(marquee);
		
    renderer = new NamedEntityRenderer();
    renderer.setParserPanel(parserPanel);
		renderer.setMarquee(marquee);

    // Init values
    initializeValues();
    readyToDisplay = true;
    refreshPreview();
    
    return new Composite(parent, SWT.NULL);
	}

    /**
     * Rebuilds the sample sentence on every call, copies the current colors and spacing into the
     * renderer, draws, selects one word, and fits the panel to the drawn figures.
     */
    private void refreshPreview() {
    if (!readyToDisplay) {
      return;
    }
    
    // The five words go in first in sentence order, then the two entity items that group them.
    Vector entities = new Vector();
    
    // Type 1 items are words, type 3 items are entities
    SentenceItem send = new SentenceItem();
    send.setType(1);
    send.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.send_14"));
    entities.add(send);
    
    SentenceItem ten = new SentenceItem();
    ten.setType(1);
    ten.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.ten_15"));
    entities.add(ten);
    
    SentenceItem dollars = new SentenceItem();
    dollars.setType(1);
    dollars.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.dollars_16"));
    entities.add(dollars);
    
    SentenceItem to = new SentenceItem();
    to.setType(1);
    to.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.to_17"));
    entities.add(to);
    
    SentenceItem ibm = new SentenceItem();
    ibm.setType(1);
    ibm.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.ibm_18"));
    // The word's previous parents get the COMPANY label, as well as the word being placed under
    // the company entity below.
    ibm.getPreviousParents().add(SentencePlugin.getResourceString("NamedEntityPreferencesPage.COMPANY_19"));
    entities.add(ibm);
            
    // Create a type that's used to group the amount
    SentenceItem amount = new SentenceItem();
    amount.setType(3);
    amount.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.AMOUNT_20"));
    entities.add(amount);
    
    // Create a type that's used to group the company name
    SentenceItem company = new SentenceItem();
    company.setType(3);
    company.setText(SentencePlugin.getResourceString("NamedEntityPreferencesPage.COMPANY_21"));
    entities.add(company);
    
    // Add the Words to the Entities
    ibm.setParent(company);
    company.getChildren().add(ibm);
    
    ten.setParent(amount);
    dollars.setParent(amount);

    amount.getChildren().add(ten);
    amount.getChildren().add(dollars);
    
    parserCanvas.setBackground(new Color(thisDisplay, bgButton.getColorValue()));
    
    // -1 marks a failed parse. Because the verify listener allows only digits, the parse fails
    // only for an empty field, and then the renderer keeps the margin it had before.
    int height = -1;
    try {
      height = Integer.parseInt(heightText.getText());
    } catch (Exception e) {
    }
    if (height != -1) {
      renderer.setMarginHeight(height);
    }
    
    int width = -1;
    try {
      width = Integer.parseInt(widthText.getText());
    } catch (Exception e) {
    }
    if (width != -1) {
      renderer.setMarginWidth(width);
    }
    
    int spacing = -1;
    try {
      spacing = Integer.parseInt(spacingText.getText());
    } catch (Exception e) {
    }
    if (spacing != -1) {
      renderer.setWordSpacing(spacing);
    }
    
    // New-grouping maps to the renderer's bad connection color and border maps to its good
    // connection color; the background color is set both here and on the canvas.
    renderer.setBadConnectionColor(new Color(thisDisplay, newGroupingButton.getColorValue()));
    renderer.setBgColor(new Color(thisDisplay, bgButton.getColorValue()));
    renderer.setGoodConnectionColor(new Color(thisDisplay, borderButton.getColorValue()));
    renderer.setSelectionColor(new Color(thisDisplay, selectionButton.getColorValue()));
    renderer.setEntityColor(new Color(thisDisplay, entityButton.getColorValue()));
    renderer.setTextColor(new Color(thisDisplay, textButton.getColorValue()));
    
    renderer.drawGraph(entities);
    
    // Highlight the fourth "word"
    to.getFigure().setSelected(true);
    
    // Calculate the maximum X and Y values for graph size
    int maxx = 0;
    int maxy = 0;
    Rectangle rect = null;
    // Only NLUFigure children count. The size is the farthest right and bottom edge among them:
    // figures at x=10 with width 40 and at x=60 with width 30 give maxx = 90.
    List children = parserPanel.getChildren();
    for (int i = 0; i < children.size(); i++) {
      IFigure fig = (IFigure)children.get(i);
      if (fig instanceof NLUFigure)  {
        NLUFigure item = (NLUFigure) fig;
        rect = fig.getBounds();
        if (rect.x + rect.width > maxx) {
          maxx = rect.x + rect.width;
        }
        if (rect.y + rect.height > maxy) {
          maxy = rect.y + rect.height;
        }
      }
    }
    parserPanel.setSize(maxx, maxy);
    parserPanel.setLocation(new Point(0,0));
    }
  
    /**
     * Saves all six colors as strings through RGBToString. Each spacing value is saved only if its
     * field parses, so an empty field leaves the stored number as it was. Returning true lets the
     * page close.
     */
    public boolean performOk() {
    // Colors
    store.setValue("namedentity_bgcolor", SentencePlugin.RGBToString(bgButton.getColorValue()));
    store.setValue("namedentity_bordercolor", SentencePlugin.RGBToString(borderButton.getColorValue()));
    store.setValue("namedentity_entitycolor", SentencePlugin.RGBToString(entityButton.getColorValue()));
    store.setValue("namedentity_newgroupingcolor", SentencePlugin.RGBToString(newGroupingButton.getColorValue()));
    store.setValue("namedentity_selectioncolor", SentencePlugin.RGBToString(selectionButton.getColorValue()));
    store.setValue("namedentity_textcolor", SentencePlugin.RGBToString(textButton.getColorValue()));
    
    int height = -1;
    try {
      height = Integer.parseInt(heightText.getText());
    } catch (Exception e) {
    }
    if (height != -1) {
      store.setValue("namedentity_marginheight", height);
    }
    
    int width = -1;
    try {
      width = Integer.parseInt(widthText.getText());
    } catch (Exception e) {
    }
    if (width != -1) {
      store.setValue("namedentity_marginwidth", width);
    }
    
    int spacing = -1;
    try {
      spacing = Integer.parseInt(spacingText.getText());
    } catch (Exception e) {
    }
    if (spacing != -1) {
      store.setValue("namedentity_wordspacing", spacing);
    }
    return true;
    }
    /**
     * Loads the store defaults, not the current values, into the widgets. Each setColorValue
     * already redraws the preview through MyColorSelector, and the final refreshPreview picks up
     * the new spacing text.
     */
    protected void performDefaults() {
    super.performDefaults();
    
    // Set default preferences for colors
    RGB rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_bgcolor"));
    // A null from stringToRGB leaves that selector showing its current color.
    if (rgb != null) {
      bgButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_bordercolor"));
    if (rgb != null) {
      borderButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_entitycolor"));
    if (rgb != null) {
      entityButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_newgroupingcolor"));
    if (rgb != null) {
      newGroupingButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_selectioncolor"));
    if (rgb != null) {
      selectionButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getDefaultString("namedentity_textcolor"));
    if (rgb != null) {
      textButton.setColorValue(rgb);
    }
    
    // Set number defaults
    widthText.setText(String.valueOf(store.getDefaultInt("namedentity_marginwidth")));
    heightText.setText(String.valueOf(store.getDefaultInt("namedentity_marginheight")));
    spacingText.setText(String.valueOf(store.getDefaultInt("namedentity_wordspacing")));
    
    refreshPreview();
    }
    /**
     * Copies the current stored values into the widgets; createContents calls it once, after every
     * widget exists and before readyToDisplay is set.
     */
    private void initializeValues() {
    
    // Initialize colors
    RGB rgb = SentencePlugin.stringToRGB(store.getString("namedentity_bgcolor"));
    if (rgb != null) {
      bgButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getString("namedentity_bordercolor"));
    if (rgb != null) {
      borderButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getString("namedentity_entitycolor"));
    if (rgb != null) {
      entityButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getString("namedentity_newgroupingcolor"));
    if (rgb != null) {
      newGroupingButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getString("namedentity_selectioncolor"));
    if (rgb != null) {
      selectionButton.setColorValue(rgb);
    }
    rgb = SentencePlugin.stringToRGB(store.getString("namedentity_textcolor"));
    if (rgb != null) {
      textButton.setColorValue(rgb);
    }
    
    // Set currently stored values for widths and heights
    widthText.setText(String.valueOf(store.getInt("namedentity_marginwidth")));
    heightText.setText(String.valueOf(store.getInt("namedentity_marginheight")));
    spacingText.setText(String.valueOf(store.getInt("namedentity_wordspacing")));
    }
    /**
     * Nothing is needed from the workbench; the store is fetched in createContents.
     */
    public void init(IWorkbench workbench) {
  }
}
