// Stand-in for the Zql SQL parser: hands the parsing on to JSqlParser.
package Zql;

public interface ZStatement {
}
