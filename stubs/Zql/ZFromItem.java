// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

public class ZFromItem {

	private String table;

	ZFromItem(String table) {
		this.table = table;
	}

	/**
	 * Gives the whole FROM text; Zql's getTable drops schema and alias.
	 */
	public String getTable() {
		return table;
	}

	public String getColumn() {
		return null;
	}
}
