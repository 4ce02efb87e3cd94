// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import net.sf.jsqlparser.statement.delete.Delete;

public class ZDelete implements ZStatement {

	private Delete delete;

	ZDelete(Delete delete) {
		this.delete = delete;
	}

	public String getTable() {
		return delete.getTable().toString();
	}

	public ZExp getWhere() {
		return ZExpression.of(delete.getWhere());
	}
}
