package COM.ibm.db2.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * Stand-in for the base class of Java user-defined functions written in the DB2GENERAL style: a
 * function is an instance method whose parameters are its inputs followed by its results, and it
 * writes the results with set(index, value), the index counting all parameters from 1.
 * <p>
 * The static methods call such a function the way the database does. A scalar function is
 * called once and gives its last parameter. A table function is called with call type -1 (open),
 * then with 0 once per row until it sets SQLSTATE 02000, then with 1 (close); between the calls
 * it keeps its position in the scratchpad.
 */
public abstract class UDF {

	private Object[] parameters;

	private byte[] scratchpad = new byte[100];

	private int callType = 0;

	private String sqlState = null;

	public void set(int index, String value) {
		parameters[index - 1] = value;
	}

	/**
	 * Only String and int results can be set here; DB2's UDF class offers set for many more types.
	 */
	public void set(int index, int value) {
		parameters[index - 1] = new Integer(value);
	}

	public byte[] getScratchpad() {
		return scratchpad;
	}

	public void setScratchpad(byte[] scratchpad) {
		this.scratchpad = scratchpad;
	}

	public int getCallType() {
		return callType;
	}

	public void setSQLstate(String sqlState) {
		this.sqlState = sqlState;
	}

	/**
	 * Calls the scalar function method of udf with the given inputs and returns its result.
	 */
	public static Object scalar(UDF udf, String method, Object[] inputs) throws SQLException {
		Method m = find(udf, method);
		udf.parameters = parameters(m, inputs);
		udf.invoke(m);
		return udf.parameters[udf.parameters.length - 1];
	}

	/**
	 * Calls the table function method of udf with the given inputs and returns its rows; the
	 * columns are the parameters after the inputs.
	 */
	public static ResultSet table(UDF udf, String method, Object[] inputs, String[] columns) throws SQLException {
		Method m = find(udf, method);
		Class[] types = m.getParameterTypes();
		SimpleResultSet rs = new SimpleResultSet();
		for (int i = 0; i < columns.length; i++) {
			boolean number = types[inputs.length + i] == Integer.TYPE;
			rs.addColumn(columns[i], number ? Types.INTEGER : Types.VARCHAR, number ? 10 : 1000, 0);
		}
		udf.parameters = parameters(m, inputs);
		// DB2 also sends -2 (first) and 2 (final) calls; this stub sends only -1, 0 and 1.
		udf.callType = -1;
		udf.invoke(m);
		udf.callType = 0;
		while (true) {
			udf.sqlState = null;
			udf.parameters = parameters(m, inputs);
			udf.invoke(m);
			if ("02000".equals(udf.sqlState))
				break;
			Object[] row = new Object[columns.length];
			System.arraycopy(udf.parameters, inputs.length, row, 0, columns.length);
			rs.addRow(row);
		}
		udf.callType = 1;
		udf.invoke(m);
		return rs;
	}

	private static Method find(UDF udf, String name) throws SQLException {
		Method[] methods = udf.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
			if (methods[i].getName().equals(name))
				return methods[i];
		throw new SQLException("No routine " + name + " in " + udf.getClass().getName(), "42884");
	}

	/** The inputs, then a null or 0 for each result parameter. */
	private static Object[] parameters(Method m, Object[] inputs) {
		Class[] types = m.getParameterTypes();
		Object[] parameters = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			parameters[i] = i < inputs.length ? inputs[i] : types[i] == Integer.TYPE ? new Integer(0) : null;
		return parameters;
	}

	private void invoke(Method m) throws SQLException {
		try {
			m.invoke(this, parameters);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof SQLException ? (SQLException) t : new SQLException(t.toString(), "38000", t);
		} catch (IllegalAccessException e) {
			throw new SQLException(e.toString(), "38000", e);
		}
	}
}
