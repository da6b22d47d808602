package com.ibm.nlutools.db;

import com.ibm.nlutools.util.Logger;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.Platform;

public class DAOFactory {
	/**
	 * Set from outside; both factory methods return null while it is null or closed.
	 */
	public static Connection conn = null;

	public static Data getDataDAO(boolean enableTransaction) throws DataAccessException {
		ConnectionManager mgr = null;
		try{
			// A missing or closed connection, or a failure checking it, yields null rather than an
			// exception, so callers must check the result.
			if(conn == null || conn.isClosed()){
				return null;
			}else{
				mgr = new ConnectionManager(conn);
			}
		} catch(SQLException ex){
			return null;
		}
		// enableTransaction is not read; the transactional implementation is always chosen.
		AbstractDAO dao = new DataDBTransactionImpl();
		dao.init(mgr);
		Data data = (Data) dao;
		// The "sqlmessages" debug option switches the shared Logger on or off for every caller.
		String value = getOptionFileSetting("sqlmessages");	        
        if(value != null && value.equals("true")) 
        {
    		Logger.setupLogFile();
            Logger.setEnabled(true);
            Logger.setSQLDeltaEnabled(true);		

        }else{
        	Logger.setEnabled(false);
            Logger.setSQLDeltaEnabled(false);	
        }

		return data;
	}

	/**
	 *
	 * @return Data object 
	 * @throws DataAccessException
	 */
	public static Data getDataDAO() throws DataAccessException {
		return getDataDAO(false);
	}

	public static Data getDataStoredProcDAO() throws DataAccessException {
		return getDataStoredProcDAO(false);
	}

	public static Data getDataStoredProcDAO(boolean enableTransaction) throws DataAccessException {
		ConnectionManager mgr = null;
		try{
			if(conn == null || conn.isClosed()){
				return null;
			}else{
				mgr = new ConnectionManager(conn);
			}
		} catch(SQLException ex){
			return null;
		}
		AbstractDAO dao = new DataDBStoredProcImpl();
		dao.init(mgr);

		Data data = (Data) dao;

		// check database version
		if (!data.getVersion().equals(Data.version)) {
			throw new DataAccessException("Current API version " + Data.version + " does not match database");
		}
		return data;
	}
	
    /**
     * This method returns the requested parameter from the debug options 
     * of the com.ibm.nlutools.db plugin or NULL if the parameter is not found.
     * <p>
     * For example, if the value you seek is the "debug/sqlmessages" option, 
     * you would enter sqlmessages as optionName.
     * </p>
     * @param optionName - name of parameter whose values is sought
     * @return value - String containing value of optionName Parameter in options file (or NULL)
     */
    private static String getOptionFileSetting (String optionName) {
        String value     = null;
        
        if (optionName == null)  return value;
       
        // Looks up "com.ibm.nlutools.db/debug/<optionName>"; null when unset.
        value = Platform.getDebugOption("com.ibm.nlutools.db/debug/" + optionName);
        return value;
    }
}
