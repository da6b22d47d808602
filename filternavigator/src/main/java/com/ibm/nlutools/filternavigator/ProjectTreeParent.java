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

/**
 * This class is currently used to provide a data collection for the Test Data Navigator.
 * Each filter entry contains in its member variables the data included by this filter.
 *
 */
public class ProjectTreeParent extends TreeParent
{
    private IProject project      = null;
    private Data     data         = null;
    private Connection conn       = null;
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;
    private int status;

    /* Defaults filters */
    String[] ACDefault               = new String[] {"ACTION"};
    String[] ACDefaultColumns        = new String[] {"Action", "Action Count", "Classed Text"};

    String[] ContextDefault          = new String[] {"CONTEXT", "CDD"};
    String[] ContextDefaultColumns   = new String[] {"Context", "Classed Text", "CDD"};

    String[] NamedEntityDefaultColumns   = new String[] {"Text"};

    String[] ParserAnnotationDefault   = new String[] {"ACTION", "CONTEXT"};
    String[] PADefaultColumns   = new String[] {"Action", "Action Count", "Context", "Classed Text"};

    static String[] LMDefault   = new String[] {"LM_DATA_TYPE"};
    static String[] LMDefaultColumns   = new String[] {"LM Data Type", "Context", "Text", "Classed Text"};

    static String[] ACBDefault   = new String[] {"ACTION"};
    static String[] ACBDefaultColumns   = new String[] {"Action", "Classed Text"};

    static String[] CDDBDefault   = new String[] {"CONTEXT", "CDD"};
    static String[] CDDBDefaultColumns   = new String[] {"Context", "Classed Text", "CDD"};



    private ArrayList filtersList;

    private Hashtable propertyMap = null;

    /**
     * No-Arg constructor.
     *
     */
    public ProjectTreeParent()
    {
        super();
    }

    /**
     * Constructor with arguments.
     *
     * @param name
     * @param project
     * @param filters
     */
    public ProjectTreeParent(String name, IProject project, Filter[] filters)
    {
        super(name);
        this.project = project;
        status = CONNECTED;
        // Adding default filters if the custom filters array in the parameter signature is null
        if (filters != null)
        {
            filtersList = new ArrayList();
            for (int i = 0; i < filters.length; i++)
                filtersList.add(filters[i]);
        }
        else
        {
            filtersList = new ArrayList();
            Filter filter = new Filter("Action Classification", ACDefault, ACDefaultColumns);
            filtersList.add(filter);
            filter = new Filter("Context Dependence", ContextDefault, ContextDefaultColumns);
            filtersList.add(filter);
            // Named Entity Extraction reuses the context default filter columns but shows only the
            // Text column.
            filter = new Filter("Named Entity Extraction", ContextDefault, NamedEntityDefaultColumns);
            filtersList.add(filter);
            filter = new Filter("Parser Annotation", ParserAnnotationDefault, PADefaultColumns);
            filtersList.add(filter);
            filter = new Filter("LM Build", LMDefault, LMDefaultColumns);
            filtersList.add(filter);
            filter = new Filter("AC Build", ACBDefault, ACBDefaultColumns);
            filtersList.add(filter);
            filter = new Filter("CDD Build", CDDBDefault, CDDBDefaultColumns);
            filtersList.add(filter);
        }
        init();
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    /**
     * Establishes a connection and initializes filters for the NLU Testdata project.
     *
     */
    private void init()
    {
        try
        {
            // Any early return here leaves data, conn and propertyMap as they were before; on
            // first init propertyMap is still null, so getPropertyName would throw.
            if (!IdePlugin.isValidConnection(project))
            {
                status = DISCONNECTED;
                return;
            }
            // Data service from NLUTools database
            conn = IdePlugin.getProjectConnection(project);
            if (conn!=null)
            {
                // DAOFactory.conn is a static field, so setting it here changes the connection for
                // every later DAO lookup, not just for this project; it must be set before
                // getDataDAO is called.
                DAOFactory.conn = conn;
                data = DAOFactory.getDataDAO();
            }
            else
            {
                data = null;
            }
            if (data == null)
            {
                status = DISCONNECTED;
                return;
            }

            // Children are created in filtersList order, so with the default set the tree shows
            // the seven default filters in the order they were added in the constructor.
            for (int i = 0; i < filtersList.size(); i++)
            {
                // Creates a tree node for each filter
                addChild(new FilterTreeParent( (Filter) filtersList.get(i), data));
            }

            propertyMap = new Hashtable();

            // Loads the property label to name mapping in the background
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Collection properties = data.getProperties();

                        Iterator it = properties.iterator();

                        while (it.hasNext())
                        {
                            PropertyResult pr = (PropertyResult) it.next();
                            propertyMap.put(pr.getLabel(), pr.getName());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();

            status = CONNECTED;
        }
        catch (DatabaseVersionException e)
        {
            System.out.println("Version mismatch! API: 00.00.03 DB:" + e.getDatabaseVersion());
            e.printStackTrace();
            status = DISCONNECTED;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = DISCONNECTED;
        }
    }

    /**
     * Adds new filters to the NLU Testdata folder.
     *
     * @param filters
     */
    public void addFilters(Object[] filters)
    {
        // Each element must be a Filter, or the cast throws after the earlier elements were
        // already added.
        for (int i = 0; i < filters.length; i++)
        {
            addChild(new FilterTreeParent( (Filter) filters[i], data));
            filtersList.add(filters[i]);
        }
    }

    /**
     * Adds a single filter to the NLU Testdata folder.
     *
     * @param filter
     */
    public void addFilter(Object filter)
    {
        addChild(new FilterTreeParent( (Filter) filter, data));
        filtersList.add(filter);
    }

    /**
     * Removes a filter from the NLU Testdata folder.
     *
     * @param filter
     */
    public void removeFilter(Filter filter)
    {
        // Removal relies on a FilterTreeParent built from the name alone matching an existing
        // child, so it works only if child matching goes by name.
        removeChild(new FilterTreeParent(filter.getName()));
        // ArrayList.remove uses Filter.equals, so the entry is dropped only if an equal Filter
        // object is in the list.
        filtersList.remove(filter);
    }

    /*
     * Returns the status of the connection.
     *
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Return the data for the project
     * @return
     */
    public Data getData()
    {
        return data;
    }

    /**
     * Refresh all filters under this project
     *
     */
    protected void refresh()
    {
        if (this.hasChildren())
        {
            // Every child is cast to FilterTreeParent, so this project node must hold only filter
            // nodes or refresh throws ClassCastException.
            TreeObject[] children = this.getChildren();
            // save current filters to the filtersList, so we can recreate them
            filtersList.clear();
            for (int i = 0; i < children.length; i++)
            {
                FilterTreeParent fp = (FilterTreeParent)children[i];
                // Filters are copied before the children are removed, so the rebuilt nodes in init
                // do not share Filter objects with the discarded ones.
                Filter filter = new Filter(fp.getFilter());
                filtersList.add(filter);
            }
            this.removeChildren();
        }
        // init runs even when there were no children, so an empty project keeps its previous
        // filtersList and just reconnects.
        init();
    }

    /**
     * Rebuilds the filter list from the filters currently under this project
     *
     */
    public void refreshFilters()
    {
        // With no children, filtersList is left untouched rather than cleared.
        if (this.hasChildren())
        {
            TreeObject[] children = this.getChildren();
            // save current filters to the filtersList
            filtersList.clear();
            for (int i = 0; i < children.length; i++)
            {
                FilterTreeParent fp = (FilterTreeParent)children[i];

                // Unlike refresh, this keeps the children's own Filter objects, so later edits to
                // them show up in filtersList too.
                filtersList.add(fp.getFilter());
            }
        }
    }

    public Filter[] getFilters()
    {
        return (Filter[])filtersList.toArray(new Filter[filtersList.size()]);
    }

    /**
     * Set new filters. If filtersList is not null, it is cleared; otherwise a new
     * array list is created. The filter entries of the parameter are then put in there.
     *
     * @param filters
     */
    public void setFilters(Filter[] filters)
    {
        if (filtersList != null)
            filtersList.clear();
        else
            filtersList = new ArrayList();
        // A null array throws NullPointerException after the list has already been cleared.
        for (int i = 0; i < filters.length; i++)
            filtersList.add(filters[i]);
    }

    public String[] getFilterNames()
    {
        String[] names = new String[filtersList.size()];

        for (int i = 0; i < names.length; i++)
        {
            names[i] = ((Filter)filtersList.get(i)).getName();
        }

        return names;
    }

    /**
     * Throws NullPointerException if init never got past the connection checks, because
     * propertyMap is only created once data is available.
     */
    public String getPropertyName(String label)
    {
        return (String)propertyMap.get(label);
    }


}
