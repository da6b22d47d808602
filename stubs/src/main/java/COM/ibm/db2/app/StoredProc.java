package COM.ibm.db2.app;

/**
 * Stand-in for the base class of Java stored procedures. The procedures the project writes are
 * static methods that the embedded database calls directly (CREATE ALIAS ... FOR), so the base
 * class itself carries nothing.
 */
public abstract class StoredProc {
}
