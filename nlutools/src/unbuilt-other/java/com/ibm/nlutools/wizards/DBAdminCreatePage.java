/*
 * Builds a wizard page that gathers the settings for a new database, created either locally or
 * through a remote node, and hands them to the calling code. createControl lays out a local/remote
 * radio group and a six-column parameter grid, loads node names from DBAdminUtil into a combo, and
 * prefills host and service for the selected node from nodeMap and svcMap. Listener closures are
 * attached to most widgets. setPageDone checks the fields that the current mode requires, then
 * copies every field into the public strings. showControls hides or shows the controls that only
 * remote mode uses.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page collecting the parameters of a database to create, locally or on a remote node.
 */
public class DBAdminCreatePage extends WizardPage {

   // GUI entities
   private Label nodeLabel, serviceLabel, hostLabel, databaseAliasLabel;
   /**
    * Host, service and alias start disabled in createControl, and the page code never enables
    * them.
    */
   Text dbalias, pass, uid, dbname, service, host;
   Button overwrite;
   private Button remote, local;
   /**
    * isRemote starts false, which matches the local radio being selected when the controls are
    * first built.
    */
   boolean overwriteFlag = false;
   boolean isRemote = false;
   boolean isDone = false;

   // input parameters
   public String hostname = null;
   public String nodename = null;
   public String servicename = null;
   public String dbAlias = null;
   public String newdb = null;
   public String user = null;
   public String password = null;
   /**
    * srvc is only read in createControl, and service ends up disabled whether or not it is set.
    */
   public String srvc = null;

   Display display = null;

   /**
    * Lets getNextPage move focus to the local radio once only, not each time JFace queries it.
    */
   private boolean bSetFocus;

   /**
    * Maps a node name to a host name string. getNodeList fills it, and the Enter handler on the
    * node combo adds entries to it.
    */
   HashMap nodeMap;
   Combo nodeNameCombo = null;

   /**
    * Maps a node name to a service string, taken from DBAdminUtil.getSvcMap.
    */
   HashMap svcMap;

   /**
    * Default constructor
    */
   public DBAdminCreatePage() {

      super("wizardPage");
      setTitle(IdePlugin.getResourceString("DBAdminCreatePage.Msg_1"));
      setDescription(IdePlugin.getResourceString("DBAdminCreatePage.Msg_3"));
   }

   // /////////////////////////////////////////////////////////////////////////////
   //
   // METHOD: createControl
   //
   // DESCRIPTION: Creates the GUI for this wizard page.
   // /////////////////////////////////////////////////////////////////////////////
   public void createControl(Composite theWidget) {

      Composite composite = new Composite(theWidget, SWT.NONE);

      composite.setLayout(new GridLayout());
      Group g = null;
      GridLayout layout = null;
      GridData data = null;

      display = theWidget.getDisplay();
      setControl(composite);

      // local mode
      g = new Group(composite, SWT.NONE);
      g.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_4"));
      data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalSpan = 9;
      g.setLayoutData(data);
      g.setLayout(new GridLayout());

      local = new Button(g, SWT.RADIO);
      local.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_20"));
      local.addSelectionListener(new DBAdminCreatePageClosure(this));

      // Selecting local here keeps the radio state consistent with isRemote being false.
      local.setSelection(true);
      local.setFocus();
      local.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_5"));

      // remote mode
      remote = new Button(g, SWT.RADIO);
      remote.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_21"));
      remote.addSelectionListener(new DBAdminCreatePageClosure2(this));

      remote.setLayoutData(new GridData());
      remote.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_6"));

      // parameters group
      g = new Group(composite, SWT.NONE);
      g.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      g.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_7"));
      layout = new GridLayout();
      // Six columns give row one to the overwrite box (span 2) plus four empty labels. The next
      // rows take the label/field pairs three at a time: node/host/service, then
      // name/user/password, then the alias.
      layout.numColumns = 6;
      g.setLayout(layout);

      // overwrite button
      overwrite = new Button(g, SWT.CHECK);
      data = new GridData();
      data.horizontalSpan = 2;
      overwrite.setLayoutData(data);
      overwrite.addSelectionListener(new DBAdminCreatePageClosure3(this));
      overwrite.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_8"));

      // add controls below overwrite
      new Label(g, SWT.NONE); // dummy
      new Label(g, SWT.NONE); // dummy
      new Label(g, SWT.NONE); // dummy
      new Label(g, SWT.NONE); // dummy

      nodeLabel = new Label(g, SWT.NONE);
      nodeLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_9"));

      nodeNameCombo = new Combo(g, SWT.DROP_DOWN);
      nodeNameCombo.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_29"));

      nodeNameCombo.setTextLimit(8);
      // Fills nodeMap, which the host lookup below and the Enter handler rely on; if loading
      // throws, nodeMap may stay null and the Enter handler fails.
      loadNodeNameCombo();
      // Selecting the first node gives the host and service prefills below a key. With no nodes,
      // the combo text stays empty and neither field is filled.
      if (nodeNameCombo.getItemCount() > 0) {
         nodeNameCombo.select(0);
      }
      // This replaces the tooltip set above, so Msg_22 is the one users see.
      nodeNameCombo.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_22"));
      nodeNameCombo.setTextLimit(8);

      nodeNameCombo.addKeyListener(new DBAdminCreatePageClosure4(this));

      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      nodeNameCombo.setLayoutData(data);

      nodeNameCombo.addSelectionListener(new DBAdminCreatePageClosure6(this));

      nodeNameCombo.addTraverseListener(new TraverseListener() {

         public void keyTraversed(TraverseEvent e) {

            // on Enter, add the typed node name and move on to the host field
            if (e.detail == SWT.TRAVERSE_RETURN) {
               // With doit true and detail TRAVERSE_NONE, Enter is consumed here as a traversal
               // that does nothing, so it does not reach the dialog's default button.
               e.doit = true;
               e.detail = SWT.TRAVERSE_NONE;
               // A new item is appended on every Enter, whatever the typed text is, and is then
               // selected as the last item.
               nodeNameCombo.add(nodeNameCombo.getText());
               nodeNameCombo.select(nodeNameCombo.getItemCount() - 1);
               // The host recorded is whatever the host field holds at that moment, which may be
               // empty because focus moves to host only afterward.
               nodeMap.put(nodeNameCombo.getText(), host.getText());
               host.setFocus();
            }
         }
      });

      hostLabel = new Label(g, SWT.NONE);
      hostLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_10"));

      host = new Text(g, SWT.BORDER);
      host.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_23"));
      host.setEnabled(false);

      host.addKeyListener(new DBAdminCreatePageClosure8(this));

      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      host.setLayoutData(data);

      String nodeName = nodeNameCombo.getText();
      // nodeMap is checked for null because loadNodeNameCombo may have failed before assigning it.
      if (nodeName != null && nodeMap != null && nodeMap.get(nodeName) != null) {
         host.setText((String) nodeMap.get(nodeName));
      }

      serviceLabel = new Label(g, SWT.NONE);
      serviceLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_11"));

      service = new Text(g, SWT.BORDER);
      service.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_24"));

      // Service names are limited to 14 characters, while node, database and alias names are
      // limited to 8.
      service.setTextLimit(14);
      service.setEnabled(false);
      if (srvc != null) {
         service.setEnabled(false);
      }

      service.addKeyListener(new DBAdminCreatePageClosure10(this));

      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      service.setLayoutData(data);

      // Fetched through a static call, unlike nodeMap, and also keyed by node name.
      svcMap = DBAdminUtil.getSvcMap();

      nodeName = nodeNameCombo.getText();
      if (nodeName != null && svcMap.get(nodeName) != null) {
         service.setText((String) svcMap.get(nodeName));
      }

      Label nameLabel = new Label(g, SWT.NONE);
      data = new GridData();
      nameLabel.setLayoutData(data);
      nameLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));

      dbname = new Text(g, SWT.BORDER);
      dbname.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_25"));
      dbname.setTextLimit(8);

      dbname.addKeyListener(new DBAdminCreatePageClosure12(this));

      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      dbname.setLayoutData(data);

      Label uidLabel = new Label(g, SWT.NONE);
      uidLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_13"));

      uid = new Text(g, SWT.BORDER);
      uid.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_26"));

      uid.addKeyListener(new DBAdminCreatePageClosure14(this));
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

      uid.setLayoutData(data);

      Label passLabel = new Label(g, SWT.NONE);
      passLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      passLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_14"));

      pass = new Text(g, SWT.BORDER);
      pass.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_27"));

      pass.addKeyListener(new DBAdminCreatePageClosure16(this));

      pass.setText("");
      // The echo character masks the password as it is typed.
      pass.setEchoChar('*');
      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      pass.setLayoutData(data);

      databaseAliasLabel = new Label(g, SWT.NONE);
      databaseAliasLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_16"));

      dbalias = new Text(g, SWT.BORDER);
      dbalias.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_28"));
      dbalias.setTextLimit(8);
      dbalias.setEnabled(false);
      dbalias.addKeyListener(new DBAdminCreatePageClosure18(this));

      data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      dbalias.setLayoutData(data);

      // isRemote is false at first build, so the remote-only controls begin hidden.
      showControls(isRemote);
   }

   /**
    * Determines whether or not the page is done.
    */
   public void setPageDone() {

      // Remote mode needs all seven fields to be non-empty, and local mode needs only name, user
      // and password. A space counts as a character. For example, local mode with name "NLU", user
      // "db2" and an empty password leaves isDone false.
      if (isRemote) // if not in local mode
      {
         if (nodeNameCombo.getText().length() > 0 && host.getCharCount() > 0 && service.getCharCount() > 0
               && dbname.getCharCount() > 0 && uid.getCharCount() > 0 && pass.getCharCount() > 0
               && dbalias.getCharCount() > 0) {
            isDone = true;
         }
         else {
            isDone = false;
         }
      }
      else {
         if (dbname.getCharCount() > 0 && uid.getCharCount() > 0 && pass.getCharCount() > 0) {
            isDone = true;
         }
         else {
            isDone = false;
         }

         // In this branch isDone holds the same result, so the final setPageComplete below repeats
         // this value.
         setPageComplete((dbname.getCharCount() > 0 && uid.getCharCount() > 0 && pass.getCharCount() > 0));
      }

      // set the field entries to the member-level variables
      // so we can access them from the calling class

      hostname = host.getText();
      nodename = nodeNameCombo.getText();
      servicename = service.getText();
      dbAlias = dbalias.getText();
      newdb = dbname.getText();
      user = uid.getText();
      password = pass.getText();
      setPageComplete(isDone);
   }

   /**
    * Shows/hides controls for this page.
    * @param visible A boolean value to turn the controls on or off.
    */
   public void showControls(boolean visible) {

      // Name, user and password are not touched and stay visible in both modes. Hidden controls
      // keep their grid cells because no exclude flag is set.
      overwrite.setVisible(visible);
      nodeLabel.setVisible(visible);
      hostLabel.setVisible(visible);
      serviceLabel.setVisible(visible);
      databaseAliasLabel.setVisible(visible);
      nodeNameCombo.setVisible(visible);
      host.setVisible(visible);
      service.setVisible(visible);
      dbalias.setVisible(visible);
   }

   /**
    * Returning null means no page follows. JFace's default canFlipToNextPage then keeps Next
    * disabled, so Finish is the way out. Focus moves to the local radio only on the first query
    * while this page is current.
    */
   public IWizardPage getNextPage() {

      if (isCurrentPage()) {
         if (!bSetFocus) {
            local.setFocus();
            bSetFocus = true;
         }
      }
      return null;
   }

   /**
    * load existing node name into the combo box
    *
    */

   private void loadNodeNameCombo() {

      DBAdminUtil dbUtil = new DBAdminUtil();

      try {
         // get existing nodes
         nodeMap = dbUtil.getNodeList();

         // load nodes into combo
         if (nodeMap != null && !nodeMap.isEmpty()) {
            // The combo is cleared only when there are nodes to replace its items. An empty or
            // null map leaves existing items in place.
            nodeNameCombo.removeAll();
            // HashMap iteration order is unspecified, so the first node selected in createControl
            // is not necessarily the first alphabetically.
            for (Iterator iter = nodeMap.entrySet().iterator(); iter.hasNext();) {
               Map.Entry pairs = (Map.Entry) iter.next();
               String nodeName = (String) pairs.getKey();

               nodeNameCombo.add(nodeName);

            }
         }

      }
      catch (Exception ex) {
         // The exception is logged and not rethrown. The combo then stays as it was, and nodeMap
         // stays null if getNodeList threw.
         IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminInfoPage: "
               + "loadNodeNameCombo error: " + ex.toString());
      }
   }
}
