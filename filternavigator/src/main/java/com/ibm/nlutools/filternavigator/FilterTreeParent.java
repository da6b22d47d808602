/*
 * Tree node for one filter: each child stands for one of the filter's properties, and each
 * grandchild holds one non-null value of that property read from the project's data. The
 * constructor that takes data builds this two-level tree and stores the properties' labels back
 * into the filter. Refresh later reloads only the value nodes and matches children to properties
 * by index, so it relies on the children staying in property order and on the parent being a
 * project node.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Collection;
import java.util.Iterator;

public class FilterTreeParent extends TreeParent 
{
		Filter filter;
		
		public FilterTreeParent()
		{
			super();
		}
		
		public FilterTreeParent(String name)
		{
			super(name);
			filter = new Filter(name);
		}
		
		FilterTreeParent(Filter filter, Data data)
		{
			super(filter.getName());
			this.filter = filter;
			
			String[] properties = filter.getProperties();
			// Labels are filled by index; a property that fails to load keeps its place, labelled
			// with its name.
			String[] labels = new String[properties.length];
			
			// With no data the node gets no property children, and the filter's labels are left
			// unset.
			if(data==null)
				return;
			
			for(int i=0; i<filter.getNumberofProperties(); i++)
			{
				PropertyTreeParent ptp = null;
				try 
				{
					// Set up the labels
					PropertyResult pr = data.getProperty(properties[i]);
					labels[i] = pr.getLabel();
					ptp = new PropertyTreeParent(properties[i],pr.getLabel(),pr.multipleValues());
					if(data!=null)
					{
						Collection dbls = data.getPropertyValues(properties[i]);
						Iterator dbiter = dbls.iterator();
						while(dbiter.hasNext())
						{
							PropertyValueResult pvr = (PropertyValueResult)dbiter.next();
							if(pvr.getValue()!=null)
								ptp.addChild(new TreeObject(pvr.getValue().toString()));
						}
					}
					addChild(ptp);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// A failure keeps the property's place: its label falls back to its name, and
					// a single-valued node is made if none was created yet, so child indexes still
					// line up with properties for refresh.
					if(labels[i]==null) labels[i] = properties[i];
					if(ptp==null) ptp = new PropertyTreeParent(properties[i],labels[i],false);
					addChild(ptp);
				}
			}
			this.filter.setLabels(labels);
		}
		
		public Filter getFilter()
		{
			return filter;
		}
		
		public void refresh()
		{
			TreeObject[] children = this.getChildren();
			ProjectTreeParent projectparent = ((ProjectTreeParent)this.getParent());
			Data data = projectparent.getData();
			String[] properties = filter.getProperties();
			for(int i=0;i<children.length;i++)
			{
				TreeParent ptp = (TreeParent)children[i];
				ptp.removeChildren();		
				if(data!=null)
				{
					try 
					{
						Collection dbls = data.getPropertyValues(properties[i]);
						Iterator dbiter = dbls.iterator();
						while(dbiter.hasNext())
						{
							PropertyValueResult pvr = (PropertyValueResult)dbiter.next();
							if(pvr.getValue()!=null)
								ptp.addChild(new TreeObject(pvr.getValue().toString()));
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}	
				}		
			}
		}
}
