package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import java.util.List;

class wireObject
   {
      public Subpart sourcePart = null;
      public DataPair pair = null;
      
      /**
       * Holds the data needed to create a wire, which is later built by createWire
       * using findChild and connect
       * @param source the Callflow object which should become the source of
       * the wire
       * @param p the nub object for this wire, which has all the data for which
       * node this wire points to.
       * @see findChild
       * @see connect
       */
      wireObject(Subpart source, DataPair p)
      {
         sourcePart = source;         
         pair = p;
      }
      
      /**
       * Creates the object wire specified by the "wire" nub object
       */
      public void createWire()
      {
         String base = pair.findValue("next");
         String alternate = pair.findValue("gotoid");
         // A non-empty "gotoid" takes precedence over "next" as the target id; an empty value
         // leaves "next" in force.
         if (alternate.length() > 0)
            base = alternate;

         Subpart targetPart = Callflow.findObject(base);
                  
         // This pair may have an option field specified,
         // if it does, we will need to find the child object
         // that that option corresponds to and use it as the source.
         String sourceTerminal = pair.findValue("wiresourceterminal");
         String targetTerminal = pair.findValue("wiretargetterminal");
         
         String option = pair.findValue("option");
         // With an option, the wire starts at the labelled child rather than the object itself; if
         // no child matches, sourcePart becomes null and no wire is made.
         if (option.length() > 0)
            sourcePart = findChild(sourcePart, option);
         
         // An unresolved source or target is skipped silently rather than producing a
         // half-connected wire.
         if (sourcePart != null && targetPart != null)
            connect(sourcePart,sourceTerminal,targetPart,targetTerminal);
     }
   
      
      /**
       * Finds a CallflowObject who is a child of this object and whose label
       * matches the supplied label
       * @param alpha The token who's children we're interested in
       * @param label The label of the desired child object
       * @see CallflowLabel.getLabelContents()
       * @return the child object with the label, or null
       */
      public Subpart findChild(Subpart alpha, String label)
      {
         // Only Editable objects have children to search; anything else yields null.
         if(alpha instanceof Editable)
         {
            List children = ((Editable)alpha).getChildren();
            
            for(int i = 0; i < children.size(); i++)
            {
               Object current = children.get(i);
               if(current instanceof CallflowLabel)
               {
                  CallflowLabel currentLabel = (CallflowLabel)current;
                  // The first child whose label text equals the option exactly wins; later
                  // duplicates are ignored.
                  if(currentLabel.getLabelContents().equals(label))                     
                     return (Subpart)current;
               }
             }
         }
         return null;
      }
      
     
       /**
        * performs the connect operation from one CallflowObject to another
        * @param source the source CallflowObject
        * @param sourceTerminal the source terminal
        * @param target the target CallflowObject
        * @param targetTerminal the target terminal
        */
       protected void connect(Subpart source, String sourceTerminal, Subpart target, String targetTerminal )
       {
          // All four endpoints are set before attaching, so both ends see a fully described wire.
          Wire tempWire = new Wire();
          tempWire.setSource(source);
          tempWire.setSourceTerminal(sourceTerminal);
          tempWire.setTarget(target);
          tempWire.setTargetTerminal(targetTerminal);
          
          tempWire.attachSource();
          tempWire.attachTarget();
          
      }

   }
