// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

import java.util.List;
import java.util.Vector;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.schema.Column;

public class ZExpression implements ZExp {

	private String operator;
	private Vector<ZExp> operands = new Vector<>();
	private String text;

	/**
	 * Private here, so operands come only from of(); Zql's ZExpression has public constructors and
	 * addOperand.
	 */
	private ZExpression(String operator, Expression e, List<? extends Expression> operands) {
		this.operator = operator;
		this.text = e.toString();
		for (Expression o : operands) this.operands.add(of(o));
	}

	static ZExp of(Expression e) {
		if (e == null) return null;
		if (e instanceof Parenthesis) return of(((Parenthesis) e).getExpression());
		if (e instanceof JdbcParameter) return new ZExpression("?", e, List.of());
		if (e instanceof StringValue) return new ZConstant(((StringValue) e).getValue(), ZConstant.STRING);
		if (e instanceof NullValue) return new ZConstant("NULL", ZConstant.NULL);
		if (e instanceof Column) return new ZConstant(((Column) e).getFullyQualifiedName(), ZConstant.COLUMNNAME);
		Expression inner = e instanceof SignedExpression ? ((SignedExpression) e).getExpression() : e;
		if (inner instanceof LongValue || inner instanceof DoubleValue) return new ZConstant(e.toString(), ZConstant.NUMBER);
		if (e instanceof SignedExpression) return new ZExpression(String.valueOf(((SignedExpression) e).getSign()), e, List.of(inner));
		if (e instanceof NotExpression) return new ZExpression("NOT", e, List.of(((NotExpression) e).getExpression()));
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			return new ZExpression(b.getStringExpression(), e, List.of(b.getLeftExpression(), b.getRightExpression()));
		}
		if (e instanceof Function) {
			Function f = (Function) e;
			return new ZExpression(f.getName(), e, f.getParameters() == null ? List.of() : f.getParameters());
		}
		return new ZConstant(e.toString(), ZConstant.UNKNOWN);
	}

	public String getOperator() {
		return operator;
	}

	public Vector<ZExp> getOperands() {
		return operands;
	}

	public String toString() {
		return text;
	}
}
