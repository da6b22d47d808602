/*
 * Represents one project as a node in the filter navigator tree. It holds a list of filters,
 * either the caller's or five built-in defaults, and turns each into a FilterTreeParent child
 * bound to the project's Data object. init connects and sets status to CONNECTED or DISCONNECTED.
 * Once connected, it starts a background thread that fills the label-to-name property map read by
 * getPropertyName. addFilter, addFilters and removeFilter change both the children and
 * filtersList, while setFilters and refreshFilters change only the list.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DatabaseVersionException;
import com.ibm.nlutools.db.PropertyResult;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;

public class ProjectTreeParent extends TreeParent {

	private IProject project = null;
	private Data data = null;
	private Connection conn = null;

	public static final int CONNECTED = 1;
	public static final int DISCONNECTED = 2;

	private int status;

	/**
	 * Each default filter pairs a database column-name array with the header names shown for it.
	 */
	String[] ACDefault = new String[] { "ACTION" }; // column names
	String[] ACDefaultColumns = { "Action", "Action Count", "Classed Text" }; // column head names
	String[] ContextDefault = new String[] { "CONTEXT", "CDD" }; // column names
	String[] ContextDefaultColumns = { "Context", "Classed Text", "CDD" }; // column head names
	String[] NamedEntityDefaultColumns = { "Context", "Text" }; // column head names
	String[] ParserAnnotationDefault = new String[] { "ACTION", "CONTEXT" }; // column names
	String[] PADefaultColumns = { "Action", "Action Count", "Context", "Classed Text" }; // column head names
	String[] LMDefault = new String[] { "LM_DATA_TYPE" }; // column names
	String[] LMDefaultColumns = { "LM Data Type","Text" }; // column head names
	
	private ArrayList filtersList;
	
	/**
	 * Volatile because the background loader thread assigns it while other threads read it. It
	 * stays null until loading finishes, and for good if loading throws.
	 */
	private volatile Hashtable propertyMap = null;

	/**
	 * Navigator Root
	 */
	public ProjectTreeParent() {

	}

	/**
	 * Caller filters are copied into a fresh list, so later adds and removes leave the caller's
	 * array untouched. A null array selects the five default filters instead.
	 */
	public ProjectTreeParent(String name, IProject project, Filter[] filters) {
		super(name);
		this.project = project;
		this.status = CONNECTED;

		if (filters != null) {
			filtersList = new ArrayList();
			for (int i = 0; i < filters.length; i++) {
				filtersList.add((Filter) filters[i]);
			}
		} else {
			filtersList = new ArrayList();
			Filter acf = new Filter("Action Classification", ACDefault, ACDefaultColumns);
			filtersList.add(acf);
			Filter cf = new Filter("Context Dependence", ContextDefault, ContextDefaultColumns);
			filtersList.add(cf);
			// Reuses the context column names (CONTEXT, CDD) with its own two headers.
			Filter nf = new Filter("Named Entity Extraction", ContextDefault, NamedEntityDefaultColumns);
			filtersList.add(nf);
			Filter pf = new Filter("Parser Annotation", ParserAnnotationDefault, PADefaultColumns);
			filtersList.add(pf);
			Filter lf = new Filter("LM Build", LMDefault, LMDefaultColumns);
			filtersList.add(lf);

		}
		init();
	}

	public IProject getProject() {
		return this.project;
	}
	public void setProject(IProject project)
	{
		this.project = project;
	}

	private void init() {
		try {

			if (!IdePlugin.isValidConnection(this.project)) {
				status = DISCONNECTED;
				return;
			}

			this.conn = IdePlugin.getProjectConnection(this.project);
			if (this.conn != null) {
				// A static field, so it holds the connection of whichever project initialised
				// last.
				DAOFactory.conn = conn;
				this.data = DAOFactory.getDataDAO();
			} else
				this.data = null;

			if (this.data == null) {
				this.status = DISCONNECTED;
				return;
			}

			// Children are created only once a Data object exists. A disconnected project
			// therefore has no filter nodes.
			for (int i = 0; i < this.filtersList.size(); i++) {
				this.addChild(new FilterTreeParent((Filter) this.filtersList.get(i), this.data));
			}
			
			// load the property label to name map in the background
			new Thread(new Runnable()
			{
				public void run()
				{	
					try
					{
						Collection properties = data.getProperties();
						Hashtable map = new Hashtable();
						for(Iterator it=properties.iterator();it.hasNext();)
						{
							PropertyResult pr = (PropertyResult)it.next();
							map.put(pr.getLabel(), pr.getName());
						}
						// The map is fully built before being published, so readers never see a
						// half-filled table.
						propertyMap = map;
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}).start();


			// Set as soon as the thread starts, so the property map may still be null while the
			// status is CONNECTED.
			this.status = CONNECTED;
		} catch (DatabaseVersionException e) {
			System.out.println("Version mismatch! API: 00.00.03 DB:" + e.getDatabaseVersion());
			e.printStackTrace();
			this.status = DISCONNECTED;
		} catch (Exception e) {
			// Any failure leaves the node DISCONNECTED, but children already added before the
			// exception remain.
			e.printStackTrace();
			this.status = DISCONNECTED;
		}
	}

	public void addFilters(Object[] filters) {
		for (int i = 0; i < filters.length; i++) {
			this.addChild(new FilterTreeParent((Filter) filters[i], this.data));
			this.filtersList.add((Filter) filters[i]);
		}
	}

	public void addFilter(Object filter) {
		this.addChild(new FilterTreeParent((Filter) filter, this.data));
		this.filtersList.add((Filter) filter);
	}

	public void removeFilter(Filter filter) {
		// Removal uses a new node carrying only the filter name, so it relies on how removeChild
		// matches nodes. The list removal depends on Filter equality.
		this.removeChild(new FilterTreeParent(filter.getName()));
		this.filtersList.remove(filter);
	}

	public int getStatus() {
		return this.status;
	}

	public Data getData() {
		return this.data;
	}

	/**
	 * Rebuilds the filter children from copies of the current filters and reconnects.
	 */
	protected void refresh() {
		// With no children, for example after a failed connection, filtersList is kept unchanged
		// and init retries with it. Otherwise copies of each child's filter replace the list, and
		// init re-adds nodes and reloads the property map.
		if (this.hasChildren()) {
			Object[] filtersObj = (Object[]) this.getChildren();
			this.filtersList.clear();
			for (int i = 0; i < filtersObj.length; i++) {
				FilterTreeParent filterTreeParent = (FilterTreeParent) filtersObj[i];
				Filter newFilter = new Filter(filterTreeParent.getFilter());
				this.filtersList.add(newFilter);
			}
			this.removeChildren();
		}
		init();
	}

	/**
	 * Syncs the list from the current children without copying filters or reconnecting.
	 */
	public void refreshFilters() {
		if (this.hasChildren()) {
			Object[] filtersObj = (Object[]) this.getChildren();
			this.filtersList.clear();
			for (int i = 0; i < filtersObj.length; i++) {
				FilterTreeParent filterTreeParent = (FilterTreeParent) filtersObj[i];
				this.filtersList.add(filterTreeParent.getFilter());
			}
		}
	}

	public Filter[] getFilters() {
		Filter[] tmpF = (Filter[]) this.filtersList.toArray(new Filter[this.filtersList.size()]);
		return tmpF;
	}

	/**
	 * The children are not touched. A later refresh that finds children rebuilds the list from
	 * them, replacing these filters.
	 */
	public void setFilters(Filter[] newFilters) {
		if(this.filtersList != null)
			this.filtersList.clear();
		else
			this.filtersList = new ArrayList();
		for (int i = 0; i < newFilters.length; i++) {
			this.filtersList.add(newFilters[i]);
		}
	}
	
	public String getPropertyName(String label)
	{
		Hashtable map = this.propertyMap;
		// Returns null while loading is unfinished or failed, and for an unknown label.
		return map == null ? null : (String)map.get(label);
	}
}
