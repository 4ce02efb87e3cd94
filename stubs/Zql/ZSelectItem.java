// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.AllColumns;

public class ZSelectItem {

	private Expression e;

	ZSelectItem(Expression e) {
		this.e = e;
	}

	public boolean isWildcard() {
		return e instanceof AllColumns;
	}

	public String getColumn() {
		return e instanceof Column ? ((Column) e).getFullyQualifiedName() : null;
	}

	public String getAggregate() {
		String name = e instanceof Function ? ((Function) e).getName().toUpperCase() : "";
		return List.of("COUNT", "SUM", "AVG", "MIN", "MAX").contains(name) ? name : null;
	}

	public boolean isExpression() {
		return !isWildcard() && getColumn() == null && getAggregate() == null;
	}

	public ZExp getExpression() {
		return ZExpression.of(e);
	}
}
