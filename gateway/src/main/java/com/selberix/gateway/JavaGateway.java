/*
 * Runs a one-shot bridge process: the constructor waits on a loopback socket for a single
 * connection, then readLoop reads each message header and dispatches to a handler until a close
 * message ends the loop. Handlers read their arguments from inMessage.wire, build a reply in
 * outMessage.wire and call send; if a handler fails, processException reports the stack trace to
 * the server instead. connect must be handled first, because it builds the connection, database,
 * class generator and serializer the other handlers use. Proxies made by getJavaProxy are kept in
 * javaProxies, and each proxy's list index is the handle the server passes back to executeMethod.
 * marshal and unmarshal convert lists, maps and objects, asking the server for per-class metadata
 * on first use and caching it in metaData.
 */
package com.selberix.gateway;

import com.selberix.cache.CacheClassGenerator;
import com.selberix.cache.jbind.Deserializer;
import com.selberix.cache.jbind.Serializer;
import com.selberix.jdbc.CacheConnection;
import com.selberix.jdbc.InStream;
import com.selberix.jdbc.LogFileStream;
import com.selberix.jdbc.OutStream;
import com.selberix.jdbc.SysListProxy;
import com.selberix.objects.CacheDatabase;
import com.selberix.objects.Database;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Selberix Java Gateway
 * Accepts a single connection from the Cache server and handles
 * the messages it sends until it is closed.
 */
public class JavaGateway {

    /**
     * Version used when the server announces a negative protocol version in connect.
     */
    protected static final int PROTOCOL_VERSION = 0;
    /**
     * Fixed listening port; the constructor binds it on the loopback address only.
     */
    protected static final int port = 55555;

    private String url = "jdbc:Cache://localhost:1972/";

    //Message Headers
    protected static final byte[] MESSAGE_NO_ERROR = new byte[]{(byte) 0, (byte) 0};

    /**
     * Reply headers, two bytes each, written by SysListProxy.writeHeader ahead of a reply's
     * fields.
     */
    protected static final byte[] MESSAGE_CONNECT = new byte[]{(byte) 'Y', (byte) '0'};
    protected static final byte[] MESSAGE_EJB_GENERATE_CLASSES = new byte[]{(byte) 'Y', (byte) '5'};
    protected static final byte[] MESSAGE_EXECUTE_METHOD = new byte[]{(byte) 'Y', (byte) '1'};
    protected static final byte[] MESSAGE_EJB_GET_CONTEXT = new byte[]{(byte) 'Y', (byte) '2'};
    protected static final byte[] MESSAGE_EJB_GET_HOME = new byte[]{(byte) 'Y', (byte) '3'};
    protected static final byte[] MESSAGE_EJB_GET_BEAN = new byte[]{(byte) 'Y', (byte) '4'};
    protected static final byte[] MESSAGE_CLOSE = new byte[]{(byte) 'Y', (byte) '6'};
    protected static final byte[] MESSAGE_GET_META_DATA = new byte[]{(byte) 'Y', (byte) '7'};
    protected static final byte[] MESSAGE_EXCEPTION_RAISED = new byte[]{(byte) 'Y', (byte) '8'};
    protected static final byte[] MESSAGE_GENERATE_CLASSES = new byte[]{(byte) 'Y', (byte) '9'};
    protected static final byte[] MESSAGE_GET_JAVA_PROXY = new byte[]{(byte) 'Y', (byte) 'A'};
    protected static final byte[] MESSAGE_EJB_EXECUTE_BUSINESS_METHOD = new byte[]{(byte) 'Y', (byte) 'B'};

    // Constants for message types sent by server
    protected final static int CONNECT = 0;
    protected final static int EXECUTE_METHOD = 1;
    protected final static int EJB_GET_CONTEXT = 2;
    protected final static int EJB_GET_HOME = 3;
    protected final static int EJB_GET_BEAN = 4;
    protected final static int EJB_GENERATE_CLASSES = 5;
    protected final static int CLOSE = 6;
    protected final static int GET_META_DATA = 7;
    protected final static int EXCEPTION_RAISED = 8;
    protected final static int GENERATE_CLASSES = 9;
    /**
     * These are hexadecimal, so their values are 17 and 18, not 11 and 12; readLoop dispatches
     * only when readHeader returns exactly one of the values it switches on.
     */
    protected final static int GET_JAVA_PROXY = 0x11;
    protected final static int EJB_EXECUTE_BUSINESS_METHOD = 0x12;

    //socket components
    private CacheConnection connection;

    /**
     * Stays null when no argument is given; it is handed to both streams and to the connection.
     */
    protected LogFileStream logFile = null;

    /**
     * Both wrap the one accepted socket; every request is read from inMessage.wire and every reply
     * is built in outMessage.wire.
     */
    protected InStream inMessage = null;
    protected OutStream outMessage = null;

    protected Database database;

    protected CacheClassGenerator classGenerator;

    /**
     * Static and created once in the static initializer, so it is shared by every gateway in the
     * process; it writes to standard output.
     */
    private static Deserializer deserializer;

    /**
     * Created in connect with the server's client flag and encoding, so marshal relies on connect
     * having run.
     */
    private Serializer serializer;

    /**
     * Holds -1 until connect reads the job number, which is then also given to the log file.
     */
    private long cacheJobNumber = -1;

    private Socket socket = null;

    protected int protocolVersion;

    //MetaData information hashmap
    private HashMap metaData;

    private String namespace;

    /**
     * Maps a Java class name to the server's type name; marshalList and marshalMap look up element
     * types here.
     */
    protected HashMap cacheTypes;
    /**
     * Nothing in this class removes entries, so a handle returned by getJavaProxy keeps pointing
     * at the same proxy.
     */
    protected ArrayList javaProxies;

    static {
        try {
            deserializer = new Deserializer(new PrintWriter(System.out));
        } catch (Exception e) {

        }
    }

    JavaGateway(String[] args) throws Exception {
        // Only the first argument is used, as the log file path; any further arguments are
        // ignored.
        if (args.length == 0)
            logFile = null;
        else
            logFile = new LogFileStream(args[0]);

        metaData = new HashMap();

        cacheTypes = new HashMap();

        javaProxies = new ArrayList();

        try {
            // The Cache server drives the gateway from this machine; only it may connect, and only once.
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            // Blocks until the server connects; closing the listener right after means no second
            // connection is ever accepted.
            socket = server.accept();
            server.close();
            // Messages are small request/reply exchanges, so they are sent without Nagle batching
            // delay.
            socket.setTcpNoDelay(true);
            outMessage = new OutStream(socket.getOutputStream(), logFile);
            inMessage = new InStream(socket.getInputStream(), logFile);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure becomes a GatewayException, which propagates out of main and ends
            // the process.
            throw new GatewayException("[Cache Java Gateway] Communication link failure: " + e.getMessage());
        }

    }

    /**
     * Waits for the server connection and processes its messages
     *
     * @param args Log file for communications
     */
    public static void main(String args[]) throws Exception {

        // The constructor returns only once a connection exists, so readLoop always has its
        // streams.
        new JavaGateway(args).readLoop();
    }

    /**
     * Returns only after CLOSE; an unknown header throws out of the loop and ends the gateway, as
     * does a processException that cannot send its report.
     */
    protected synchronized void readLoop() throws Exception {

        while (true) {
            switch (inMessage.readHeader()) {
                case CONNECT:
                    connect();
                    break;
                case CLOSE:
                    close();
                    return;
                case EXECUTE_METHOD:
                    executeMethod();
                    break;
                case GENERATE_CLASSES:
                    generateClasses();
                    break;
                case GET_JAVA_PROXY:
                    getJavaProxy();
                    break;
                default:
                    throw new GatewayException("Unknown Message");
            }
        }
    }

    protected void close() throws Exception {
        System.out.println("CLOSE");
        // Requires that connect ran, since database is set only there; the reply is sent before
        // the socket closes so the server receives it.
        database.close();
        SysListProxy.writeHeader(outMessage.wire, MESSAGE_CLOSE);
        outMessage.send(0, 0);
        socket.close();
    }

    protected void connect() throws Exception {
        try {
            System.out.println("CONNECT");
            // Fields are read in a fixed order: protocol version, client flag (1 means client),
            // encoding, job number, namespace.
            protocolVersion = SysListProxy.getInteger(inMessage.wire);

            boolean isClient = SysListProxy.getInteger(inMessage.wire) == 1;
            String encoding = SysListProxy.readServerEncoding(inMessage.wire);

            // Both wires get the same locale so requests and replies use the server's encoding.
            SysListProxy.setServerLocale(inMessage.wire, isClient, encoding);
            SysListProxy.setServerLocale(outMessage.wire, isClient, encoding);

            cacheJobNumber = SysListProxy.getLong(inMessage.wire); // Cache job number
            namespace = SysListProxy.getString(inMessage.wire); // namespace

            if (logFile != null)
                logFile.setJobID(cacheJobNumber);

            // For example, a server sending -1 gets protocolVersion 0; a non-negative value is
            // kept as sent.
            if (protocolVersion < 0)
                protocolVersion = PROTOCOL_VERSION; // set socket protocol version to server's

            SysListProxy.writeHeader(outMessage.wire, MESSAGE_NO_ERROR);
            SysListProxy.setInteger(outMessage.wire, protocolVersion); //set protocol version being used

            // The connection reuses the same streams and socket, and inMessage is linked back to
            // it before the database is opened on it.
            connection = new CacheConnection(inMessage, outMessage, socket, namespace, logFile);

            inMessage.setConnection(connection);
            database = CacheDatabase.getDatabase(connection);
            // The class generator needs the database, so this order is required.
            classGenerator = CacheClassGenerator.createDirectGenerator(database);

            serializer = new Serializer(isClient, encoding, new PrintWriter(System.out));

            /* Return message */
            SysListProxy.writeHeader(outMessage.wire, MESSAGE_CONNECT);
            // The reply carries the version actually in use, e.g. 0 when the server sent -1.
            SysListProxy.setInteger(outMessage.wire, protocolVersion);

            outMessage.send(0, 0);
        } catch (Exception e) {
            // Errors are reported back and the loop keeps running, so the server can retry or
            // close.
            processException(e);
        }
    }

    protected void generateClasses() throws Exception {
        try {

            String moduleName = SysListProxy.getString(inMessage.wire);
            System.out.println("GENERATE_CLASSES: " + moduleName);

            Generator gen = new Generator(this);

            // Generator receives this gateway and the module name; each element of the result is
            // cast to String when written.
            Vector classes = gen.generate(moduleName);

            SysListProxy.writeHeader(outMessage.wire, MESSAGE_GENERATE_CLASSES);
            // Reply layout: the count, then each name; for two classes that is 2 followed by two
            // strings.
            SysListProxy.setInteger(outMessage.wire, classes.size());

            for (int i = 0; i < classes.size(); i++) {
                SysListProxy.setString(outMessage.wire, (String) classes.elementAt(i));
            }

            outMessage.send(0, 0);

        } catch (Exception e) {
            processException(e);
        }
    }

    protected void executeMethod() throws Exception {
        try {
            // The first field is a handle from getJavaProxy; an unknown index throws and is
            // reported through processException.
            Object proxy = javaProxies.get(SysListProxy.getInteger(inMessage.wire));
            String methodName = SysListProxy.getString(inMessage.wire);

            System.out.println("EXECUTE_METHOD: " + methodName);
            Method[] methods = proxy.getClass().getMethods();
            // Writing the header first puts it ahead of anything the invoked methods add to
            // outMessage.wire, which proxies receive in getJavaProxy.
            SysListProxy.writeHeader(outMessage.wire, MESSAGE_NO_ERROR);
            for (int i = 0; i < methods.length; ++i) {
                // Every public method with this name is invoked with no arguments; if none
                // matches, the reply is just the header.
                if (methods[i].getName().equals(methodName)) {
                    methods[i].invoke(proxy, null);
                }
            }

            outMessage.send(0, 0);
        } catch (Exception e) {
            processException(e);
        }
    }

    protected void getJavaProxy() throws Exception {
        try {
            // The server sends a base name and the suffix is appended, so "Foo" loads class
            // FooProxy, which needs a public no-argument constructor.
            String classname = SysListProxy.getString(inMessage.wire) + "Proxy";
            System.out.println("GET_JAVA_PROXY: " + classname);
            String methodname = SysListProxy.getString(inMessage.wire);

            Class classProxy = Class.forName(classname);
            Method[] methods = classProxy.getMethods();
            Object proxy = classProxy.newInstance();

            // The proxy class must declare a public inPlaceOfConstructor taking JavaGateway,
            // Object and Object.
            Method inPlaceOfConstructor = classProxy.getMethod("inPlaceOfConstructor", new Class[]{
                        JavaGateway.class, Object.class, Object.class
                    });

            // Gives the proxy this gateway and both wires, so it can read arguments, write results
            // and call marshal or unmarshal.
            inPlaceOfConstructor.invoke(proxy, new Object[]{this, inMessage.wire, outMessage.wire});

            // Registered before its start method runs, so the proxy stays registered even if that
            // call throws.
            javaProxies.add(proxy);

            for (int i = 0; i < methods.length; ++i) {
                if (methods[i].getName().equals(methodname)) {
                    methods[i].invoke(proxy, null);
                }
            }

            SysListProxy.writeHeader(outMessage.wire, MESSAGE_NO_ERROR);
            // The handle is the new proxy's index: 0 for the first proxy, 1 for the second, and so
            // on.
            SysListProxy.setInteger(outMessage.wire, javaProxies.size() - 1);

            outMessage.send(0, 0);
        } catch (Exception e) {
            processException(e);
        }
    }

    public Object unmarshal(String className, Object wire) throws Exception {
        // Dispatch uses the direct superclass only: java.util.ArrayList goes to unmarshalList and
        // java.util.HashMap to unmarshalMap, but a subclass of ArrayList does not.
        String superClass = Class.forName(className).getSuperclass().getName();
        if (superClass.equals("java.util.AbstractList")) {
            return unmarshalList(wire);
        } else if (superClass.equals("java.util.AbstractMap")) {
            return unmarshalMap(wire);
        }
        // On first sight of a class its data is taken off the wire before getMetaData reads the
        // server's reply into inMessage; later calls find the cached metadata and read directly.
        if (metaData.get(className) == null) {
            Object subList = SysListProxy.getSubList(wire);
            getMetaData(className);
            return deserializer.unmarshall(className, subList, metaData);
        }

        return deserializer.unmarshall(className, wire, metaData);
    }

    private Object unmarshalList(Object wire) throws Exception {
        ArrayList result = new ArrayList();
        // Wire layout is count, element type name, then the elements; a count of 0 ends the list
        // before any type name is read.
        int size = SysListProxy.getInteger(wire);
        if (size == 0) {
            return result;
        }
        String elementClass = SysListProxy.getString(wire);
        Object obj;
        // Data-type lists hold plain strings, one per element, with no metadata needed.
        if (elementClass.equals("%Library.ListOfDataTypes")) {
            for (int i = 0; i < size; ++i) {
                obj = SysListProxy.getString(wire);
                result.add(obj);
            }
            return result;
        }
        if (metaData.get(elementClass) == null) {
            // the first element is taken before the metadata answer is read, as in unmarshal
            Object subList = SysListProxy.getSubList(wire);
            getMetaData(elementClass);
            result.add(deserializer.unmarshall(elementClass, subList, metaData));
        }
        // Starts at 1 when the first element was already read above, otherwise at 0; with size 3
        // either way three elements end up in the list.
        for (int i = result.size(); i < size; ++i) {
            result.add(deserializer.unmarshall(elementClass, wire, metaData));
        }
        return result;
    }

    private Object unmarshalMap(Object wire) throws Exception {
        HashMap result = new HashMap();
        // Layout is count, type name, then key/value pairs; an empty map has only the count.
        int size = SysListProxy.getInteger(wire);
        if (size == 0) {
            return result;
        }
        String elementClass = SysListProxy.getString(wire);
        Object key;
        Object value;
        // Here both keys and values are plain strings.
        if (elementClass.equals("%Library.ArrayOfDataTypes")) {
            for (int i = 0; i < size; ++i) {
                key = SysListProxy.getString(wire);
                value = SysListProxy.getString(wire);
                result.put(key, value);
            }
            return result;
        }
        // objects: each key is followed by its object, read as unmarshalList reads its elements
        int i = 0;
        // i counts pairs already read, so the loop below continues from the second pair when the
        // first needed metadata.
        if (metaData.get(elementClass) == null) {
            key = SysListProxy.getString(wire);
            Object subList = SysListProxy.getSubList(wire);
            getMetaData(elementClass);
            result.put(key, deserializer.unmarshall(elementClass, subList, metaData));
            i = 1;
        }
        for (; i < size; ++i) {
            key = SysListProxy.getString(wire);
            result.put(key, deserializer.unmarshall(elementClass, wire, metaData));
        }
        return result;
    }

    public void marshal(Object wire, Object object) throws Exception {
        // List is checked before Map; anything else is written by the serializer using the cached
        // metadata.
        if (object instanceof List) {
            marshalList(wire, (List) object);
        } else if (object instanceof Map) {
            marshalMap(wire, (Map) object);
        } else {
            serializer.marshall(object, wire, metaData);
        }
    }

    private void marshalList(Object wire, List list) throws Exception {
        int size = list.size();
        // An empty list writes only its count, matching unmarshalList, which stops at 0.
        SysListProxy.setInteger(wire, size);
        if (size <= 0) {
            return;
        }
        Object obj = list.get(0);
        // The element type is taken from the first element's Java class, looked up in cacheTypes.
        String elementClassName = (String) cacheTypes.get(obj.getClass().getName());
        System.out.println("In here!!! " + elementClassName);
        SysListProxy.setString(wire, elementClassName);
        for (int i = 0; i < size; ++i) {
            obj = list.get(i);
            // Data-type lists may mix Java classes; otherwise each element must map to the same
            // server type as the first.
            if (!TypeMap.isCOSDataType(elementClassName) && !elementClassName.equals(cacheTypes.get(obj.getClass().getName()))) {
                throw new GatewayException("Cannot process collections whose elements are of unrelated types");
            }
            try {
                // setObject is tried first; a value it cannot write is handed to the serializer
                // instead.
                SysListProxy.setObject(wire, obj);
            } catch (Exception noCOScontents) {
                serializer.marshall(obj, wire, metaData);
            }
        }
    }

    private void marshalMap(Object wire, Map map) throws Exception {
        int size = map.size();
        SysListProxy.setInteger(wire, size);
        if (size <= 0) {
            return;
        }
        Iterator keyIter = map.keySet().iterator();
        // The first pair is written before the loop because its value fixes the type name; the
        // loop continues with the same iterator, in the map's iteration order.
        Object key = keyIter.next();
        Object obj = map.get(key);
        String elementClassName = (String) cacheTypes.get(obj.getClass().getName());
        SysListProxy.setString(wire, elementClassName);
        try {
            SysListProxy.setObject(wire, key);
            SysListProxy.setObject(wire, obj);
        } catch (Exception noCOScontents) {
            serializer.marshall(obj, wire, metaData);
        }

        for (int i = 1; i < size; ++i) {
            key = keyIter.next();
            obj = map.get(key);
            // The first value defines the type, so only the later values are checked against it.
            if (!TypeMap.isCOSDataType(elementClassName) && !elementClassName.equals(cacheTypes.get(obj.getClass().getName()))) {
                throw new GatewayException("Cannot process collections whose elements are of unrelated types");
            }
            try {
                SysListProxy.setObject(wire, key);
                SysListProxy.setObject(wire, obj);
            } catch (Exception noCOScontents) {
                serializer.marshall(obj, wire, metaData);
            }
        }
    }

    protected void processException(Exception e) throws Exception {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            // The full stack trace is sent back as one string, so the server sees the whole
            // failure text.
            e.printStackTrace(ps);

            SysListProxy.writeHeader(outMessage.wire, MESSAGE_EXCEPTION_RAISED);
            SysListProxy.setString(outMessage.wire, baos.toString());

            outMessage.send(0, 400);
        } catch (Exception ce) {
            ce.printStackTrace();
            throw new GatewayException(e.getMessage());
        }

    }

    /**
     * Requests the meta data for a class from the server and stores
     * the reply under the class name.
     *
     * @param beanName The name of the class
     */
    private void getMetaData(String beanName) throws Exception {
        // A blocking round trip inside another handler: the request is sent, then readHeader waits
        // for the reply, whose header value is not checked.
        SysListProxy.writeHeader(outMessage.wire, MESSAGE_GET_META_DATA);
        SysListProxy.setString(outMessage.wire, beanName);

        outMessage.send(0, 7);

        inMessage.readHeader();

        SysListProxy.writeHeader(outMessage.wire, MESSAGE_GET_META_DATA);

        // Cached under the class name; unmarshal checks this key, and marshal and unmarshal pass
        // the whole map to the serializer and deserializer.
        metaData.put(beanName, inMessage.wire);
    }

    protected void setCacheTypes(HashMap types) {
        // Replaces the whole map, so types from an earlier map are no longer found.
        cacheTypes = types;
    }
}
