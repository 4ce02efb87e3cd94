// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.util.Vector;

import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

public class ZUpdate implements ZStatement {

	private Update update;
	private Vector<String> names = new Vector<>();
	private Vector<ZExp> values = new Vector<>();

	ZUpdate(Update update) {
		this.update = update;
		for (UpdateSet set : update.getUpdateSets()) {
			for (int i = 0; i < set.getColumns().size(); i++) {
				names.add(set.getColumn(i).getFullyQualifiedName());
				values.add(ZExpression.of(set.getValue(i)));
			}
		}
	}

	public String getTable() {
		return update.getTable().toString();
	}

	public ZExp getWhere() {
		return ZExpression.of(update.getWhere());
	}

	public int getColumnUpdateCount() {
		return names.size();
	}

	public String getColumnUpdateName(int i) {
		return names.get(i - 1);
	}

	public ZExp getColumnUpdate(int i) {
		return values.get(i - 1);
	}
}
