/*
 * Turns an EJB jar into gateway glue code: it unpacks the jar into the working directory, parses
 * META-INF/ejb-jar.xml and collects the home and remote interface names of each session or entity
 * bean. For each pair it builds two COS classes through gateway.classGenerator, one Home and one
 * Bean, whose methods send requests over TCP to the gateway port. It also writes and compiles two
 * Java proxy classes, HomeProxy and Proxy, which EJBGateway loads and calls to serve those
 * requests. The type map built per bean is merged into the shared cacheTypes and pushed to the
 * gateway before any code is generated.
 */
package com.selberix.gateway;

import com.selberix.objects.DatabaseUtilities;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EJBGenerator extends Generator {
    /**
     * Each element is a String[2] holding the home interface name and then the remote interface
     * name.
     */
    private Vector beans;
    private static final String DEFAULT_PARSER="com.selberix.gateway.XMLParser";
    /**
     * Static, so each processEJBJarFile call replaces the parser for all instances.
     */
    private static XMLParser parser;

    public EJBGenerator(JavaGateway gateway){
    	super(gateway);
    	beans =  new Vector();
    }
    
    /**
     * Both interfaces are loaded by name from the extracted classes, so they must be on the class
     * path.
     */
    private final void generate(String home,String bean) throws Exception {
        Class beanClass = Class.forName(bean);
		Class beanHome = Class.forName(home);
    	Method[] beanMethods = beanClass.getDeclaredMethods();
    	Method[] beanHomeMethods = beanHome.getDeclaredMethods();
   		String packageName = beanHome.getPackage().getName();
		// Strips the home's package prefix from the bean name; with home com.x.AccountHome and
		// bean com.x.Account, packageName is "com.x" and beanProxyName "Account". It relies on the
		// remote interface sharing the home's package.
		String beanProxyName = beanClass.getName().substring(packageName.length()+1);
		String beanClassName = beanClass.getName();
    	HashMap cacheTypes = TypeMap.generate(bean,gateway.classGenerator, gateway.database, generatedCOSClasses);
   		this.cacheTypes.putAll(cacheTypes);
    	gateway.setCacheTypes(this.cacheTypes);
     	
    	// The COS home is built from all public methods, inherited ones included, while the Java
    	// home proxy below uses only declared methods.
    	generateCOSHomeBody(beanClassName,beanHome.getMethods());
    	generateCOSBeanBody(beanClassName,beanMethods);

		// FileOutputStream does not create directories, so the package directory (e.g. com/x) must
		// already exist, as extracting a jar that holds these classes provides.
		output = new PrintWriter(new FileOutputStream(packageName.replace('.','/')+"/"+beanProxyName+"HomeProxy.java"));
		packageAndImports(packageName);
		println("public class "+beanProxyName+"HomeProxy {\r\n");
    	println4("private "+home+" beanHome;");
		println4("private JavaGateway gateway;\r\n");
    	// The generated getHome looks the JNDI name up in the given context and narrows it to the
    	// home interface, matching the reflective call in EJBGateway.
    	println4("public void getHome(com.selberix.gateway.JavaGateway jg,"); 
    	println8("javax.naming.Context ctx, String jndiName) throws Exception {");
  		println8("gateway = jg;");
 		println8("beanHome = ("+home+")");
 		println8("javax.rmi.PortableRemoteObject.narrow(ctx.lookup(jndiName),");
 		println12(home+".class);");
   		println4("}\r\n");
     
    	for (int i = 0; i < beanHomeMethods.length; i++) {
   			Method method = beanHomeMethods[i];
   			String name = method.getName();
   			// Only methods named exactly "create" get proxies; each generated method reads its
   			// arguments from in, calls create, and wraps the result with the gateway and both
   			// wires in a new bean proxy.
   			if (name.equals("create")) {
 				String overloadName = resolveOverload(name);
   				println4("public Object " + overloadName +
   						 "(Object in, Object out) throws Exception {");
 				Class[] parameters = method.getParameterTypes();
   				printJavaUnmarshal(parameters);
		    	print8("return new "+beanClassName+"Proxy(beanHome."+method.getName());
				printParameters(parameters.length);
 		    	println(",gateway,in,out);");
			    println4("}");
    		}
  		}
	   		
   		print("}");

   		flush();		
   		output.close();
   		// Resets overload tracking so the next file starts its name resolution afresh.
   		overloadedMethods.clear();
  		
		output = new PrintWriter(new FileOutputStream(packageName.replace('.','/')+"/"+beanProxyName+"Proxy.java"));
		packageAndImports(packageName);
		println("public class "+beanProxyName+"Proxy {\r\n");
    	println4("private "+beanClass.getName()+"    bean;");
		println4("private JavaGateway gateway;");
    	println4("private Object in;");
    	println4("private Object out;\r\n");
    	println4(beanProxyName+"Proxy("+beanClass.getName()+" b, " +
    									"JavaGateway jg, Object i, Object o) {");
     	println8("bean = b;");
    	println8("gateway = jg;");
    	println8("in = i;");
    	println8("out = o;");
    	println4("}\r\n");
    	    	
    	
     	for (int i = 0; i < beanMethods.length; i++) {
   			Method method = beanMethods[i];
   			String overloadName = resolveOverload(method.getName());
			Class[] parameters = method.getParameterTypes();
			String returnName = method.getReturnType().getName();
	     	// Every proxy method is public, void and argument-free because EJBGateway invokes it
	     	// with no arguments; parameters come from in, and a non-void result is held in ret and
	     	// marshalled into out.
	     	println4("public void "+overloadName+"() throws Exception {");
	     	printJavaUnmarshal(parameters);
	     	if (returnName.equals("void")) {
	    		print8("bean."+method.getName());
		    	printParameters(parameters.length);
		    	println(";");
	     	} else {
	    		print8(TypeMap.normalizeType(returnName)+" ret = bean."+method.getName());
		    	printParameters(parameters.length);
		    	println(";");
		    	println8(TypeMap.getJavaMarshal(returnName));
	     	}
	     	println4("}\r\n");
    	}
   		print("}");
   		flush();		
   		output.close();
 		overloadedMethods.clear();
 		// Both sources are compiled from their paths relative to the working directory.
 		DatabaseUtilities.compileJavaClasses(new String[]{packageName.replace('.','/')+"/"+beanProxyName+"Proxy.java",
		  													  packageName.replace('.','/')+"/"+beanProxyName+"HomeProxy.java"},
		  											".","",".");
	}
	

	private void generateCOSBeanBody(String className, Member[] methods) throws Exception {
		String cosRetType = null;
  		// The COS class gets an integer GID property; the generated home body sets it to the bean
  		// index the gateway returns, and every business call sends it first.
  		Object cosClass = gateway.classGenerator.createEmptyClass(className+"Bean");
		gateway.classGenerator.addSuper(cosClass,"%RegisteredObject");
		Object method;
		Object cosProp = gateway.classGenerator.createProperty(cosClass, "GID");
		gateway.classGenerator.defineType(cosProp, "%Library.Integer");			
 		for (int i = 0; i < methods.length; i++) {
 			String overloadName = resolveOverload(((Method)methods[i]).getName());
   			method = gateway.classGenerator.createMethod(cosClass, overloadName);
			gateway.classGenerator.defineIsFinal(method,true);			
			cosRetType = ((Method)methods[i]).getReturnType().getName();
			// A void return leaves cosRetType null, which tells generateBeanBody to emit a call
			// that returns no value; any other Java type must map to a COS type or generation
			// stops.
			if (!cosRetType.equalsIgnoreCase("void")) {
				cosRetType = getCacheType(cosRetType);
				if (cosRetType == null) {
					throw new GatewayException("Unrecognized type: "+((Method)methods[i]).getReturnType().getName());
				}
				gateway.classGenerator.defineReturnType(method,cosRetType);
			} else {
				cosRetType = null;
			}
	   		String[] parameters = generateParameters(method, ((Method)methods[i]).getParameterTypes());
	   		gateway.classGenerator.defineBody(method, generateBeanBody(cosRetType,
	   																overloadName,
	   																parameters,
	   																((Method)methods[i]).getReturnType().getName()));
  		}	
		saveAndCompile(cosClass,className+"Bean");
	}
	

	private void generateCOSHomeBody(String className, Member[] methods) throws Exception {
  		Object cosClass = gateway.classGenerator.createEmptyClass(className+"Home");
		gateway.classGenerator.addSuper(cosClass,"%RegisteredObject");
		Object method;
		Object cosProp = gateway.classGenerator.createProperty(cosClass, "GID");
		gateway.classGenerator.defineType(cosProp, "%Library.Integer");			
 		for (int i = 0; i < methods.length; i++) {
 			String name = ((Method) methods[i]).getName();
 			// Only methods named "create" are generated, and each returns a new instance of the
 			// matching Bean class.
 			if (name.equals("create")) {
 				String overloadName = resolveOverload(name);
   				method = gateway.classGenerator.createMethod(cosClass,overloadName);
				gateway.classGenerator.defineIsFinal(method,true);			
	   			String beanClass = className + "Bean";
		   		String[] parameters = generateParameters(method, ((Method)methods[i]).getParameterTypes());
		   		gateway.classGenerator.defineBody(method, generateHomeBody(beanClass,parameters.length,overloadName));
 			}
  		}	
		saveAndCompile(cosClass,className+"Home");
	}

	// COS body that asks the gateway to create a bean and wraps its id in a new bean object
	private String generateHomeBody(String beanClassName, int parameterCount,String bodyName) {
 		// The generated code sends its GID, method name and arguments p0..pN over the gateway TCP
 		// device, then checks that the reply's function code matches the one sent. On a mismatch
 		// it writes the reply text to the principal device and returns an empty string.
 		StringBuffer buf = new StringBuffer("\tUse \"|TCP|" + JavaGateway.port + "\"\r\n");

 		buf.append("\tSet x=$zobjexport(..GID,3)\r\n");
 		buf.append("\tSet x=$zobjexport(\""+bodyName+"\",3)\r\n");
  		for (int i = 0; i < parameterCount; i++) {
  			buf.append("\tSet x=$zobjexport(p"+i+",3)\r\n");
  		}
 		buf.append("\tSet x=$zobjexport(\"Y4\",8)\r\n");
		buf.append("\tSet %qmsgid=$zobjexport(9),%qacn=$zobjexport(10),%qfun=$zobjexport(15)\r\n");
		buf.append("\tIf %qfun'=\"Y4\" Use 0 Write $zobjexport(12) Quit \"\"\r\n");
		buf.append("\tSet bean=$zobjclassmethod(\""+beanClassName+"\",\"%New\")\r\n");
 		buf.append("\tSet bean.GID=$zobjexport(12)\r\n");
  		// Switching back to device 0 before quitting restores the caller's principal device.
  		buf.append("\tUse 0\r\n");
 		buf.append("\tQuit bean\r\n");
   		return buf.toString();
	}
	
	// COS body that forwards a business method call to the gateway and unmarshals the result
	private String generateBeanBody(String cosRetType, String methodName, String[] parameters, String returnType) {
 		StringBuffer buf = new StringBuffer("\tUse \"|TCP|" + JavaGateway.port + "\"\r\n");

 		buf.append("\tSet x=$zobjexport(..GID,3)\r\n");
 		buf.append("\tSet x=$zobjexport(\""+methodName+"\",3)\r\n");
  		for (int i = 0; i < parameters.length; i++) {
 			// Each argument is marshalled according to its COS type by TypeMap.getCOSMarshal.
 			buf.append(TypeMap.getCOSMarshal(parameters[i],"p"+i)+"\r\n");
 		}
	 	buf.append("\tUse \"|TCP|" + JavaGateway.port + "\" Set x=$zobjexport(\"YB\",8)\r\n");
		buf.append("\tSet %qmsgid=$zobjexport(9),%qacn=$zobjexport(10),%qfun=$zobjexport(15)\r\n");
		// A reply that is neither the expected code nor Y8 goes to the shared ErrorHandler.
		buf.append("\tIf %qfun'=\"YB\" Do ##class(%JavaGateway.JavaGateway).ErrorHandler()\r\n");
		// Three return shapes: no value, a COS data type read straight from the reply, or an
		// object rebuilt by ReadCollection, ReadListOfLists or Unmarshal. A Y8 reply yields an
		// empty result in the second and third shapes.
		if (cosRetType == null) {
		  	buf.append("\tUse 0\r\n");
		 	buf.append("\tQuit:%qfun=\"Y8\" \"\"\r\n");
		 	buf.append("\tQuit\r\n");
 		} else if (TypeMap.isCOSDataType(cosRetType)) {		 	
		 	buf.append("\tIf %qfun=\"Y8\" Use 0 Quit \"\"\r\n");
		 	buf.append("\tSet v=$zobjexport(12)\r\n");
	  		buf.append("\tUse 0\r\n");
		 	buf.append("\tQuit v\r\n");
		} else {
		  	buf.append("\tUse 0\r\n");
		 	buf.append("\tQuit:%qfun=\"Y8\" \"\"\r\n");
		 	if (cosRetType.equals("%Library.ObjectHandle")) {
		 		buf.append("\tQuit ##class(%JavaGateway.JavaGateway).ReadCollection()\r\n");
		 	} else if (cosRetType.equals("%Library.ListOfDataTypes")) {
		 		buf.append("\tQuit ##class(%JavaGateway.JavaGateway).ReadCollection()\r\n");
		 	} else if (cosRetType.equals("%Library.ListOfObjects")) {
	 			buf.append("\tQuit ##class(%JavaGateway.JavaGateway).ReadListOfLists()\r\n");
		 	} else {
		 		buf.append("\tQuit ##class(%JavaGateway.JavaGateway).Unmarshal(\""+cosRetType+"\")\r\n");
		 	}
 	 	}	 	
		
   		return buf.toString();
	}

	protected Vector processEJBJarFile(String jarFileName) throws Exception {
	  	// Extracts into the current working directory; a non-zero exit status aborts before any
	  	// parsing.
	  	Process process = Runtime.getRuntime().exec(new String[]{"jar", "xf", jarFileName});
	  	process.waitFor();
	  	if (process.waitFor() != 0) {
	 		throw new GatewayException("Unable to process jar file "+jarFileName);
		}

	   	// The parser is created reflectively from DEFAULT_PARSER and must have a no-argument
	   	// constructor.
	   	Class xmlParser = Class.forName(DEFAULT_PARSER);
		parser = (XMLParser) xmlParser.newInstance();
	
	
	   	processNode(parser.parse("META-INF/ejb-jar.xml"));

	   	for (int i=0;i<beans.size();i++) {
	   		String[] beanInfo = (String[]) beans.elementAt(i);
			generate(beanInfo[0],beanInfo[1]);
	   	}
	   	// Returns the inherited list of generated COS class names, which EJBGateway sends back to
	   	// the client.
	   	return generatedCOSClasses;
   	}

   	// Collects the home and remote interface names of one bean descriptor
   	private void parseBean(NodeList nodes) throws Exception {
 		String[] beanInfo = new String[2];
   		String name;
  		for (int i=0;i<nodes.getLength();i++) {
   			name = nodes.item(i).getNodeName();
   			if (name.equalsIgnoreCase("home")) {
	   			// Takes the text of the element's first child; if either element is absent its
	   			// slot stays null.
	   			beanInfo[0]=nodes.item(i).getChildNodes().item(0).getNodeValue();
   			} else if (name.equalsIgnoreCase("remote")) {
   				beanInfo[1]=nodes.item(i).getChildNodes().item(0).getNodeValue();
   			}
   		} 	
   		beans.addElement(beanInfo); 		
   	}

   	/**
   	 * Walks the DOM depth-first; a session or entity element is recorded and its children are
   	 * still visited, so nested elements are seen too.
   	 */
   	private void processNode(Node node) throws Exception  {
   		if (node == null) {
   			return ;
   		}
		NodeList list;
   		int type = node.getNodeType();
		switch (type) {
			case Node.ELEMENT_NODE:
				String name = node.getNodeName();
				if (name.equalsIgnoreCase("session") ||
					name.equalsIgnoreCase("entity")  ) {
					NodeList beanNodes = node.getChildNodes();
					if (beanNodes == null) {
						throw new GatewayException("Invalid Bean Descriptor");
					}
					parseBean(beanNodes);
				}
			    list = node.getChildNodes();
				if (list != null) {
					for (int i = 0; i < list.getLength(); i++) {
						processNode(list.item(i));
					}
				}
				 break;
			// A document node has no name to test, so only its children are walked; all other node
			// types are ignored.
			case Node.DOCUMENT_NODE:
				list = node.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					processNode(list.item(i));
				}	
			default:					
		}
	}
}
