/*
 * Static counterpart of DriverManager whose getConnection wraps the driver's connection in a
 * SafeConnection; the remaining methods pass straight through to DriverManager.
 */
package edu.torneto.cse.SQLprevention;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

public class SafeDriverManager {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SafeDriverManager() {
	}

	/**
	 * Only this method differs from DriverManager: callers receive a SafeConnection around the
	 * driver's connection.
	 */
	public static Connection getConnection(String url) throws SQLException {
		Connection rc = DriverManager.getConnection(url);
		SafeConnection sc = new SafeConnection(rc);
		return sc;
	}

	static Driver getDriver(String url) throws Exception {
		return DriverManager.getDriver(url);
	}

	static Enumeration getDrivers() {
		return DriverManager.getDrivers();
	}

	static int getLoginTimeout() {
		return DriverManager.getLoginTimeout();
	}

	static PrintWriter getLogWriter() {
		return DriverManager.getLogWriter();
	}

	static void println(String message) {
		DriverManager.println(message);
	}

	static void registerDriver(Driver driver) throws SQLException {
		DriverManager.registerDriver(driver);
	}

	static void setLoginTimeout(int seconds) {
		DriverManager.setLoginTimeout(seconds);
	}

	static void setLogWriter(PrintWriter out) {
		DriverManager.setLogWriter(out);
	}
}
