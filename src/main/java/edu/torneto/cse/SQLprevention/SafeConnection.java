/*
 * Wraps a JDBC connection with DBCP's DelegatingConnection so calls go on to the underlying
 * connection, except the three createStatement overloads, which create the delegate's statement
 * and hand it, with this connection, to SafeStatement. Prepared statements are not wrapped this
 * way.
 */
package edu.torneto.cse.SQLprevention;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.dbcp2.DelegatingConnection;

public class SafeConnection extends DelegatingConnection<Connection> {

	SafeConnection(Connection conn) {
		super(conn);
	}

	public Statement createStatement() throws SQLException {
		return new SafeStatement(this, getDelegate().createStatement());
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return new SafeStatement(this, getDelegate().createStatement(resultSetType, resultSetConcurrency));
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new SafeStatement(this, getDelegate().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
	}
}
