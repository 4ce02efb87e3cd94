// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

public class ZConstant implements ZExp {

	public static final int COLUMNNAME = 0;
	public static final int NULL = 1;
	public static final int NUMBER = 2;
	public static final int STRING = 3;
	public static final int UNKNOWN = 4;

	private String value;
	private int type;

	/**
	 * Package-private here, while Zql's constructor is public.
	 */
	ZConstant(String value, int type) {
		this.value = value;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
