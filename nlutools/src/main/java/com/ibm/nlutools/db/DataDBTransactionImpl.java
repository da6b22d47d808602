/*
 * Extends DataDBImpl and brackets each write, and getSentences, between startTransaction and
 * endTransaction. Each wrapper starts a transaction named after its method, calls the inherited
 * method, and on DataAccessException rolls back only when the new transaction is the one held in
 * the inherited field tr, then rethrows. The finally block ends the transaction while tr is set,
 * so the end step runs after success and after failure alike. DAOFactory.getDataDAO builds this
 * class and hands it a ConnectionManager through init.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;

import java.util.Collection;

/**
 * Wraps each listed write, and getSentences, of the inherited implementation in its own named
 * transaction; methods not overridden here run without one. A write that fails is rolled back.
 */
class DataDBTransactionImpl extends DataDBImpl implements Data {	
	public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags) throws DataAccessException {
		// Each wrapper gives startTransaction a different name; the two add overloads use "add1"
		// and "add2".
		Transaction transaction = this.startTransaction("add1");		
		try { 
			super.add(mergeId, value, mergeTags, lookInsideTags);
		} catch (DataAccessException e) {
			// A failed write is rolled back, not committed, when its transaction is the outermost
			// one; a nested one is ended and left to the transaction around it.
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			// The guard tests the inherited field tr, not the local transaction, so endTransaction
			// is skipped whenever tr is null at the moment the finally block runs.
			if (tr != null)
				this.endTransaction(transaction);					
		}	
	}
	
	public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags, boolean bLookInsideProps) throws DataAccessException {
		Transaction transaction = this.startTransaction("add2");		
		try { 
			// Same pattern as the four-argument add, with bLookInsideProps passed through
			// unchanged.
			super.add(mergeId, value, mergeTags, lookInsideTags, bLookInsideProps);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);					
		}	
	}

	/**
	 * Unlike the write wrappers, this one never rolls back and ends its transaction without
	 * checking tr.
	 */
	public SentenceBuffer getSentences(SearchCriteria searchCriteria) throws DataAccessException {
	    Transaction transaction = this.startTransaction("getSentences");       
	    try { 
	        // The result is computed before the finally block ends the transaction, so the search
	        // runs entirely inside it.
	        return super.getSentences(searchCriteria);
	    } catch (DataAccessException e) {
	        throw e;
	    } finally {
	        this.endTransaction(transaction);                   
	    }   
	}
	
	/**
	 * The parameter names differ from those in Data.setReference, but the types and order match,
	 * so this method still overrides it.
	 */
	public void setReference(String columnName, Object collection, AttributeValues searchTags) throws DataAccessException {
		Transaction transaction = this.startTransaction("setReference");
		try {
			super.setReference(columnName, collection, searchTags);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}	
	
	/**
	 * Wraps the whole collection update in one transaction, so a failure rolls back the entire
	 * call rather than part of it.
	 */
	public void setMultipleReference (String columnName, Collection collection, AttributeValues searchTags) throws DataAccessException {
		Transaction transaction = this.startTransaction("setMultipleReference");
		try {
			super.setMultipleReference(columnName, collection, searchTags);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}
	
	/**
	 * "set1" is the name this transaction carries; the pattern is otherwise the same as the add
	 * wrappers.
	 */
	public void set(String mergeId, AttributeValues searchTags, Object value) throws DataAccessException {
		Transaction transaction = this.startTransaction("set1");
		try {
			super.set(mergeId, searchTags, value);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}        

    /**
     * Same start, rollback-when-outermost and guarded-end pattern as the other writes.
     */
    public void remove(String mergeId, AttributeValues searchTags, Object value) throws DataAccessException {
        Transaction transaction = this.startTransaction("remove");
        try {
            super.remove(mergeId, searchTags, value);
        } catch (DataAccessException e) {
            if (transaction == tr)
                this.rollbackTransaction(transaction);
            throw e;
        } finally {
            if (tr != null)
                this.endTransaction(transaction);
        }
    }
    
 	/**
 	 * Three-argument setMultiple from Data, named "setMultiple1".
 	 */
 	public void setMultiple(String mergeId, AttributeValues lookInsideTags, Collection values) throws DataAccessException {
 		Transaction transaction = this.startTransaction("setMultiple1");
 		try {
 			super.setMultiple(mergeId, lookInsideTags, values);
 		} catch (DataAccessException e) {
 			if (transaction == tr)
 				this.rollbackTransaction(transaction);
 			throw e;
 		} finally {
 			if (tr != null)
 				this.endTransaction(transaction);
 		}
 	}
 	    
 	/**
 	 * This four-argument setMultiple is not declared in Data, so a caller holding only a Data
 	 * reference cannot reach it.
 	 */
 	public void setMultiple(String msg, AttributeValues lookInsideTags, Collection collection, Collection collection2) throws DataAccessException {
 		Transaction transaction = this.startTransaction("setMultiple3");
 		try {
 			super.setMultiple(msg, lookInsideTags, collection, collection2);
 		} catch (DataAccessException e) {
 			if (transaction == tr)
 				this.rollbackTransaction(transaction);
 			throw e;
 		} finally {
 			if (tr != null)
 				this.endTransaction(transaction);
 		}
 	}
	
	/**
	 * Takes searchTags, unlike Data.addPropertyValue(String, Object); that two-argument form is
	 * not overridden in this class.
	 */
	public void addPropertyValue(String propertyName, Object propertyAttributeXXXId, AttributeValues searchTags) throws DataAccessException {
		Transaction transaction = this.startTransaction("addPropertyValue");
		try {
			super.addPropertyValue(propertyName, propertyAttributeXXXId, searchTags);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}

	/**
	 * Matches the Data signature, so removals made through the interface run inside this
	 * transaction.
	 */
	public void removePropertyValue(String propertyName, Object propertyAttributeXXXId) throws DataAccessException {
		Transaction transaction = this.startTransaction("removePropertyValue");
		try {
			super.removePropertyValue(propertyName, propertyAttributeXXXId);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}

	/**
	 * Three-argument edit from Data, named "editPropertyValue1"; the overload below is
	 * "editPropertyValue2".
	 */
	public void editPropertyValue(String propertyName, Object propertyAttributeXXXIdOld, Object propertyAttributeXXXIdNew) throws DataAccessException {
		Transaction transaction = this.startTransaction("editPropertyValue1");
		try {
			super.editPropertyValue(propertyName, propertyAttributeXXXIdOld, propertyAttributeXXXIdNew);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}

   /**
    * Also applies newLookInsideTags; this four-argument form is not declared in Data.
    */
   public void editPropertyValue(String propertyName, Object propertyAttributeXXXIdOld, Object propertyAttributeXXXIdNew, AttributeValues newLookInsideTags) 
   	throws DataAccessException {
	   Transaction transaction = this.startTransaction("editPropertyValue2");
	   try {
		   super.editPropertyValue(propertyName, propertyAttributeXXXIdOld, propertyAttributeXXXIdNew, newLookInsideTags);
	   } catch (DataAccessException e) {
		   if (transaction == tr)
			   this.rollbackTransaction(transaction);
		   throw e;
	   } finally {
		   if (tr != null)
			   this.endTransaction(transaction);
	   }
   }

	/**
	 * Each vocabulary edit gets its own transaction, so a failure rolls back only that call's
	 * transaction.
	 */
	public void addVocab(String vocabName, String word, int id, String pos) throws DataAccessException {
		Transaction transaction = this.startTransaction("addVocab");
		try {
			super.addVocab(vocabName, word, id, pos);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}

	/**
	 * The entry is found by word, old id and old part of speech, and posNew replaces the part of
	 * speech inside one transaction.
	 */
	public void editVocab(String vocabName, String word, int idOld, String posOld, String posNew) throws DataAccessException {
		Transaction transaction = this.startTransaction("editVocab");
		try {
			super.editVocab(vocabName, word, idOld, posOld, posNew);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	 }

	/**
	 * Last of the vocabulary wrappers; it follows the same guarded-end pattern as addVocab and
	 * editVocab.
	 */
	public void removeVocab(String vocabName, String word, int id) throws DataAccessException {
		Transaction transaction = this.startTransaction("removeVocab");
		try {
			super.removeVocab(vocabName, word, id);
		} catch (DataAccessException e) {
			if (transaction == tr)
				this.rollbackTransaction(transaction);
			throw e;
		} finally {
			if (tr != null)
				this.endTransaction(transaction);
		}
	}

    
}
