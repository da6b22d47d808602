/*
 * Maps each callflow model object to the edit part that shows it in the graphical viewer. The
 * model's runtime class is tested with instanceof in a fixed order, and the first match decides
 * the part. The new part is then bound to the model, while an unrecognized model yields null. The
 * order matters for model classes that extend one another, because a subclass is caught by
 * whichever of its types is tested first.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.CallflowLabel;
import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Confirmation;
import com.ibm.nlutools.designer.model.Decision;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Disconnect;
import com.ibm.nlutools.designer.model.FlowContainer;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Link;
import com.ibm.nlutools.designer.model.Processing;
import com.ibm.nlutools.designer.model.Prompt;
import com.ibm.nlutools.designer.model.SimpleOutput;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Transfer;
import com.ibm.nlutools.designer.model.Wire;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class GraphicalPartFactory implements EditPartFactory {
   public GraphicalPartFactory() {
      super();
   }

   public EditPart createEditPart(EditPart context, Object model) {
      EditPart part = null;
      // The first test that matches wins, so a model that is both a Statement and a Prompt becomes
      // a StatementEditPart.
      if (model instanceof CallflowLabel) {
         part = new LabelEditPart();
      } else {
         if (model instanceof Statement) {
            part = new StatementEditPart();
         } else {
            if (model instanceof Prompt) {
               part = new PromptEditPart();
            } else {
               // A CallRouter gets the HMIHY part, whose policies treat the same model as a
               // Diagram.
               if (model instanceof CallRouter) {
                  part = new HMIHYEditPart();
               } else {
                  if (model instanceof Behavior) {
                     part = new BehaviorEditPart();
                  } else {
                     if (model instanceof Confirmation) {
                        part = new ConfirmationEditPart();
                     } else {
                        if (model instanceof Decision) {
                           part = new DecisionEditPart();
                        } else {
                           if (model instanceof Processing) {
                              part = new ProcessingEditPart();
                           } else {
                              if (model instanceof Transfer) {
                                 part = new TransferEditPart();
                              } else {
                                 if (model instanceof Disconnect) {
                                    part = new DisconnectEditPart();
                                 } else {
                                    if (model instanceof Goto) {
                                       part = new GotoEditPart();
                                    } else {
                                       if (model instanceof Comment) {
                                          part = new CommentEditPart();
                                       } else {
                                          if (model instanceof FlowContainer) {
                                             part = new CallflowFlowContainerEditPart();
                                          } else {
                                             if (model instanceof Wire) {
                                                part = new WireEditPart();
                                             } else {
                                                if (model instanceof CallflowLabel) {
                                                   part = new LabelEditPart();
                                                } else {
                                                   if (model instanceof SimpleOutput) {
                                                      part = new OutputEditPart();
                                                   } else {
                                                      if (model instanceof Link) {
                                                         part = new LinkEditPart();
                                                      } else {
                                                         // Diagram is tested last, so models that are also
                                                         // Diagrams, such as the CallRouter, get their
                                                         // specific part before this general one.
                                                         if (model instanceof Diagram) {
                                                            part = new DiagramEditPart();
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      // setModel is skipped for unknown models, and the caller receives null instead of a part.
      if (part != null) {
         part.setModel(model);
      }
      return part;
   }
}
