/*
 * Runs test.main against an H2 in-memory database loaded from logs.sql and captures what it
 * prints: with plain credentials both parts print exactly alice's row, while the injected
 * credentials print every row before "safe system" and only an "Oops: " message after it.
 */
package edu.torneto.cse.SQLprevention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest {

	private static String[] run(String username, String password) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			test.main(new String[] {"org.h2.Driver", "jdbc:h2:mem:demo;INIT=RUNSCRIPT FROM 'classpath:logs.sql'", username, password});
		} finally {
			System.setOut(out);
		}
		// Each part is checked on its own, so main must print "safe system" between its two runs.
		return buf.toString().split("safe system");
	}

	@Test
	public void goodInputPrintsTheRowInBothParts() {
		for (String part : run("alice", "secret")) {
			assertEquals(1, part.split("Row = ").length - 1);
			assertTrue(part.contains("Row = alice"));
		}
	}

	@Test
	public void injectedInputPrintsEveryRowOnlyWithoutTheGuard() {
		String[] parts = run("x' OR '1'='1", "x' OR '1'='1");
		assertTrue(parts[0].contains("Row = alice") && parts[0].contains("Row = bob"));
		assertTrue(parts[1].contains("Oops: ") && !parts[1].contains("Row = "));
	}
}
