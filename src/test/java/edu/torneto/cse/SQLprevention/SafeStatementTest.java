/*
 * Checks on an H2 in-memory database from logs.sql that a SafeDriverManager statement runs SQL
 * built with SQLGuard.init() and wrap() while wrapped values stay data, and throws SQLException
 * when a wrapped value changes the statement. table() reads rows through a prepared statement so
 * refused() can show a rejected update changed nothing.
 */
package edu.torneto.cse.SQLprevention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SafeStatementTest {

	/**
	 * Closes the quote and adds an always-true OR, which unguarded would match every row.
	 */
	private static final String INJECTION = "x' OR '1'='1";

	private Connection conn;
	private Statement stmt;

	@Before
	public void open() throws SQLException {
		// Closing the only connection makes H2 drop this in-memory database, so each test starts
		// from logs.sql's rows: 1 alice secret, 2 bob hunter2.
		conn = SafeDriverManager.getConnection("jdbc:h2:mem:guard;INIT=RUNSCRIPT FROM 'classpath:logs.sql'");
		stmt = conn.createStatement();
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	private String table() throws SQLException {
		// Reads with a prepared statement, not stmt; each row becomes "id username password;".
		ResultSet rs = conn.prepareStatement("SELECT id, username, password FROM dbo.Logs ORDER BY id").executeQuery();
		String rows = "";
		while (rs.next()) rows += rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + ";";
		return rows;
	}

	private String users(String query) throws SQLException {
		ResultSet rs = stmt.executeQuery(query);
		String names = "";
		while (rs.next()) names += rs.getString(2) + ";";
		return names;
	}

	private void refused(String sql) throws SQLException {
		String before = table();
		assertThrows(SQLException.class, () -> stmt.executeUpdate(sql));
		assertEquals(before, table());
	}

	private static String login(String username) {
		// What actually runs for login("alice") is the plain query ending in ";", as
		// lastQueryIsTheQueryThatRan checks.
		return SQLGuard.init() + "SELECT * FROM dbo.Logs WHERE username='" + SQLGuard.wrap(username) + "' AND password='" + SQLGuard.wrap("secret") + "'";
	}

	@Test
	public void selectRunsAndRefusesInjection() throws SQLException {
		assertEquals("alice;", users(login("alice")));
		assertThrows(SQLException.class, () -> stmt.executeQuery(login(INJECTION)));
		assertThrows(SQLException.class, () -> stmt.execute(login(INJECTION)));
		// addBatch refuses the text when it is queued, before any executeBatch.
		assertThrows(SQLException.class, () -> stmt.addBatch(login(INJECTION)));
	}

	@Test
	public void insertRunsAndRefusesAnExtraRow() throws SQLException {
		assertEquals(1, stmt.executeUpdate(SQLGuard.init() + "INSERT INTO dbo.Logs VALUES (3, '" + SQLGuard.wrap("carol") + "', 'pw')"));
		// A semicolon inside a wrapped value is stored as data, not taken as a statement end.
		assertEquals(1, stmt.executeUpdate(SQLGuard.init() + "INSERT INTO dbo.Logs VALUES (4, 'dave', '" + SQLGuard.wrap("p;w") + "')"));
		assertEquals("1 alice secret;2 bob hunter2;3 carol pw;4 dave p;w;", table());
		// The wrapped value would turn one row into two (5 and 6), so the insert is refused.
		refused(SQLGuard.init() + "INSERT INTO dbo.Logs VALUES (5, '" + SQLGuard.wrap("x', 'pw'), (6, 'y") + "', 'pw')");
	}

	@Test
	public void updateRunsAndRefusesInjection() throws SQLException {
		assertEquals(1, stmt.executeUpdate(SQLGuard.init() + "UPDATE dbo.Logs SET password='" + SQLGuard.wrap("new") + "' WHERE username='" + SQLGuard.wrap("bob") + "'"));
		assertEquals("1 alice secret;2 bob new;", table());
		// An UPDATE with no WHERE is not refused; it changes both rows.
		assertEquals(2, stmt.executeUpdate(SQLGuard.init() + "UPDATE dbo.Logs SET password='" + SQLGuard.wrap("pw") + "'"));
		refused(SQLGuard.init() + "UPDATE dbo.Logs SET password='x' WHERE username='" + SQLGuard.wrap(INJECTION) + "'");
	}

	@Test
	public void deleteRunsAndRefusesInjection() throws SQLException {
		assertEquals(1, stmt.executeUpdate(SQLGuard.init() + "DELETE FROM dbo.Logs WHERE username='" + SQLGuard.wrap("bob") + "'"));
		assertEquals("1 alice secret;", table());
		refused(SQLGuard.init() + "DELETE FROM dbo.Logs WHERE username='" + SQLGuard.wrap(INJECTION) + "'");
		assertEquals(1, stmt.executeUpdate(SQLGuard.init() + "DELETE FROM dbo.Logs"));
	}

	@Test
	public void wrappedNumberRunsUnquoted() throws SQLException {
		// A wrapped int goes in unquoted, so id=1 selects alice.
		assertEquals("alice;", users(SQLGuard.init() + "SELECT * FROM dbo.Logs WHERE id=" + SQLGuard.wrap(1)));
	}

	@Test
	public void smallerKeysStillGuard() throws SQLException {
		// setKeySize is static, so the finally restores 64 for later tests.
		SQLGuard.setKeySize(32);
		try {
			assertEquals(8, SQLGuard.init().length());
			assertEquals("alice;", users(login("alice")));
			assertThrows(SQLException.class, () -> stmt.executeQuery(login(INJECTION)));
		} finally {
			SQLGuard.setKeySize(64);
		}
	}

	@Test
	public void lastQueryIsTheQueryThatRan() throws SQLException {
		users(login("alice"));
		assertEquals("SELECT * FROM dbo.Logs WHERE username='alice' AND password='secret';", SQLGuard.getLastQuery());
	}
}
