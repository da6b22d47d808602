/*
 * Builds a workbench preference page for the parse tree view: seven colour selectors and five
 * numeric spacing fields, tied to keys in the plugin's preference store, plus a live preview
 * canvas. createContents lays out the widgets, wires up the preview renderer and marquee, and
 * loads stored values through initializeValues; only after that does it set readyToDisplay so
 * refreshPreview may run. Each colour change and key press calls refreshPreview, which rebuilds a
 * fixed sample tree and passes the widgets' current values to the ParseRenderer without writing to
 * the store. performOk writes the widget values to the store, and performDefaults loads the
 * store's defaults into the widgets.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FocusBorder;
import org.eclipse.draw2d.geometry.Point;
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
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParseTreePreferencesPage
extends PreferencePage
implements IWorkbenchPreferencePage {
	/**
	 * Whatever its declared type, each of the seven colour fields is given a MyColorSelector
	 * instance in createContents, so a colour change in any of them redraws the preview.
	 */
	private MyColorSelector labelButton;
	private ColorSelector bgButton;
	private ColorSelector selectionButton;
	private ColorSelector textButton;
	private ColorSelector borderButton;
	private ColorSelector tagButton;
	private ColorSelector newGroupingButton;
	/**
	 * Holds the preview figure; refreshPreview sets its background from bgButton on every redraw.
	 */
	private FigureCanvas	parserCanvas;
	/**
	 * The five spacing fields accept only digits and at most three characters, so a field holds
	 * either nothing or a value from 0 to 999.
	 */
	private Text heightText;
	private Text widthText;
	private Text spacingText;
	private Text wordTagHeightText;
	private Text levelHeightText;
	/**
	 * Built once in createContents and kept for the life of the page; refreshPreview only updates
	 * its attributes and asks it to draw again.
	 */
	private ParseRenderer renderer;
	/**
	 * The plugin's preference store, read by initializeValues and performDefaults and written by
	 * performOk; the three methods must use the same key strings.
	 */
	private IPreferenceStore store;
	/**
	 * Display of the page's shell, used to build each Color that refreshPreview hands to the
	 * canvas and renderer.
	 */
	private Display thisDisplay;

	/**
	 * Stays false while createContents builds widgets and loads stored values, so the colour
	 * swatch updates fired during loading return early from refreshPreview instead of drawing a
	 * preview that is only half set up.
	 */
	boolean readyToDisplay = false;
	/**
	 * Colour selector that calls back into its page so the preview follows every colour change.
	 */
	private static class MyColorSelector extends ColorSelector {
	    private final ParseTreePreferencesPage owner;
		public MyColorSelector(ParseTreePreferencesPage owner, Composite parent) {
	        super(parent);
	        this.owner = owner;
		}
		
		/**
		 * The superclass repaints the swatch first and then the preview is rebuilt; because
		 * setColorValue also repaints the swatch, setting colours from code (initializeValues,
		 * performDefaults) reaches this too, and readyToDisplay decides whether it draws.
		 */
		protected void updateColorImage() {
		    super.updateColorImage();
		    owner.refreshPreview();
		}
	}
	
	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// Widgets are added straight to parent, and the page's returned control is only an empty
		// composite created at the end.
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		System.out.println("createContents()");
		thisDisplay = parent.getShell().getDisplay();
		parent.getShell();

		// Colours, margins and spacing on this page are all read from and written to this one
		// store.
		store =
			((AbstractUIPlugin) SentencePlugin.getDefault()).getPreferenceStore();

		Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Colors_2")); //$NON-NLS-1$
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		// Four columns hold two label and selector pairs per row, so the seven colours fill four
		// rows and the last row has one pair.
		layout.numColumns = 4;
		group.setLayout(layout);
		Label b1Label = new Label(group, SWT.LEFT);
		b1Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Background_3")); //$NON-NLS-1$
		GridData gData = new GridData();
		b1Label.setLayoutData(gData);	
		// Each label is created just before its selector so the grid places the pair side by side.
		this.bgButton = new MyColorSelector(this, group);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		bgButton.getButton().setLayoutData(gd);
		
		Label b2Label = new Label(group, SWT.LEFT);
		b2Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Selection_4")); //$NON-NLS-1$
		gData = new GridData();
		b2Label.setLayoutData(gData);	
		this.selectionButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		selectionButton.getButton().setLayoutData(gd);
		
		Label b5Label = new Label(group, SWT.LEFT);
		b5Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Text_5")); //$NON-NLS-1$
		gData = new GridData();
		b5Label.setLayoutData(gData);	
		this.textButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		textButton.getButton().setLayoutData(gd);


		Label b6Label = new Label(group, SWT.LEFT);
		b6Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Border_6")); //$NON-NLS-1$
		gData = new GridData();
		b6Label.setLayoutData(gData);	
		this.borderButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		borderButton.getButton().setLayoutData(gd);
		
		Label b7Label = new Label(group, SWT.LEFT);
		b7Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Tag_7")); //$NON-NLS-1$
		gData = new GridData();
		b7Label.setLayoutData(gData);	
		this.tagButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		tagButton.getButton().setLayoutData(gd);

		
		Label b3Label = new Label(group, SWT.LEFT);
		b3Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Label_8")); //$NON-NLS-1$
		gData = new GridData();
		b3Label.setLayoutData(gData);	
		this.labelButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		labelButton.getButton().setLayoutData(gd);
		
		
		
		Label b4Label = new Label(group, SWT.LEFT);
		b4Label.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.New_Grouping_9")); //$NON-NLS-1$
		gData = new GridData();
		b4Label.setLayoutData(gData);	
		this.newGroupingButton = new MyColorSelector(this, group);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		newGroupingButton.getButton().setLayoutData(gd);
		
		
		// Two columns pair each spacing label with its text field, one per row.
		Group gp1 = new Group(parent, SWT.SHADOW_ETCHED_IN);
		gp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gp1.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Spacing_10")); //$NON-NLS-1$
		GridLayout	gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gp1.setLayout(gridLayout);
		
	
		// Shared by all five spacing fields; ev.text is the text being inserted, so a deletion
		// (empty text) passes, while a paste such as "1a" is refused as a whole.
		VerifyListener numberListener = new VerifyListener(){
		    public void verifyText(VerifyEvent ev){
		       boolean valid = true; 
			    // Check all the text
			    for(int i=0; i < ev.text.length();i++){  
			      // One non-digit is enough to refuse the edit, but the loop still checks the
			      // rest.
			      if(!Character.isDigit(ev.text.charAt(i))){
			    	  valid = false;
		    }
		  }
		  // Reject the edit unless every character is a digit
		  ev.doit = valid;
		}};
		
		Label heightLabel = new Label(gp1, SWT.LEFT);
		heightLabel.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Offset_from_top__11")); //$NON-NLS-1$
		gData = new GridData();
		heightLabel.setLayoutData(gData);
		this.heightText = new Text(gp1, SWT.BORDER | SWT.SINGLE);
		// Three digits keep the value between 0 and 999, so Integer.parseInt in refreshPreview and
		// performOk cannot overflow.
		heightText.setTextLimit(3);
	    
		gd = new GridData(GridData.FILL_HORIZONTAL);
		heightText.setLayoutData(gd);
		heightText.addVerifyListener(numberListener);
		// Each key press redraws the preview from the field's text; setText from code raises no
		// key event, so performDefaults calls refreshPreview itself.
		heightText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				refreshPreview();
			}
		});
		
		
		Label widthLabel = new Label(gp1, SWT.LEFT);
		widthLabel.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Offset_from_left__12")); //$NON-NLS-1$
		gData = new GridData();
		widthLabel.setLayoutData(gData);
		this.widthText = new Text(gp1, SWT.BORDER | SWT.SINGLE);
	    widthText.setTextLimit(3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		widthText.setLayoutData(gd);
		widthText.addVerifyListener(numberListener);
		widthText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				
			}

			public void keyPressed(KeyEvent e) {
				refreshPreview();
			}
			
		});
		
		Label spacingLabel = new Label(gp1, SWT.LEFT);
		spacingLabel.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Width_between_items__13")); //$NON-NLS-1$
		gData = new GridData();
		spacingLabel.setLayoutData(gData);
		this.spacingText = new Text(gp1, SWT.BORDER | SWT.SINGLE);
	    spacingText.setTextLimit(3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		spacingText.setLayoutData(gd);
		spacingText.addVerifyListener(numberListener);
		spacingText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				
			}

			public void keyPressed(KeyEvent e) {
				refreshPreview();
			}
			
		});
		
		Label wordTagHeightLabel = new Label(gp1, SWT.LEFT);
		wordTagHeightLabel.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Distance_between_words_and_tags__14")); //$NON-NLS-1$
		gData = new GridData();
		wordTagHeightLabel.setLayoutData(gData);
		this.wordTagHeightText = new Text(gp1, SWT.BORDER | SWT.SINGLE);
	    wordTagHeightText.setTextLimit(3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		wordTagHeightText.setLayoutData(gd);
		wordTagHeightText.addVerifyListener(numberListener);
		wordTagHeightText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				
			}

			public void keyPressed(KeyEvent e) {
				refreshPreview();
			}
		});
				
		Label levelHeightLabel = new Label(gp1, SWT.LEFT);
		levelHeightLabel.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Distance_between_levels__15")); //$NON-NLS-1$
		gData = new GridData();
		levelHeightLabel.setLayoutData(gData);
		this.levelHeightText = new Text(gp1, SWT.BORDER | SWT.SINGLE);
	    levelHeightText.setTextLimit(3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		levelHeightText.setLayoutData(gd);
		levelHeightText.addVerifyListener(numberListener);
		levelHeightText.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				
			}

			public void keyPressed(KeyEvent e) {
				refreshPreview();
			}
		});
				
		//create the preview group
		Group previewGroup = new Group(parent, SWT.FILL);
		previewGroup.setLayout(new GridLayout());
		previewGroup.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.Preview_16")); //$NON-NLS-1$
		previewGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		//create the canvas
		this.parserCanvas = new FigureCanvas(previewGroup);
		parserCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
			
		
		Figure parserPanel = new Figure();
		parserCanvas.setContents(parserPanel);
		
		//the marquee is created, but starts out hidden
		MarqueeFigure marquee = new MarqueeFigure(this);
		// Kept transparent with only a focus border, and MarqueeFigure leaves its shape unfilled,
		// so only the outline could show; it starts hidden at (400, 400) and is added to the panel
		// before the renderer is given it.
		marquee.setOpaque(false);
		marquee.setBorder(new FocusBorder());
		marquee.setLocation(new Point(400, 400));
		marquee.setVisible(false);
		
		parserPanel.add(marquee);
		
		// The renderer is built and given its panel and marquee before initializeValues, so it
		// exists when readyToDisplay is set and the first refreshPreview runs.
		renderer = new ParseRenderer();
		renderer.setParserPanel(parserPanel);
		renderer.setMarquee(marquee);
	
		// Loads stored values while readyToDisplay is still false, so the color updates made here
		// trigger no redraw.
		initializeValues();
		readyToDisplay = true;
		// One explicit redraw, because the updates made while loading were skipped.
		refreshPreview();
		return new Composite(parent, SWT.NULL);
	}

	/**
	 * Rebuilds a fixed sample sentence tree, copies the page's current colours and spacing into
	 * the renderer and draws it, so changes show before OK or Apply; returns at once until
	 * createContents has finished.
	 */
	private void refreshPreview() {
		if (!readyToDisplay)
			return;
		// Every item, leaves and inner nodes alike, goes into this flat vector, and each child
		// link is set on both sides with getChildren().add and setParent.
		Vector sentences = new Vector();
		// Four type 1 items with only text and previous parent labels; no children are added to
		// them.
		SentenceItem terminal1 = new SentenceItem();
		terminal1.setType(1);
		terminal1.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.send_17")); //$NON-NLS-1$
		sentences.add(terminal1);
				
		SentenceItem terminal2 = new SentenceItem();
		terminal2.setType(1);
		terminal2.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.AMOUNT_18")); //$NON-NLS-1$
		terminal2.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.null_19")); //$NON-NLS-1$
		sentences.add(terminal2);
		
		SentenceItem terminal3 = new SentenceItem();
		terminal3.setType(1);
		terminal3.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.to_20")); //$NON-NLS-1$
		terminal3.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.thecompany_21")); //$NON-NLS-1$
		sentences.add(terminal3);
		
		SentenceItem terminal4 = new SentenceItem();
		terminal4.setType(1);
		terminal4.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.COMPANY_22")); //$NON-NLS-1$
		terminal4.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.thecompany_21")); //$NON-NLS-1$
		sentences.add(terminal4);
		
		// Four type 2 items, each the parent of exactly one of the type 1 items above.
		SentenceItem nonterminal1 = new SentenceItem();
		nonterminal1.setType(2);
		nonterminal1.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.command_24")); //$NON-NLS-1$
		nonterminal1.getChildren().add(terminal1);
		terminal1.setParent(nonterminal1);
		sentences.add(nonterminal1);
		
		SentenceItem nonterminal2 = new SentenceItem();
		nonterminal2.setType(2);
		nonterminal2.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.amount_25")); //$NON-NLS-1$
		nonterminal2.getChildren().add(terminal2);
		nonterminal2.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.ROOT_26")); //$NON-NLS-1$
		terminal2.setParent(nonterminal2);
		sentences.add(nonterminal2);
		
		SentenceItem nonterminal3 = new SentenceItem();
		nonterminal3.setType(2);
		nonterminal3.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.null_19")); //$NON-NLS-1$
		nonterminal3.getChildren().add(terminal3);
		nonterminal3.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.SOME_OTHER_LABEL_28")); //$NON-NLS-1$
		terminal3.setParent(nonterminal3);
		sentences.add(nonterminal3);
		
		SentenceItem nonterminal4 = new SentenceItem();
		nonterminal4.setType(2);
		nonterminal4.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.thecompany_21")); //$NON-NLS-1$
		nonterminal4.getChildren().add(terminal4);
		nonterminal4.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.SOME_OTHER_LABEL_28")); //$NON-NLS-1$
		terminal4.setParent(nonterminal4);
		sentences.add(nonterminal4);
		
		// Three type 3 items; node3 is the root, with node1, nonterminal2 and node2 as children,
		// so type 2 and type 3 items both sit one level under it.
		SentenceItem node1 = new SentenceItem();
		node1.setType(3);
		node1.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.SOME_LABEL_31")); //$NON-NLS-1$
		node1.getChildren().add(nonterminal1);
		nonterminal1.setParent(node1);
		sentences.add(node1);
		
		SentenceItem node2 = new SentenceItem();
		node2.setType(3);
		node2.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.SOME_OTHER_LABEL_28")); //$NON-NLS-1$
		node2.getChildren().add(nonterminal3);
		node2.getChildren().add(nonterminal4);
		node2.getPreviousParents().add(SentencePlugin.getResourceString("ParseTreePreferencesPage.ROOT_26")); //$NON-NLS-1$
		nonterminal3.setParent(node2);
		nonterminal4.setParent(node2);
		sentences.add(node2);
		
		SentenceItem node3 = new SentenceItem();
		node3.setType(3);
		node3.setText(SentencePlugin.getResourceString("ParseTreePreferencesPage.ROOT_26")); //$NON-NLS-1$
		node3.getChildren().add(node1);
		node3.getChildren().add(nonterminal2);
		node3.getChildren().add(node2);
		node1.setParent(node3);
		nonterminal2.setParent(node3);
		node2.setParent(node3);
		sentences.add(node3);
		
		// The background comes straight from the selector, so a colour that is not yet saved still
		// shows.
		parserCanvas.setBackground(new Color(thisDisplay, bgButton.getColorValue()));
		
		//update the attributes on the renderer so that if changes were made but
		//the ok or apply button has not been pressed, the preview will show
		//updated values.
		int defaultMH = -1;
		// An empty field throws NumberFormatException and leaves -1, so the setter is skipped and
		// the renderer keeps its previous value; for example "" keeps the old margin, while "25"
		// sets 25. Every check below works the same way.
		try {defaultMH = Integer.parseInt(heightText.getText());}
		catch (Exception ex) {};
		// Since the verify listener lets through digits only, -1 can come only from a failed
		// parse.
		if (defaultMH != -1)
			renderer.setMarginHeight(defaultMH);
		
		int defaultMW = -1;
		try {defaultMW = Integer.parseInt(widthText.getText());}
		catch (Exception ex) {};
		if (defaultMW != -1)
			renderer.setMarginWidth(defaultMW);
			
		int defaultWS = -1;
		try {defaultWS = Integer.parseInt(spacingText.getText());}
		catch (Exception ex) {};
		if (defaultWS != -1)
			renderer.setWordSpacing(defaultWS);
			
		int defaultLH = -1;
		try {defaultLH = Integer.parseInt(levelHeightText.getText());}
		catch (Exception ex) {};
		if (defaultLH != -1)
			renderer.setLevelHeight(defaultLH);
			
		int defaultWTH = -1;
		try {defaultWTH = Integer.parseInt(wordTagHeightText.getText());}
		catch (Exception ex) {};
		if (defaultWTH != -1)
			renderer.setWordTagHeight(defaultWTH);
			
		//set all the colors
		renderer.setBadConnectionColor(new Color(thisDisplay, newGroupingButton.getColorValue()));
		renderer.setBorderColor(new Color(thisDisplay, borderButton.getColorValue()));
		renderer.setSelectionColor(new Color(thisDisplay, selectionButton.getColorValue()));
		renderer.setTagColor(new Color(thisDisplay, tagButton.getColorValue()));
		renderer.setLabelColor(new Color(thisDisplay, labelButton.getColorValue()));
		renderer.setTextColor(new Color(thisDisplay, textButton.getColorValue()));
		// Colours and spacing are all set before the sample tree is drawn, so the drawing uses the
		// current widget values.
		renderer.drawGraph(sentences);
		// Selecting a sample word after drawGraph lets the preview show the chosen selection
		// colour.
		terminal4.getFigure().setSelected(true);
	}

	/**
	 * Saves all seven colours as strings through SentencePlugin.RGBToString and the five spacing
	 * values as integers, then returns true to accept the page.
	 */
	public boolean performOk() {
		//save all the values
		//get the colors
		store.setValue("parse_bgcolor", SentencePlugin.RGBToString(
			bgButton.getColorValue()));
		// Each colour uses the same key that initializeValues and performDefaults read.
		store.setValue("parse_bordercolor", SentencePlugin.RGBToString(
			borderButton.getColorValue()));
		store.setValue("parse_tagcolor", SentencePlugin.RGBToString(
			tagButton.getColorValue()));
		store.setValue("parse_labelcolor", SentencePlugin.RGBToString(
			labelButton.getColorValue()));
		store.setValue("parse_newgroupingcolor", SentencePlugin.RGBToString(
			newGroupingButton.getColorValue()));
		store.setValue("parse_selectioncolor", SentencePlugin.RGBToString(
			selectionButton.getColorValue()));
		store.setValue("parse_textcolor", SentencePlugin.RGBToString(
			textButton.getColorValue()));

		//get the margin and spacing values
		int defaultMH = -1;
		// An empty field fails to parse, so the stored value for that key stays as it was instead
		// of being overwritten.
		try {defaultMH = Integer.parseInt(heightText.getText());}
		catch (Exception ex) {};
		if (defaultMH != -1)
			store.setValue("parse_marginheight", defaultMH);
		int defaultMW = -1;
		try {defaultMW = Integer.parseInt(widthText.getText());}
		catch (Exception ex) {};
		if (defaultMW != -1)
			store.setValue("parse_marginwidth", defaultMW);
			
		int defaultWS = -1;
		try {defaultWS = Integer.parseInt(spacingText.getText());}
		catch (Exception ex) {};
		if (defaultWS != -1)
			store.setValue("parse_wordspacing", defaultWS);
			
		int defaultWTH = -1;
		try {defaultWTH = Integer.parseInt(wordTagHeightText.getText());}
		catch (Exception ex) {};
		if (defaultWTH != -1)
			store.setValue("parse_wordtagheight", defaultWTH);
			
		int defaultLH = -1;
		try {defaultLH = Integer.parseInt(levelHeightText.getText());}
		catch (Exception ex) {};
		if (defaultLH != -1)
			store.setValue("parse_levelheight", defaultLH);
			
		// True accepts the page, since no input makes the save fail.
		return true;
	}

	/**
	 * Loads the store's default values into the widgets without saving them; they are written only
	 * if performOk runs later.
	 */
	protected void performDefaults() {
		super.performDefaults();
		// stringToRGB may return null, and in that case the selector keeps its current colour;
		// each setColorValue also redraws the preview through MyColorSelector, since
		// readyToDisplay is now true.
		RGB rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_bgcolor"));
		if (rgb != null)
			bgButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_bordercolor"));
		if (rgb != null)
			borderButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_tagcolor"));
		if (rgb != null)
			tagButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_labelcolor"));
		if (rgb != null)
			labelButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_newgroupingcolor"));
		if (rgb != null)
			newGroupingButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_selectioncolor"));
		if (rgb != null)
			selectionButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getDefaultString("parse_textcolor"));
		if (rgb != null)
			textButton.setColorValue(rgb);
		
		// Digits from getDefaultInt pass the verify listener; setText raises no key event, so the
		// preview is not redrawn for these fields here.
		widthText.setText(String.valueOf(store.getDefaultInt("parse_marginwidth")));
		heightText.setText(String.valueOf(store.getDefaultInt("parse_marginheight")));
		spacingText.setText(String.valueOf(store.getDefaultInt("parse_wordspacing")));
		wordTagHeightText.setText(String.valueOf(store.getDefaultInt("parse_wordtagheight")));
		levelHeightText.setText(String.valueOf(store.getDefaultInt("parse_levelheight")));
		
		// Needed so the default spacing values, set through setText, reach the preview.
		refreshPreview();
	}

	/**
	 * Loads the stored values into the widgets; it runs before readyToDisplay is set, so the
	 * swatch updates it causes do not redraw the preview.
	 */
	private void initializeValues() {
		//initialize all the colors
		RGB rgb = SentencePlugin.stringToRGB(store.getString("parse_bgcolor"));
		// A stored string that stringToRGB turns into null leaves the selector's current colour in
		// place.
		if (rgb != null)
			bgButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_bordercolor"));
		if (rgb != null)
			borderButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_tagcolor"));
		if (rgb != null)
			tagButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_labelcolor"));
		if (rgb != null)
			labelButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_newgroupingcolor"));
		if (rgb != null)
			newGroupingButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_selectioncolor"));
		if (rgb != null)
			selectionButton.setColorValue(rgb);
		rgb = SentencePlugin.stringToRGB(store.getString("parse_textcolor"));
		if (rgb != null)
			textButton.setColorValue(rgb);
		
		//initialize all the margin widths and heights
		widthText.setText(String.valueOf(store.getInt("parse_marginwidth")));
		// Values are shown as decimal text, which the digit-only verify listener accepts when they
		// are not negative.
		heightText.setText(String.valueOf(store.getInt("parse_marginheight")));
		spacingText.setText(String.valueOf(store.getInt("parse_wordspacing")));
		wordTagHeightText.setText(String.valueOf(store.getInt("parse_wordtagheight")));
		levelHeightText.setText(String.valueOf(store.getInt("parse_levelheight")));
	}

	/**
	 * Needs nothing from the workbench; the store is fetched in createContents.
	 */
	public void init(IWorkbench workbench) {
		
	}
}
