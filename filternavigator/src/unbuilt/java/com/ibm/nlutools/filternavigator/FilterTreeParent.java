/*
 * Tree node for one filter. It has one PropertyTreeParent child per filter property, and each of
 * those holds a TreeObject leaf for every non-null value of that property in the data. The
 * constructor builds these children and stores the labels it reads back on the filter. refresh
 * rebuilds the leaves later from the parent project's data and matches children to properties by
 * position.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;

import java.util.Iterator;

public class FilterTreeParent extends TreeParent {

 Filter filter;
 
 public FilterTreeParent() {
  super();
 }
 
 public FilterTreeParent(String name) {
  super(name);
  filter = new Filter(name);
 }

 FilterTreeParent(Filter filter, Data data)
 {
  super(filter.getName());
  this.filter = filter;
  PropertyResult property= null;
  String[] properties = filter.getProperties();
  String lables[] = new String[properties.length];
  
  // With no data, no children are added and the filter's labels are left unchanged.
  if ( data == null )
  {
   return;
  }

  for ( int i = 0; i < filter.getNumberofProperties(); i++ )
  {
   PropertyTreeParent pr = null;
   try
   {
    property = data.getProperty(properties[i]);
    lables[i] = property.getLabel();
    pr = new PropertyTreeParent(properties[i], property.getLabel(), property.multipleValues());
    if(data!=null) {
     Iterator temp = data.getPropertyValues(properties[i]).iterator();
     while(temp.hasNext()) {
      PropertyValueResult value = (PropertyValueResult)temp.next();      
      if(value.getValue()!=null) {
       pr.addChild(new TreeObject(value.getValue().toString()));
      }
     }     
    }
    this.addChild(pr);
   }catch(Exception e)
   {
    e.printStackTrace();
    if(lables[i] == null) lables[i] = properties[i];
    if(pr == null) pr = new PropertyTreeParent(properties[i], lables[i], false);
    this.addChild(pr);
   }
  }
    
  this.filter.setLabels(lables);
  
 }

 public Filter getFilter()
 {
  return(this.filter);
 }
 
 public void refresh() {
  TreeObject[] current_pr = getChildren();
  // The parent must be a ProjectTreeParent. Child i is assumed to belong to property i, as the
  // constructor arranged.
  Data data = ((ProjectTreeParent)this.getParent()).getData();
  String[] properties = filter.getProperties();
  
  for(int i=0;i<current_pr.length;i++) {
   TreeParent current = (TreeParent)current_pr[i];
   // Old values are cleared even when data is null, which leaves every property with no values.
   current.removeChildren();
   if(data!=null) {
    try {
     Iterator temp = data.getPropertyValues(properties[i]).iterator();
     while(temp.hasNext()) {
      PropertyValueResult value = (PropertyValueResult)temp.next();
      if(value.getValue()!=null) {
       current.addChild(new TreeObject(value.getValue().toString()));
      }
     }
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  }
 }
 
}
