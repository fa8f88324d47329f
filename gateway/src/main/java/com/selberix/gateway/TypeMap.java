/*
 * Maps Java type names, in both source form and JVM descriptor form such as "[I" or
 * "[Ljava.lang.String;", onto Cache class names and onto snippets of Java source that read
 * arguments from a stream named in and write return values to a stream named out. Three static
 * tables, filled once when the class loads, drive the lookups. getJavaUnmarshal and getJavaMarshal
 * paste table entries into generated code and fall back to gateway.unmarshal and gateway.marshal
 * for types without an entry. generate walks the dependency graph of a starting class through a
 * CacheClassGenerator, then compiles every type-map value outside %Library.
 */
package com.selberix.gateway;

import com.selberix.cache.CacheClassGenerator;
import com.selberix.objects.Database;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * All members are static, so the three tables are shared by every caller in the process.
 */
class TypeMap {

    /**
     * Java type name to Cache class name. Scalars are keyed by source name, arrays by descriptor,
     * and every array key maps to %Library.ListOfDataTypes; void maps to a literal pair of double
     * quotes.
     */
    private static HashMap types = new HashMap();
    /**
     * Java type name to an expression that reads one value of that type from in; getJavaUnmarshal
     * uses it both for scalars and for elements of one-dimensional arrays.
     */
    private static HashMap javaUnmarshal = new HashMap();
    /**
     * Each value is a call with its closing parenthesis left off, so getJavaMarshal can append
     * ");" for a scalar or an index such as "[i]);" for an array element before closing it.
     */
    private static HashMap javaMarshal = new HashMap();

    static {
	types.put("void", "\"\"");
	types.put("boolean", "%Library.Boolean");
	types.put("java.lang.Boolean", "%Library.Boolean");
	types.put("byte", "%Library.TinyInt");
	types.put("java.lang.Byte", "%Library.TinyInt");
	types.put("char", "%Library.TinyInt");
	types.put("java.lang.Character", "%Library.TinyInt");
	types.put("double", "%Library.Double");
	types.put("java.lang.Double", "%Library.Double");
	types.put("float", "%Library.Float");
	types.put("java.lang.Float", "%Library.Float");
	types.put("int", "%Library.Integer");
	types.put("java.lang.Integer", "%Library.Integer");
	types.put("long", "%Library.Integer");
	types.put("java.lang.Long", "%Library.Integer");
	types.put("java.lang.Object", "%Library.ObjectHandle");
	types.put("short", "%Library.SmallInt");
	types.put("java.lang.Short", "%Library.SmallInt");
	types.put("java.lang.String", "%Library.String");
	types.put("java.lang.StringBuffer", "%Library.String");
	types.put("[Ljava.lang.String;", "%Library.ListOfDataTypes");
	types.put("[Ljava.lang.Double;", "%Library.ListOfDataTypes");
	types.put("[Z", "%Library.ListOfDataTypes");
	types.put("[B", "%Library.ListOfDataTypes");
	types.put("[C", "%Library.ListOfDataTypes");
	types.put("[S", "%Library.ListOfDataTypes");
	types.put("[I", "%Library.ListOfDataTypes");
	types.put("[J", "%Library.ListOfDataTypes");
	types.put("[F", "%Library.ListOfDataTypes");
	types.put("[D", "%Library.ListOfDataTypes");
	types.put("java.sql.Date","%Library.Date");
	types.put("java.sql.Time","%Library.Time");
	types.put("java.sql.Timestamp","%Library.Timestamp");


	// this controls which methods are "called" when unmarshaling java arguments
	javaUnmarshal.put("boolean", "SysListProxy.getBoolean(in)");
	javaUnmarshal.put("java.lang.Boolean", "SysListProxy.getBooleanWrapper(in)");
	javaUnmarshal.put("byte", "(SysListProxy.getByte(in))[0]");
	javaUnmarshal.put("java.lang.Byte", "SysListProxy.getByteWrapper(in)");
	javaUnmarshal.put("double", "SysListProxy.getDouble(in)");
	javaUnmarshal.put("java.lang.Double", "SysListProxy.getDoubleWrapper(in)");
	javaUnmarshal.put("float", "SysListProxy.getFloat(in)");
	javaUnmarshal.put("java.lang.Float", "SysListProxy.getFloatWrapper(in)");
	javaUnmarshal.put("int", "SysListProxy.getInteger(in)");
 	javaUnmarshal.put("java.lang.Integer", "SysListProxy.getIntegerWrapper(in)");
	javaUnmarshal.put("long", "SysListProxy.getLong(in)");
 	javaUnmarshal.put("java.lang.Long", "SysListProxy.getLongWrapper(in)");
	// char has no reader of its own; it is read with getShort and cast.
	javaUnmarshal.put("char", "(char) SysListProxy.getShort(in)");
 	javaUnmarshal.put("java.lang.Character", "Character.valueOf((char) SysListProxy.getShort(in))");
	javaUnmarshal.put("short", "SysListProxy.getShort(in)");
	javaUnmarshal.put("java.lang.Short", "SysListProxy.getShortWrapper(in)");
	javaUnmarshal.put("java.lang.String", "SysListProxy.getString(in)");
   	javaUnmarshal.put("java.lang.StringBuffer", "new StringBuffer(SysListProxy.getString(in))");

        javaUnmarshal.put("java.sql.Date","SysListProxy.getSQLDate(in)");
        javaUnmarshal.put("java.sql.Time","SysListProxy.getSQLTime(in)");
        javaUnmarshal.put("java.sql.Timestamp","SysListProxy.getSQLTimestamp(in)");

	// this controls which method to call when marshaling java return values 
	javaMarshal.put("double", "SysListProxy.setDouble(out,ret");
  	javaMarshal.put("float", "SysListProxy.setFloat(out,ret");
	javaMarshal.put("boolean", "SysListProxy.setBoolean(out,ret");
	javaMarshal.put("int", "SysListProxy.setInteger(out,ret");
	javaMarshal.put("long", "SysListProxy.setLong(out,ret");
	javaMarshal.put("short", "SysListProxy.setShort(out,ret");
	javaMarshal.put("java.lang.String", "SysListProxy.setString(out,ret");

	javaMarshal.put("java.lang.Integer", "SysListProxy.setIntegerWrapper(out,ret");
	javaMarshal.put("java.lang.Boolean", "SysListProxy.setBooleanWrapper(out,ret");
	javaMarshal.put("java.lang.Double", "SysListProxy.setDoubleWrapper(out,ret");
  	javaMarshal.put("java.lang.Float", "SysListProxy.setFloatWrapper(out,ret");
	javaMarshal.put("java.lang.Long", "SysListProxy.setLongWrapper(out,ret");
	javaMarshal.put("java.lang.Short", "SysListProxy.setShortWrapper(out,ret");

        javaMarshal.put("java.sql.Date","SysListProxy.setSQLDate(out,ret");
        javaMarshal.put("java.sql.Time","SysListProxy.setSQLTime(out,ret");
        javaMarshal.put("java.sql.Timestamp","SysListProxy.setSQLTimestamp(out,ret");

	// byte is sent as a one-element byte array: the entry declares x, stores ret in it, and stays
	// open like the others so the appended ");" completes SysListProxy.setByte(out,x).
	javaMarshal.put("byte", "byte[] x = new byte[1];\r\n\t    x[0]=ret;\r\n\t    SysListProxy.setByte(out,x");
    }

    /**
     * True only for the ten scalar Cache types that travel as plain values; ObjectHandle,
     * ListOfDataTypes and any class name give false. cosType must not be null.
     */
    public static boolean isCOSDataType(String cosType) {
	return (cosType.equals("%Library.Integer")
		|| cosType.equals("%Library.SmallInt")
		|| cosType.equals("%Library.TinyInt")
		|| cosType.equals("%Library.Float")
		|| cosType.equals("%Library.Double")
		|| cosType.equals("%Library.String")
		|| cosType.equals("%Library.Boolean")
		|| cosType.equals("%Library.Date")
		|| cosType.equals("%Library.Time")
		|| cosType.equals("%Library.Timestamp"));
    }


    /**
     * Produces one tab-indented ObjectScript line that sends value back: data types go out through
     * $zobjexport with argument 3, anything else through the gateway's WriteObject.
     */
    public static String getCOSMarshal(String cosType,String value) 
    {
	return ((TypeMap.isCOSDataType(cosType)) ? "\tSet x=$zobjexport(" + value + ",3)":"\tDo ##class(%JavaGateway.JavaGateway).WriteObject("+value+")");
    }

    /**
     * Turns a single JVM primitive descriptor letter into its Java keyword, e.g. "J" to "long";
     * any other string comes back unchanged, so full class names pass through.
     */
    private static String normalize(String typeName) {
      if (typeName.equals("I")) return("int");
      if (typeName.equals("B")) return("byte");
      if (typeName.equals("D")) return("double");
      if (typeName.equals("C")) return("char");
      if (typeName.equals("F")) return("float");
      if (typeName.equals("J")) return("long");
      if (typeName.equals("S")) return("short");
      if (typeName.equals("Z")) return("boolean");
      return(typeName);
    }

    /**
     * Converts a descriptor to source form by dropping a trailing semicolon, turning each leading
     * "[" into a "[]" suffix and stripping the L of an object element. For example
     * "[[Ljava.lang.String;" gives "java.lang.String[][]" and "[I" gives "int[]".
     */
    protected static String normalizeType(String type) {
      String result = type;
      if (result.endsWith(";")) result = result.substring(0,result.length()-1);
      String  brackets = "";
      while (result.startsWith("[")) {
	result = result.substring(1);
	brackets = brackets + "[]";
      }
      if (result.startsWith("L")) result = result.substring(1);
      else result = normalize(result);
      return(result + brackets);
     }

    /**
     * Returns the shared table itself, so changes made by a caller are seen by every later lookup
     * in this class.
     */
    public static HashMap getCacheTypes() {
	return types;
    }

    /**
     * Builds the Java source that reads one argument from "in". For arrays other than byte, the
     * stream carries an int length first. For example, "[I" with "a" declares "int[] a = new
     * int[SysListProxy.getInteger(in)]", and fills a[i] with SysListProxy.getInteger(in).
     */
    public static String getJavaUnmarshal(String type, String varname) {
	if (type.startsWith("[")) {
	    // A byte array is read in one call, with no length prefix loop.
	    if (type.startsWith("[B")) {
		return "byte[] "+varname+" = SysListProxy.getByte(in);";
	    }
	    // Drops the outer bracket; the element loop below is built only when the remainder is not
	    // itself an array.
	    type = type.substring(1,type.length());
	    if (!type.startsWith("[")) {
              String ttype;
	      // An object element such as "Ljava.lang.String;" loses its L and semicolon; a primitive
	      // letter goes through normalize.
	      if (type.startsWith("L")) {
                ttype = type.substring(1,type.length()-1);
              } else {
                ttype = normalize(type);
              }
	      String str =  ttype + "[] " + varname + " = new " + ttype + "[SysListProxy.getInteger(in)];";
	      str += "\r\n\t    for (int i=0;i<" + varname + ".length;i++) {";
	      str += "\r\n\t\t" + varname + "[i] = " + javaUnmarshal.get(ttype) +";";
	      return str + "\r\n\t    }";
	    }
	}
	// A scalar with a table entry becomes a declaration reading from in, e.g. "int" and "x" give:
	// int x = SysListProxy.getInteger(in);
	String um = (String)javaUnmarshal.get(type);
	if (um != null) {
	    return type+" "+varname+" = " + um + ";";
	} else {
	    // Any other type is read by the gateway and cast, e.g. "Foo" and "f" give: Foo f =
	    // (Foo)gateway.unmarshal("Foo",in);
	    return type+" "+varname+" = ("+type+")gateway.unmarshal(\""+type+"\",in);";
	}
    }

    /**
     * Builds the Java source that writes the value named ret to out. Arrays other than byte are
     * sent as their length, then their Cache type name from the types table, then one write per
     * element; for "[I" each element line is SysListProxy.setInteger(out,ret[i]);
     */
    public static String getJavaMarshal(String type) {
	if (type.startsWith("[")) {
	    if (type.startsWith("[B")) {
		return "SysListProxy.setByte(out,ret);";
	    }
	    String str = "SysListProxy.setInteger(out,ret.length);\r\n\t";
	    String ttype = (String)types.get(type);
	    str += "SysListProxy.setString(out,\""+ttype+"\");\r\n\t";
	    str += "    for (int i=0;i<ret.length;i++) {\r\n\t";
	    String t1 = type.substring(1,type.length());
	    if (!t1.startsWith("[")) {
              String ttype1;
	      if (t1.startsWith("L")) {
		ttype1 =  t1.substring(1,t1.length()-1);
              } else {
                ttype1 = normalize(t1);
              }
	      return str + "\t" + javaMarshal.get(ttype1) + "[i]);\r\n\t    }";
	    } else {
		// For a two-dimensional array each row is preceded by its own length and written in a
		// nested loop indexed [i][j].
		t1 = t1.substring(1,t1.length());	
		str += "\tSysListProxy.setInteger(out,ret[i].length);\r\n\t";
		str += "\tfor (int j=0;j<ret[i].length;j++) {\r\n\t\t";
		if (!t1.startsWith("[")) {
                  String ttype1;
		  if (t1.startsWith("L")) {
		    ttype1 =  t1.substring(1,t1.length()-1);
		  } else {
		    ttype1 = normalize(t1);
                  }
	  	  return str + "    " + javaMarshal.get(ttype1) + "[i][j]);\r\n\t\t}\r\n\t    }";
		}
	    }	
	}
	// A scalar entry is closed here, e.g. "int" gives SysListProxy.setInteger(out,ret); char,
	// Character, Byte and StringBuffer have no entry, so like any object they take the
	// gateway.marshal fallback.
	String m = (String)javaMarshal.get(type);
	if (m != null) {		
	    return m +  ");";
	} else {
	    return "gateway.marshal(out,ret);";
	}
    }

    /**
     * Generates Cache classes for className and everything it depends on, then returns a copy of
     * the generator's type map. Compiled names are appended to cacheclasses, which is not cleared
     * first.
     */
    public static HashMap generate(String className,CacheClassGenerator cgen,Database db,Vector cacheclasses) throws Exception {
	HashMap map = new HashMap();
	Set classes = new HashSet();
	classes.add(className);
	Set genned = new HashSet();
	// Worklist loop: each round generates the current set, adds it to genned, and keeps only
	// dependencies not already in genned; the loop ends when a round yields nothing new.
	while (!classes.isEmpty()) {
	    Set next = generateClasses(classes,cgen);
	    genned.addAll(classes);
	    next.removeAll(genned);
	    classes = next;
	}
	Map typeMap = cgen.getTypeMap();
	Set keys = typeMap.keySet();
	Iterator it = keys.iterator();
	while (it.hasNext()) {
	    Object k = it.next();
	    map.put(k,typeMap.get(k));
	    String typeName = (String)typeMap.get(k);
	    // Values outside %Library are compiled in the database and appended to cacheclasses;
	    // built-in %Library types are only copied into the result.
	    if (!typeName.startsWith("%Library")) {
		db.utilities().compileCacheClass(typeName,"");
		cacheclasses.add(typeName);
	    }
	}
	return map;
    }

    /**
     * Runs one round for generate. Each entry may be a class name, loaded with Class.forName, or a
     * Class; interfaces go to generateBeanClass and other classes to generateClass. After every
     * entry, the generator's dependency list is added to the returned set.
     */
    private static Set generateClasses(Collection classes,CacheClassGenerator cgen) throws Exception {
	Set set = new HashSet();
	Iterator it = classes.iterator();
	while (it.hasNext()) {
	    Object o = it.next();
	    Class cls;
	    if (o instanceof String) {
		cls = Class.forName((String)o);
	    } else {
		cls = (Class)o;
	    }
	    // Excluded classes are not generated, yet getDependencies is still called for them.
	    if (!exclude(cls.getName())) {		
		if (cls.isInterface()) {
		    cgen.generateBeanClass(cls,true);
		} else {
		    cgen.generateClass(cls,true);
		}
	    }
	    set.addAll(cgen.getDependencies(true));
	}
	return set;
    }

    /**
     * Matching is by name prefix, so "java.lang.Class" also excludes names such as
     * java.lang.ClassCastException, and "sun" excludes any name beginning with those letters.
     */
    private static boolean exclude(String className) {
	return ((className.startsWith("sun")
		 || className.startsWith("javax")
		 || className.startsWith("java.net")
		 || className.startsWith("java.security")
		 || className.startsWith("java.reflect")
		 || className.startsWith("java.lang.reflect")
		 || className.startsWith("java.lang.Class")
		 || className.startsWith("java.lang.Object")
		 || className.startsWith("java.lang.Package")
		 || className.startsWith("java.lang.ClassLoader")
		 || className.startsWith("java.sql")
		 || className.startsWith("java.math")
		 || className.startsWith("java.io")
		 || className.startsWith("java.nio")
		 || className.startsWith("java.util")
		 || className.startsWith("com.selberix")
		 || className.startsWith("java.net")));
    }
}
