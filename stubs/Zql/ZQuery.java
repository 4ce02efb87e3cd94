// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.util.Vector;

import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

public class ZQuery implements ZStatement {

	private PlainSelect select;

	ZQuery(PlainSelect select) {
		this.select = select;
	}

	public Vector<ZSelectItem> getSelect() {
		Vector<ZSelectItem> items = new Vector<>();
		for (SelectItem<?> item : select.getSelectItems()) items.add(new ZSelectItem(item.getExpression()));
		return items;
	}

	public Vector<ZFromItem> getFrom() {
		Vector<ZFromItem> items = new Vector<>();
		if (select.getFromItem() != null) items.add(new ZFromItem(select.getFromItem().toString()));
		if (select.getJoins() != null) {
			for (Join join : select.getJoins()) items.add(new ZFromItem(join.getFromItem().toString()));
		}
		return items;
	}

	public ZExp getWhere() {
		return ZExpression.of(select.getWhere());
	}
}
