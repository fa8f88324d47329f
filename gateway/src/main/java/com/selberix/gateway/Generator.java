/*
 * Turns one Java class into two linked parts: a COS class whose methods forward each call over a
 * TCP device, and a Java proxy source file whose stubs carry out those calls on a wrapped
 * instance. generate drives the whole run. It reflects the public constructors and declared public
 * methods, merges new type mappings into cacheTypes, and builds and compiles the COS class through
 * generateCOSBody. It then writes the proxy through the static output writer and compiles it. The
 * shared overloadedMethods counter gives each COS method and its proxy stub the same name, so the
 * two must be numbered in the same order.
 */
package com.selberix.gateway;

import com.selberix.objects.DatabaseUtilities;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class Generator {
	/**
	 * Source of the classGenerator that builds the COS class and the database whose utilities
	 * compile it.
	 */
	protected JavaGateway gateway;
	/**
	 * Maps Java type names to COS type names; it starts from TypeMap's table and keeps growing
	 * with each generate call on this instance.
	 */
	protected HashMap cacheTypes;
	// vector of the generated COS classes
	protected Vector generatedCOSClasses;
	/**
	 * Maps a base method name to the last numeric suffix handed out for it by resolveOverload.
	 */
	protected HashMap overloadedMethods;
	/**
	 * Static, so every Generator instance writes the proxy through this same writer; it is only
	 * valid between its assignment in generate and its close.
	 */
	protected static PrintWriter output;

	public Generator(JavaGateway g) {
		super();
		gateway = g;
		cacheTypes = TypeMap.getCacheTypes();
		generatedCOSClasses = new Vector();
		overloadedMethods = new HashMap();
	}

	/**
	 * Returns generatedCOSClasses, which accumulates across calls on this instance rather than
	 * listing only this class.
	 */
	protected Vector generate(String className) throws Exception {
		Class cls = Class.forName(className);
		// The proxy can call only public members: the declared public methods and the constructors.
		Method[] methods = Arrays.stream(cls.getDeclaredMethods())
				.filter(m -> Modifier.isPublic(m.getModifiers())).toArray(Method[]::new);
		// getConstructors yields public constructors only, while getDeclaredMethods above leaves
		// out inherited methods, so the proxy exposes only members declared by this class.
		Constructor[] constructors = cls.getConstructors();
		String packageName = cls.getPackage().getName();
		// For example, "a.b.Foo" with package "a.b" gives "Foo"; a nested "a.b.Outer$Inner" gives
		// "Outer$Inner".
		String simpleName = className.substring(packageName.length() + 1);
		// Mappings produced for this class are merged before any COS method is built, so
		// getCacheType can resolve them.
		HashMap ct = TypeMap.generate(className, gateway.classGenerator,
				gateway.database, generatedCOSClasses);
		cacheTypes.putAll(ct);
		gateway.setCacheTypes(cacheTypes);

		// This must run before the proxy file is written. saveAndCompile clears the overload
		// counts, so the proxy constructor and method loops number their stubs again from the bare
		// names, in the same order, and match the COS method names.
		generateCOSBody(className, packageName, constructors, methods);

		// The path is relative to the working directory: package "a.b" and class "Foo" give
		// "a/b/FooProxy.java".
		output = new PrintWriter(new FileOutputStream(packageName.replace('.', '/') + "/"
				+ simpleName + "Proxy.java"));
		packageAndImports(packageName);
		println("public class " + simpleName + "Proxy {\r\n");
		// Holds the wrapped instance; a constructor stub must run before any method stub, or jo is
		// still null.
		println4("private " + className + " jo;");
		println4("private JavaGateway gateway;");
		println4("private Object in;");
		println4("private Object out;\r\n");
		
		// Generate inPlaceOfConstructor() start
        println4("public void inPlaceOfConstructor(JavaGateway jg, Object i, Object o) {");
        println8("gateway = jg;");
        println8("in = i;");
        println8("out = o;");
        println4("}\r\n");
        //Generate inPlaceOfConstructor() end

		//generate proxy constructor stub
		for (int i = 0; i < constructors.length; i++) {
			Constructor constructor = constructors[i];
			// Constructor.getName returns the class's full name, so this strips the package the
			// same way as simpleName.
			String ctorClassName = constructor.getName().substring(
					packageName.length() + 1);

			Class[] params = constructor.getParameterTypes();

			// Yields "Constructor", "Constructor1", … in the order the COS loop used.
			String methodName = resolveOverload("Constructor");
			println4("public void " + methodName + "() throws Exception {");
			// Each parameter i gets the line TypeMap supplies for unmarshalling it under the name
			// "pi", which the call below passes on.
			printJavaUnmarshal(params);
			print8("jo = new " + ctorClassName);
			printParameters(params.length);
			println(";");
			println4("}\r\n");

		}
		//generate proxy method stubs
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String methodName = method.getName();

			Class[] params = method.getParameterTypes();
			String returnType = method.getReturnType().getName();

			println4("public void " + resolveOverload(methodName) + "() throws Exception {");
			printJavaUnmarshal(params);
			if (returnType.equals("void")) {
				print8("jo." + methodName);
				printParameters(params.length);
				println(";");

			} else {
				// The local variable ret takes TypeMap's normalized type name, then the line
				// TypeMap supplies marshals it back.
				print8(TypeMap.normalizeType(returnType) + " ret = jo."
						+ methodName);
				printParameters(params.length);
				println(";");
				println8(TypeMap.getJavaMarshal(returnType));
			}
			println4("}\r\n");
		}

		print("}");
		flush();
		output.close();
		// The proxy loops counted the names again; a later generate starts from the bare names.
		overloadedMethods.clear();
		//compile the proxy
		DatabaseUtilities
				.compileJavaClasses(new String[] { packageName.replace('.', '/') + "/" + simpleName
						+ "Proxy.java" }, ".", "", ".");
		return generatedCOSClasses;
	}

	protected void packageAndImports(String packageName) {
		println("package " + packageName + ";\r\n");
		println("import com.selberix.gateway.JavaGateway;");
		println("import com.selberix.jdbc.SysListProxy;\r\n");
	}

	protected void printJavaUnmarshal(Class[] params) {
		for (int i = 0; i < params.length; i++)
			println8(TypeMap.getJavaUnmarshal(params[i].getName(), "p" + i));
	}

	protected void generateCOSBody(String className, String packageName,
			Member[] constructors, Member[] methods) throws Exception {

		Object classItem = null;
		Object methodItem = null;
		Object propItem;
		// generate COS bodies
		Object cosClass = gateway.classGenerator.createEmptyClass(className);
		gateway.classGenerator.addSuper(cosClass, "%RegisteredObject");
		// create gid property to reference java objects
		propItem = gateway.classGenerator.createProperty(cosClass, "GID");
		gateway.classGenerator.defineType(propItem, "%Library.Integer");

		// Generate methods/bodies
		//first generate constructor methods
		for (int i = 0; i < constructors.length; i++) {
			Constructor constructor = (Constructor) constructors[i];
			// Constructor method names are numbered through the same counter as ordinary methods,
			// but under the separate key "Constructor".
			String methodName = resolveOverload("Constructor");
			methodItem = gateway.classGenerator.createMethod(cosClass,
					methodName);
			gateway.classGenerator.defineIsFinal(methodItem, true);
			String[] cosParams = generateParameters(methodItem, constructor
					.getParameterTypes());
			gateway.classGenerator
					.defineBody(methodItem, generateBody(null, methodName,
							cosParams, className));
		}
		//generate COS metods and bodies
		for (int i = 0; i < methods.length; i++) {
			String cosRetType = null;
			Method method = (Method) methods[i];
			String methodName = resolveOverload(method.getName());
			methodItem = gateway.classGenerator.createMethod(cosClass,
					methodName);
			gateway.classGenerator.defineIsFinal(methodItem, true);
			String retType = method.getReturnType().getName();
			// Methods returning void get no COS return type, and generateBody then takes its
			// no-result branch.
			if (!retType.equalsIgnoreCase("void")) {
				cosRetType = getCacheType(retType);
				if (cosRetType == null)
					throw new GatewayException("Unrecognized type: " + retType);
				gateway.classGenerator.defineReturnType(methodItem, cosRetType);
			}
			String[] cosParams = generateParameters(methodItem, method
					.getParameterTypes());
			gateway.classGenerator.defineBody(methodItem, generateBody(
					cosRetType, methodName, cosParams, className));
		}
		saveAndCompile(cosClass, className);
	}

	protected void saveAndCompile(Object cosClass, String className)
			throws Exception {
		gateway.classGenerator.saveClass(cosClass);
		gateway.database.utilities().compileCacheClass(className, "");
		generatedCOSClasses.add(className);
		// Clearing here resets the numbering so the proxy loops in generate reproduce the same
		// names.
		overloadedMethods.clear();
	}

	protected String[] generateParameters(Object methodItem, Class[] params)
			throws Exception {
		String[] cosParams = new String[params.length];
		String[] cosNames = new String[params.length];
		// With no parameters the empty array is returned and defineArguments is skipped.
		if (params.length == 0)
			return cosParams;
		for (int i = 0; i < params.length; i++) {
			cosParams[i] = getCacheType(params[i].getName());
			String argName = "p" + i;
			cosNames[i] = argName;
		}
		// set the parameters of the method
		gateway.classGenerator.defineArguments(methodItem, cosParams, cosNames);
		return cosParams;
	}

	/**
	 * First call for "foo" returns "foo" and stores 0; the next returns "foo1", then "foo2". Keys
	 * are exact strings, so counting is case-sensitive.
	 */
	protected String resolveOverload(String methodName) {
		Integer i = (Integer) overloadedMethods.get(methodName);
		if (i == null) {
			overloadedMethods.put(methodName, new Integer(0));
			return methodName;
		} else {
			int value = i.intValue();
			value++;
			overloadedMethods.put(methodName, new Integer(value));
			return methodName + value;
		}
	}

	/**
	 * Builds the COS method body. It opens the TCP device on JavaGateway.port and exports the
	 * target, the method name and each argument. It then sends the call, reads the reply header
	 * and decodes the result according to cosRetType. Each line ends with CRLF and starts with a
	 * tab.
	 */
	protected String generateBody(String cosRetType, String methodName,
			String[] cosParams, String className) {
		StringBuffer sb = new StringBuffer();
		sb.append("	Use \"|TCP|" + JavaGateway.port + "\"\r\n");

		// Instance methods identify the Java object by GID; constructors, having no object yet,
		// send the class name.
		if (!methodName.startsWith("Constructor")) {
			sb.append("	Set x=$zobjexport(..GID,3)\r\n");
		} else {
			sb.append("	Set x=$zobjexport(\"" + className + "\",3)\r\n");
		}
		sb.append("	Set x=$zobjexport(\"" + methodName + "\",3)\r\n");

		for (int i = 0; i < cosParams.length; i++)
			sb
					.append(TypeMap.getCOSMarshal(cosParams[i], "p" + i)
							+ "\r\n");

		if (methodName.startsWith("Constructor")) {
			sb.append("	Set x=$zobjexport(\"YA\",8)\r\n");
		} else {
			sb.append("	Set x=$zobjexport(\"Y1\",8)\r\n");
		}

		sb
				.append("	Set %qmsgid=$zobjexport(9),%qacn=$zobjexport(10),%qfun=$zobjexport(15)\r\n");
		// A "Y7" reply writes metadata, and a "Y8" reply switches back to the principal device and
		// ends the method with an empty string before any result is read.
		sb
				.append("	If %qfun=\"Y7\" Do ##class(%JavaGateway.JavaGateway).WriteMetaData()\r\n");
		sb.append("	If %qfun=\"Y8\" Use 0 Quit \"\"\r\n");

		// A constructor stores the value read back as the new object's GID before returning to the
		// principal device.
		if (cosRetType == null) {
			if (methodName.startsWith("Constructor")) {
				sb.append("	Set ..GID=$zobjexport(12)\r\n");
			}
			sb.append("	Use 0\r\n");
			sb.append("	Quit\r\n");
		} else if (cosRetType.equals("%Library.ListOfDataTypes")) {
			sb.append("	Quit ##class(%JavaGateway.JavaGateway).ReadCollection()\r\n");
		} else if (cosRetType.equals("%Library.ListOfObjects")) {
			// Reads an outer count, then for each element an inner count and that many values,
			// giving a list of lists.
			sb.append("	Set l1=$zobjexport(12)\r\n");
			sb
					.append("	Set list1=##class(%Library.ListOfObjects).%New()\r\n");
			sb.append("	For i=1:1:l1 {\r\n");
			sb.append("		Set l2=$zobjexport(12)\r\n");
			sb
					.append("		Set list2=##class(%Library.ListOfDataTypes).%New()\r\n");
			sb
					.append("		For j=1:1:l2 { Set v=$zobjexport(12) Do list2.Insert(v)}\r\n");
			sb.append("		Do list1.Insert(list2)\r\n");
			sb.append("	}\r\n");
			sb.append("	Use 0\r\n");
			sb.append("	Quit list1\r\n");
		} else if (cosRetType.equals("%Library.ObjectHandle")) {
			sb
					.append("	Quit ##class(%JavaGateway.JavaGateway).ReadCollection()\r\n");
		} else if (cosRetType.startsWith("%Library.")) {
			sb.append("	Set r=$zobjexport(12)\r\n");
			sb.append("	Use 0\r\n");
			sb.append("	Quit r\r\n");
		} else {
			sb.append("	Quit ##class(%JavaGateway.JavaGateway).Unmarshal(\""
					+ cosRetType + "\")\r\n");
		}

		return sb.toString();
	}

	protected void getCOSArguments(Class[] params, String[] cosParams,
			String[] cosNames) {
		cosParams = new String[params.length];
		cosNames = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			cosParams[i] = getCacheType(params[i].getName());
			cosNames[i] = "p" + i;
		}

	}

	/**
	 * Never returns null: names beginning "[[" map to a list of lists, known names map through
	 * cacheTypes, and anything else becomes an object handle.
	 */
	protected String getCacheType(String instance) {
		// exit early if object = [[.. type

		if (instance.startsWith("[[")) { // arg is of [[type
			return "%Library.ListOfObjects";
		}

		String s = (String) cacheTypes.get(instance);

		if (s == null) {
			return "%Library.ObjectHandle";
		} else {
			return s;
		}
	}

	/**
	 * Prints a typed parameter list, for example "(int p0, java.lang.String p1)", or "()" when
	 * there are none.
	 */
	protected void printArguments(Class[] params) throws GatewayException {
		int i, nargs = params.length;
		int n1 = nargs - 1;
		print("(");

		if (nargs == 0) {
			print(")");
			return;
		}
		for (i = 0; i < n1; i++) {
			print(params[i].getName() + " p" + i + ", ");
		}
		print(params[n1].getName() + " p" + n1 + ")");
	}

	/**
	 * Prints the argument list for a call, for example 3 gives "(p0,p1,p2)" and 0 gives "()",
	 * matching the names the unmarshal lines use.
	 */
	protected void printParameters(int nParams) {
		int i;
		int n1 = nParams - 1;

		print("(");

		if (nParams == 0) {
			print(")");
			return;
		}
		for (i = 0; i < n1; i++) {
			print("p" + i + ",");
		}
		print("p" + n1 + ")");
	}

	/* The following routines are used to generate the Java class */
	protected static void print(String s) {
		output.print(s);
	}

	protected static void print4(String s) {
		output.print("    " + s);
	}

	protected static void print8(String s) {
		output.print("        " + s);
	}

	/**
	 * Proxy lines end with CRLF, like the COS bodies.
	 */
	protected static void println(String s) {
		output.print(s + "\r\n");
	}

	protected static void println4(String s) {
		output.print("    " + s + "\r\n");
	}

	protected static void println8(String s) {
		output.print("        " + s + "\r\n");
	}

	protected static void println12(String s) {
		output.print("            " + s + "\r\n");
	}

	protected static void println() {
		output.print("\r\n");
	}

	protected static void flush() {
		output.flush();
	}

}
