/*
 * Runs the same login lookup twice against a database named on the command line. The first pass
 * pastes the username and password arguments straight into the SQL. The second goes through
 * SafeDriverManager, with the SQL prefixed by SQLGuard's key and each argument wrapped. Expects
 * args as driver class, JDBC URL, username, password, and prints the second column of each
 * returned row.
 */
package edu.torneto.cse.SQLprevention;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A simple driver that shows the concept of SQL injection and how to secure the system through 
 * SQLprevention module
 */
public class test{
    public static void main(String[] args){
		System.out.println("\nQuerying with unsafe call ... ");
		try {
			String DRIVER = args[0];
			String URL = args[1];
	    	// Loading the driver class lets it register with DriverManager before the connection
	    	// is requested.
	    	Class.forName(DRIVER).newInstance();
	     	Connection conn = DriverManager.getConnection(URL);
	    	Statement stmt = conn.createStatement();
		// Quotes inside args[2] or args[3] become part of the SQL text, so an input can rewrite
		// the WHERE clause.
		String query = "SELECT * FROM dbo.Logs WHERE username='" + args[2] + "' AND password='" + args[3] + "'";
		System.out.println(query);
	    	ResultSet rst = stmt.executeQuery(query);
		while (rst.next()) 
	    		System.out.println("Row = " + rst.getString(2));

	    	rst.close();
	    	stmt.close();
	    	conn.close();
		} catch(Exception er) {
	    		// A failure in the first pass prints its message and still lets the guarded pass
	    		// run.
	    		System.out.println("Oops: "+er.getMessage());
		}
	
		System.out.println("\n\nNow querying with safe system ... \n\n");
		
		try {
			String DRIVER = args[0];
	    	String URL = args[1];
	    	System.out.println(URL);
	    	Class.forName(DRIVER).newInstance();
	    	Connection conn = SafeDriverManager.getConnection(URL);
	    	Statement stmt = conn.createStatement();
	    	// Concatenation evaluates left to right, so init runs before either wrap call, and
	    	// both wraps see the key it just stored for this thread.
	    	String query = SQLGuard.init() + "SELECT * FROM dbo.Logs WHERE username='" + SQLGuard.wrap(args[2]) + "' AND password='" + SQLGuard.wrap(args[3]) + "'";
	    	System.out.println(query);
	    	ResultSet rst = stmt.executeQuery(query);
	    	while (rst.next())
	    		System.out.println("Row = " + rst.getString(2));
	     	rst.close();
	     	stmt.close();
	     	conn.close();
		} catch(Exception er) {
	    	System.out.println("Oops: "+er.getMessage());
		}
    }
}
