// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.util.Vector;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;

public class ZInsert implements ZStatement {

	private Insert insert;

	ZInsert(Insert insert) {
		this.insert = insert;
	}

	public String getTable() {
		return insert.getTable().toString();
	}

	public Vector<String> getColumns() {
		Vector<String> names = new Vector<>();
		if (insert.getColumns() != null) {
			for (Column c : insert.getColumns()) names.add(c.getFullyQualifiedName());
		}
		return names;
	}

	public Vector<ZExp> getValues() {
		Vector<ZExp> values = new Vector<>();
		for (Expression e : insert.getValues().getExpressions()) {
			if (e instanceof ExpressionList) {
				for (Expression v : (ExpressionList<?>) e) values.add(ZExpression.of(v));
			} else values.add(ZExpression.of(e));
		}
		return values;
	}
}
