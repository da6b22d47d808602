/*
 * Groups ExtensionGroupOnDirection objects for one child, one per parent, so a child seen under
 * several parents can be shown and edited as a single entry. Totals are summed over the groups;
 * the sentence totals are rounded up. Per-group lookups match by equals or by parent name,
 * returning -1, 0 or null when nothing matches.
 */
package com.ibm.nlutools.dictionary;

import java.util.ArrayList;
import java.util.List;

public class ExtensionGroupOnParents {

  private String child;
  private int childType;
  //the grouped direction extensions, one per parent
  private List extensions;

  /**
   * The count and sentCount arguments are not stored; the counts come from the direction groups
   * themselves.
   */
  public ExtensionGroupOnParents(int count,
    double sentCount,
    ExtensionGroupOnDirection onDirection) {
    extensions = new ArrayList();
    this.child = onDirection.getChild();
    this.childType = onDirection.getChildType();
    extensions.add(onDirection);
  }

  /**
   * Concatenates each group's sentence groups in group order.
   */
  public List getSentenceGroups() {
    List sentGrps = new ArrayList();
    for (int i = 0; i < extensions.size(); i++) {
      sentGrps.addAll(((ExtensionGroupOnDirection) extensions.get(i)).getSentenceGroups());
    }
    return sentGrps;
  }

  public int getChildType() {
    return this.childType;
  }

  /**
   * Adds another parent's group; the count and sentCount arguments are not used.
   */
  public void mergeExtension(int count, double sentCount, ExtensionGroupOnDirection onDirection) {
    extensions.add(onDirection);
  }

  /**
   * Read from the first group, which the constructor always adds.
   */
  public String getChild() {
    return ((ExtensionGroupOnDirection) extensions.get(0)).getChild();
  }

  public int getCount(ExtensionGroupOnDirection direction) {
    int count;
    for (int i = 0; i < extensions.size(); i++) {
      ExtensionGroupOnDirection tempGrpOnDirect = (ExtensionGroupOnDirection) extensions.get(i);
      if (tempGrpOnDirect.equals(direction)) {
        count = tempGrpOnDirect.getCount();
        return count;
      }
    }
    return -1;
  }

  /**
   * Rounds the matched group's weighted count up, e.g. 4.2 gives 5; -1 when no group matches.
   */
  public int getSentCount(ExtensionGroupOnDirection direction) {
    double count;
    for (int i = 0; i < extensions.size(); i++) {
      ExtensionGroupOnDirection tempGrpOnDirect = (ExtensionGroupOnDirection) extensions.get(i);
      if (tempGrpOnDirect.equals(direction)) {
        count = tempGrpOnDirect.getWeightedSentCount();
        return (int) count < count ? (int) count + 1 : (int) count;
      }
    }
    return -1;
  }

  public int getCount() {
    int count = 0;
    for (int i = 0; i < extensions.size(); i++)
      count = count + ((ExtensionGroupOnDirection) extensions.get(i)).getCount();
    return count;
  }

  /**
   * Rounds the summed weighted counts up, e.g. 1.5 + 0.7 = 2.2 gives 3.
   */
  public int getSentCount() {
    double count = 0;
    for (int i = 0; i < extensions.size(); i++)
      count = count + ((ExtensionGroupOnDirection) extensions.get(i)).getWeightedSentCount();
    return (int) count < count ? (int) count + 1 : (int) count;
  }

  public double getWeightedSentCount() {
    double count = 0;
    for (int i = 0; i < extensions.size(); i++)
      count = count + ((ExtensionGroupOnDirection) extensions.get(i)).getWeightedSentCount();
    return count;
  }

  public List getParents() {

    List result = new ArrayList();
    for (int i = 0; i < extensions.size(); i++)
      result.add(((ExtensionGroupOnDirection) extensions.get(i)).getParent());
    return result;
  }

  /**
   * If several groups share the parent name, the last one's count wins; 0 when none matches.
   */
  public int getParentCount(String parentName) {
    int count = 0;
    for (int i = 0; i < extensions.size(); i++) {
      ExtensionGroupOnDirection oneExt = ((ExtensionGroupOnDirection) extensions.get(i));
      if (oneExt.getParent().equals(parentName))
        count = oneExt.getCount();
    }
    return count;
  }

  /**
   * First group whose parent equals parentName, or null.
   */
  public ExtensionGroupOnDirection getExtensionGroupOnDirection(String parentName) {
    for (int i = 0; i < extensions.size(); i++) {
      if (((ExtensionGroupOnDirection) extensions.get(i)).getParent().equals(parentName))
        return ((ExtensionGroupOnDirection) extensions.get(i));
    }
    return null;
  }

  public int hashCode() {
    return this.child.hashCode();
  }
}
