package com.ibm.nlutools.db;

/**
 * This exception is thrown when the API version does not match the version of the database.
 * Refer to getDatabaseVersion for the database version value.
 *
 */
public class DatabaseVersionException extends DataAccessException {
    /**
     * The version the database reported, kept apart from the message so callers can read it
     * without parsing.
     */
    private String databaseVersion = null;

    /**
     * Creates a new instance of DatabaseVersionException
     */
    public DatabaseVersionException(String message, String databaseVersion) {
        super(message);
        this.databaseVersion = databaseVersion;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }
}
