/*
 * Gathers extensions that share the child, parent and types of the first extension, together with
 * the sentence group, count and weighted sentence count of each. Four lists are kept aligned by
 * index: mergeExtension appends to all of them at once, and each lookup finds an index in
 * extensions and reads the matching count. Totals sum the lists, and the sentence total is rounded
 * up to a whole number. Lookups return -1 when nothing matches.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.util.Extension;

import java.util.ArrayList;
import java.util.List;

public class ExtensionGroupOnDirection {

  /**
   * Parallel to sentenceGroups, extensionCounts and extensionSentCounts; index i in each describes
   * the same extension.
   */
  private List extensions;
  private List sentenceGroups;
  private List extensionCounts;
  private List extensionSentCounts;
  /**
   * Set from the first extension, but getChild reads the child from the first sentence group
   * instead; hashCode uses this field.
   */
  private String child;
  private String parent;
  private int parentType;
  private int childType;

  /************************************************************************/
  /*                                                                      */
  /*                             Constructor                              */
  /*                                                                      */
  /************************************************************************/
  public ExtensionGroupOnDirection(
    int count,
    double sentCount,
    Extension ext,
    SentenceGroup sentGroup) {
    extensions = new ArrayList();
    sentenceGroups = new ArrayList();
    extensionCounts = new ArrayList();
    extensionSentCounts = new ArrayList();
    this.child = ext.getChild();
    this.childType = ext.getChildType();
    this.parent = ext.getParent();
    this.parentType = ext.getParentType();
    extensions.add(ext);
    sentenceGroups.add(sentGroup);
    extensionCounts.add(new Integer(count));
    extensionSentCounts.add(new Double(sentCount));
  }

  public int getChildType() {
    return this.childType;
  }

  /**
   * Appends to all four lists together, keeping their indexes aligned; the child and parent fields
   * are left as set by the constructor.
   */
  public void mergeExtension(
    int count,
    double sentCount,
    Extension ext,
    SentenceGroup sentGroup) {
    extensions.add(ext);
    sentenceGroups.add(sentGroup);
    extensionCounts.add(new Integer(count));
    extensionSentCounts.add(new Double(sentCount));
  }

  /**
   * Returns null when reading the first group's CLASS_TREE_EXTENSION fails.
   */
  public String getChild() {
    try {
      // the child is read from the extension of the first sentence group
      return ((Extension) ((SentenceGroup) sentenceGroups
        .get(0))
        .get("CLASS_TREE_EXTENSION"))
        .getChild();
    } catch (DataAccessException e) {
      e.printStackTrace();
    }
    return null;
  }

  public List getSentenceGroups() {
    return this.sentenceGroups;
  }

  /**
   * Count of the first extension equal to ext, or -1 when none matches.
   */
  public int getExtensionCount(Extension ext) {
    int count;
    for (int i = 0; i < extensions.size(); i++) {
      if (((Extension) extensions.get(i)).equals(ext)) {
        count = ((Integer) extensionCounts.get(i)).intValue();
        return count;
      }
    }
    return -1;
  }

  /**
   * The weighted count is truncated, e.g. 2.7 gives 2.
   */
  public int getExtensionSentCount(Extension ext) {
    double count;
    for (int i = 0; i < extensions.size(); i++) {
      if (((Extension) extensions.get(i)).equals(ext)) {
        count = ((Double) extensionSentCounts.get(i)).doubleValue();
        return (int) count;
      }
    }
    return -1;
  }

  /**
   * Rounds the sum up, e.g. 1.5 + 1.2 = 2.7 gives 3, while an exact 3.0 stays 3.
   */
  public int getSentCount() {
    double count = 0;
    for (int i = 0; i < extensionSentCounts.size(); i++) {
      count = count + ((Double) extensionSentCounts.get(i)).doubleValue();

    }
    return (int) count < count ? (int) count + 1 : (int) count;
  }

  public double getWeightedSentCount() {
    double count = 0;
    for (int i = 0; i < extensionSentCounts.size(); i++) {
      count = count + ((Double) extensionSentCounts.get(i)).doubleValue();
    }
    return count;
  }

  public int getCount() {
    int count = 0;
    for (int i = 0; i < extensionCounts.size(); i++)
      count = count + ((Integer) extensionCounts.get(i)).intValue();
    return count;
  }

  /**
   * Count of the first extension whose direction equals the argument, or -1.
   */
  public int getCount(String direction) {
    int count;
    for (int i = 0; i < extensions.size(); i++) {
      if (((Extension) extensions.get(i)).getDirection().equals(direction)) {
        count = ((Integer) extensionCounts.get(i)).intValue();
        return count;
      }
    }
    return -1;
  }

  /************************************************************************/
  /*                                                                      */
  /*                        Get Parent of the child                       */
  /*                                                                      */
  /************************************************************************/
  public String getParent() {
    return this.parent;
  }

  /**
   * Rebuilt from the sentence groups on each call; groups whose read fails are printed and left
   * out.
   */
  public List getExtensions() {
    List list = new ArrayList();
    for (int i = 0; i < sentenceGroups.size(); i++) {
      try {
        list.add(((SentenceGroup) sentenceGroups.get(i)).get("CLASS_TREE_EXTENSION"));
      } catch (DataAccessException e) {
        e.printStackTrace();
      }
    }
    return list;
  }

  public int hashCode() {
    return this.child.hashCode();
  }

}
