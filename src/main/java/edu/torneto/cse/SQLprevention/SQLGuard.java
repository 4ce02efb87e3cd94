/*
 * Guards dynamically built SQL by marking each untrusted value with a random per-thread key, then
 * checking that the value cannot change the statement's shape. A caller gets a key from init, puts
 * it at the very start of the SQL text and surrounds every value with wrap. check strips that
 * prefix and builds two copies: one with each wrapped value turned into ?, one with the value left
 * in place. It parses both with Zql and compares their trees piece by piece, and prepareForQuery
 * yields the runnable text with the wrappers removed. Keys live in a shared map indexed by thread
 * id, so init and the wraps for one query must run on the same thread.
 */
package edu.torneto.cse.SQLprevention;

import Zql.ZConstant;
import Zql.ZDelete;
import Zql.ZExp;
import Zql.ZExpression;
import Zql.ZFromItem;
import Zql.ZInsert;
import Zql.ZQuery;
import Zql.ZSelectItem;
import Zql.ZStatement;
import Zql.ZUpdate;
import Zql.ZqlParser;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class SQLGuard {

	/**
	 * Maps a thread id, as a decimal string, to that thread's current key; a later init on the
	 * same thread replaces the earlier key.
	 */
	private static ConcurrentHashMap keys;
	/**
	 * Key length in bits; a key holds keySize/4 hex digits, and the same quotient is used to cut
	 * the key back off the query, so this must not change between init and check.
	 */
	private static int keySize = 64;
	private static String lastQuery = "";
	/**
	 * SecureRandom supplies the long behind each key.
	 */
	private static Random rand = new SecureRandom();
	
	/**
	 * Creating an instance replaces the shared map, discarding every thread's key.
	 */
	SQLGuard(){
		keys = new ConcurrentHashMap();
	}
	
    /**
     * Renders one random long as hex, top nibble first: shifting left by i*4 moves digit i to the
     * top, and the unsigned shift by 60 isolates it. With keySize 64 this gives 16 digits covering
     * the whole long, leading zeros included, so the key length is always exactly keySize/4. Java
     * takes long shift distances mod 64, so above 64 bits the digits repeat from the start.
     */
    private static String getKey(){
    	String local_key = "";
    	long key = rand.nextLong();
    	long x;
    	int inc = keySize/4;
    	for(int i=0;i<inc;i++){
    		x = (key << i*4);
    		x = x >>> 60; //logical shift instead of arithmetic shift
    		local_key = local_key + Long.toHexString(x);
    	}
    	return local_key;
    }
    
    /**
     * Stores a fresh key for the calling thread and returns it for the caller to place first in
     * the SQL string; the map is created here if needed, so no instance is required.
     */
    public synchronized static String init(){
    	if(keys == null){
    		keys = new ConcurrentHashMap();
    	}
    	String key = getKey();
    	keys.put(String.valueOf(Thread.currentThread().getId()), key);
    	return key;
    }
    
    /**
     * Surrounds s with the calling thread's key, e.g. key K and "bob" give "KbobK". init must have
     * run on this thread first, or get returns null and toString throws NullPointerException.
     */
    public synchronized static String wrap(String s){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + s + temp);
    }
    
    /**
     * This and the remaining overloads do the same with Java's string conversion of the value,
     * e.g. 5 becomes "K5K".
     */
    public static String wrap(long n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(double n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(char n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(short n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(boolean n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(float n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    public static String wrap(int n){
    	String temp = keys.get(String.valueOf(Thread.currentThread().getId())).toString();
    	return (temp + n + temp);
    }
    
    /**
     * Produces runnable SQL: drops the leading key, keeps only the text between each key pair and
     * ensures a trailing semicolon.
     */
    static String prepareForQuery(String sql){
    	String local_key = sql.substring(0, keySize/4);
		sql = sql.substring(keySize/4, sql.length());
		sql = removeWrappers(sql, "$2", local_key);
		return sql;
    }

    public static String removeWrappers(String sql,String replacement,String local_key){
		// The lazy .*? pairs each key with its next occurrence, so two wrapped values stay
		// separate; group 2 is the value. Keys are hex digits, so they carry no regex
		// metacharacters.
		String thePattern = "(" + local_key + ")(.*?)(" + local_key + ")";
		sql = sql.replaceAll(thePattern, replacement);
		// sql must be non-empty, since charAt reads the last index.
		if(sql.charAt(sql.length()-1) != ';') sql = sql + ';';
		return sql;
	}
    
    /**
     * Returns true only when filling in the wrapped values leaves the structure unchanged. For
     * "KSELECT * FROM t WHERE u='KbobK'", str1 ends u='?'; and str2 ends u='bob';, and their trees
     * match. Had the value been x' OR '1'='1, str2's WHERE would become an OR expression and the
     * comparison would fail.
     */
    static boolean check(String sql){
		String local_key = sql.substring(0, keySize/4);
		sql = sql.substring(keySize/4, sql.length());
		String str1 = removeWrappers(sql, "?",local_key);
		String str2 = removeWrappers(sql, "$2",local_key);
		boolean x = false, y = false, z = false;

		try{
			ZqlParser p1 = new ZqlParser();
			ZqlParser p2 = new ZqlParser();
			p1.initParser(new ByteArrayInputStream(str1.getBytes()));
			p2.initParser(new ByteArrayInputStream(str2.getBytes()));
			ZStatement st1 = p1.readStatement();
			ZStatement st2 = p2.readStatement();
			String constant1 = "", constant2 = "";
			// Quoted literals are blanked and the text after the first ; is compared, so a second
			// statement present only in the filled-in copy makes the check fail.
			String bare1 = str1.replaceAll("'[^']*'", "''"), bare2 = str2.replaceAll("'[^']*'", "''");
			if(bare1.indexOf(";") >= 0) constant1 = bare1.substring(bare1.indexOf(";") + 1, bare1.length());
			if(bare2.indexOf(";") >= 0) constant2 = bare2.substring(bare2.indexOf(";") + 1, bare2.length());
			if(!constant1.equals(constant2)) return false;
			// st2 is cast without its own type test; a mismatch throws ClassCastException, which
			// the catch turns into false.
			if(st1 instanceof ZQuery){
				ZQuery q1 = (ZQuery)st1;
				ZQuery q2 = (ZQuery)st2;
				Vector sel1 = q1.getSelect();
				Vector sel2 = q2.getSelect();
				Vector from1 = q1.getFrom();
				Vector from2 = q2.getFrom();
				ZExpression where1 = (ZExpression)q1.getWhere();
				ZExpression where2 = (ZExpression)q2.getWhere();
				// A query with no WHERE in either copy passes this step.
				if((where1 == null) && (where2 == null)) x = true;
				else{
					x = compareWhere(where1,where2);
				}
				if(!x) return false;
				y = compareSelect(sel1,sel2);
				if(!y) return false;
				z = compareFrom(from1,from2);
				if(!z) return false;
			}
			else if(st1 instanceof ZUpdate && (st2 instanceof ZUpdate)){
				ZUpdate u1 = (ZUpdate)st1;
				ZUpdate u2 = (ZUpdate)st2;
				String table1 = u1.getTable();
				String table2 = u2.getTable();
				x = table1.equals(table2);
				if(!x) return false;
				ZExpression where2 = (ZExpression)u2.getWhere();
				ZExpression where1 = (ZExpression)u1.getWhere();
				y = compareWhere(where1,where2);
				if(!y){
					System.out.println("where was not equal");
					return false;
				}
				z = true;
				if(u1.getColumnUpdateCount() == u2.getColumnUpdateCount()){
					// Column updates are indexed from 1 and compared pairwise by name and by value
					// expression.
					for(int i=1;i<=u1.getColumnUpdateCount();i++){
						System.out.println("column " + i);
						String c1 = u1.getColumnUpdateName(i);
						String c2 = u2.getColumnUpdateName(i);
						if(!c1.equals(c2)) return false;
						if(!compareZExpression(u1.getColumnUpdate(i),u2.getColumnUpdate(i))) z = false;
					}
				}
				else z = false;
				if(!z){ 
					System.out.println("column update was not equal");
					return false;
				}
			}
			else if(st1 instanceof ZDelete && (st2 instanceof ZDelete)){
				ZDelete u1 = (ZDelete)st1;
				ZDelete u2 = (ZDelete)st2;
				String table1 = u1.getTable();
				String table2 = u2.getTable();
				x = table1.equals(table2);
				if(!x) return false;
				ZExpression where2 = (ZExpression)u2.getWhere();
				ZExpression where1 = (ZExpression)u1.getWhere();
				y = compareWhere(where1,where2);
				if(!y) return false;
				z = true;
			}
			else if(st1 instanceof ZInsert && (st2 instanceof ZInsert)){
				ZInsert u1 = (ZInsert)st1;
				ZInsert u2 = (ZInsert)st2;
				String table1 = u1.getTable();
				String table2 = u2.getTable();
				x = table1.equals(table2);
				if(!x) return false;
				Vector cols1 = u1.getColumns();
				Vector cols2 = u2.getColumns();
				y = true;
				// Insert columns must match in count and order before values are compared.
				if(cols1.size() == cols2.size()){
					for(int i=0;i<cols1.size();i++){
						if(!cols1.elementAt(i).equals(cols2.elementAt(i))) return false;
					}
				}else return false;
				z = true;
				Vector vals1 = u1.getValues();
				Vector vals2 = u2.getValues();

				if(vals1.size() == vals2.size()){
					for(int i=0;i<vals1.size();i++){
						if(!compareZExpression((ZExp)vals1.elementAt(i), (ZExp)vals2.elementAt(i))) return false;
					}
					return true;
				}
				else return false;
			}
			return true;
		}
		catch(Exception e){
			System.err.println ("ERROR " + e.getClass());
			System.out.println("SQL not valid");
			return false;
		}
	}
		
	/**
	 * Select lists must match item by item, in order.
	 */
	private static boolean compareSelect(Vector sel1, Vector sel2){
		if(sel1.size() != sel2.size()) return false;
		for(int i=0;i<sel1.size();i++){
			if (!compareSelectItem((ZSelectItem)sel1.elementAt(i),(ZSelectItem)sel2.elementAt(i))) return false;
		}
		return true;
	}
	
	/**
	 * Expression items compare recursively; otherwise an aggregate on either side must equal the
	 * other, two wildcards match, and column items need equal columns.
	 */
	private static boolean compareSelectItem(ZSelectItem sel1, ZSelectItem sel2){
		if(sel1.isExpression() && sel2.isExpression())
			return compareZExpression(sel1.getExpression(), sel2.getExpression());
		if((sel1.getAggregate() != null) || sel2.getAggregate() != null) return sel1.getAggregate().equals(sel2.getAggregate());
		if(sel1.isWildcard() && sel2.isWildcard()) return true;
		if((sel1.getColumn() != null) || (sel2.getColumn() != null)){
			if(sel1.getColumn() != null && sel1.getColumn().equals(sel2.getColumn())) return true;
			return false;
		}
		return false;
	}

	private static boolean compareFrom(Vector from1, Vector from2){
		if(from1.size() != from2.size()) return false;
		for(int i=0;i<from1.size();i++){
			if(!compareFromItem((ZFromItem)from1.elementAt(i),(ZFromItem)from2.elementAt(i))) return false;
		}
		return true;
	}
	
	/**
	 * With both column parts present, column and table must be equal; with both absent, only
	 * tables; with one present, no match.
	 */
	private static boolean compareFromItem(ZFromItem from1, ZFromItem from2){
		boolean result = true;
		if(from1.getColumn() != null && from2.getColumn() != null)
			result = from1.getColumn().equals(from2.getColumn()) && (from1.getTable().equals(from2.getTable()));
		else if (from1.getColumn() == null && from2.getColumn() == null)
			result = from1.getTable().equals(from2.getTable());
		else
			result = false;
		return result;
	}
		
	/**
	 * Compares the placeholder tree exp1 against the filled-in tree exp2. Expressions need equal
	 * operand counts: with one operand only that operand is compared, otherwise the first two
	 * operands and the operator. Constants match when type and value agree, or when exp1 is the ?
	 * placeholder and exp2 is a string or number. An exp1 expression whose text is ? matches any
	 * constant, covering an unquoted placeholder. Any other pairing, including null on either
	 * side, fails.
	 */
	private static boolean compareZExpression(ZExp exp1, ZExp exp2){
		boolean result = true;
		if((exp1 instanceof ZExpression) && (exp2 instanceof ZExpression)){
			Vector ops1 = ((ZExpression)exp1).getOperands();
			Vector ops2 = ((ZExpression)exp2).getOperands();
			if(ops1.size() == ops2.size()){
				if(ops1.size() == 1){
					result = result && compareZExpression((ZExp)ops1.elementAt(0), (ZExp)ops2.elementAt(0));
				}else{
					result = result && compareZExpression((ZExp)ops1.elementAt(0), (ZExp)ops2.elementAt(0));
					result = result && compareZExpression((ZExp)ops1.elementAt(1), (ZExp)ops2.elementAt(1));
					result = result && (((ZExpression)exp1).getOperator()).equals(((ZExpression)exp2).getOperator());
				}
			} else { result = false;
			}				
		} else if (exp1 instanceof ZConstant && exp2 instanceof ZConstant){
				ZConstant c1 = (ZConstant)exp1;
				ZConstant c2 = (ZConstant)exp2;
				boolean holder = (c1.getType() == c2.getType()) && (c1.getValue()).equals(c2.getValue());
				holder = holder || ((c1.getValue()).equals("?") && 
						(c2.getType() == ZConstant.STRING || c2.getType() == ZConstant.NUMBER));
				result = result && holder;
		} else if ((exp1 instanceof ZExpression) && (exp2 instanceof ZConstant)){
			ZExpression e1 = (ZExpression)exp1;
				result = result && (e1.toString()).equals("?");
		} else {
			 result = false;
		}
		
		return result;
	}
	
	/**
	 * Two absent WHERE clauses match; an absence on one side alone fails inside
	 * compareZExpression.
	 */
	private static boolean compareWhere(ZExp where1, ZExp where2) {
		if((where1 == null && where2 == null) || compareZExpression(where1, where2)) return true;
		else return false;
	}
	
	public static int getKeySize() {
		return keySize;
	}

	public static void setKeySize(int keySize) {
		SQLGuard.keySize = keySize;
	}

	/**
	 * Never returns null; a stored null is replaced by the empty string.
	 */
	public static String getLastQuery() {
		if(lastQuery == null)
			lastQuery = "";
		return lastQuery;
	}

	public synchronized static void setLastQuery(String lastQuery) {
		SQLGuard.lastQuery = lastQuery;
	}
}
