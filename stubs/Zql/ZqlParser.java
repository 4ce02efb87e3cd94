// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.io.IOException;
import java.io.InputStream;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.update.Update;

public class ZqlParser {

	private String sql;

	public void initParser(InputStream in) throws IOException {
		sql = new String(in.readAllBytes());
	}

	/**
	 * Each call returns the text's first statement again; Zql moves on to the next one.
	 */
	public ZStatement readStatement() throws JSQLParserException {
		Statement st = CCJSqlParserUtil.parseStatements(sql).get(0);
		if (st instanceof PlainSelect) return new ZQuery((PlainSelect) st);
		if (st instanceof Insert) return new ZInsert((Insert) st);
		if (st instanceof Update) return new ZUpdate((Update) st);
		if (st instanceof Delete) return new ZDelete((Delete) st);
		throw new JSQLParserException("Not a SELECT, INSERT, UPDATE or DELETE: " + st);
	}
}
