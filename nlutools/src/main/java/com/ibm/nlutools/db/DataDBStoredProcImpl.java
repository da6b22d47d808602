/*
 * Stores values through a database stored procedure instead of the inherited add path. Each value
 * is turned into bytes with Java object serialization and bound as binary parameters. The
 * four-argument add delegates to the five-argument form with the look-inside flag off. Any SQL or
 * I/O failure is rethrown as DataAccessException with the original message only.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.SQLException;

class DataDBStoredProcImpl extends DataDBImpl implements Data {
	/**
	 * Adds the value for the given mergeId through the add stored procedure.
	 */
    public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags) throws DataAccessException {
    	this.add(mergeId, value, mergeTags, lookInsideTags, false);
    }
	public void add(String mergeId, Object value, AttributeValues mergeTags, AttributeValues lookInsideTags, boolean bLookInsideProps) throws DataAccessException {

		ByteArrayInputStream valueBytes;

		try {
			// The call takes five parameters: the merge id, the same serialized value bound three
			// times, and the look-inside flag.
			CallableStatement c_stmt = prepareCall("{call add (?, ?, ?, ?, ?)}");
			c_stmt.setString(1, mergeId);
			try {
				byte[] serialized = serializeValue(value);
				// Each parameter gets its own fresh stream over the same bytes, so no stream is
				// shared between parameters.
				valueBytes = new ByteArrayInputStream(serialized);
				c_stmt.setBinaryStream(2, valueBytes, serialized.length);
				valueBytes = new ByteArrayInputStream(serialized);
				c_stmt.setBinaryStream(3, valueBytes, serialized.length);
				valueBytes = new ByteArrayInputStream(serialized);
				c_stmt.setBinaryStream(4, valueBytes, serialized.length);
				// true is sent as 1 and false as 0.
				c_stmt.setInt(5, bLookInsideProps ? 1 : 0 );				
				c_stmt.execute();
				c_stmt.close();
			} catch (IOException e) {
				throw new DataAccessException(e.getMessage());
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		}
	}
	
	private int getByteArrayInputStream(Object value, ByteArrayInputStream valueBytes) throws IOException{
	//calculate the size of the serialized value
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(value);
	    byte[] byteArray = baos.toByteArray();
	    oos.close();
	    baos.close();
	    valueBytes = new ByteArrayInputStream(byteArray);
	    return byteArray.length;
	}

	/**
	 * Closing the ObjectOutputStream flushes its buffered output before toByteArray, so the
	 * returned array holds the complete serialized form.
	 */
	private byte[] serializeValue(Object value) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(value);
		oos.close();
		return baos.toByteArray();
	}
}
