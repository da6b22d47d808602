package com.ibm.nlutools.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates instances of all DAO (database access object) extensions used to access
 * the Natural Language Configuration database. This will contain all the necessary
 * queries, procedures and logic needed to communicate with the database
 * Thie is a static class so the constructor methods are generic.
 * There are different databases that must be used in differents
 * ways, which object is returned depends on which version of the API needs
 * to be used.
 */
public class DAOFactory {
    /**
     * Shared by every DAO the factory creates; each factory call wraps this same connection in a
     * new ConnectionManager, so closing it affects all of them.
     */
    public static Connection conn = null;

    /**
     * Creates and initializes a new transactional DAO. Returns null if there is no open connection.
     * @param transactionOnly - currently unused, the returned DAO is always transactional
     */
    public static Data getDataDAO(boolean transactionOnly) throws DataAccessException {
        // A missing or closed connection yields null rather than an exception, so callers must
        // check the result before use.
        try {
	    if (conn == null || conn.isClosed())
	       return null;
        }
        catch (SQLException sqle) { return null; }
        ConnectionManager connectionManager = new ConnectionManager(conn);
        DataDBImpl dataDBImpl;
        // Always the transactional implementation; the flag has no effect on which class is
        // chosen.
        dataDBImpl = new DataDBTransactionImpl();

        //Initialize the method calls
        dataDBImpl.init(connectionManager);
        return (Data)dataDBImpl;
    }
    /**
     * Creates and initializes a new transactional DAO.
     */
    public static Data getDataDAO() throws DataAccessException {
        return getDataDAO(false);
    }
    /**
     * Creates and initializes a new stored procedure DAO.
     */
    public static Data getDataStoredProcDAO() throws DataAccessException {
        return getDataStoredProcDAO(false);
    }

    /**
     * Creates and initializes a new stored procedure DAO and checks that the
     * database version matches the API version. Returns null if there is no open connection.
     * @param transactionOnly - currently unused
     */
    public static Data getDataStoredProcDAO(boolean transactionOnly) throws DataAccessException {
        // Same rule as getDataDAO: null when there is no open connection or its state cannot be
        // read.
        try {
	    if (conn == null || conn.isClosed())
	       return null;
        }
        catch (SQLException sqle) { return null; }

        ConnectionManager connectionManager = new ConnectionManager(conn);
        DataDBStoredProcImpl dataDBStoredProcImpl;
        dataDBStoredProcImpl = new DataDBStoredProcImpl();

        //Initialize the method calls
        dataDBStoredProcImpl.init(connectionManager);
        Data data = (Data)dataDBStoredProcImpl;
        // The version reported by the database must equal Data.version exactly; for example
        // "00.00.03" against "00.00.02" throws instead of returning a DAO.
        if (!data.getVersion().equals(Data.version)) {
            throw new DataAccessException("Current API version " + Data.version + " does not match database");
        }
        return data;
    }
}
