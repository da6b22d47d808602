package com.ibm.nlutools.designer;

import java.io.Serializable;
import java.util.Vector;

/**
 * A named routing target whose settings are kept as a list of named properties.
 */
public class Destination implements Serializable, Comparable{
   	public String shortname;
   	public Vector properties;

	public static String WHERE_TO_ROUTE = "URL or Phone Number";
   	public static String ROUTING_PROMPT = "Routing Prompt Segment";
   	public static String CONFIRMING_PROMPT = "Confirmation Prompt Segment";
   	public static String DISAMBIGUATING_PROMPT = "Disambiguation Prompt Segment";
   	public static String LOCALRESOURCE = "Workspace Copy";

	public Destination(String n){
		shortname = n;		
		properties = new Vector();
		// Every new destination starts with all five properties present and empty, so findProperty
		// finds them until they are removed.
		properties.add(new DestinationProperty(this,WHERE_TO_ROUTE, new String()));
		properties.add(new DestinationProperty(this,ROUTING_PROMPT, new String()));
		properties.add(new DestinationProperty(this,CONFIRMING_PROMPT, new String()));
		properties.add(new DestinationProperty(this,DISAMBIGUATING_PROMPT, new String()));
		properties.add(new DestinationProperty(this,LOCALRESOURCE, new String()));
	}
	     

	  // find the property in this destination with the given name     
	public DestinationProperty findProperty(String pname)        {
      
		// loop on the properties in this destination       
		for (int i = 0; i < properties.size(); i++)        {
          // get the ith property           
			DestinationProperty p = (DestinationProperty) properties.get(i); 
          // return it if it has the right name         
			if ((p.name != null) && p.name.equals(pname)){
				return p;
			}
		}        
		return null;
	}   
	private String get(String which){
		DestinationProperty p = findProperty(which);
		if (p == null){
			return null;
		}		
		return p.value;
	}		
	  // set a property value in this destination     

	private void set(String which, String value)        {
		DestinationProperty p = findProperty(which);
                  
		// if there is no such property, create one          
		if (p == null)            {
			// Unknown names are appended as new properties rather than rejected.
			p = new DestinationProperty(this,which, value);
			
          // and add it to the properties for this destination            
			properties.add(p);
		}        
		// set the value of the property           
		p.value = value;     
	}    	

	public String getWhereToRoute() { return get(WHERE_TO_ROUTE); }
	public void setWhereToRoute(String value) { set(WHERE_TO_ROUTE,value); }

	/**
	 * The description is stored in the routing prompt property, so the two always share a value.
	 */
	public String getDescription() { return get(ROUTING_PROMPT); }
	public void setDescription(String value) {  set(ROUTING_PROMPT,value); }

	public String getLocalResource() { return get(LOCALRESOURCE); }
	public void setLocalResource(String value) {  set(LOCALRESOURCE,value); }      


	public String getShortname(){ return shortname;}
	public void setShortname(String name){shortname = name;}

	public int compareTo(Object o) {
		// Null and non-Destination arguments compare as equal; a null shortname sorts before a
		// non-null one.
		if (o == null)
			return 0;
		if (o instanceof Destination) {
			Destination c = (Destination) o;
			if (this.shortname != null) {
				// Throws NullPointerException when only the other shortname is null.
				return this.shortname.compareTo(c.shortname);
			} else if (c.shortname == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return 0;
		}
	}

}
