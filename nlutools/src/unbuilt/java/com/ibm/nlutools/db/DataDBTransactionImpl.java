/*
 * Wraps DataDBImpl's write methods and getSentences so that each one calls the superclass method
 * between startTransaction and endTransaction. Every write follows the same pattern. It starts the
 * transaction outside the try and delegates inside it. In the catch it rolls back only when the
 * transaction it started equals the inherited tr. In finally it ends the transaction only when tr
 * is non-null. getSentences is the exception: it never rolls back and always ends its transaction.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;

import java.util.Collection;

/**
 * Each write, and getSentences, runs the parent implementation inside its own transaction. Methods
 * not overridden here run without one. If startTransaction throws, the wrapped call never runs. A
 * write that fails is rolled back.
 */
class DataDBTransactionImpl extends DataDBImpl implements Data {

  // add with type
  public void add(String objectType, Object vocab, AttributeValues csv, AttributeValues typeCSV) throws DataAccessException {
    // The variable is declared before the try so that the catch and finally blocks can see it.
    // startTransaction runs outside the try, so if it throws, neither the rollback nor
    // endTransaction runs for this call.
    Transaction transaction = null;
    transaction = startTransaction("add1");
    try {
      // The parent call is the only statement in the try, so only its DataAccessException can
      // reach the rollback check below.
      super.add(objectType, vocab, csv, typeCSV);
    }
    catch (DataAccessException dae) {
      // A failed write is rolled back, not committed, when its transaction is the outermost one;
      // a nested one is ended and left to the transaction around it.
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      // The same exception is rethrown after the optional rollback. Other exception types, such as
      // runtime exceptions, skip this catch and get no rollback, but the finally block still runs.
      throw dae;
    }
    finally {
      // Finally runs after the catch, so on a failed write the rollback decision comes first and
      // tr is read again here. When tr is null, this method does not end the transaction it
      // started.
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // Addwithtype
  public void add(String objectType, Object vocab, AttributeValues csv, AttributeValues typeCSV, boolean removeDuplicatesByObject) throws DataAccessException {
    Transaction transaction = null;
    // Each method passes its own name to startTransaction, overloads included: this one is add2
    // and the previous one is add1.
    transaction = startTransaction("add2");
    try {
      // The flag is passed through as given; this class does not interpret it.
      super.add(objectType, vocab, csv, typeCSV, removeDuplicatesByObject);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // GetSetences
  public SentenceBuffer getSentences(SearchCriteria scriteria) throws DataAccessException {
    // sb stays null only when the parent throws, and then the method does not return normally, so
    // the return below always carries the parent's result.
    SentenceBuffer sb = null;
    Transaction transaction = null;
    // Reads are wrapped too, so the sentence buffer comes from a single transaction.
    transaction = startTransaction("getSentences");
    try {
      sb = super.getSentences(scriteria);
    }
    catch (DataAccessException dae) {
      // This catch only rethrows, so a failed read propagates with no rollback, unlike the writes.
      throw dae;
    }
    finally {
      // Unlike the writes, this end call does not check tr, so the transaction is ended on success
      // and on failure alike.
      this.endTransaction(transaction);
    }
    return sb;
  }

  // Set refs
  public void setReference(String propertyName1, Object propertyName2, AttributeValues csv) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("setReference");
    try {
      // The two property names and csv go to the parent in the order received; this wrapper checks
      // none of them.
      super.setReference(propertyName1, propertyName2, csv);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // multiple refs

  public void setMultipleReference(String property, Collection values, AttributeValues csv) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("setMultipleReference");
    try {
      // The values collection is passed straight to the parent; this wrapper neither copies nor
      // checks it, so a null collection reaches the parent as is.
      super.setMultipleReference(property, values, csv);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // set
  public void set(String name, AttributeValues csv, Object value) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("set1");
    try {
      // set1 is the name given to this transaction, which keeps it apart from setMultiple1 and
      // setMultiple3.
      super.set(name, csv, value);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // remove
  public void remove(String propertyName, AttributeValues csv, Object value) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("remove");
    try {
      // A failed remove takes the same path as a failed add: rollback when the started transaction
      // equals tr, then the end check on tr in finally.
      super.remove(propertyName, csv, value);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  // SetMultiple
  public void setMultiple(String name, AttributeValues collectionValues, Collection attrValues) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("setMultiple1");
    try {
      // The whole parent call, however many values it writes, runs under the single transaction
      // started above.
      super.setMultiple(name, collectionValues, attrValues);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  /**
   * This overload and the other extra overloads below are not declared in Data, so they are
   * reachable only through this class type.
   */
  public void setMultiple(String property, AttributeValues commaDelimitedValues, Collection values, Collection attributevalues) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("setMultiple3");
    try {
      // This overload takes two collections plus the AttributeValues and hands all three to the
      // parent unchanged.
      super.setMultiple(property, commaDelimitedValues, values, attributevalues);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void addPropertyValue(String propertyName, Object value, AttributeValues csv) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("addPropertyValue");
    try {
      super.addPropertyValue(propertyName, value, csv);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void removePropertyValue(String propertyName, Object value) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("removePropertyValue");
    try {
      // This overload takes no AttributeValues, unlike addPropertyValue above it.
      super.removePropertyValue(propertyName, value);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void editPropertyValue(String propertyName, Object propertyValue, Object newPropertyValue) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("editPropertyValue1");
    try {
      // The two editPropertyValue overloads pass editPropertyValue1 and editPropertyValue2 to
      // startTransaction; this first one passes no AttributeValues to the parent.
      super.editPropertyValue(propertyName, propertyValue, newPropertyValue);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void editPropertyValue(String propertyName, Object oldValue, Object newValue, AttributeValues csv) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("editPropertyValue2");
    try {
      super.editPropertyValue(propertyName, oldValue, newValue, csv);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void addVocab(String propertyName, String value, int valType, String lang) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("addVocab");
    try {
      // valType and lang are passed through as given; this wrapper validates neither.
      super.addVocab(propertyName, value, valType, lang);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  /**
   * The value, control and old style locate the entry; only the style changes to newvalue.
   */
  public void editVocab(String property, String value, int control, String oldvalue, String newvalue) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("editVocab");
    try {
      // The control value and both style strings go to the parent in the order received.
      super.editVocab(property, value, control, oldvalue, newvalue);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }

  public void removeVocab(String propertyName, String value, int valType) throws DataAccessException {
    Transaction transaction = null;
    transaction = startTransaction("removeVocab");
    try {
      // removeVocab is wrapped the same way as the other writes: a DataAccessException from the
      // parent may trigger the rollback, and finally ends the transaction when tr is non-null.
      super.removeVocab(propertyName, value, valType);
    }
    catch (DataAccessException dae) {
      if (transaction == tr)
        this.rollbackTransaction(transaction);
      throw dae;
    }
    finally {
      if (tr != null)
        this.endTransaction(transaction);
    }
  }
}
